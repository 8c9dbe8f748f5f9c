/*
 * Captures a decoder name and two millisecond values together with a dispatcher so the call can
 * run later as a Runnable; the variant picks the audio or the video dispatcher.
 */
package androidx.media3.exoplayer.audio;

import androidx.media3.exoplayer.video.VideoRendererEventListener;

public final class DispatchEventRunnable implements Runnable {
    public final int variant;
    public final Object target;
    public final String decoderName;
    public final long initializedTimestampMs;
    public final long initializationDurationMs;

    @Override
    public final void run() {
        // Variant 0 goes to the audio EventDispatcher; any other value goes to the video one, and
        // the target must be of the matching type or the cast fails.
        switch (this.variant) {
            case 0:
                AudioRendererEventListener.EventDispatcher.k((AudioRendererEventListener.EventDispatcher) this.target, this.decoderName, this.initializedTimestampMs, this.initializationDurationMs);
                return;
            default:
                VideoRendererEventListener.EventDispatcher.a((VideoRendererEventListener.EventDispatcher) this.target, this.decoderName, this.initializedTimestampMs, this.initializationDurationMs);
                return;
        }
    }

    /**
     * The variant comes last in the parameter list but is stored first; all fields are final, so
     * the runnable always replays the same arguments.
     */
    public DispatchEventRunnable(Object target, String decoderName, long initializedTimestampMs, long initializationDurationMs, int variant) {
        this.variant = variant;
        this.target = target;
        this.decoderName = decoderName;
        this.initializedTimestampMs = initializedTimestampMs;
        this.initializationDurationMs = initializationDurationMs;
    }
}
