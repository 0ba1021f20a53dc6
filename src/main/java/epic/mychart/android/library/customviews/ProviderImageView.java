/*
 * Shows a provider's picture in a RelativeLayout that stacks an ImageView under a spinning
 * ProgressBar, both built in setupView by every constructor. setProviderImage clears the old
 * picture, remembers the requested source and name, shows the spinner and asks ImageLoader to
 * load, with this view as the listener. Each callback first checks that its source is the one most
 * recently requested, so late results from earlier requests are dropped. Success shows the bitmap
 * as a bordered portrait; failure shows a portrait built from the provider name instead.
 */
package epic.mychart.android.library.customviews;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import epic.mychart.android.library.customobjects.PortraitBitmapDrawable;
import epic.mychart.android.library.images.IImageLoaderListener;
import epic.mychart.android.library.images.IImageSource;
import epic.mychart.android.library.images.IProviderImageSource;
import epic.mychart.android.library.images.ImageLoader;

/**
 * A view for displaying and loading provider images
 **/
public class ProviderImageView extends RelativeLayout implements IImageLoaderListener
{
    private static final int IMAGE_BORDER_WIDTH = 1; // In dp

    /**
     * The latest requested source, compared with != (reference identity), so an equal but separate
     * object still counts as a different request and its result is ignored.
     */
    private IProviderImageSource _source;
    private String _providerName;
    private ImageView _imageView;
    private ProgressBar _loadingIndicator;

    public ProviderImageView(Context context)
    {
        super(context);
        setupView();

    }

    public ProviderImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setupView();
    }

    public ProviderImageView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        setupView();
    }

    public ProviderImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupView();
    }

    @Override
    public void onImageLoaded(BitmapDrawable image, IImageSource source)
    {
        // Check that this image is the most recently requested image, otherwise ignore it
        if (_source != source)
        {
            return;
        }

        hideLoadingIndicator();
        // Passes the loaded bitmap with a null name; the failure path does the reverse, passing a
        // null bitmap and the stored name.
        PortraitBitmapDrawable portrait = PortraitBitmapDrawable.portraitForProvider(getContext(), image.getBitmap(), null);
        portrait.setBorderWidth(getContext(), IMAGE_BORDER_WIDTH);
        _imageView.setImageDrawable(portrait);
    }

    @Override
    public void onImageLoadFailed(IImageSource source)
    {
        // Check that this is the most recently requested image, otherwise ignore error
        if (_source != source)
        {
            return;
        }

        hideLoadingIndicator();

        PortraitBitmapDrawable fallbackPortrait = PortraitBitmapDrawable.portraitForProvider(getContext(), null, _providerName);
        _imageView.setImageDrawable(fallbackPortrait);
    }

    public void setProviderImage(IProviderImageSource source, String providerName)
    {
        // Clears the picture at once so the previous provider's image is not left showing while
        // the new one loads.
        _imageView.setImageDrawable(null);

        // Set the provider source; we'll use this to ensure that the correct image loads eventually
        _source = source;
        // Stored only for onImageLoadFailed, which builds its fallback portrait from this name.
        _providerName = providerName;

        showLoadingIndicator();
        // _source is assigned before this call, so a callback that arrives during it still passes
        // the identity check.
        ImageLoader.loadProviderImage(getContext(), source, this);
    }

    public static boolean canLoadProviderImage(IProviderImageSource source)
    {
        return ImageLoader.canLoadImage(source);
    }

///////////////////////////////////
//     View Management
///////////////////////////////////
    private void setupView()
    {
        // One params object fills the parent for both children; the indicator is added second, so
        // it draws on top of the image.
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Init the image view
        _imageView = new ImageView(getContext());
        _imageView.setLayoutParams(layoutParams);
        _imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(_imageView);

        // Init the loading indicator
        _loadingIndicator = new ProgressBar(getContext());
        _loadingIndicator.setLayoutParams(layoutParams);
        _loadingIndicator.setIndeterminate(true);
        addView(_loadingIndicator);
        // Hidden until setProviderImage starts a load.
        _loadingIndicator.setVisibility(View.INVISIBLE);
    }

    private void showLoadingIndicator()
    {
        _loadingIndicator.setVisibility(View.VISIBLE);
    }

    private void hideLoadingIndicator()
    {
        _loadingIndicator.setVisibility(View.GONE);
    }
}
