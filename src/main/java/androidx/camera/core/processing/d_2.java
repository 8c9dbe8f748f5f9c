/*
 * Holds one target and two ints and serves three unrelated callback interfaces, each of which
 * casts target to its own type and forwards it with both ints. Attaching a completer goes to
 * DefaultSurfaceProcessor.e, each listener to DefaultAnalyticsCollector.b0, and each insets change
 * to SearchView.b. Only the method that matches the target's type can run without a
 * ClassCastException.
 */
package androidx.camera.core.processing;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;

import com.google.android.material.search.SearchView;

import completer.Completer;
import completer.CompleterAttacher;

public final class d_2 implements CompleterAttacher, ListenerSet.Event, OnApplyWindowInsetsListener {
    public final Object target;
    public final int firstArg;
    public final int secondArg;

    /**
     * The two ints come first and the target last.
     */
    public d_2(int firstArg, int secondArg, Object target) {
        this.target = target;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public Object attachCompleter(Completer completer) {
        return DefaultSurfaceProcessor.e((DefaultSurfaceProcessor) target, firstArg, secondArg, completer);
    }

    @Override
    public void invoke(Object listener) {
        DefaultAnalyticsCollector.b0((AnalyticsListener.EventTime) target, firstArg, secondArg, (AnalyticsListener) listener);
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        return SearchView.b((ViewGroup.MarginLayoutParams) target, firstArg, secondArg, view, insets);
    }
}
