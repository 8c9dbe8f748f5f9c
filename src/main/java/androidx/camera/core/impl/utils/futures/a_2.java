/*
 * Captures a target, an executor and a delay so one object can serve two callback roles. As a
 * completer attacher it passes them with the given completer to Futures.d, and as a ListenerSet
 * event it passes them with each listener to DefaultAnalyticsCollector.u.
 */
package androidx.camera.core.impl.utils.futures;

import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;

import java.util.concurrent.ScheduledExecutorService;

import completer.Completer;
import completer.CompleterAttacher;

import future.CameraProviderFuture;

public final class a_2 implements CompleterAttacher, ListenerSet.Event {
    /**
     * This holds a CameraProviderFuture for attachCompleter but an AnalyticsListener.EventTime for
     * invoke, so an instance can only be used in the role its target fits; otherwise the cast
     * throws ClassCastException.
     */
    public final Object target;
    public final Object executor;
    public final long delayMillis;

    public a_2(Object target, Object executor, long delayMillis) {
        this.target = target;
        this.executor = executor;
        this.delayMillis = delayMillis;
    }

    @Override
    public Object attachCompleter(Completer completer) {
        return Futures.d((CameraProviderFuture) target, (ScheduledExecutorService) executor, delayMillis, completer);
    }

    @Override
    public void invoke(Object listener) {
        DefaultAnalyticsCollector.u((AnalyticsListener.EventTime) target, executor, delayMillis, (AnalyticsListener) listener);
    }
}
