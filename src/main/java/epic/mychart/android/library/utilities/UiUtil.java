package epic.mychart.android.library.utilities;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.text.style.CharacterStyle;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.android.material.snackbar.Snackbar;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.patient.IWPPatient;
import epic.mychart.android.library.api.shared.IWPPerson;
import epic.mychart.android.library.customobjects.PortraitBitmapDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class UiUtil {
    private static final char UTF_CNTRL_1 = '\u0001';

    public static final float DO_NOT_CHANGE = -1f;
    public static final int DEFAULT_COLOR = Color.WHITE;
    private static final int FULL_ALPHA = 0xFF000000;

    private UiUtil() {}

    /**
     * Gets a paint object with the given color resource.
     * @param context The context to be used.
     * @param colorId ResID to grab the color from.
     * @return Paint object.
     */
    public static Paint getPaintFromColorResource(Context context, @ColorRes int colorId) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(ContextCompat.getColor(context, colorId));
        return paint;
    }

    /**
     * Gets a text paint object from the given style resource.
     * @param context The context to be used.
     * @param styleId ResID to grab the text style from.
     * @return Text Paint object.
     */
    public static TextPaint getPaintFromTextStyle(Context context, @StyleRes int styleId) {
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);

        TypedArray typedArray = context.obtainStyledAttributes(styleId, new int[]{android.R.attr.textSize, android.R.attr.textStyle, android.R.attr.textColor});
        textPaint.setTextSize(typedArray.getDimensionPixelSize(0, 0));
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, typedArray.getInt(1, 0)));
        textPaint.setColor(typedArray.getColor(2, Color.BLACK));
        typedArray.recycle();

        return textPaint;
    }

    /**
     * Gets the icon of the application that would best handle the given intent.
     * @param pm PackageManager used to resolve the intent.
     * @param intent The intent to resolve.
     * @return The application icon, or null if no app was found.
     */
    public static Drawable getIconFromIntent(PackageManager pm, Intent intent) {
        int preferredIndex = -1;
        int preferredOrder = Integer.MIN_VALUE;
        int priorityIndex = -1;
        int priority = Integer.MIN_VALUE;

        int i = 0;
        List<ResolveInfo> possibleApps = pm.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
        ResolveInfo defaultApp = null;
        for (ResolveInfo resolveInfo : possibleApps) {
            if (resolveInfo.activityInfo == null || resolveInfo.activityInfo.applicationInfo == null) {
                i++;
                continue;
            }
            if (resolveInfo.isDefault) {
                defaultApp = possibleApps.get(i);
                break;
            }
            // Accept the new app if its preferred order or priority is higher than that of the last recorded app
            if (resolveInfo.preferredOrder > preferredOrder) {
                preferredIndex = i;
                preferredOrder = resolveInfo.preferredOrder;
            } else if (resolveInfo.priority > priority) {
                priorityIndex = i;
                priority = resolveInfo.priority;
            }
            i++;
        }

        // If we recorded a default app, grab the icon from that
        if (defaultApp == null && preferredIndex >= 0) {
            defaultApp = possibleApps.get(preferredIndex);
        } else if (defaultApp == null && priorityIndex >= 0) {
            defaultApp = possibleApps.get(priorityIndex);
        }

        return (defaultApp != null) ? pm.getApplicationIcon(defaultApp.activityInfo.applicationInfo) : null;
    }

    // Convert an SP unit to pixels.
    public static float spToPx(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    // Convert a DP unit to pixels.
    public static float dpToPx(@Nullable Context context, float dp) {
        if (context == null) return (dp * 2);
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Set the margins of a {@link ViewGroup.MarginLayoutParams} view in dp values and return the resulting converted px values
     * @param context The context to be used.
     * @param view The view whose margins we want to set.
     * @param topMargin The top margin in dp.
     * @param rightMargin The right margin in dp.
     * @param bottomMargin The bottom margin in dp.
     * @param leftMargin The left margin in dp.
     */
    public static void setMargins(Context context, View view, float topMargin, float rightMargin, float bottomMargin, float leftMargin) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            // If any of the margin values are not -1, set it to the converted px value of the inputted margin
            ViewGroup.MarginLayoutParams mParams = (ViewGroup.MarginLayoutParams)params;
            if (topMargin != DO_NOT_CHANGE) { mParams.topMargin = (int)dpToPx(context, topMargin); }
            if (rightMargin != DO_NOT_CHANGE) { mParams.rightMargin = (int)dpToPx(context, rightMargin); }
            if (bottomMargin != DO_NOT_CHANGE) { mParams.bottomMargin = (int)dpToPx(context, bottomMargin); }
            if (leftMargin != DO_NOT_CHANGE) { mParams.leftMargin = (int)dpToPx(context, leftMargin); }
        }
    }

    /**
     * Get the ideal text color for a given background color.
     * @param backgroundColor The color of the background.
     * @return Black (if bright) or white (if dark).
     */
    public static int getTextColorForBackgroundColor (int backgroundColor) {
        return ((0.299 * Color.red(backgroundColor) + 0.587 * Color.green(backgroundColor) + 0.114 * Color.blue(backgroundColor)) > 128) ? Color.BLACK : Color.WHITE;
    }

    /**
     * Grabs the image associated with the given portrait from the person's individual method.
     * @param context The context to be used.
     * @return BitmapDrawable of the circular portrait
     */
    public static PortraitBitmapDrawable getPersonImage(Context context, @NonNull final IWPPerson person) {
        return UiUtil.getPatientImage(context, person.getPhoto(context, true), person.getColor(context), person.getNickname());
    }

    // Grabs the image associated with the given patient.
    public static PortraitBitmapDrawable getPatientImage(Context context, @NonNull final IWPPatient patient) {
        return getPatientImage(context, GenericUtil.loadUserBitmap(context, Session.getPatientIndex(patient)), patient.getColor(context), patient.getNickname());
    }

    /**
     * Construct a PortraitBitmapDrawable using the given bitmap, or first char of the patient's nickname if the bitmap is null
     * @param context The context to use
     * @param patientPhoto Image of patient (if null, first char of nickname is returned as the image)
     * @param color Background color of the resulting PortraitBitmapDrawable
     * @param nickname Patient's nickname
     * @return A PortraitBitmapDrawable of the given patient info.
     */
    public static PortraitBitmapDrawable getPatientImage(Context context, Bitmap patientPhoto, int color, CharSequence nickname) {
        PortraitBitmapDrawable patientImageDrawable = new PortraitBitmapDrawable(context, color, color);
        if (patientPhoto != null) {
            patientImageDrawable.setBitmap(patientPhoto);
        } else {
            patientImageDrawable.setLetter(nickname.charAt(0));
        }
        return patientImageDrawable;
    }

    /**
     * Construct a bitmap of the provided size containing provided bitmap or nickname initial (if bitmap is null).
     * @param context The context of which to use
     * @param patientPhoto Bitmap of patient
     * @param color color of background
     * @param nickname Patient's nickname, whose first char is drawn if there is no photo
     * @param imageSize Width and height of the resulting bitmap
     * @return The resulting bitmap of given size
     */
    public static Bitmap getImageWithInitials(Context context, Bitmap patientPhoto, int color, CharSequence nickname, int imageSize) {
        // Create a bitmap of given size
        Bitmap result = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888);
        Canvas resultCanvas = new Canvas(result);

        resultCanvas.drawColor(color);
        // If patient photo is not null, draw that, else draw the first initial
        if (patientPhoto != null) {
            RectF destinationRect = new RectF(0, 0, imageSize, imageSize);

            // Find all the values needed to crop image to square
            int smallestDimen = Math.min(patientPhoto.getWidth(), patientPhoto.getHeight());
            int cropLeft = (patientPhoto.getWidth() - smallestDimen) / 2;
            int cropTop = (patientPhoto.getHeight() - smallestDimen) / 2;
            Rect cropRect = new Rect(cropLeft, cropTop, patientPhoto.getWidth() - cropLeft, patientPhoto.getHeight() - cropTop);
            resultCanvas.drawBitmap(patientPhoto, cropRect, destinationRect, null);
        } else if (!StringUtils.isNullOrWhiteSpace(nickname)) {
            // Create a new anti-aliased paint, and set attributes
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextAlign(Paint.Align.CENTER);
            // Slightly translucent white
            paint.setColor(0xEEFFFFFF);
            paint.setTextSize(result.getHeight() / 2);

            Rect textBounds = new Rect();
            String initialString = "" + nickname.charAt(0);
            paint.getTextBounds(initialString, 0, 1, textBounds);
            int centerTextVertical = textBounds.height();
            resultCanvas.drawText(initialString, 0, 1, result.getWidth() / 2, (result.getHeight() / 2) + (centerTextVertical / 2.0f), paint);
        }
        return result;
    }

    /**
     * Sets the weight of the view if it is a child of a LinearLayout
     * @param view View whose weight we are setting.
     * @param weight desired weight of the view inside its parent LinearLayout.
     */
    public static void setWeight(View view, float weight) {
        if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)view.getLayoutParams();
            params.weight = weight;
            view.setLayoutParams(params);
        }
    }

    /**
     * Assigns spans to each string provided using the given format and control characters.
     * @param context Context to be used
     * @param strings Strings that were used in the format string
     * @param formatId Format string that was used
     * @param spans Spans that are applied to each segment of a string. Can be null.
     * @return String with applied spans and localized spacing.
     */
    public static CharSequence formatStrings(Context context, String[] strings, @StringRes int formatId, CharacterStyle[][] spans) {
        String[] replacements = new String[strings.length];
        int numSegments = replacements.length;
        char[] controlCharacters = new char[numSegments];

        // Add control characters to the strings, indicating start and end of a segment
        //ControlChars are added starting from ASCII 1 to mitigate chances of collision with any string content
        for (int i = 0; i < numSegments; i++) {
            if (!StringUtil.isNullOrEmpty(strings[i])) {
                controlCharacters[i] = (char)(i + 1);
                String controlStart = Character.toString(controlCharacters[i]);
                String controlEnd = Character.toString(controlCharacters[i]);
                replacements[i] = controlStart + strings[i] + controlEnd;
            }
        }
        String formatString = context.getString(formatId, (Object[])replacements);
        return formatStringsWithControlChars(controlCharacters, formatString, spans);
    }

    public static CharSequence formatStringsWithControlChars(char[] controlCharacters, CharSequence formatString, CharacterStyle[][] spans) {
        int numSegments = controlCharacters.length;
        SpannableStringBuilder span = new SpannableStringBuilder(formatString);
        String strSpan = formatString.toString();
        ArrayList<Pair<Integer, Integer>> indexList = new ArrayList<>(numSegments);
        for (int i = 0; i < numSegments; i++) {
            char ch = controlCharacters[i];
            int startPosition = strSpan.indexOf(ch);
            int endPosition = strSpan.indexOf(ch, startPosition + 1);
            if (startPosition >= 0 && endPosition >= 0) {
                indexList.add(new Pair<>(startPosition, endPosition));
                if (spans != null && i < spans.length && spans[i] != null) {
                    for (CharacterStyle characterStyle : spans[i]) {
                        span.setSpan(characterStyle, startPosition, endPosition, 0);
                    }
                }
            }
        }

        // Sort the list so that the segments are ordered from right to left
        Collections.sort(indexList, new Comparator<Pair<Integer, Integer>>() {
            @Override
            public int compare(Pair<Integer, Integer> indexes1, Pair<Integer, Integer> indexes2) {
                if (indexes1.equals(indexes2)) {
                    return 0;
                }
                return (indexes1.second > indexes2.second) ? -1 : 1;
            }
        });

        // Delete the control characters in order, starting at the right-most position and moving left
        for (Pair<Integer, Integer> indexes : indexList) {
            span.delete(indexes.second, indexes.second + 1);
            span.delete(indexes.first, indexes.first + 1);
        }
        return span;
    }

    /**
     * Returns the default or user-selected color for the user
     */
    public static int getUserColor(Context context) {
        return getUserColor(context, Session.getWprId());
    }

    /**
     * Returns the default or user-selected color for the patient specified by the given index.
     */
    public static int getUserColor(Context context, int patientIndex) {
        return getUserColor(context, Session.getWprId(patientIndex));
    }

    /**
     * Returns the default or user-selected color for the given user
     */
    public static int getUserColor(Context context, String uid) {
        int colorLong = getColorIndex(context, uid);
        if ((colorLong & FULL_ALPHA) != FULL_ALPHA) {
            colorLong = getColorAtIndex(context, colorLong);
        }
        colorLong |= FULL_ALPHA;
        return colorLong;
    }

    /**
     * Returns the index of the provided color
     */
    public static int getIndexFromColor(Context context, int color) {
        TypedArray colorArray = getColorArray(context);
        int index = 0;
        for (int i = 0; i < colorArray.length(); i++) {
            int indexedColor = colorArray.getColor(i, 0) | FULL_ALPHA;
            if (indexedColor == color) {
                index = i;
                break;
            }
        }
        colorArray.recycle();
        return index;
    }

    /**
     * Returns the index of the default or user-selected color for the given user
     */
    private static int getColorIndex(Context context, String uid) {
        String setting = GenericUtil.userColorString(uid);
        int colorIndex = Storage.getApplicationInteger(setting, -1);
        if (colorIndex < 0) {
            TypedArray palette = getColorArray(context);
            GenericUtil.setupDefaultColors(Session.getPatientList(), palette.length());
            palette.recycle();
            colorIndex = Storage.getApplicationInteger(setting, 0);
        }
        return colorIndex;
    }

    /**
     * Returns the color at the given index
     */
    public static int getColorAtIndex(Context context, int index) {
        TypedArray palette = getColorArray(context);
        int colorLong = palette.getColor(index % palette.length(), 0);
        palette.recycle();
        return colorLong;
    }

    public static TypedArray getColorArray(Context context) {
        return context.getResources().obtainTypedArray(R.array.wp_proxy_colors);
    }

    public static float getDimensionFromAttribute(Context context, @AttrRes int attribute) {
        TypedValue value = com.brivitra.patientengagement.core.utilities.UiUtil.getAttributeTypedValue(context, attribute);
        if (value.type == TypedValue.TYPE_ATTRIBUTE) {
            return getDimensionFromAttribute(context, value.resourceId);
        }
        if (value.type == TypedValue.TYPE_DIMENSION) {
            return value.getDimension(context.getResources().getDisplayMetrics());
        }
        return 0f;
    }

    // Sets the image for the current patient
    public static boolean setPatientImage(Uri imageUri) {
        return setPatientImage(imageUri, Session.getWprId());
    }

    // Sets the image for the given user at the current patient index
    public static boolean setPatientImage(Uri imageUri, String uid) {
        return setPatientImage(imageUri, uid, Session.getPatientIndex());
    }

    // Sets the patient image and invalidates the cached image
    public static boolean setPatientImage(Uri imageUri, String uid, int index) {
        if (StringUtil.isNullOrEmpty(uid)) {
            return false;
        }
        String setting = GenericUtil.userIconString(uid);
        Storage.setApplicationString(setting, imageUri.toString());
        Session.putPatientImage(index, imageUri);
        Session.getPatientAtIndex(index).invalidateImageCache();
        return true;
    }

    public static boolean removePatientImage(String uid, int index) {
        if (StringUtil.isNullOrEmpty(uid)) {
            return false;
        }
        String setting = GenericUtil.userIconString(uid);
        Storage.removeApplicationSetting(setting);
        Session.getPatientAtIndex(index).invalidateImageCache();
        return true;
    }

    /**
     * Get the patient nickname, with the patient represented by the provided UID.
     */
    static String getPatientNickname(String uid) {
        if (StringUtil.isNullOrEmpty(uid)) {
            return "";
        }
        return Storage.getApplicationString(GenericUtil.patientNicknameKey(uid), "");
    }

    /**
     * Set the patient nickname.
     */
    public static boolean setPatientNickname(String nickname, String uid) {
        if (StringUtil.isNullOrEmpty(uid)) {
            return false;
        }
        Storage.setApplicationString(GenericUtil.patientNicknameKey(uid), nickname);
        return true;
    }

    // Remove the patient nickname.
    public static boolean removePatientNickname(String uid) {
        if (StringUtil.isNullOrEmpty(uid)) {
            return false;
        }
        Storage.removeApplicationSetting(GenericUtil.patientNicknameKey(uid));
        return true;
    }

    /**
     * Sets the provided color index as the color for the current patient.
     */
    public static boolean setPatientColorIndex(int index) {
        return setPatientColorIndex(index, Session.getWprId());
    }

    /**
     * Sets the provided color index as the color for the patient represented by the provided UID.
     */
    private static boolean setPatientColorIndex(int index, String uid) {
        if (StringUtil.isNullOrEmpty(uid)) {
            return false;
        }
        Storage.setApplicationInteger(GenericUtil.userColorString(uid), index);
        return true;
    }

    /**
     * Sets the provided color as the color for the current patient.
     */
    public static boolean setPatientColor(int color) {
        return setPatientColor(color, Session.getWprId());
    }

    /**
     * Sets the provided color as the color for the patient represented by the provided UID.
     */
    public static boolean setPatientColor(int color, String uid) {
        if (StringUtil.isNullOrEmpty(uid)) {
            return false;
        }
        Storage.setApplicationInteger(GenericUtil.userColorString(uid), color | FULL_ALPHA);
        return true;
    }

    /**
     * Creates a {@link FrameLayout} object and adds it to the specified layout.
     */
    public static FrameLayout makeFrameLayout(Context context, LinearLayout parent, @IdRes int id) {
        FrameLayout v = new FrameLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        v.setId(id);
        parent.addView(v);
        v.setLayoutParams(params);
        return v;
    }

    /**
     * Inflates a header to be used to indicate a section of a list.
     * @param inflater LayoutInflater on the active context
     * @param parent Parent view group where the provided view will be inflated into.
     * @param text The string to display as the header.
     */
    public static TextView inflateListHeader(LayoutInflater inflater, ViewGroup parent, @StringRes int text) {
        return inflateListHeader(inflater, parent, text, -1);
    }

    /**
     * Inflates a header to be used to indicate a section of a list at the desired index.
     * @param inflater LayoutInflater on the active context
     * @param parent Parent view group where the provided view will be inflated into.
     * @param text The string to display as the header.
     * @param index Index where to add the view in the parent viewgroup
     */
    public static TextView inflateListHeader(LayoutInflater inflater, ViewGroup parent, @StringRes int text, int index) {
        TextView listHeader = (TextView)inflater.inflate(R.layout.wp_list_header, parent, false);
        listHeader.setText(text);
        setListHeaderColors(listHeader);
        parent.addView(listHeader, index);
        return listHeader;
    }

    /**
     * Inflates a thin separator into the given parent.
     * @param inflater LayoutInflater on the active context
     * @param parent The parent ViewGroup where the separator will be inflated into.
     */
    public static void inflateSeparator(LayoutInflater inflater, ViewGroup parent) {
        parent.addView(inflater.inflate(R.layout.wp_thin_separator, parent, false));
    }

    /**
     * Toasts that a server request is currently running.
     */
    public static void showInProcessOfRequest(Context context) {
        Toast.makeText(context, R.string.wp_generic_toast_talktoserver, Toast.LENGTH_SHORT).show();
    }

    /**
     * Toasts that there was a server error with the last request.
     */
    public static void showServerError(Context context) {
        Toast.makeText(context, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
    }

    // Show a server error message using SnackBar.
    public static void showServerError(View view) {
        Snackbar.make(view, R.string.wp_generic_servererror, Snackbar.LENGTH_SHORT).show();
    }

    public static void setListHeaderColors(TextView listHeader) {
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            listHeader.setBackgroundColor(theme.getBrandedColor(listHeader.getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            listHeader.setTextColor(theme.getBrandedColor(listHeader.getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));
        }
    }

    public static void setStatusBarColor(Activity activity, int color) {
        Window window = activity.getWindow();

        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // finally change the color
        window.setStatusBarColor(color);
    }

    /**
     * Converts a color string hex code to an ARGB color int
     * @return the integer (ARGB) color represented by the color string.  If the color string is
     * black, returns white instead.  If for some reason the color string can't be parsed, returns white.
     */
    public static int colorFromString(@Nullable String colorString) {
        if (StringUtil.isNullOrEmpty(colorString)) {
            return DEFAULT_COLOR;
        }
        String trimmed = colorString.trim();
        if (trimmed.startsWith("#")) {
            trimmed = trimmed.substring(1);
        }
        int result = DEFAULT_COLOR;
        try {
            result = (int) Long.parseLong(trimmed, 16);
            if ((result & FULL_ALPHA) == 0) {
                result |= FULL_ALPHA;
            }
        }  catch (NumberFormatException e) {
            // Default to white
        }

        if (result == FULL_ALPHA) {
            result = DEFAULT_COLOR;
        }
        return result;
    }

    // Apply a pop animation to a view
    private static void viewPop(View view, float scale, float alpha) {
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, scale, 1.0f);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, scale, 1.0f);
        PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat("alpha", 1.0f, alpha, 1.0f);
        ObjectAnimator animatorPop = ObjectAnimator.ofPropertyValuesHolder(view, pvhX, pvhY, alphaHolder);
        animatorPop.start();
    }

    // Pop a view with standard scale and alpha
    public static void viewPop(View view) {
        viewPop(view, 1.1f, 0.2f);
    }

    public static void setTextDrawableTop(Context context, TextView textView, @DrawableRes int drawableId,
                                          int drawableSize, @ColorInt int tintColor) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        drawable.setBounds(0, 0, drawableSize, drawableSize);
        com.brivitra.patientengagement.core.utilities.UiUtil.colorifyDrawable(drawable, tintColor);
        textView.setTextColor(tintColor);
        textView.setCompoundDrawablesRelative(null, drawable, null, null);
    }

    /**
     * Method to determine the height of the bottom button from the wp_general_bottom_button_height dimension.
     * Used for positioning
     * @param context Context to be used
     * @return int height
     */
    public static int getHeightForBottomButton(Context context) {
        Resources resources = context.getResources();
        float height = resources.getDimension(R.dimen.wp_general_bottom_button_height);
        float margin = resources.getDimension(R.dimen.wp_general_margin);
        height += margin * 2;
        return Math.round(height);
    }

    /*
     * Returns a drawable with the color tint applied to the appropriate layer
     */
    public static Drawable makeTintedDrawable(Drawable topLevelDrawable, @ColorInt int tintColor)
    {
        Drawable drawableInLayer = topLevelDrawable;
        LayerDrawable layers = null;
        if (drawableInLayer instanceof LayerDrawable){
            layers = (LayerDrawable)topLevelDrawable;
            if (layers.getNumberOfLayers() > 1) {
                drawableInLayer = layers.findDrawableByLayerId(R.id.wp_drawable_tintedlayer);
                if (drawableInLayer == null) {
                    drawableInLayer = topLevelDrawable;
                    layers = null;
                }
            } else {
                layers = null;
            }
        }
        Drawable tintedDrawable = DrawableCompat.wrap(drawableInLayer);
        tintedDrawable.mutate();
        DrawableCompat.setTint(tintedDrawable, tintColor);

        if (layers != null){
            layers.setDrawableByLayerId(R.id.wp_drawable_tintedlayer, tintedDrawable);
            return layers;
        } else {
            return tintedDrawable;
        }
    }

    /**
     * Get the optimal size for items to be distributed evenly throughout a given space
     * @param containerSize size of the container in which the items will be placed
     * @param desiredItemSize the ideal size of the items
     * @param numberOfItems the number of items to be distributed throughout the space
     * @param useExactItemSize whether or not the returned itemSize should be exactly the desiredItemSize
     * @return the size of each item to optimize the distribution of the number of items given the desiredItemSize
     */
    public static float getItemSize(float containerSize, float desiredItemSize, int numberOfItems, boolean useExactItemSize) {
        // Check if numberofItems will fit each having desiredItemSize
        float bestItemSize = (containerSize / numberOfItems) - 0.5f;
        if (bestItemSize > desiredItemSize) {
            bestItemSize = useExactItemSize ? desiredItemSize : bestItemSize;
        } else {
            // Calculate how many items can "naturally" fit
            float n = (containerSize / desiredItemSize) - 0.5f;
            // Take the floor
            int nFloor = (int)(Math.floor(n) + 0.5);
            // Add 0.5 to account for subtracting 0.5 at the beginning
            n = nFloor + 0.5f;
            bestItemSize = containerSize / n;
        }
        return bestItemSize;
    }

    /**
     * Get a toolbar background drawable in the organization's bar tint color.
     * @param context The context to be used.
     * @return The drawable, or null if there is no theme.
     */
    public static Drawable getToolbarBackgroundDrawable(Context context) {
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme == null) {
            return null;
        }
        int color = theme.getBrandedColor(context, IPETheme.BrandedColor.BAR_TINT_COLOR);
        return new ColorDrawable(color);
    }

    /**
     * Get a toolbar background drawable in the organization's background color.
     * @param context The context to be used.
     * @return The drawable, or null if there is no theme.
     */
    public static Drawable getToolbarBackgroundLightDrawable(Context context) {
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme == null) {
            return null;
        }
        int color = theme.getBrandedColor(context, IPETheme.BrandedColor.BACKGROUND_COLOR);
        return new ColorDrawable(color);
    }

    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void setupTextViewForNumericInput(TextView textView) {
        final char decimalSeparator = LocaleUtil.getDecimalSeparator();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // DigitsKeyListener is supported in API 26 or greater
            textView.setKeyListener(
                    DigitsKeyListener.getInstance(LocaleUtil.getFormatterLocale(), false, true));
        } else if (decimalSeparator == '.') {
            textView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else {
            // The filter below prevents inputting more than one decimal separator and only
            // allows inputting digits and the localized decimal separator.
            InputFilter[] filters = new InputFilter[1];
            filters[0] = new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    // Don't allow more than one decimal separator
                    boolean foundDecimalSep = false;
                    for (int i = 0; i < dstart; i++) {
                        if (dest.charAt(i) == decimalSeparator) {
                            foundDecimalSep = true;
                            break;
                        }
                    }
                    if (!foundDecimalSep) {
                        for (int i = dend; i < dest.length(); i++) {
                            if (dest.charAt(i) == decimalSeparator) {
                                foundDecimalSep = true;
                                break;
                            }
                        }
                    }

                    StringBuilder builder = new StringBuilder();
                    boolean keep = true;
                    for (int i = start; i < end; i++) {
                        char c = source.charAt(i);
                        if (c == decimalSeparator && !foundDecimalSep) {
                            builder.append(c);
                            foundDecimalSep = true;
                        } else if (Character.isDigit(c)) {
                            builder.append(c);
                        } else {
                            keep = false;
                        }
                    }
                    if (keep) {
                        return null;
                    } else {
                        CharSequence ret;
                        if (source instanceof Spanned) {
                            SpannableString sp = new SpannableString(builder);
                            TextUtils.copySpansFrom((Spanned) source, start, builder.length(), null, sp, 0);
                            ret = sp;
                        } else {
                            ret = builder;
                        }
                        return ret;
                    }
                }
            };

            textView.setFilters(filters);
        }
        textView.setSingleLine();
    }

    public static int applyAlphaToColor(int alpha, int color) {
        // Shift the alpha into the top byte and keep the color's RGB
        return ((alpha << 24) | 0x00FFFFFF) & (color | FULL_ALPHA);
    }
}
