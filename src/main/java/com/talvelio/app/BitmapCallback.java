/*
 * Routes a finished bitmap to one of two image views in a VideoViewHolder. Mode 0 targets the
 * reaction thumbnail and any other mode targets the original-video thumbnail. View.post runs the
 * update on the UI thread.
 */
package com.talvelio.app;

import android.graphics.Bitmap;

public final class BitmapCallback {
    public final int mode;
    public final VideoViewHolder target;

    public BitmapCallback(VideoViewHolder videoViewHolder, int i) {
        this.mode = i;
        this.target = videoViewHolder;
    }

    public final void deliver(Bitmap bitmap) {
        // The ThumbnailUpdater mode is the opposite of this mode: mode 0 posts updater 1 and any
        // other mode posts updater 0, so each updater matches its view.
        switch (mode) {
            case 0:
                VideoViewHolder videoViewHolder = this.target;
                videoViewHolder.thumbnail.post(new ThumbnailUpdater(videoViewHolder, bitmap, 1));
                break;
            default:
                VideoViewHolder videoViewHolder2 = this.target;
                videoViewHolder2.originalThumbnail.post(new ThumbnailUpdater(videoViewHolder2, bitmap, 0));
                break;
        }
    }
}
