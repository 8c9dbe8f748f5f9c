/*
 * LRU cache of bitmaps keyed by string that measures entries in kilobytes instead of counting
 * them.
 */
package com.talvelio.app;

import android.graphics.Bitmap;
import android.util.LruCache;

public final class BitmapLruCache extends LruCache<String, Bitmap> {
    public BitmapLruCache(int maxSizeKb) {
        super(maxSizeKb);
    }

    // Size in kilobytes
    @Override
    public final int sizeOf(String key, Bitmap bitmap) {
        // Integer division rounds down, for example a 320×180 ARGB_8888 bitmap is 230400 bytes,
        // giving 225. The maxSize given to the constructor must use the same kilobyte unit.
        return bitmap.getByteCount() / 1024;
    }
}
