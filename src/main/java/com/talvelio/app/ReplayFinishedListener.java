/*
 * Player listener attached on replay. When playback reaches the end it shows "Reaction saved!" and
 * then the ad banner.
 */
package com.talvelio.app;

import androidx.media3.common.Player;

public final class ReplayFinishedListener implements Player.Listener {
    public final ReactionPlayerActivity activity;

    public ReplayFinishedListener(ReactionPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPlaybackStateChanged(int playbackState) {
        // Only state 4, ENDED, acts. Buffering, ready and idle changes are ignored.
        if (playbackState == Player.STATE_ENDED) {
            activity.statusText.setText("Reaction saved!");
            activity.showAdBanner();
        }
    }
}
