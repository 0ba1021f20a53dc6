package epic.mychart.android.library.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Random;

/**
 * Utilities specific to extra work that Android needs due to API level
 */
public final class AndroidApi {

    // Name of ISO 8859 encoding character set
    private static final String ISO_8859_15_NAME = "ISO-8859-15";

    /**
     * Private constructor to prevent instantiation.
     */
    private AndroidApi() {}

    // UTF_8 encoding character set
    public static final Charset UTF_8 = StandardCharsets.UTF_8;

    // UTF_16 encoding character set
    public static final Charset UTF_16 = StandardCharsets.UTF_16;

    // ISO 8859 encoding character set
    public static final Charset ISO_8859_15 = Charset.forName(ISO_8859_15_NAME);

    /**
     * Wrapper for a function that was deprecated in API level 23.
     */
    public static int getColor(Resources resources, int colorId) {
        // API 23 added getColor(int, Theme); a null theme resolves the color without theme
        // attributes. Older releases only have the one-argument form.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return resources.getColor(colorId, null);
        }
        return resources.getColor(colorId);
    }

    public static CharSequence formatNumber(Editable editable) {
        // The number is normalized before formatting so existing separators are not formatted
        // twice. The country code from the formatter locale decides the output layout.
        return PhoneNumberUtils.formatNumber(PhoneNumberUtils.normalizeNumber(editable.toString()), LocaleUtil.getFormatterLocale().getCountry());
    }

    @Deprecated
    public static Drawable getDrawable(Context context, int drawableId) {
        return context.getDrawable(drawableId);
    }

    @SuppressWarnings("deprecation")
    public static int getColor(Context context, int colorId) {
        // LTGRAY is returned when the context is null, so callers get a visible fallback color
        // instead of an exception.
        int color = Color.LTGRAY;

        if (context == null) {
            return color;
        }

        // Context.getColor(int) exists only from API 23, so older releases go through Resources.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            color = context.getResources().getColor(colorId);
        } else {
            color = context.getColor(colorId);
        }
        return color;
    }

    /**
     * Set the mime types on an image intent
     * @param intent The intent to update.
     * @param mimeTypeList The accepted mime types; ignored if null or empty.
     */
    public static void setMimeTypesForImage (Intent intent, String[] mimeTypeList) {
        // A null or empty list leaves EXTRA_MIME_TYPES unset, so the picker accepts any image
        // type.
        if (mimeTypeList != null && mimeTypeList.length > 0) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypeList);
        }
        intent.setType("image/*");
    }

    /**
     * Set the mime types on a video intent
     * @param intent The intent to update.
     * @param mimeTypeList The accepted mime types.
     */
    public static void setMimeTypesForVideo (Intent intent, String[] mimeTypeList) {
        // The list is stored exactly as given, including null or empty.
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypeList);
        intent.setType("video/*");
    }

    /**
     * Wrapper for setCompoundDrawablesRelativeWithIntrinsicBounds.
     * @param textView The TextView to set the drawables on.
     * @param startDrawable The start drawable resource id.
     * @param topDrawable The top drawable resource id.
     * @param endDrawable The end drawable resource id.
     * @param bottomDrawable The bottom drawable resource id.
     */
    @Deprecated
    public static void setCompoundDrawablesRelativeWithIntrinsicBounds(final TextView textView,
                                                                       final int startDrawable,
                                                                       final int topDrawable,
                                                                       final int endDrawable,
                                                                       final int bottomDrawable) {
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(startDrawable, topDrawable, endDrawable, bottomDrawable);
    }

    /**
     * Compatibility when setting TextAppearance since the version with 2 params was deprecated.
     * @param context The context.
     * @param textView The TextView to set the appearance to.
     * @param resid The resource id of the appearance.
     */
    public static void setTextAppearance(Context context, TextView textView, int resid) {
        // M is API 23. From that level the context-free overload is used, and the context
        // parameter is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.setTextAppearance(resid);
        } else {
            textView.setTextAppearance(context, resid);
        }
    }

    /**
     * Helper for generating view ids. The Activity param is unused.
     */
    @Deprecated
    public static int generateViewId(Activity activity) {
        return generateViewId(activity, new Random());
    }

    /**
     * Helper for generating view ids. The Activity and Random params are unused.
     */
    @Deprecated
    public static int generateViewId(Activity activity, Random rand) {
        // View.generateViewId returns process-unique ids that do not collide with ids generated
        // from resources.
        return View.generateViewId();
    }

    /**
     * Helper since setCurrentHour and setCurrentMinute have been deprecated in place of setHour
     * and setMinute.  This will do the appropriate check to see which one to use.
     */
    public static void setTimePickerTime(TimePicker timePicker, int hour, int minute) {
        // setHour and setMinute exist only from API 23. The hour is 0 to 23 whatever the picker's
        // display mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            timePicker.setHour(hour);
            timePicker.setMinute(minute);
        } else {
            timePicker.setCurrentHour(hour);
            timePicker.setCurrentMinute(minute);
        }
    }

    /**
     * Helper since getCurrentHour has been deprecated in favor of getHour().
     */
    public static int getTimePickerHour(TimePicker timePicker) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return timePicker.getHour();
        } else {
            // getCurrentHour returns an Integer, which is unboxed here.
            return timePicker.getCurrentHour();
        }
    }

    /**
     * Helper since getCurrentMinute has been deprecated in favor of getMinute().
     */
    public static int getTimePickerMinute(TimePicker timePicker) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return timePicker.getMinute();
        } else {
            return timePicker.getCurrentMinute();
        }
    }
}
