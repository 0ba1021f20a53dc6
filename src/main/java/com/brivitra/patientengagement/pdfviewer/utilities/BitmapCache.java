/*
 * Holds up to four bitmaps keyed by string and evicts the least recently used one.
 */
package com.brivitra.patientengagement.pdfviewer.utilities;

import android.graphics.Bitmap;
import android.util.LruCache;

public class BitmapCache {

    /**
     * LruCache counts each entry as size one by default, so this caps the number of entries.
     */
    private static final int MAX_ENTRIES = 4;

    private final LruCache<String, Bitmap> _memoryCache = new LruCache<String, Bitmap>(MAX_ENTRIES);

    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if(bitmap == null)
            return;
        // If the key is already cached, the first bitmap is kept and the new one is dropped.
        if (getBitmapFromMemCache(key) == null) {
            _memoryCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return _memoryCache.get(key);
    }
}
