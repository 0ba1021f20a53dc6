/*
 * Loads images for three kinds of image source and reports the outcome through an optional
 * IImageLoaderListener. Each entry point first checks the source with canLoadImage. The cacheable
 * and provider paths answer from ImageCache on a hit; otherwise a CustomAsyncTask runs, and its
 * listener turns the downloaded bitmap or the parsed provider blob into a BitmapDrawable, caches
 * it where asked and calls back. Provider images come from the 2016 blob service when the source
 * has one and the feature is on; otherwise they come from the URL, capped at 400 by 400. Failed
 * URLs go into a static set that later checks reject.
 */
package epic.mychart.android.library.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Size;

import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.IAsyncListener;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Helper object for loading images.
 */
public class ImageLoader {

    /**
     * These are the maximum width and height passed to the task for provider images fetched by
     * URL; blob images are not resized here.
     */
    private static final Size MAX_PROVIDER_IMAGE_SIZE = new Size(400,400);
    /**
     * This set is shared by all callers for the life of the process. Once a download fails, its
     * URL makes each later isValidSource check fail, so it is not fetched again.
     */
    private static final Set<String> sInvalidImageUrls = new HashSet<>();

    /**
     * Loads the image for a given IImageSource provider.
     *
     * @param context The context to use for the CustomAsyncTask.
     * @param source The image source who is providing the image. Can be an ICacheableImageSource or IProviderImageSource.
     * @param listener The callback method to use.
     */
    public static void loadImage(Context context, IImageSource source, IImageLoaderListener listener) {
        // A rejected source gets the failure callback immediately, without starting a task.
        if (!canLoadImage(source)) {
            if(listener != null) {
                listener.onImageLoadFailed(source);
            }
            return;
        }

        // Plain sources are never cached, so the result is not written to ImageCache.
        loadImageFromUrl(context, source, listener, false);
    }

    /**
     * Loads the image for a given ICacheableImageSource provider.
     *
     * @param context The context to use for the CustomAsyncTask
     * @param imageSource The image source who is providing the image
     * @param listener The callback method to use
     */
    public static void loadCacheableImage(Context context, ICacheableImageSource imageSource, IImageLoaderListener listener) {
        if (!canLoadImage(imageSource)) {
            if(listener != null) {
                listener.onImageLoadFailed(imageSource);
            }
            return;
        }

        // Load image from cache if it exists.
        if (ImageCache.hasImageCached(imageSource.getImageCacheKey())) {
            // canLoadImage already required a non-empty cache key, so a hit here calls back
            // synchronously on the caller's thread with no task.
            BitmapDrawable cachedDrawable = ImageCache.getCachedImage(imageSource.getImageCacheKey());
            if(listener != null) {
                listener.onImageLoaded(cachedDrawable, imageSource);
            }
            return;
        }

        loadImageFromUrl(context, imageSource, listener, true);
    }

    /**
     * Loads the image for a given IProviderImageSource provider. The image is loaded from the provider blob when
     * available, otherwise from the image URL.
     *
     * @param context The context to use for the CustomAsyncTask
     * @param imageSource The image source who is providing the image
     * @param listener The callback method to use
     */
    public static void loadProviderImage(Context context, IProviderImageSource imageSource, IImageLoaderListener listener) {
        if (!canLoadImage(imageSource)) {
            if(listener != null) {
                listener.onImageLoadFailed(imageSource);
            }
            return;
        }

        // Load image from cache if it exists.
        if (ImageCache.hasImageCached(imageSource.getImageCacheKey())) {
            BitmapDrawable cachedDrawable = ImageCache.getCachedImage(imageSource.getImageCacheKey());
            if(listener != null) {
                listener.onImageLoaded(cachedDrawable, imageSource);
            }
            return;
        }

        // Blob loading needs both the source flag and the session feature. With the flag set but
        // the feature off, the URL path below is used instead.
        boolean hasFeature2016ProviderPhotos = Session.isFeatureAvailable2016(AuthenticateResponse.Available2016Features.PROVIDER_PHOTOS);
        if (imageSource.hasProviderImageOnBlob() && hasFeature2016ProviderPhotos) {
            loadProviderImageFromBlob(context, imageSource, listener);
            return;
        }

        // canLoadImage did not check the URL for blob sources, so the URL is validated here before
        // the fallback download.
        if (!isValidSource((IImageSource) imageSource)) {
            if(listener != null) {
                listener.onImageLoadFailed(imageSource);
            }
            return;
        }

        loadImageFromUrl(context, imageSource, listener, true, MAX_PROVIDER_IMAGE_SIZE);
    }

