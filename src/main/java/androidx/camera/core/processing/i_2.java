/*
 * Runnable with no captured state that calls the static DefaultSurfaceProcessor.j when kind is 0
 * and DualSurfaceProcessor.b for any other kind.
 */
package androidx.camera.core.processing;

import androidx.camera.core.processing.concurrent.DualSurfaceProcessor;

public final class i_2 implements Runnable {
    public final int kind;

    public i_2(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: DefaultSurfaceProcessor.j(); return;
            default: DualSurfaceProcessor.b(); return;
        }
    }
}
