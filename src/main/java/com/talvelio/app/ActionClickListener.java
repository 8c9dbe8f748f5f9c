/*
 * One click listener class serving several buttons, chosen by actionType. The first and second
 * objects are cast per action. Types 0–2 read a listener holder from a VideoAdapter and use the
 * VideoItem: 0 shares, 1 opens the original video, and 2 shows the item's menu. Each holder's
 * mode selects which screen's behaviour applies, and every dialog hands the choice to ActionDialogListener or MainDialogClickListener
 * with a mode number.
 */
package com.talvelio.app;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.File;

public final class ActionClickListener implements View.OnClickListener {
    public final int actionType;
    public final Object first;
    public final Object second;

    public ActionClickListener(int actionType, Object first, Object second) {
        this.actionType = actionType;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(View view) {
        switch (this.actionType) {
            case 0:
                MainActivityHolder menuHolder = ((VideoAdapter) this.first).menuListener;
                VideoItem menuItem = (VideoItem) this.second;
                // Holder mode 3 offers a choice between a watch link and the file itself. Every
                // other mode shares the link directly, and only when the item has a server id.
                switch (menuHolder.mode) {
                    case 3:
                        MainActivity activity = menuHolder.activity;
                        new AlertDialog.Builder(activity, 2131886370).setTitle("Share reaction").setItems(new String[]{"Share watch link (others can react)", "Share video file"}, new ActionDialogListener(2, activity, menuItem)).setNegativeButton("Cancel", null).show();
                        break;
                    default:
                        MainActivity shareActivity = menuHolder.activity;
                        String serverId = menuItem.serverId;
                        if (serverId != null) {
                            shareActivity.shareLink(serverId);
                            break;
                        }
                        break;
                }
                break;
            case 1:
                MainActivityHolder originalHolder = ((VideoAdapter) this.first).originalListener;
                // With no original listener set, the click is ignored.
                if (originalHolder != null) {
                    VideoItem reactionItem = (VideoItem) this.second;
                    MainActivity activity = originalHolder.activity;
                    String originalPath = reactionItem.videoPath;
                    // The local path is preferred. The remote originalVideoUrl is used only when
                    // no local path is stored.
                    if (originalPath == null) {
                        String originalUrl = reactionItem.originalVideoUrl;
                        if (originalUrl != null) {
                            originalPath = originalUrl;
                        }
                    }
                    if (originalPath != null) {
                        // Remote URLs are accepted without checking. Local paths must exist on
                        // disk, otherwise a short toast says the original is unavailable.
                        if (originalPath.startsWith("http://") || originalPath.startsWith("https://") || new File(originalPath).exists()) {
                            new AlertDialog.Builder(activity, 2131886370).setTitle("Original video").setItems(new String[]{"Watch original", "React to original"}, new MainDialogClickListener(activity, originalPath, reactionItem, 0)).setNegativeButton("Cancel", null).show();
                            break;
                        } else {
                            Toast.makeText(activity, "Original video not available", Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }
                }
                break;
            case 2:
                MainActivityHolder rowHolder = ((VideoAdapter) this.first).clickListener;
                // Without a click listener the tap does nothing.
                if (rowHolder != null) {
                    VideoItem rowItem = (VideoItem) this.second;
                    switch (rowHolder.mode) {
                        case 0:
                            MainActivity activity = rowHolder.activity;
                            // The toggle label shows the opposite of the current visibility, so a
                            // public item offers "Make private (link-only)".
                            String visibilityOption = rowItem.isPublic ? "Make private (link-only)" : "Make public";
                            // Items with a server id get four options including copy-link and
                            // visibility. Items without one get three, with "Upload & get share
                            // link" in place of both. ActionDialogListener mode 0 receives the
                            // index within whichever array was shown.
                            new AlertDialog.Builder(activity, 2131886370).setTitle(rowItem.title != null ? rowItem.title : "Video").setItems(rowItem.serverId != null ? new String[]{"Play video", "Copy share link", visibilityOption, "Delete"} : new String[]{"Play video", "Upload & get share link", "Delete"}, new ActionDialogListener(0, activity, rowItem)).setNegativeButton("Cancel", null).show();
                            break;
                        case 2:
                            Context context = rowHolder.activity;
                            // The reaction recording is preferred. videoPath is the fallback, and
                            // with neither nothing opens.
                            String playPath = rowItem.reactionPath;
                            if (playPath == null) {
                                playPath = rowItem.videoPath;
                            }
                            if (playPath != null) {
                                Intent intent = new Intent(context, ViewReactionActivity.class);
                                intent.putExtra("video_path", playPath);
                                intent.putExtra("title", rowItem.title);
                                context.startActivity(intent);
                                break;
                            }
                            break;
                        default:
                            MainActivity feedActivity = rowHolder.activity;
                            // Feed items need both a server id and a downloaded video path before
                            // any menu appears.
                            if (rowItem.serverId == null) {
                                break;
                            } else {
                                String videoPath = rowItem.videoPath;
                                if (videoPath == null) {
                                    break;
                                } else {
                                    String savedUsername = ApiClient.getInstance(feedActivity).prefs.getString("username", null);
                                    // A null saved username, or one that differs from the sender,
                                    // gives a two-option menu (listener mode 2). The item's own
                                    // sender gets a three-option menu starting with "Watch only"
                                    // (listener mode 1), so option indexes differ between the two
                                    // modes.
                                    if (savedUsername == null || !savedUsername.equals(rowItem.senderUsername)) {
                                        new AlertDialog.Builder(feedActivity, 2131886370).setTitle(rowItem.title != null ? rowItem.title : "Video").setItems(new String[]{"Watch & React", "Report"}, new MainDialogClickListener(feedActivity, videoPath, rowItem, 2)).setNegativeButton("Cancel", null).show();
                                        break;
                                    } else {
                                        new AlertDialog.Builder(feedActivity, 2131886370).setTitle(rowItem.title != null ? rowItem.title : "Video").setItems(new String[]{"Watch only", "Watch & React", "Report"}, new MainDialogClickListener(feedActivity, videoPath, rowItem, 1)).setNegativeButton("Cancel", null).show();
                                        break;
                                    }
                                }
                            }
                    }
                }
                break;
        }
    }
}
