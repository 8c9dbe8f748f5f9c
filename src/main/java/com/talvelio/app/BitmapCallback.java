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

    public BitmapCallback(VideoViewHolder target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    public final void deliver(Bitmap bitmap) {
        // The ThumbnailUpdater mode is the opposite of this mode: mode 0 posts updater 1 and any
        // other mode posts updater 0, so each updater matches its view.
        switch (mode) {
            case 0:
                target.thumbnail.post(new ThumbnailUpdater(target, bitmap, 1));
                break;
            default:
                target.originalThumbnail.post(new ThumbnailUpdater(target, bitmap, 0));
                break;
        }
    }
}
