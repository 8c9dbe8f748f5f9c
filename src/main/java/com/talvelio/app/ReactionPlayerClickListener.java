/*
 * Handles the reaction player's buttons, one listener class per button chosen by actionId. Action
 * 0 stops any recording in progress and closes the screen. Action 1 hides the ad and replays the
 * video from the start. Any other action just closes.
 */
package com.talvelio.app;

import android.view.View;

import androidx.camera.video.Recording;

public final class ReactionPlayerClickListener implements View.OnClickListener {
    public final int actionId;
    public final ReactionPlayerActivity activity;

    public ReactionPlayerClickListener(ReactionPlayerActivity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (actionId) {
            case 0:
                // A recording exists only after the Start event set recordingActive. Stopping it
                // makes CameraX deliver the Finalize event that RecordEventListener handles.
                if (activity.recordingActive) {
                    Recording recording = activity.recording;
                    if (recording != null) {
                        recording.stop();
                    }
                }
                activity.finish();
                return;
            case 1:
                activity.adContainer.setVisibility(View.GONE);
                activity.statusText.setText("Replaying...");
                // Playback restarts at position 0, and a ReplayFinishedListener is attached so
                // that reaching the end again shows "Reaction saved!" and the ad banner.
                activity.player.seekTo(0L);
                activity.player.play();
                activity.player.addListener(new ReplayFinishedListener(activity));
                return;
            default:
                activity.finish();
                return;
        }
    }
}
