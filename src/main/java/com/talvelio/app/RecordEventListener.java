/*
 * Reacts to CameraX recording events for the reaction player. On Start it begins playback and
 * shows a pulsing recording indicator. On Finalize it clears the indicator, then either reports a
 * failure or saves the result. Saving marks the matching inbox item as watched, prepends a new
 * reaction item to the local list, and uploads it when the video came from the server. The
 * activity's startRequested and stopRequested flags are shared with PlayerStateListener and the
 * click listener and control whether a recording may start or finish again.
 */
package com.talvelio.app;

import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.widget.Toast;

import androidx.camera.video.VideoRecordEvent;
import androidx.core.util.Consumer;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class RecordEventListener implements Consumer {
    public final ReactionPlayerActivity activity;

    public RecordEventListener(ReactionPlayerActivity reactionPlayerActivity) {
        this.activity = reactionPlayerActivity;
    }

    @Override
    public final void accept(Object obj) {
        VideoRecordEvent videoRecordEvent = (VideoRecordEvent) obj;
        int i = ReactionPlayerActivity.DEFAULT_VALUE;
        ReactionPlayerActivity reactionPlayerActivity = this.activity;
        // Playback is started only once the camera confirms recording, so the video and the
        // reaction capture begin together.
        if (videoRecordEvent instanceof VideoRecordEvent.Start) {
            reactionPlayerActivity.startRequested = true;
            reactionPlayerActivity.player.play();
            reactionPlayerActivity.readyOverlay.setVisibility(0);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation.setDuration(500L);
            // A repeat count of -1 is INFINITE and mode 2 is REVERSE, so the overlay fades 1→0→1
            // every 500 ms until clearAnimation in Finalize.
            alphaAnimation.setRepeatCount(-1);
            alphaAnimation.setRepeatMode(2);
            reactionPlayerActivity.permissionOverlay.startAnimation(alphaAnimation);
            reactionPlayerActivity.statusText.setText("Recording your reaction...");
            return;
        }
        if (videoRecordEvent instanceof VideoRecordEvent.Finalize) {
            VideoRecordEvent.Finalize finalize = (VideoRecordEvent.Finalize) videoRecordEvent;
            reactionPlayerActivity.startRequested = false;
            reactionPlayerActivity.permissionOverlay.clearAnimation();
            reactionPlayerActivity.readyOverlay.setVisibility(8);
            // On error nothing is saved and stopRequested stays untouched, so a later recording
            // could still be saved.
            if (finalize.hasError()) {
                Log.e("ReactionPlayer", "Recording error: " + finalize.getCause());
                Toast.makeText(reactionPlayerActivity, "Recording failed", 0).show();
                return;
            }
            // stopRequested makes saving happen at most once per activity, even if a second
            // Finalize arrives.
            if (reactionPlayerActivity.stopRequested) {
                return;
            }
            reactionPlayerActivity.stopRequested = true;
            // The original inbox entry is found by a linear scan on id. It is updated only if
            // found, and gets the reaction file path plus watched = true.
            if (reactionPlayerActivity.itemId != null) {
                List<VideoItem> videoItems = reactionPlayerActivity.store.loadInboxItems();
                VideoItem videoItem = null;
                Iterator<VideoItem> iterator = videoItems.iterator();
                while (true) {
                    if (iterator.hasNext()) {
                        VideoItem videoItem2 = iterator.next();
                        if (videoItem2.id.equals(reactionPlayerActivity.itemId)) {
                            videoItem = videoItem2;
                            break;
                        }
                    } else {
                        break;
                    }
                }
                if (videoItem != null) {
                    videoItem.watched = true;
                    videoItem.reactionPath = reactionPlayerActivity.outputFile.getAbsolutePath();
                    reactionPlayerActivity.store.updateItem(videoItem);
                }
            }
            VideoItem reactionItem = new VideoItem();
            // The title uses the device locale: abbreviated month, day of month, and 12-hour time
            // with an AM/PM marker.
            reactionItem.title = "Reaction - " + new SimpleDateFormat("MMM d, h:mm a", Locale.getDefault()).format(new Date());
            reactionItem.reactionPath = reactionPlayerActivity.outputFile.getAbsolutePath();
            reactionItem.videoPath = reactionPlayerActivity.videoPath;
            reactionItem.isReaction = true;
            // New reactions go to the front of the saved list
            List list = reactionPlayerActivity.store.loadReactionItems();
            list.add(0, reactionItem);
            reactionPlayerActivity.store.saveReactionItems(list);

            // A server video id means the original came from the server, so the reaction is
            // uploaded with the optional saved display name. Otherwise only the local copy is kept
            // and the ad is shown at once.
            if (reactionPlayerActivity.serverVideoId != null) {
                reactionPlayerActivity.statusText.setText("Uploading reaction...");
                ApiClient apiClient = ApiClient.getInstance(reactionPlayerActivity);
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("video_id", reactionPlayerActivity.serverVideoId);
                String string = apiClient.prefs.getString("display_name", null);
                if (string != null) {
                    jsonObject.addProperty("reactor_name", string);
                }
                apiClient.uploadVideo("/reactions/anonymous", reactionPlayerActivity.outputFile, "reaction", jsonObject, new AccountActionCallback(reactionPlayerActivity, reactionItem, 14, false));
            } else {
                reactionPlayerActivity.statusText.setText("Reaction saved!");
                reactionPlayerActivity.showAdBanner();
            }
        }
    }
}
