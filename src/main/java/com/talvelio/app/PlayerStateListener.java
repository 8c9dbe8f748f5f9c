/*
 * Starts and ends reaction capture from the video player's state. When playback becomes READY and
 * no recording has started or finished, it creates a timestamped file under the app's "reactions"
 * directory and starts a CameraX recording with audio, using RecordEventListener for its events.
 * When playback ENDS during a recording, it updates the status text and schedules a task on the
 * activity's main handler two seconds later.
 */
package com.talvelio.app;

import androidx.camera.video.FileOutputOptions;
import androidx.camera.video.Recorder;
import androidx.media3.common.Player;

import java.io.File;

public final class PlayerStateListener implements Player.Listener {
    public final ReactionPlayerActivity activity;

    public PlayerStateListener(ReactionPlayerActivity reactionPlayerActivity) {
        this.activity = reactionPlayerActivity;
    }

    @Override
    public final void onPlaybackStateChanged(int i) {
        ReactionPlayerActivity reactionPlayerActivity = this.activity;
        // State 4 is ENDED. Every state other than ENDED and READY (3) is ignored.
        if (i != 4) {
            // READY can fire again after a seek or a rebuffer. The flags stop a second recording
            // from starting over the first one or after one has finished. videoCapture must
            // already be bound.
            if (i == 3 && !reactionPlayerActivity.startRequested && !reactionPlayerActivity.stopRequested && !reactionPlayerActivity.startRequested && reactionPlayerActivity.videoCapture != null) {
                File filesDir = reactionPlayerActivity.store.context.getFilesDir();
                File reactionsDir = new File(filesDir, "reactions");
                // The millisecond timestamp makes each file name unique per start, for example
                // "reaction_<millis>.mp4".
                String fileName = "reaction_" + System.currentTimeMillis() + ".mp4";
                File realFile = new File(reactionsDir, fileName);
                reactionPlayerActivity.outputFile = realFile;
                FileOutputOptions options = new FileOutputOptions.Builder(realFile).build();
                // Recording starts only when this check returns 0 for RECORD_AUDIO. Otherwise the
                // output file is chosen but nothing is recorded.
                if (androidx.core.content.ContextCompat.checkSelfPermission(reactionPlayerActivity, "android.permission.RECORD_AUDIO") == 0) {
                    reactionPlayerActivity.recording = ((Recorder) reactionPlayerActivity.videoCapture.getOutput()).prepareRecording(reactionPlayerActivity, options).withAudioEnabled().start(androidx.core.content.ContextCompat.getMainExecutor(reactionPlayerActivity), new RecordEventListener(reactionPlayerActivity));
                    return;
                }
                return;
            }
            return;
        }
        if (reactionPlayerActivity.recording != null && reactionPlayerActivity.startRequested) {
            reactionPlayerActivity.statusText.setText("Capturing reaction...");
            // The two-second delay keeps the camera capturing briefly after the video ends, before
            // the posted task runs.
            reactionPlayerActivity.mainHandler.postDelayed(new androidx.activity.MainThreadTask(26, reactionPlayerActivity), 2000L);
        }
    }
}
