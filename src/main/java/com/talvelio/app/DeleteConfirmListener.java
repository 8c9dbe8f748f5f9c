/*
 * Confirms a delete by passing the item and list position captured when the dialog was built to
 * the activity's deleteItem; the position is used exactly as captured, without checking it against
 * the current list.
 */
package com.talvelio.app;

import android.content.DialogInterface;

public final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final VideoItem video;
    public final int position;

    public DeleteConfirmListener(MainActivity mainActivity, VideoItem videoItem, int i) {
        this.activity = mainActivity;
        this.video = videoItem;
        this.position = i;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        MainActivity mainActivity = this.activity;
        VideoItem videoItem = this.video;
        int position = this.position;
        int feedTab = MainActivity.FEED_TAB;
        mainActivity.deleteItem(videoItem, position);
    }
}
