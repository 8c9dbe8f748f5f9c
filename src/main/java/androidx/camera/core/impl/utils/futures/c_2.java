/*
 * Bundles a source future, a scheduled executor, a payload, an interrupt flag and a timeout, so
 * that once a completer is supplied they all go to Futures.a in one call.
 */
package androidx.camera.core.impl.utils.futures;

import java.util.concurrent.ScheduledExecutorService;

import completer.Completer;
import completer.CompleterAttacher;

import future.CameraProviderFuture;

public final class c_2 implements CompleterAttacher {
    public final CameraProviderFuture source;
    public final ScheduledExecutorService executor;
    public final Object payload;
    public final boolean cancelIfInterrupted;
    public final long timeoutMillis;

    /**
     * The argument order differs from the field order: the timeout comes first and the source
     * last, so callers must follow this signature.
     */
    public c_2(long timeoutMillis, ScheduledExecutorService executor, Object payload, boolean cancelIfInterrupted, CameraProviderFuture source) {
        this.source = source;
        this.executor = executor;
        this.payload = payload;
        this.cancelIfInterrupted = cancelIfInterrupted;
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public final Object attachCompleter(Completer completer) {
        return Futures.a(source, executor, payload, cancelIfInterrupted, timeoutMillis, completer);
    }
}
