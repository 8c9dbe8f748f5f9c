/*
 * Long-press handler for a video row that builds an options menu from the activity's current mode
 * and passes the choice, labels and adapter position to VideoOptionsListener. "Share watch link"
 * is always offered. "Report" appears in modes 0 and 2, and "Delete …" in every mode except 0.
 */
package com.talvelio.app;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

public final class VideoLongClickListener implements View.OnLongClickListener {
    public final VideoAdapter holder;
    public final VideoItem item;
    public final VideoViewHolder viewHolder;

    public VideoLongClickListener(VideoAdapter videoAdapter, VideoItem videoItem, VideoViewHolder videoViewHolder) {
        this.holder = videoAdapter;
        this.item = videoItem;
        this.viewHolder = videoViewHolder;
    }

    @Override
    public final boolean onLongClick(View view) {
        VideoAdapter videoAdapter = this.holder;
        MainActivityHolder mainActivityHolder = videoAdapter.shareListener;
        // Returns false with no share listener, so the long press is not consumed and normal
        // handling continues.
        if (mainActivityHolder == null) {
            return false;
        }
        // The position is read now, at press time. It can be -1 if the row is being removed, and
        // VideoOptionsListener receives it as is.
        int adapterPosition = this.viewHolder.getAdapterPosition();
        VideoItem videoItem = this.item;
        int i = MainActivity.FEED_TAB;
        MainActivity mainActivity = mainActivityHolder.activity;
        int i2 = mainActivity.mode;
        // Example: mode 2 gives "Share watch link", "Report", "Delete reaction". Mode 0 gives
        // "Share watch link", "Report". Mode 1 gives "Share watch link", "Delete video".
        String str = i2 == 2 ? "reaction" : "video";
        int i3 = (i2 == 0 || i2 == 2) ? 1 : 0;
        int i4 = i2 != 0 ? 1 : 0;
        ArrayList arrayList = new ArrayList();
        arrayList.add("Share watch link");
        if (i3 != 0) {
            arrayList.add("Report");
        }
        if (i4 != 0) {
            arrayList.add("Delete ".concat(str));
        }
        // The labels list itself is passed to the listener, so it can map the tapped index back to
        // its label rather than a fixed position.
        new AlertDialog.Builder(mainActivity, 2131886370).setTitle(videoItem.title != null ? videoItem.title : "Video").setItems((CharSequence[]) arrayList.toArray(new String[0]), new VideoOptionsListener(mainActivity, arrayList, videoItem, str, adapterPosition)).setNegativeButton("Cancel", null).show();
        return true;
    }
}
