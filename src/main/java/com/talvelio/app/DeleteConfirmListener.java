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

    public DeleteConfirmListener(MainActivity activity, VideoItem video, int position) {
        this.activity = activity;
        this.video = video;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.deleteItem(video, position);
    }
}
