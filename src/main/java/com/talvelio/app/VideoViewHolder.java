/*
 * Holds the views for one video row. The fields start null and are filled by
 * VideoAdapter.onCreateViewHolder from the item_video layout, so they are usable only after that.
 */
package com.talvelio.app;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class VideoViewHolder extends RecyclerView.ViewHolder {
    public ImageView thumbnail;
    public TextView titleText;
    public TextView subtitleText;
    public TextView statusText;
    public ImageButton menuButton;
    public LinearLayout originalContainer;
    public ImageView originalThumbnail;
    public TextView originalNameText;

    public VideoViewHolder(View itemView) {
        super(itemView);
    }
}
