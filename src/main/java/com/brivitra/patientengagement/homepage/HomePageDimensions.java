package com.brivitra.patientengagement.homepage;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowInsets;

import com.brivitra.patientengagement.core.utilities.UiUtil;

/**
 * Convenience class to provide standard dimensions for all homepage views.
 */

public class HomePageDimensions {

    /**
     * Stays 0 until updateScreenSize runs, and 0 reads as landscape.
     */
    private static float _screenRatio;
    /**
     * Stays 0 until setWindowInset runs, which makes safeAreaTopInset return 0.
     */
    private static int _topInset;

    /**
     * General margin is the padding surrounding the content and is also used for spacing
     * in between elements
     */
    public static int standardMargin(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.wp_general_margin);
    }

    public static int headerBackgroundHeightExpanded(Context context) {
        // 140dp in portrait or 95dp in landscape, plus the safe area top inset.
        return (int)UiUtil.convertDPtoPX(context, HomePageDimensions.getValueForScreen(140, 95)) + HomePageDimensions.safeAreaTopInset(context);
    }

    public static int headerBackgroundHeightCollapsed(Context context) {
        // Removes 56dp in portrait or 20dp in landscape from the expanded height. For example,
        // portrait gives 140 - 56 = 84dp plus the inset.
        return (int)(HomePageDimensions.headerBackgroundHeightExpanded(context) - UiUtil.convertDPtoPX(context, HomePageDimensions.getValueForScreen(56, 20)));
    }

    public static int headerBackgroundImageOverflowWidth(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.wp_header_background_image_overflow_width);
    }

    // The patient close-up image shown at the top of the homepage
    public static int headerPatientImageLargePortrait(Context context) {
        return (int)UiUtil.convertDPtoPX(context, 136);
    }

    public static int headerPatientImageLarge(Context context) {
        // getValueForScreen casts to int, so the landscape width loses its fraction.
        return HomePageDimensions.getValueForScreen(headerPatientImageLargePortrait(context), HomePageDimensions.quickLinkWidthLarge(context));
    }

    // The patient thumbnail shown in collapsed header view
    public static int headerPatientImageSmall(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.wp_header_patient_image_small);
    }

    public static int headerPatientImageCollapsedRightMargin(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.wp_header_patient_image_collapsed_right_margin);
    }

    // Space between avatars in main/collapsed header stack view
    public static int defaultProxyStackSpacing(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.wp_default_proxy_stack_spacing);
    }

    public static int proxySelectionPaddingTop(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.wp_proxy_selection_padding_top);
    }

    /**
     * Width of a small quick link.
     */
    public static float quickLinkWidthSmall(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.wp_quicklink_menu_small);
    }

    /**
     * Width of an expanded quick link.
     */
    public static float quickLinkWidthLarge(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.wp_quicklink_menu_expanded);
    }

    /**
     * The distance between the bottom of the quick link header and the top of the first menu item
     */
    public static int quickLinkMarginBetweenRows1And2(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.wp_general_margin) ;
    }

    public static int safeAreaTopInset(Context context) {
        // Not clamped at zero. For example, a 200px inset and a 144px action bar give 56px, and an
        // inset smaller than the bar gives a negative value.
        return _topInset > 0 ? _topInset - getActionBarHeight(context) : 0;
    }

    public static void setWindowInset(WindowInsets insets) {
        _topInset = insets.getSystemWindowInsetTop();
    }

    private static int getActionBarHeight(Context context) {
        TypedValue typedValue = new TypedValue();
        // Returns 0 when the theme does not define actionBarSize.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            return TypedValue.complexToDimensionPixelSize(typedValue.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }

    public static void updateScreenSize(DisplayMetrics metrics) {
        // For example, 1080x1920 gives 1.78 (portrait). A square screen gives exactly 1 and counts
        // as portrait.
        _screenRatio = (float) metrics.heightPixels / (float) metrics.widthPixels;
    }

    private static int getValueForScreen(float portraitValue, float landscapeValue) {
        return _screenRatio >= 1 ? (int) portraitValue : (int) landscapeValue;
    }

    public static boolean isPortrait() {
        return _screenRatio >= 1;
    }

    public static int proxySplashScreenCellWidth(Context context){
        return (int) UiUtil.convertDPtoPX(context, 108);
    }
}
