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
    public final VideoAdapter adapter;
    public final VideoItem item;
    public final VideoViewHolder viewHolder;

    public VideoLongClickListener(VideoAdapter videoAdapter, VideoItem videoItem, VideoViewHolder videoViewHolder) {
        this.adapter = videoAdapter;
        this.item = videoItem;
        this.viewHolder = videoViewHolder;
    }

    @Override
    public final boolean onLongClick(View view) {
        MainActivityHolder shareListener = adapter.shareListener;
        // Returns false with no share listener, so the long press is not consumed and normal
        // handling continues.
        if (shareListener == null) {
            return false;
        }
        // The position is read now, at press time. It can be -1 if the row is being removed, and
        // VideoOptionsListener receives it as is.
        int adapterPosition = this.viewHolder.getAdapterPosition();
        MainActivity activity = shareListener.activity;
        int mode = activity.mode;
        // Example: mode 2 gives "Share watch link", "Report", "Delete reaction". Mode 0 gives
        // "Share watch link", "Report". Mode 1 gives "Share watch link", "Delete video".
        String itemKind = mode == 2 ? "reaction" : "video";
        int offerReport = (mode == 0 || mode == 2) ? 1 : 0;
        int offerDelete = mode != 0 ? 1 : 0;
        ArrayList options = new ArrayList();
        options.add("Share watch link");
        if (offerReport != 0) {
            options.add("Report");
        }
        if (offerDelete != 0) {
            options.add("Delete ".concat(itemKind));
        }
        // The labels list itself is passed to the listener, so it can map the tapped index back to
        // its label rather than a fixed position.
        new AlertDialog.Builder(activity, 2131886370).setTitle(item.title != null ? item.title : "Video").setItems((CharSequence[]) options.toArray(new String[0]), new VideoOptionsListener(activity, options, item, itemKind, adapterPosition)).setNegativeButton("Cancel", null).show();
        return true;
    }
}
