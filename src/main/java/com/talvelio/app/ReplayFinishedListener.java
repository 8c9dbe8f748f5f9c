/*
 * Player listener attached on replay. When playback reaches the end it shows "Reaction saved!" and
 * then the ad banner.
 */
package com.talvelio.app;

import androidx.media3.common.Player;

public final class ReplayFinishedListener implements Player.Listener {
    public final ReactionPlayerActivity activity;

    public ReplayFinishedListener(ReactionPlayerActivity reactionPlayerActivity) {
        this.activity = reactionPlayerActivity;
    }

    @Override
    public final void onPlaybackStateChanged(int i) {
        // Only state 4, ENDED, acts. Buffering, ready and idle changes are ignored.
        if (i == 4) {
            ReactionPlayerActivity reactionPlayerActivity = this.activity;
            reactionPlayerActivity.statusText.setText("Reaction saved!");
            reactionPlayerActivity.showAdBanner();
        }
    }
}
