/*
 * Starts and ends reaction capture from the video player's state. When playback becomes READY and
 * no recording has started or finished, it creates a timestamped file under the app's "reactions"
 * directory and starts a CameraX recording with audio, using RecordEventListener for its events.
 * When playback ENDS during a recording, it updates the status text and schedules a task on the
 * activity's main handler two seconds later.
 */
package com.talvelio.app;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.camera.video.FileOutputOptions;
import androidx.camera.video.Recorder;
import androidx.media3.common.Player;

import java.io.File;

public final class PlayerStateListener implements Player.Listener {
    public final ReactionPlayerActivity activity;

    public PlayerStateListener(ReactionPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPlaybackStateChanged(int playbackState) {
        // State 4 is ENDED. Every state other than ENDED and READY (3) is ignored.
        if (playbackState != Player.STATE_ENDED) {
            // READY can fire again after a seek or a rebuffer. The flags stop a second recording
            // from starting over the first one or after one has finished. videoCapture must
            // already be bound.
            if (playbackState == Player.STATE_READY && !activity.recordingActive && !activity.reactionSaved && activity.videoCapture != null) {
                File filesDir = activity.store.context.getFilesDir();
                File reactionsDir = new File(filesDir, "reactions");
                // The millisecond timestamp makes each file name unique per start, for example
                // "reaction_<millis>.mp4".
                String fileName = "reaction_" + System.currentTimeMillis() + ".mp4";
                File outputFile = new File(reactionsDir, fileName);
                activity.outputFile = outputFile;
                FileOutputOptions options = new FileOutputOptions.Builder(outputFile).build();
                // Recording starts only when this check returns 0 for RECORD_AUDIO. Otherwise the
                // output file is chosen but nothing is recorded.
                if (androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                    activity.recording = ((Recorder) activity.videoCapture.getOutput()).prepareRecording(activity, options).withAudioEnabled().start(androidx.core.content.ContextCompat.getMainExecutor(activity), new RecordEventListener(activity));
                    return;
                }
                return;
            }
            return;
        }
        if (activity.recording != null && activity.recordingActive) {
            activity.statusText.setText("Capturing reaction...");
            // The two-second delay keeps the camera capturing briefly after the video ends, before
            // the posted task runs.
            activity.mainHandler.postDelayed(new MainThreadTask(26, activity), 2000L);
        }
    }
}
