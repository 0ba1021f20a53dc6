/*
 * Gives a listener an image by one of two paths. A LocalImageDataSource answers at once on the
 * caller's thread, while a URL source comes from a shared bitmap cache or is downloaded on a
 * background pool, cached, and reported on the main thread. A source with no usable URL fails at
 * once, and canLoadImage separately says whether a provider photo can be fetched.
 */
package com.brivitra.patientengagement.core.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from their data sources: local images at once, URL images off the main thread with
 * an in-memory cache by URL. Listeners are called on the main thread.
 */
public class ImageLoader {

    private static final int TIMEOUT_MILLIS = 30000;

    /**
     * Shared by every caller and bounded by bitmap bytes rather than entries: 8 × 1024 × 1024 =
     * 8,388,608 bytes. Eight 512 × 512 ARGB_8888 bitmaps (1,048,576 bytes each) fill it, and the
     * least recently used is evicted next.
     */
    private static final LruCache<String, Bitmap> sCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    /**
     * Three daemon threads, so downloads never keep the process alive; a fourth request waits in
     * the queue.
     */
    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3, runnable -> {
        Thread thread = new Thread(runnable, "ImageLoader");
        thread.setDaemon(true);
        return thread;
    });

    private ImageLoader() {
    }

    public static void loadImage(final Context context, final IImageDataSource source, final IImageLoaderListener listener) {
        if (source instanceof LocalImageDataSource) {
            BitmapDrawable drawable = ((LocalImageDataSource) source).getDrawable();
            if (listener != null) {
                if (drawable != null) {
                    listener.onImageLoaded(drawable, source);
                } else {
                    listener.onImageLoadFailed(source);
                }
            }
            return;
        }
        final String url = source instanceof ICacheableImageDataSource ? ((ICacheableImageDataSource) source).getImageURL() : null;
        if (url == null || url.trim().isEmpty()) {
            if (listener != null) {
                listener.onImageLoadFailed(source);
            }
            return;
        }
        // A cache hit also answers synchronously on the caller's thread, with a fresh drawable
        // over the shared bitmap.
        Bitmap cached = sCache.get(url);
        if (cached != null) {
            if (listener != null) {
                listener.onImageLoaded(new BitmapDrawable(context.getResources(), cached), source);
            }
            return;
        }
        // Holding the application context keeps the queued task from referencing an activity.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sExecutor.execute(() -> {
            // Two requests for one URL made before the first finishes both download, and the later
            // put wins.
            final Bitmap bitmap = download(url);
            if (bitmap != null) {
                sCache.put(url, bitmap);
            }
            // Posting to the main looper is what puts both the success and the failure callbacks
            // on the main thread.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (listener == null) {
                    return;
                }
                if (bitmap != null) {
                    listener.onImageLoaded(new BitmapDrawable(appContext.getResources(), bitmap), source);
                } else {
                    listener.onImageLoadFailed(source);
                }
            });
        });
    }

    /**
     * @return whether a photo can be loaded for the provider: it has a URL, or the organization
     * serves provider photos and has one stored.
     */
    public static boolean canLoadImage(IProviderImageDataSource source, PatientContext patientContext) {
        if (source == null) {
            return false;
        }
        String url = source.getImageURL();
        // Any non-blank URL wins without checking the feature. Otherwise a null patient context or
        // organization means false.
        if (url != null && !url.trim().isEmpty()) {
            return true;
        }
        return source.hasImageOnBlob() && patientContext != null && patientContext.getOrganization() != null
                && patientContext.getOrganization().isFeatureAvailable(SupportedFeature.PROVIDER_PHOTOS);
    }

    private static Bitmap download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // Integer division keeps only 2xx codes: 204 / 100 is 2 and passes, while 304 / 100 is
            // 3 and returns null.
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                // decodeStream yields null for data that is not an image, which the caller treats
                // as a failure.
                return BitmapFactory.decodeStream(in);
            }
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
