/*
 * Defers a single no-argument action on one stored object, chosen by kind. Kind 0 calls
 * CacheAnalyzingImageProxy.d on an analyzer, 1 resets a Preview, and any other value calls
 * SurfaceRequest.d.
 */
package androidx.camera.core;

public final class k_2 implements Runnable {
    // Selects which call run() makes
    public final int b;
    public final Object c;

    public k_2(int kind, Object self) {
        b = kind;
        c = self;
    }

    @Override
    public final void run() {
        switch (b) {
            case 0: {
                ImageAnalysisNonBlockingAnalyzer.CacheAnalyzingImageProxy.d((ImageAnalysisNonBlockingAnalyzer)c);
                break;
            }

            case 1: {
                ((Preview) c).notifyReset();
                break;
            }

            default: {
                SurfaceRequest.d((SurfaceRequest)c);
                break;
            }
        }
    }
}
