/*
 * Carries the data for one button: a label resolved through a StringBox, plus an image taken from
 * a drawable resource id, a bitmap or an unread indicator style. Each argument constructor sets
 * the label and one image source. Setters can later change the label, drawable or bitmap, while
 * the indicator style can only be set through its constructor. Getters return null for anything
 * that was never set.
 */
package epic.mychart.android.library.shared.ViewModels;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.brivitra.patientengagement.core.ui.UnreadIndicatorView;

import epic.mychart.android.library.customobjects.StringBox;

/**
 * Represents a single button with text and an icon, drawable resource, bitmap or unread indicator
 */
public class IconTextButtonViewModel
{
    private StringBox _textInfo;
    private Integer _imageDrawableResource;
    private Bitmap _imageBitmap;
    private UnreadIndicatorView.UnreadIndicatorStyle _unreadIndicatorStyle;

    public IconTextButtonViewModel()
    {
    }

    public IconTextButtonViewModel(StringBox textInfo, Integer imageDrawableResource)
    {
        setTextInfo(textInfo);
        setImageDrawableResource(imageDrawableResource);
    }

    public IconTextButtonViewModel(StringBox textInfo, Bitmap bitmap)
    {
        setTextInfo(textInfo);
        setImageBitmap(bitmap);
    }

    public IconTextButtonViewModel(StringBox textInfo, UnreadIndicatorView.UnreadIndicatorStyle unreadIndicatorStyle)
    {
        setTextInfo(textInfo);
        _unreadIndicatorStyle = unreadIndicatorStyle;
    }

    public String getText(Context context)
    {
        // The label is resolved against the given Context on each call, so it follows the current
        // resources. It returns null when no StringBox was set.
        return _textInfo == null ? null : _textInfo.getString(context);
    }

    public void setTextInfo(StringBox textInfo)
    {
        _textInfo = textInfo;
    }

    public Drawable getDrawable(Context context)
    {
        // The resource id is looked up only when it is present. Otherwise null is returned without
        // touching the context.
        return _imageDrawableResource == null ? null : context.getDrawable(_imageDrawableResource);
    }

    public void setImageDrawableResource(Integer imageDrawableResource)
    {
        _imageDrawableResource = imageDrawableResource;
    }

    public Bitmap getBitmap()
    {
        return _imageBitmap;
    }

    /**
     * Setting a bitmap does not clear a drawable resource set earlier, so both can be present at
     * once.
     */
    public void setImageBitmap(Bitmap imageBitmap)
    {
        _imageBitmap = imageBitmap;
    }

    public UnreadIndicatorView.UnreadIndicatorStyle getUnreadIndicatorStyle()
    {
        return _unreadIndicatorStyle;
    }
}
