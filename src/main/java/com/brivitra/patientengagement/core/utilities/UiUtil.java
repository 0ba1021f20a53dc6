/*
 * Applies colors to views and drawables, converts between dp and pixels, resolves theme attributes
 * to colors, checks text truncation and renders drawables into bitmaps, keeping no state but one
 * constant. The context overload of colorifyDrawable and applyThemeToMenuItems each get a branded
 * color from an IPETheme and pass it to the color overload, which tints in place. The switch and
 * checkbox helpers build two-state color lists through checkedColors and share the grey
 * UNCHECKED_COLOR.
 */
package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.CompoundButtonCompat;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

/**
 * View and drawable helpers of the engagement modules; the library's UiUtil builds on these.
 */
public final class UiUtil {

    /**
     * Grey for the unchecked state: opaque for checkbox and other button tints, at alpha 0x80 for
     * switch tracks.
     */
    private static final int UNCHECKED_COLOR = Color.rgb(0x9E, 0x9E, 0x9E);

    private UiUtil() {
    }

    /**
     * Tints the drawable with the current organization's tint color.
     */
    public static void colorifyDrawable(Context context, Drawable drawable) {
        // With no organization theme or no context the drawable is left untinted.
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (context == null || theme == null) {
            return;
        }
        colorifyDrawable(drawable, theme.getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR));
    }

    /**
     * Tints the drawable in place with the color.
     */
    public static void colorifyDrawable(Drawable drawable, @ColorInt int color) {
        if (drawable != null) {
            // mutate() keeps the filter off other drawables that share this one's constant state;
            // SRC_IN keeps the drawable's alpha shape and replaces its color.
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    public static float convertDPtoPX(Context context, float dp) {
        // Scales by the display density, so 16 dp at density 2.0 gives 32 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static float convertPXtoDP(Context context, float px) {
        // Inverse of convertDPtoPX: 48 px at density 3.0 gives 16 dp.
        return px / context.getResources().getDisplayMetrics().density;
    }

    /**
     * @return the attribute's value in the context's theme, references resolved.
     */
    public static TypedValue getAttributeTypedValue(Context context, @AttrRes int attribute) {
        TypedValue value = new TypedValue();
        // With resolveRefs true, references are followed to the final value; if the attribute is
        // not in the theme the value keeps its defaults (TYPE_NULL, resourceId 0, data 0), so
        // getColorFromAttribute then returns 0.
        context.getTheme().resolveAttribute(attribute, value, true);
        return value;
    }

    @ColorInt
    public static int getColorFromAttribute(Context context, @AttrRes int attribute) {
        TypedValue value = getAttributeTypedValue(context, attribute);
        // A resolved resource that is not an inline color int, such as a color state list file, is
        // read through ContextCompat.getColor; a plain color already has its ARGB value in data.
        if (value.resourceId != 0 && value.type != TypedValue.TYPE_NULL
                && !(value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT)) {
            return ContextCompat.getColor(context, value.resourceId);
        }
        return value.data;
    }

    /**
     * Tints the menu's icons with the theme's action bar button color.
     */
    public static void applyThemeToMenuItems(Context context, Menu menu, IPETheme theme) {
        if (context == null || menu == null || theme == null) {
            return;
        }
        // One color is fetched for all items; only top-level items are visited, not submenus.
        int color = theme.getBrandedColor(context, IPETheme.BrandedColor.BAR_BUTTON_COLOR);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getIcon() != null) {
                colorifyDrawable(item.getIcon(), color);
            }
        }
    }

    /**
     * Colors a switch (thumb and track) or other compound button when it is checked.
     */
    public static void applyColorToSwitch(CompoundButton compoundButton, @ColorInt int color) {
        if (compoundButton == null) {
            return;
        }
        // Thumb: the given color when checked, light grey otherwise.
        ColorStateList thumb = checkedColors(color, Color.rgb(0xF1, 0xF1, 0xF1));
        // Track: the same two colors at alpha 0x80, so 0xFF2196F3 becomes 0x802196F3.
        ColorStateList track = checkedColors(ColorUtils.setAlphaComponent(color, 0x80), ColorUtils.setAlphaComponent(UNCHECKED_COLOR, 0x80));
        // Each switch class has its own thumb and track setters; any other compound button gets
        // only a button tint below.
        if (compoundButton instanceof SwitchCompat) {
            ((SwitchCompat) compoundButton).setThumbTintList(thumb);
            ((SwitchCompat) compoundButton).setTrackTintList(track);
        } else if (compoundButton instanceof android.widget.Switch) {
            ((android.widget.Switch) compoundButton).setThumbTintList(thumb);
            ((android.widget.Switch) compoundButton).setTrackTintList(track);
        } else {
            CompoundButtonCompat.setButtonTintList(compoundButton, checkedColors(color, UNCHECKED_COLOR));
        }
    }

    public static void applyColorToCheckbox(CompoundButton checkBox, @ColorInt int color) {
        if (checkBox != null) {
            CompoundButtonCompat.setButtonTintList(checkBox, checkedColors(color, UNCHECKED_COLOR));
        }
    }

    /**
     * @return true if the text view's text is cut off (ellipsized or over its line limit).
     */
    public static boolean isTextViewTruncated(TextView textView) {
        if (textView == null) {
            return false;
        }
        // The layout is null until the view has been laid out, so an unmeasured view reports
        // false.
        Layout layout = textView.getLayout();
        if (layout == null) {
            return false;
        }
        int lines = layout.getLineCount();
        if (lines == 0) {
            return false;
        }
        // Truncated if the last line has ellipsized characters or the layout has more lines than
        // allowed: with maxLines 2 and three laid-out lines this returns true.
        return layout.getEllipsisCount(lines - 1) > 0 || lines > textView.getMaxLines();
    }

    /**
     * Draws the drawable resource into a bitmap.
     */
    public static BitmapDrawable drawableToBitmapDrawable(Context context, @DrawableRes int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        if (drawable == null) {
            return null;
        }
        // A bitmap drawable is returned as the same instance ContextCompat gave, not redrawn.
        if (drawable instanceof BitmapDrawable) {
            return (BitmapDrawable) drawable;
        }
        // Drawables without an intrinsic size report -1, and createBitmap needs positive sizes, so
        // such a drawable becomes a 1x1 bitmap.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // draw() paints within the bounds, so they must match the bitmap before drawing.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * State sets are matched in order: {state_checked} must come first, since the empty set
     * matches every state and would always win.
     */
    private static ColorStateList checkedColors(int checkedColor, int uncheckedColor) {
        return new ColorStateList(new int[][]{{android.R.attr.state_checked}, {}}, new int[]{checkedColor, uncheckedColor});
    }
}
