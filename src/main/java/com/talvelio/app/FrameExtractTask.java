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
    public final AccountActionCallback loader;
    public final BitmapCallback callback;
    public final int height;
    public final String videoPath;
    public final int width;

    public FrameExtractTask(AccountActionCallback thumbnailLoader, String videoPath, int width, int height, BitmapCallback callback) {
        this.loader = thumbnailLoader;
        this.videoPath = videoPath;
        this.width = width;
        this.height = height;
        this.callback = callback;
    }

    @Override
    public final void run() {
        Bitmap bitmap = null;
        // A path that does not exist skips the retriever entirely and leaves bitmap null.
        if (new File(this.videoPath).exists()) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(this.videoPath);
                // getFrameAtTime takes microseconds, so this asks for the frame at one second,
                // which usually skips a black first frame.
                Bitmap frame = retriever.getFrameAtTime(1000000L);
                if (frame == null) {
                    // Clips too short to have a frame at one second fall back to the frame at time
                    // 0.
                    frame = retriever.getFrameAtTime(0L);
                }
                if (frame != null) {
                    // Filtering is enabled, giving a smoother downscale to exactly width × height,
                    // whatever the aspect ratio.
                    bitmap = Bitmap.createScaledBitmap(frame, this.width, this.height, true);
                }
            } catch (Exception unused) {
            } finally {
                // The retriever is released on every path, including after a caught exception.
                // Release errors are swallowed so they cannot hide the result.
                try {
                    retriever.release();
                } catch (Exception unused2) {
                }
            }
        }
        if (bitmap != null) {
            this.loader.cache.put(this.videoPath, bitmap);
            this.callback.deliver(bitmap);
        }
    }
}
