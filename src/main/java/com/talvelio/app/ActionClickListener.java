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

    public ActionClickListener(int i, Object obj, Object obj2) {
        this.actionType = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public final void onClick(View view) {
        Object second2 = this.second;
        Object first2 = this.first;
        switch (this.actionType) {
            case 0:
                MainActivityHolder mainActivityHolder = ((VideoAdapter) first2).menuListener;
                VideoItem videoItem = (VideoItem) second2;
                // Holder mode 3 offers a choice between a watch link and the file itself. Every
                // other mode shares the link directly, and only when the item has a server id.
                switch (mainActivityHolder.mode) {
                    case 3:
                        int i = MainActivity.FEED_TAB;
                        MainActivity mainActivity = mainActivityHolder.activity;
                        new AlertDialog.Builder(mainActivity, 2131886370).setTitle("Share reaction").setItems(new String[]{"Share watch link (others can react)", "Share video file"}, new ActionDialogListener(2, mainActivity, videoItem)).setNegativeButton("Cancel", null).show();
                        break;
                    default:
                        int i2 = MainActivity.FEED_TAB;
                        MainActivity mainActivity2 = mainActivityHolder.activity;
                        String str = videoItem.serverId;
                        if (str != null) {
                            mainActivity2.shareLink(str);
                            break;
                        }
                        break;
                }
                break;
            case 1:
                MainActivityHolder mainActivityHolder2 = ((VideoAdapter) first2).reportListener;
                // With no report listener set, the click is ignored.
                if (mainActivityHolder2 != null) {
                    VideoItem videoItem2 = (VideoItem) second2;
                    int i3 = MainActivity.FEED_TAB;
                    MainActivity mainActivity3 = mainActivityHolder2.activity;
                    String str2 = videoItem2.videoPath;
                    // The local path is preferred. The remote originalVideoUrl is used only when
                    // no local path is stored.
                    if (str2 == null) {
                        String str3 = videoItem2.originalVideoUrl;
                        if (str3 != null) {
                            str2 = str3;
                        }
                    }
                    if (str2 != null) {
                        // Remote URLs are accepted without checking. Local paths must exist on
                        // disk, otherwise a short toast says the original is unavailable.
                        if (str2.startsWith("http://") || str2.startsWith("https://") || new File(str2).exists()) {
                            new AlertDialog.Builder(mainActivity3, 2131886370).setTitle("Original video").setItems(new String[]{"Watch original", "React to original"}, new MainDialogClickListener(mainActivity3, str2, videoItem2, 0)).setNegativeButton("Cancel", null).show();
                            break;
                        } else {
                            Toast.makeText(mainActivity3, "Original video not available", 0).show();
                            break;
                        }
                    }
                }
                break;
            case 2:
                MainActivityHolder mainActivityHolder3 = ((VideoAdapter) first2).clickListener;
                // Without a click listener the tap does nothing.
                if (mainActivityHolder3 != null) {
                    VideoItem videoItem3 = (VideoItem) second2;
                    switch (mainActivityHolder3.mode) {
                        case 0:
                            int i4 = MainActivity.FEED_TAB;
                            MainActivity mainActivity4 = mainActivityHolder3.activity;
                            // The toggle label shows the opposite of the current visibility, so a
                            // public item offers "Make private (link-only)".
                            String str4 = videoItem3.isPublic ? "Make private (link-only)" : "Make public";
                            // Items with a server id get four options including copy-link and
                            // visibility. Items without one get three, with "Upload & get share
                            // link" in place of both. ActionDialogListener mode 0 receives the
                            // index within whichever array was shown.
                            new AlertDialog.Builder(mainActivity4, 2131886370).setTitle(videoItem3.title != null ? videoItem3.title : "Video").setItems(videoItem3.serverId != null ? new String[]{"Play video", "Copy share link", str4, "Delete"} : new String[]{"Play video", "Upload & get share link", "Delete"}, new ActionDialogListener(0, mainActivity4, videoItem3)).setNegativeButton("Cancel", null).show();
                            break;
                        case 2:
                            int i5 = MainActivity.FEED_TAB;
                            Context context = mainActivityHolder3.activity;
                            // The reaction recording is preferred. videoPath is the fallback, and
                            // with neither nothing opens.
                            String str5 = videoItem3.reactionPath;
                            if (str5 == null) {
                                str5 = videoItem3.videoPath;
                            }
                            if (str5 != null) {
                                Intent intent = new Intent(context, ViewReactionActivity.class);
                                intent.putExtra("video_path", str5);
                                intent.putExtra("title", videoItem3.title);
                                context.startActivity(intent);
                                break;
                            }
                            break;
                        default:
                            int i6 = MainActivity.FEED_TAB;
                            MainActivity mainActivity5 = mainActivityHolder3.activity;
                            // Feed items need both a server id and a downloaded video path before
                            // any menu appears.
                            if (videoItem3.serverId == null) {
                                break;
                            } else {
                                String str6 = videoItem3.videoPath;
                                if (str6 == null) {
                                    break;
                                } else {
                                    String string = ApiClient.getInstance(mainActivity5).prefs.getString("username", null);
                                    // A null saved username, or one that differs from the sender,
                                    // gives a two-option menu (listener mode 2). The item's own
                                    // sender gets a three-option menu starting with "Watch only"
                                    // (listener mode 1), so option indexes differ between the two
                                    // modes.
                                    if (string == null || !string.equals(videoItem3.senderUsername)) {
                                        new AlertDialog.Builder(mainActivity5, 2131886370).setTitle(videoItem3.title != null ? videoItem3.title : "Video").setItems(new String[]{"Watch & React", "Report"}, new MainDialogClickListener(mainActivity5, str6, videoItem3, 2)).setNegativeButton("Cancel", null).show();
                                        break;
                                    } else {
                                        new AlertDialog.Builder(mainActivity5, 2131886370).setTitle(videoItem3.title != null ? videoItem3.title : "Video").setItems(new String[]{"Watch only", "Watch & React", "Report"}, new MainDialogClickListener(mainActivity5, str6, videoItem3, 1)).setNegativeButton("Cancel", null).show();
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
