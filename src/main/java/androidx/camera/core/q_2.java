/*
 * Defers a transformation-info notification. Kind 0 calls SurfaceRequest.i and any other value
 * calls SurfaceRequest.a, both given the stored listener and info. The kind is the constructor's
 * last argument.
 */
package androidx.camera.core;

public final class q_2 implements Runnable {
    // Selects which call run() makes
    public final int b;
    public final SurfaceRequest.TransformationInfoListener c;
    public final SurfaceRequest.TransformationInfo d;

    public q_2(SurfaceRequest.TransformationInfoListener listener, SurfaceRequest.TransformationInfo info, int kind) {
        this.b = kind;
        this.c = listener;
        this.d = info;
    }

    @Override
    public final void run() {
        switch (b) {
            case 0: {
                SurfaceRequest.i(c, d);
                break;
            }

            default: {
                SurfaceRequest.a(c, d);
                break;
            }
        }
    }
}