    /**
     * The instanceof order matters: an IProviderImageSource is also an ICacheableImageSource, so
     * the provider test must come first to apply the blob-aware rules. A null source returns
     * false.
     */
    public static boolean canLoadImage(IImageSource imageSource) {
        if (imageSource == null) {
            return false;
        }

        if (imageSource instanceof IProviderImageSource) {
            return isValidSource((IProviderImageSource) imageSource);
        }
        else if (imageSource instanceof ICacheableImageSource) {
            return isValidSource((ICacheableImageSource) imageSource);
        }
        else {
            return isValidSource(imageSource);
        }
    }

    /**
     * Passes the source's URL and size bounds to the task, whose bitmap result goes to
     * UrlLoadingListener.
     */
    private static void loadImageFromUrl(Context context, IImageSource imageSource, IImageLoaderListener listener, boolean shouldCache, Size imageSize) {
        String imageUrl = imageSource.getImageUrl();
        CustomAsyncTask<Bitmap> task = new CustomAsyncTask<>(new UrlLoadingListener(context, imageSource, listener, shouldCache));
        task.getImageFromUrl(imageUrl, imageSize.getWidth(), imageSize.getHeight(), true);
    }

    private static void loadImageFromUrl(Context context, IImageSource imageSource, IImageLoaderListener listener, boolean shouldCache) {
        // Used by loadImage and loadCacheableImage; only provider images pass an explicit size.
        loadImageFromUrl(context, imageSource, listener, shouldCache, new Size(0,0));
    }

    private static void loadProviderImageFromBlob(Context context, IProviderImageSource imageSource, IImageLoaderListener listener) {
        // The task targets the 2016 service namespace, the same namespace the request XML is
        // serialized with.
        CustomAsyncTask task = new CustomAsyncTask<>(new ProviderBlobLoadingListener(context, imageSource, listener));
        task.setNamespace(CustomAsyncTask.Namespace.MyChart_2016_Service);

        // Load image from blob.
        ProviderBlobImageRequest providerBlobImageRequest = new ProviderBlobImageRequest(imageSource.getProviderId(), imageSource.getOrganization());
        try {
            // Building the request XML can throw IOException before anything is sent. That is
            // reported as a load failure without touching sInvalidImageUrls.
            task.post("Shared/GetProviderBlobPhoto", providerBlobImageRequest.getXml(), Session.getPatientIndex(), true);
        } catch (IOException e) {
            if(listener != null) {
                listener.onImageLoadFailed(imageSource);
            }
        }
    }

    private static boolean isValidSource(IImageSource imageSource) {
        return !(StringUtil.isNullOrEmpty(imageSource.getImageUrl()) || sInvalidImageUrls.contains(imageSource.getImageUrl()));
    }

    /**
     * Cacheable sources also need a non-empty cache key, since both the cache lookup and the cache
     * store use it.
     */
    private static boolean isValidSource(ICacheableImageSource imageSource) {
        if (StringUtil.isNullOrEmpty(imageSource.getImageCacheKey())) {
            return false;
        }

        return isValidSource((IImageSource) imageSource);
    }

    private static boolean isValidSource(IProviderImageSource imageSource) {
        if (StringUtil.isNullOrEmpty(imageSource.getImageCacheKey())) {
            return false;
        }

        // Blob sources are judged by provider ID alone, so a blob source with an empty or failed
        // URL still passes. Other provider sources need a usable URL.
        if (imageSource.hasProviderImageOnBlob()) {
            if (StringUtil.isNullOrEmpty(imageSource.getProviderId())) {
                return false;
            }
        }
        else if (StringUtil.isNullOrEmpty(imageSource.getImageUrl()) || sInvalidImageUrls.contains(imageSource.getImageUrl())) {
            return false;
        }

        return true;
    }

