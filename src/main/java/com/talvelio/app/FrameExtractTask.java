/*
 * Background task that grabs one frame from a local video, scales it to the requested size, stores
 * it in the shared bitmap cache under the video path, and passes it to a BitmapCallback. Missing
 * files or decode failures produce no callback at all, so the caller keeps whatever it showed
 * before.
 */
package com.talvelio.app;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.File;

public final class FrameExtractTask implements Runnable {
    public final AccountActionCallback cache;
    public final BitmapCallback callback;
    public final int height;
    public final String videoPath;
    public final int width;

    public FrameExtractTask(AccountActionCallback accountActionCallback, String str, int i, int i2, BitmapCallback bitmapCallback) {
        this.cache = accountActionCallback;
        this.videoPath = str;
        this.width = i;
        this.height = i2;
        this.callback = bitmapCallback;
    }

    @Override
    public final void run() {
        int i = this.width;
        int i2 = this.height;
        AccountActionCallback accountActionCallback = this.cache;
        Bitmap bitmap = null;
        // A path that does not exist skips the retriever entirely and leaves bitmap null.
        if (new File(this.videoPath).exists()) {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            try {
                mediaMetadataRetriever.setDataSource(this.videoPath);
                // getFrameAtTime takes microseconds, so this asks for the frame at one second,
                // which usually skips a black first frame.
                Bitmap frameAtTime = mediaMetadataRetriever.getFrameAtTime(1000000L);
                if (frameAtTime == null) {
                    // Clips too short to have a frame at one second fall back to the frame at time
                    // 0.
                    frameAtTime = mediaMetadataRetriever.getFrameAtTime(0L);
                }
                if (frameAtTime != null) {
                    // Filtering is enabled, giving a smoother downscale to exactly width × height,
                    // whatever the aspect ratio.
                    bitmap = Bitmap.createScaledBitmap(frameAtTime, i, i2, true);
                }
            } catch (Exception unused) {
            } finally {
                // The retriever is released on every path, including after a caught exception.
                // Release errors are swallowed so they cannot hide the result.
                try {
                    mediaMetadataRetriever.release();
                } catch (Exception unused2) {
                }
            }
        }
        if (bitmap != null) {
            ((BitmapLruCache) accountActionCallback.cache).put(this.videoPath, bitmap);
            this.callback.deliver(bitmap);
        }
    }
}
