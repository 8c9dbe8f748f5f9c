/*
 * Handles MainActivity's option dialogs by mode. Mode 0 plays or re-records against a reaction's
 * original video. Mode 1 offers play, react or report for a server video, and other modes offer
 * react or report. Recording opens ReactionPlayerActivity with either a local inbox item id or a
 * server video id, and mode 0 may write to the inbox through activity.store before launching it.
 */
package com.talvelio.app;

import android.content.DialogInterface;
import android.content.Intent;

import java.util.Iterator;
import java.util.List;

/**
 * Click handler for the option dialogs shown by MainActivity.
 */
public final class MainDialogClickListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final MainActivity activity;
    public final String videoPath;
    public final VideoItem item;

    public MainDialogClickListener(MainActivity activity, String videoPath, VideoItem item, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.videoPath = videoPath;
        this.item = item;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                // Playback uses the videoPath field, while re-recording below matches on
                // item.videoPath.
                if (which == 0) {
                    Intent videoIntent = new Intent(activity, ViewReactionActivity.class);
                    videoIntent.putExtra("video_path", videoPath);
                    videoIntent.putExtra("title", "Original video");
                    activity.startActivity(videoIntent);
                } else {
                    // Looks for the first inbox entry with an equal videoPath. If one is found, it
                    // is reused after clearing watched and reactionPath, and updateItem saves it
                    // by matching its id.
                    if (item.videoPath != null) {
                        Iterator<VideoItem> candidates = activity.store.loadInboxItems().iterator();
                        VideoItem existing = null;
                        while (candidates.hasNext()) {
                            VideoItem candidate = candidates.next();
                            if (item.videoPath.equals(candidate.videoPath)) {
                                existing = candidate;
                                break;
                            }
                        }
                        if (existing != null) {
                            existing.watched = false;
                            existing.reactionPath = null;
                            activity.store.updateItem(existing);
                            Intent reRecord = new Intent(activity, ReactionPlayerActivity.class);
                            reRecord.putExtra("item_id", existing.id);
                            reRecord.putExtra("video_path", existing.videoPath);
                            activity.startActivity(reRecord);
                            return;
                        }
                    }
                    // With no match, or a null item.videoPath, a new inbox entry is created from
                    // item.videoPath and saved before recording starts.
                    VideoItem originalItem = new VideoItem("Original video", item.videoPath);
                    List<VideoItem> inbox = activity.store.loadInboxItems();
                    // Index 0 puts the new entry first in the stored inbox order.
                    inbox.add(0, originalItem);
                    activity.store.saveInboxItems(inbox);
                    Intent recordIntent = new Intent(activity, ReactionPlayerActivity.class);
                    recordIntent.putExtra("item_id", originalItem.id);
                    recordIntent.putExtra("video_path", originalItem.videoPath);
                    activity.startActivity(recordIntent);
                }
                return;
            case 1:
                if (which == 0) {
                    Intent playIntent = new Intent(activity, ViewReactionActivity.class);
                    playIntent.putExtra("video_path", videoPath);
                    playIntent.putExtra("title", item.title);
                    activity.startActivity(playIntent);
                } else if (which == 1) {
                    Intent reactIntent = new Intent(activity, ReactionPlayerActivity.class);
                    reactIntent.putExtra("video_path", videoPath);
                    // Passes the server video id and no item_id, so this recording is not tied to
                    // an inbox entry.
                    reactIntent.putExtra("server_video_id", item.serverId);
                    activity.startActivity(reactIntent);
                } else {
                    // Any index other than 0 or 1 opens the report dialog.
                    activity.showReportDialog("video", item.serverId);
                }
                return;
            default:
                // In the default mode, index 0 starts recording and every other index reports.
                if (which == 0) {
                    Intent viewIntent = new Intent(activity, ReactionPlayerActivity.class);
                    viewIntent.putExtra("video_path", videoPath);
                    viewIntent.putExtra("server_video_id", item.serverId);
                    activity.startActivity(viewIntent);
                } else {
                    activity.showReportDialog("video", item.serverId);
                }
        }
    }
}
