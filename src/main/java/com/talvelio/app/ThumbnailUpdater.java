/*
 * Puts a loaded bitmap into one of a VideoViewHolder's two image views, chosen by imageTarget.
 * Because run touches views, it has to execute on the UI thread.
 */
package com.talvelio.app;

import android.graphics.Bitmap;

public final class ThumbnailUpdater implements Runnable {
    // 0 sets the original-video thumbnail, anything else the main thumbnail
    public final int imageTarget;
    public final VideoViewHolder holder;
    public final Bitmap bitmap;

    public ThumbnailUpdater(VideoViewHolder holder, Bitmap bitmap, int imageTarget) {
        this.imageTarget = imageTarget;
        this.holder = holder;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        switch (imageTarget) {
            case 0: {
                this.holder.originalThumbnail.setImageBitmap(this.bitmap);
                return;
            }
            default: {
                this.holder.thumbnail.setImageBitmap(this.bitmap);
                return;
            }
        }
    }
}
