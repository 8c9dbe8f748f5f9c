/*
 * The event a device's Recorder sends when a recording into a file ends well. The host's encoder
 * gets no camera frames and never finishes a file, so tests deliver this one themselves; its
 * factory is package-private.
 */
package androidx.camera.video;

import android.net.Uri;

import java.io.File;

public final class RecorderEvents {
    private RecorderEvents() {
    }

    public static VideoRecordEvent.Finalize finalized(File file) {
        return VideoRecordEvent.finalize(new FileOutputOptions.Builder(file).build(),
                RecordingStats.of(0, file.length(), AudioStats.of(AudioStats.AUDIO_STATE_ACTIVE, null, 0, 0)),
                OutputResults.of(Uri.fromFile(file)));
    }
}
