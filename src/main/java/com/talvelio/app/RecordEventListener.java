/*
 * Reacts to CameraX recording events for the reaction player. On Start it begins playback and
 * shows a pulsing recording indicator. On Finalize it clears the indicator, then either reports a
 * failure or saves the result. Saving marks the matching inbox item as watched, prepends a new
 * reaction item to the local list, and uploads it when the video came from the server. The
 * activity's recordingActive and reactionSaved flags are shared with PlayerStateListener and the
 * click listener and control whether a recording may start or finish again.
 */
package com.talvelio.app;

import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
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

    public RecordEventListener(ReactionPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(Object value) {
        VideoRecordEvent event = (VideoRecordEvent) value;
        // Playback is started only once the camera confirms recording, so the video and the
        // reaction capture begin together.
        if (event instanceof VideoRecordEvent.Start) {
            activity.recordingActive = true;
            activity.player.play();
            activity.recordingIndicator.setVisibility(View.VISIBLE);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation.setDuration(500L);
            // A repeat count of -1 is INFINITE and mode 2 is REVERSE, so the overlay fades 1→0→1
            // every 500 ms until clearAnimation in Finalize.
            alphaAnimation.setRepeatCount(Animation.INFINITE);
            alphaAnimation.setRepeatMode(Animation.REVERSE);
            activity.recordingDot.startAnimation(alphaAnimation);
            activity.statusText.setText("Recording your reaction...");
            return;
        }
        if (event instanceof VideoRecordEvent.Finalize) {
            VideoRecordEvent.Finalize finalize = (VideoRecordEvent.Finalize) event;
            activity.recordingActive = false;
            activity.recordingDot.clearAnimation();
            activity.recordingIndicator.setVisibility(View.GONE);
            // On error nothing is saved and reactionSaved stays untouched, so a later recording
            // could still be saved.
            if (finalize.hasError()) {
                Log.e("ReactionPlayer", "Recording error: " + finalize.getCause());
                Toast.makeText(activity, "Recording failed", Toast.LENGTH_SHORT).show();
                return;
            }
            // reactionSaved makes saving happen at most once per activity, even if a second
            // Finalize arrives.
            if (activity.reactionSaved) {
                return;
            }
            activity.reactionSaved = true;
            // The original inbox entry is found by a linear scan on id. It is updated only if
            // found, and gets the reaction file path plus watched = true.
            if (activity.itemId != null) {
                List<VideoItem> inboxItems = activity.store.loadInboxItems();
                VideoItem inboxItem = null;
                Iterator<VideoItem> iterator = inboxItems.iterator();
                while (true) {
                    if (iterator.hasNext()) {
                        VideoItem candidate = iterator.next();
                        if (candidate.id.equals(activity.itemId)) {
                            inboxItem = candidate;
                            break;
                        }
                    } else {
                        break;
                    }
                }
                if (inboxItem != null) {
                    inboxItem.watched = true;
                    inboxItem.reactionPath = activity.outputFile.getAbsolutePath();
                    activity.store.updateItem(inboxItem);
                }
            }
            VideoItem reactionItem = new VideoItem();
            // The title uses the device locale: abbreviated month, day of month, and 12-hour time
            // with an AM/PM marker.
            reactionItem.title = "Reaction - " + new SimpleDateFormat("MMM d, h:mm a", Locale.getDefault()).format(new Date());
            reactionItem.reactionPath = activity.outputFile.getAbsolutePath();
            reactionItem.videoPath = activity.videoPath;
            reactionItem.isReaction = true;
            // New reactions go to the front of the saved list
            List reactionItems = activity.store.loadReactionItems();
            reactionItems.add(0, reactionItem);
            activity.store.saveReactionItems(reactionItems);

            // A server video id means the original came from the server, so the reaction is
            // uploaded with the optional saved display name. Otherwise only the local copy is kept
            // and the ad is shown at once.
            if (activity.serverVideoId != null) {
                activity.statusText.setText("Uploading reaction...");
                ApiClient apiClient = ApiClient.getInstance(activity);
                JsonObject formData = new JsonObject();
                formData.addProperty("video_id", activity.serverVideoId);
                String displayName = apiClient.prefs.getString("display_name", null);
                if (displayName != null) {
                    formData.addProperty("reactor_name", displayName);
                }
                apiClient.uploadVideo("/reactions/anonymous", activity.outputFile, "reaction", formData, new AccountActionCallback(activity, reactionItem, 14, false));
            } else {
                activity.statusText.setText("Reaction saved!");
                activity.showAdBanner();
            }
        }
    }
}
