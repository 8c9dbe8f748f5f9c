/*
 * Defers a completer-based call on a source future, choosing by mode between Futures.f and
 * Futures.c.
 */
package androidx.camera.core.impl.utils.futures;

import completer.Completer;
import completer.CompleterAttacher;

import future.CameraProviderFuture;
import future.FutureTransform;

public final class b_2 implements CompleterAttacher, FutureTransform {
    public final int mode;
    public final CameraProviderFuture source;

    public b_2(CameraProviderFuture source, int mode) {
        this.mode = mode;
        this.source = source;
    }

    @Override
    public Object attachCompleter(Completer completer) {
        // Only mode 0 reaches Futures.f; every other value, including negatives, falls to
        // Futures.c.
        switch (mode) {
            case 0: return Futures.f(source, completer);
            default: return Futures.c(source, completer);
        }
    }
}
