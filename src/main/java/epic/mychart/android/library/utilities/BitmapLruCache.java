package epic.mychart.android.library.utilities;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

/**
 * A cache for Bitmap objects that can hold up to a given percentage of the max memory allocated for the application.
 */
public class BitmapLruCache {
    /**
     * The capacity and each entry's size are both counted in kilobytes.
     */
    private LruCache<String, Bitmap> mBitmapMemoryCache;

    /**
     * Creates a LruCache, with the size being the max size of the application's available memory, with integer division by evenly divisible divisor
     * @param evenlyDivisibleDivisor The divisor to use.  If the cache needs to hold 1/2 of the application memory, pass in 2.
     */
    public BitmapLruCache(int evenlyDivisibleDivisor) {
        // Dividing by 1024 first keeps the kilobyte count within int. For example, a 256 MB heap
        // gives 262144 KB, and a divisor of 8 gives a 32768 KB cache. A divisor of zero throws
        // ArithmeticException.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / Constants.KILOBYTES_IN_BYTES);

        // Use a portion of the available memory for this memory cache.
        final int cacheSize = maxMemory / evenlyDivisibleDivisor;

        mBitmapMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            // Integer division means a bitmap under 1 KB counts as 0 toward the limit.
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than number of items.
                return bitmap.getByteCount() / Constants.KILOBYTES_IN_BYTES;
            }
        };
    }

    /**
     * Add a bitmap to the cache by providing a unique key
     * @param key A unique key associated with the bitmap
     * @param bitmap The bitmap to cache
     */
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // An existing entry for the key is kept, not replaced, and this lookup marks it most
        // recently used. A null key makes LruCache throw.
        if (getBitmapFromMemCache(key) == null) {
            mBitmapMemoryCache.put(key, bitmap);
        }
    }

    /**
     * Returns a cached bitmap's corresponding bitmap.
     * @param key  A unique key identifying the bitmap
     * @return The bitmap associated with the given key
     */
    public Bitmap getBitmapFromMemCache(String key) {
        return  mBitmapMemoryCache.get(key);
    }

    /**
     * Removes all bitmaps currently in the cache.
     */
    public void clearCache() {
        mBitmapMemoryCache.evictAll();
    }
}