    /**
     * Handles the bitmap from a URL download. _shouldCache must be true only for
     * ICacheableImageSource sources, because the caching step casts _source to that type.
     */
    private static class UrlLoadingListener implements IAsyncListener<Bitmap> {
        private Context _context;
        private IImageSource _source;
        private IImageLoaderListener _listener;
        private boolean _shouldCache;

        private UrlLoadingListener(Context context, IImageSource source, IImageLoaderListener listener, boolean shouldCache) {
            _context = context;
            _source = source;
            _listener = listener;
            _shouldCache = shouldCache;
        }

        @Override
        public void onTaskCompleted(Bitmap response) {
            // A null bitmap is treated as a failed download, which also marks the URL invalid.
            if (response == null) {
                onTaskFailed(null);
                return;
            }

            BitmapDrawable bitmapDrawable = new BitmapDrawable(_context.getResources(), response);

            // Save image to cache if caching was requested.
            if (_shouldCache) {
                // putImage ignores a null or whitespace key, so such an image is delivered but not
                // cached.
                ICacheableImageSource cacheableImageSource = (ICacheableImageSource) _source;
                ImageCache.putImage(cacheableImageSource.getImageCacheKey(), bitmapDrawable);
            }

            if(_listener != null) {
                _listener.onImageLoaded(bitmapDrawable, _source);
            }
        }

        @Override
        public void onTaskFailed(CallInformation callInfo) {
            // Cache the invalid image URL so we don't attempt to fetch from it again.
            sInvalidImageUrls.add(_source.getImageUrl());
            // The URL is recorded before the callback, so a retry started from inside the callback
            // is already rejected by the URL check.
            if(_listener != null) {
                _listener.onImageLoadFailed(_source);
            }
        }
    }

    /**
     * Parses the XML string from the blob service and delivers the decoded photo; unlike URL
     * failures, blob failures are not remembered.
     */
    private static class ProviderBlobLoadingListener implements IAsyncListener<String> {
        private Context _context;
        private IProviderImageSource _source;
        private IImageLoaderListener _listener;

        private ProviderBlobLoadingListener(Context context, IProviderImageSource source, IImageLoaderListener listener) {
            _context = context;
            _source = source;
            _listener = listener;
        }

        @Override
        public void onTaskCompleted(String response) {
            XmlPullParser providerBlobResponseParser;

            if (response == null) {
                onTaskFailed(null);
                return;
            }

            ProviderBlobImageResponse providerBlobImageResponse = new ProviderBlobImageResponse();

            try {
                providerBlobResponseParser = XmlUtil.getParser(response);
                // The parser reads until the GetProviderPhotoBlobResponse end tag; malformed XML
                // or a read error becomes a failure callback.
                providerBlobImageResponse.parse(providerBlobResponseParser, "GetProviderPhotoBlobResponse");
            } catch (XmlPullParserException | IOException e) {
                onTaskFailed(null);
                return;
            }

            // Decoding prefers the ProviderPhotoBase64 text over the ProviderPhoto bytes when both
            // were parsed.
            BitmapDrawable bitmapDrawable = providerBlobImageResponse.getProviderImageBitmapDrawable(_context);

            // Save image to cache if it was a provider image we grabbed.
            ImageCache.putImage(_source.getImageCacheKey(), bitmapDrawable);

            // The drawable is cached under the source's key before the callback, so the next
            // loadProviderImage for that source returns from the cache.
            if(_listener != null) {
                _listener.onImageLoaded(bitmapDrawable, _source);
            }
        }

        @Override
        public void onTaskFailed(CallInformation callInfo) {
            // Task failures reach the listener only; nothing is cached or marked invalid.
            if(_listener != null) {
                _listener.onImageLoadFailed(_source);
            }
        }
    }
}
