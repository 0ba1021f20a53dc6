package epic.mychart.android.library.utilities;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import epic.mychart.android.library.images.IImageLoaderListener;
import epic.mychart.android.library.images.IImageSource;
import epic.mychart.android.library.images.ImageLoader;
import epic.mychart.android.library.springboard.CustomFeature;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A helper class for loading images for custom features
 */
public class CustomFeatureImageLoader
{
	public interface FeatureImageListener
	{
		/**
		 * Called when the image loading has completed.
		 */
		void onImageLoadingComplete();

		/**
		 * Returns true if the current activity is finishing
		 */
		boolean isFinishing();
	}

	private IImageLoaderListener _imageLoaderListener = new IImageLoaderListener()
	{
		@Override
		public void onImageLoaded(BitmapDrawable drawable, IImageSource imageSource)
		{
			// Any other source gets no bitmap but is still counted below.
			if (imageSource instanceof CustomFeature)
			{
				CustomFeature customFeature = (CustomFeature) imageSource;
				customFeature.setFeatureImage(drawable.getBitmap());

				if (customFeature.getType() == CustomFeature.WPFeatureType.STANDARD)
					customFeature.getFeatureType().putWebIcon(drawable.getBitmap());
			}

			processImageLoadingResult();
		}

		@Override
		public void onImageLoadFailed(IImageSource imageSource)
		{
			processImageLoadingResult();
		}
	};

	private FeatureImageListener _imageListener;

	private AtomicInteger _featureImagesLoaded = new AtomicInteger(0);
	private int _featureCount = 0;

	public CustomFeatureImageLoader(FeatureImageListener imageListener)
	{
		_imageListener = imageListener;
	}

	/**
	 * Loops through the list of custom features and loads each of their images using the ImageLoader
	 *
	 * @param context the context
	 * @param features the list of features
	 */
	public void loadImages(Context context, ArrayList<CustomFeature> features)
	{
		if (features == null || features.size() == 0)
		{
			_featureCount = 0;
			_imageListener.onImageLoadingComplete();
			return;
		}

		// Set before any load starts, so every callback compares against the full count.
		_featureCount = features.size();
		for(CustomFeature feature : features)
			ImageLoader.loadImage(context, feature, _imageLoaderListener);
	}

	/**
	 * Returns true if all the custom features in the list are loaded.
	 */
	public boolean isImageLoadingComplete()
	{
		// A zero count means nothing is pending, either after an empty list or after a reset.
		return _featureCount == 0 || _featureImagesLoaded.get() >= _featureCount;
	}

	/**
	 * Called when each image loading has been processed.<p>
	 * Increments the number of images loaded.  Once all the images are loaded this will call _imageListener to notify
	 * that we are complete
	 */
	private synchronized void processImageLoadingResult()
	{
		// After a batch completes the count is reset to zero, so this returns early and any late
		// callback from that batch is ignored.
		if (isImageLoadingComplete())
			return;

		// The count only advances while a listener exists and its activity is not finishing; the
		// increment sits last in the condition, so it is skipped in those cases.
		if (_imageListener != null && !_imageListener.isFinishing() && (_featureImagesLoaded.incrementAndGet() >= _featureCount))
		{
			// State is cleared before notifying, so the listener can start a new loadImages call
			// from inside the callback.
			resetLoaderState();
			_imageListener.onImageLoadingComplete();
		}
	}

	/**
	 * Resets aspects of the image loader so that each call to loadImages is fresh.
	 */
	private void resetLoaderState()
	{
		_featureCount = 0;
		_featureImagesLoaded.set(0);
	}
}
