/*
 * Defers a surface callback. Kind 0 calls SurfaceRequest.f and any other value calls
 * SurfaceRequest.e, both given the stored callback and surface. The kind comes last in the
 * constructor, after its two arguments.
 */
package androidx.camera.core;

import android.view.Surface;

import callbacks.SurfaceCallback;

public final class r_2 implements Runnable {
    // Selects which call run() makes
    public final int b;
    public final SurfaceCallback c;
    public final Surface d;

    public r_2(SurfaceCallback holder, Surface surface, int kind) {
        this.b = kind;
        this.c = holder;
        this.d = surface;
    }

    @Override
    public final void run() {
        switch (b) {
            case 0: {
                SurfaceRequest.f(c, d);
                break;
            }

            default: {
                SurfaceRequest.e(c, d);
                break;
            }
        }
    }
}
