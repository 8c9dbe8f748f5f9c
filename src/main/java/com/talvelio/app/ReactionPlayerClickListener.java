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

    public ReactionPlayerClickListener(ReactionPlayerActivity reactionPlayerActivity, int i) {
        this.actionId = i;
        this.activity = reactionPlayerActivity;
    }

    @Override
    public final void onClick(View view) {
        ReactionPlayerActivity reactionPlayerActivity = this.activity;
        switch (actionId) {
            case 0:
                // A recording exists only after the Start event set startRequested. Stopping it
                // makes CameraX deliver the Finalize event that RecordEventListener handles.
                if (reactionPlayerActivity.startRequested) {
                    Recording recording = reactionPlayerActivity.recording;
                    if (recording != null) {
                        recording.stop();
                    }
                }
                reactionPlayerActivity.finish();
                return;
            case 1:
                reactionPlayerActivity.adContainer.setVisibility(8);
                reactionPlayerActivity.statusText.setText("Replaying...");
                // Playback restarts at position 0, and a ReplayFinishedListener is attached so
                // that reaching the end again shows "Reaction saved!" and the ad banner.
                reactionPlayerActivity.player.seekTo(0L);
                reactionPlayerActivity.player.play();
                reactionPlayerActivity.player.addListener(new ReplayFinishedListener(reactionPlayerActivity));
                return;
            default:
                int i = ReactionPlayerActivity.DEFAULT_VALUE;
                reactionPlayerActivity.finish();
                return;
        }
    }
}
