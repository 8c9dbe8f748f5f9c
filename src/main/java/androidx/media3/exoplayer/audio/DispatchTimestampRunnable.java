/*
 * Bundles a target object and a long time value so that one static callback can be invoked later
 * through Runnable, with the variant choosing which callback.
 */
package androidx.media3.exoplayer.audio;

import androidx.media3.exoplayer.source.preload.PreloadMediaSource;

public final class DispatchTimestampRunnable implements Runnable {
    public final int variant;
    public final Object target;
    public final long time;

    @Override
    public final void run() {
        // Variant 0 casts the target to an audio EventDispatcher; every other variant casts it to
        // a PreloadMediaSource, so a mismatched target fails with ClassCastException when run.
        switch (this.variant) {
            case 0:
                AudioRendererEventListener.EventDispatcher.e((AudioRendererEventListener.EventDispatcher) this.target, this.time);
                return;
            default:
                PreloadMediaSource.d((PreloadMediaSource) this.target, this.time);
                return;
        }
    }

    public DispatchTimestampRunnable(Object target, long time, int variant) {
        this.variant = variant;
        this.target = target;
        this.time = time;
    }
}
