package com.brivitra.patientengagement.homepage;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.brivitra.patientengagement.core.images.ICacheableImageDataSource;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.LocalImageDataSource;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;

/**
 * General utility class to deal with the icons on the HomePage
 */
public class IconUtil {
    /**
     * Only static helpers live here, so the class is never instantiated.
     */
    private IconUtil() {
        // intentionally empty
    }

    /**
     * Attempts to get an IImageDataSource from a given image key.
     * @param context The context.
     * @param imageKey the image key, could be the name of a local drawable, or a static url.
     * @return an IImageDataSource, or null if one couldn't be created.
     */
    public static IImageDataSource getImageDataSourceFromImageDescriptor(final Context context, final String imageKey) {
        if (StringUtils.isNullOrWhiteSpace(imageKey)) {
            return null;
        }
        // Only the first four characters are compared, so "https" keys also land here. A key that
        // is exactly "http" fails the length check and is looked up as a drawable.
        if (imageKey.length() > 4 &&
                imageKey.substring(0, 4).equalsIgnoreCase("http")) {
            //This is a url
            String urlTmp = imageKey;
            if (!imageKey.substring(imageKey.length()-4, imageKey.length()).equalsIgnoreCase(".png")) {
                urlTmp = imageKey + ".png";
            }
            // The anonymous class below can only capture a final variable.
            final String url = urlTmp;
            return new ICacheableImageDataSource() {
                @Override
                public String getImageURL() {
                    return url;
                }
            };
        } else if (imageKey.length() > 2 &&
                imageKey.substring(0, 2).equalsIgnoreCase("~/")) {
            //This is also a url, relative to the organization's base image path.
            if (ContextProvider.get().getContext() == null || ContextProvider.get().getContext().getOrganization() == null) {
                return null;
            }
            String baseUrlTmp = ContextProvider.get().getContext().getOrganization().getBaseImageUrlPath();
            if (baseUrlTmp == null) {
                return null;
            }
            final String url;
            if (!imageKey.regionMatches(true, imageKey.length() - 4, ".png", 0, 4)) {
                //append the missing .png
                url = baseUrlTmp + imageKey.substring(2) + ".png";
            } else { //already has a png appended
                url = baseUrlTmp + imageKey.substring(2);
            }
            return new ICacheableImageDataSource() {
                @Override
                public String getImageURL() {
                    return url;
                }
            };
        } else {
            //This must be a part of the client and we'll use it via drawable id.
            BitmapDrawable icon = getIconFromImageKey(context, imageKey);
            // Returns null when no drawable with this name exists.
            if (icon != null) {
                return new LocalImageDataSource(icon);
            }
        }
        // Reached only when the drawable lookup found nothing.
        return null;
    }

    /**
     * Attempts to retrieve the icon represented by the given iconKey.
     * The iconKey is resolved as the name of a drawable resource.
     *
     * @param context the context
     * @param iconKey the key that uniquely identifies the icon
     * @return the icon, or null if it couldn't be found.
     */
    public static BitmapDrawable getIconFromImageKey(Context context, String iconKey) {
        BitmapDrawable iconDrawable = null;
        if (!StringUtils.isNullOrWhiteSpace(iconKey) && context != null) {
            // The image key represents a drawable resource.
            // Attempt to find the drawable resource.
            int resourceDrawableId = context.getResources().getIdentifier(iconKey, "drawable", context.getPackageName());
            // getIdentifier returns 0 when no drawable resource has this name.
            if (resourceDrawableId != 0) {
                // The icon resource could be found, show it.
                iconDrawable = UiUtil.drawableToBitmapDrawable(context, resourceDrawableId);
            }
        }
        return iconDrawable;
    }

}
