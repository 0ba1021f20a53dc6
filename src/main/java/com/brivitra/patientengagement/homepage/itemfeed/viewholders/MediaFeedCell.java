/*
 * Adds an image to the base cell. After the base bind, a MediaFeedItem's icon key is resolved to
 * an image source, falling back to its media URL. The image is loaded into a view that keeps it
 * centered inside and caps its width at 200 dp. initViewBindings calls the base version first so
 * the inherited controls are bound as well.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.homepage.IconUtil;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.MediaFeedItem;

/**
 * Feed cell that shows display text and a media image
 */
public class MediaFeedCell extends FeedCell {

    ImageLoaderImageView _imageView;

    public MediaFeedCell(Context context) {
        super(context);
    }

    public MediaFeedCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaFeedCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initViewBindings() {
        super.initViewBindings();
        _imageView = (ImageLoaderImageView) findViewById(R.id.wp_media_image);
    }

    @Override
    public void bind(final AbstractFeedItem item) {
        super.bind(item);

        if(item instanceof MediaFeedItem){
            MediaFeedItem m = (MediaFeedItem)item;
            IImageDataSource imgSrc = getMediaSource(m.getMediaIconKey(), m.getMediaUrl());
            _imageView.setImage(imgSrc, null, null, null, null);
            _imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // The 200 dp cap is converted to pixels for the current screen.
            _imageView.setMaxWidth((int) UiUtil.convertDPtoPX(getContext(), 200));
        }
    }

    /**
     * Tries the first descriptor and falls back to the second only when the first resolves to
     * null; the result is null if neither resolves.
     */
    private IImageDataSource getMediaSource(String primaryIconKey, String secondaryIconKey){
        IImageDataSource mediaIconSource = IconUtil.getImageDataSourceFromImageDescriptor(getContext(), primaryIconKey);
        if(mediaIconSource == null){
            mediaIconSource = IconUtil.getImageDataSourceFromImageDescriptor(getContext(), secondaryIconKey);
        }
        return mediaIconSource;
    }
}
