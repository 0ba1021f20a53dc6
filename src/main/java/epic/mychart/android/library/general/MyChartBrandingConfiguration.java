package epic.mychart.android.library.general;

import android.content.Context;
import android.graphics.Color;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.color.ColorConverter;
import com.brivitra.patientengagement.core.utilities.color.ColorUtil;
import com.brivitra.patientengagement.core.utilities.color.HuslColor;
import com.google.gson.annotations.SerializedName;

import epic.mychart.android.library.R;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringUtil;

/**
 * MyChartBrandingConfiguration is a class to manage branding for this MyChart implementation. Different MyChart
 * implementations can be branded entirely separately, with different colors and logos etc. This class reads and stores
 * that data so that it can be retrieved and used by the various classes and constants needing it.
 */
public class MyChartBrandingConfiguration {
    /**
     * clear() replaces this instance rather than resetting it, and every static method reads
     * whichever instance is current.
     */
    private static MyChartBrandingConfiguration sInstance = new MyChartBrandingConfiguration();

    private String _websiteUrl;
    private String _brandingLocale;
    private BrandingPaths _brandingPaths;
    private BrandingResponse _brandingResponse;

    /**
     * Null means setThemeColor has not derived a value yet, and getColor then skips this step.
     */
    private Integer _themeDerivedHeaderTextColor;
    private Integer _themeDerivedBarTintColor;
    private Integer _themeDerivedBackgroundColor;
    private Integer _themeDerivedTintColor;

    private MyChartBrandingConfiguration() {

    }

    /**
     * Initialize method called with the saved assets. This will take these values and assign them to the instance
     * so that later calls to getColor etc can be made.
     *
     * @param websiteUrl the base url of the implementation. This is where static assets like the background image are
     *                   pulled from.
     * @param locale the locale of the branding assets to be used
     * @param brandingPaths the paths used to build resource urls.
     * @param brandingJson the branding data for the app.
     */
    public static void initialize(String websiteUrl, String locale, BrandingPaths brandingPaths, String brandingJson) {
        // Fields are set on the existing instance, so theme-derived colors from setThemeColor
        // survive. A null or empty brandingJson leaves any earlier parsed response in place.
        try {
            sInstance._websiteUrl = websiteUrl;
            sInstance._brandingLocale = locale;
            sInstance._brandingPaths = brandingPaths;

            // The brandingJson can come in as null. We need to handle that and not set a value for the _brandingResponse
            // instead of trying to parse it (it will fail).
            if (!StringUtil.isNullOrEmpty(brandingJson)) {
                // Take the big lookup response and parse it.
                sInstance._brandingResponse = BrandingResponse.parse(brandingJson);
            }
        } catch (Exception ex) {
            // A parse failure drops the whole configuration, including theme-derived colors, so
            // hasConfiguration() is false afterwards rather than true with half-set fields.
            clear();
            ex.printStackTrace();
        }
    }

    /**
     * Clears the current branding configuration.
     */
    public static void clear() {
        sInstance = new MyChartBrandingConfiguration();
    }

    /**
     * hasConfiguration gets whether or not we currently have current configuration values for branding.
     *
     * @return TRUE if we have configuration, FALSE otherwise.
     */
    public static boolean hasConfiguration() {
        // All four parts are required. An empty locale still counts and only null fails, while the
        // URL must contain something other than whitespace.
        return !StringUtils.isNullOrWhiteSpace(sInstance._websiteUrl) &&
                sInstance._brandingLocale != null &&
                sInstance._brandingPaths != null &&
                sInstance._brandingResponse != null;
    }

    /**
     * getColor gets a Color Integer for the passed in BrandedColor. Looks into the saved branding data and tries
     * to map it into what we need.
     *
     * @param ctx the context to use for loading resources.
     * @param brandedColor the BrandedColor to get a color for.
     * @return Color Integer, never null but might be wp_Black if one cannot be set
     */
    public static int getColor(Context ctx, IPETheme.BrandedColor brandedColor) {
        // Lookup order is the app color resource, then the web CSS color, then the theme-derived
        // color, then the entry's default provider, and last wp_Black. The first non-null value
        // wins, so a resource override hides anything the website sends.
        Integer colorToReturn = null;
        BrandedColorsMap mapping = BrandedColorsMap.getMapping(brandedColor);
        if (mapping != null) {
            Integer brandedRes = mapping.getBrandedAppColorRes();
            if (brandedRes != null) {
                try {
                    // Resources.getColor throws when the id has no value, and the catch turns that
                    // into a move to the web CSS step instead of a failure.
                    colorToReturn = ctx.getResources().getColor(brandedRes);
                } catch (Exception ignored) {
                    // No resource available.  We'll check the web css.
                }
            }

            String key = mapping.getWebCSSColorKey();
            if (colorToReturn == null && key != null) {
                colorToReturn = sInstance.getColorFromWebCSS(key);
            }

            if (colorToReturn == null) {
                //The theme derived colors can be overridden by admin-defined values from the website.
                //We want to avoid overriding the values from the website if they exist, so we check
                //for them from sInstance first.
                switch(brandedColor) {
                    case HEADER_TEXT_COLOR:
                        colorToReturn = sInstance._themeDerivedHeaderTextColor;
                        break;
                    case BAR_TINT_COLOR:
                        colorToReturn = sInstance._themeDerivedBarTintColor;
                        break;
                    case BACKGROUND_COLOR:
                        colorToReturn = sInstance._themeDerivedBackgroundColor;
                        break;
                    case TINT_COLOR:
                    case TAB_BAR_SELECTED_ITEM_COLOR:
                        colorToReturn = sInstance._themeDerivedTintColor;
                        break;
                }
            }

            if (colorToReturn == null) {//Fall back to defaults defined in this file
                colorToReturn = mapping.getDefaultColor(ctx);
            }
        }

        //Hardcode a default value of wp_Black. However, the probability of this being called is low
        return colorToReturn != null ? colorToReturn : ctx.getResources().getColor(R.color.wp_Black);
    }

    /**
     * getHeaderBackgroundImageUrl gets the resource url for the branded header background image.
     *
     * @return the url of the background image to use
     */
    public static String getHeaderBackgroundImageUrl() {

        // If we don't have configuration, would be a bad request.
        if (!hasConfiguration()) {
            // Without full configuration there is no URL to build. Otherwise the website URL and
            // relative path are joined as-is with no separator added, so the two must fit
            // together.
            return null;
        }

        // Combine the url path with the relative path to build the url for the header background
        return sInstance._websiteUrl + sInstance._brandingPaths.getHeaderBackgroundImageRelativePath();
    }

    /**
     * getBaseImageUrl gets the base url for branded images
     *
     * @return the base url for branded images
     */
    public static String getBaseImageUrl() {
        if (!hasConfiguration()) {
            return null;
        } else if (!StringUtils.isNullOrWhiteSpace(sInstance._brandingPaths.getBaseImageDirectoryRelativePath())) {
            return sInstance._websiteUrl + sInstance._brandingPaths.getBaseImageDirectoryRelativePath();    
        } else {
            // When no base image directory is sent, the path is built from the locale. Example:
            // locale "en-US" gives the website URL followed by "en-US/images/".
            return sInstance._websiteUrl + sInstance._brandingLocale + "/images/";
        }
        
    }
    
    /**
     * Sets the current branding theme color. Derives other colors to go along with the theme color.
     *
     * @param themeColor the theme color to set.
     */
    public static void setThemeColor(int themeColor) {
        // -1 means "no theme" here. As an ARGB int it is also opaque white, so white cannot be set
        // as a theme color through this method. Derived colors from an earlier call stay until
        // clear() runs.
        if (themeColor != -1) {
            // Update color default values so that we can derive default colors if they aren't returned
            HuslColor huslThemeColor = ColorConverter.convertColorToHUSLColor(themeColor);
            sInstance._themeDerivedBackgroundColor = deriveBackgroundColor(huslThemeColor);
            sInstance._themeDerivedBarTintColor = deriveBarTintColor(huslThemeColor);
            sInstance._themeDerivedHeaderTextColor = deriveHeaderTextColor(huslThemeColor);
            sInstance._themeDerivedTintColor = deriveTintColor(huslThemeColor);
        }
    }

    // Gets a color from the web css, if it is defined in the data
    private Integer getColorFromWebCSS(String key) {

        // If we don't have config loaded, this whole thing is moot
        if (!hasConfiguration()) {
            // Missing configuration, a missing CSS section or a missing key all give null, so
            // getColor moves on to the next source.
            return null;
        }

        // If we do have configuration, but we don't have a color for the given key
        if (_brandingResponse.getCssProperties() == null || _brandingResponse.getCssProperties().getColors() == null ||
                !_brandingResponse.getCssProperties().getColors().containsKey(key)) {
            // No color. Early out
            return null;
        }

        // Otherwise, if we *do* have a color, parse the rgba string into a color
        String rgbaString = _brandingResponse.getCssProperties().getColors().get(key);
        return ColorUtil.parseRGBAString(rgbaString);
    }

    public static int[] getColorsForPeople(Context context) {
        // Array position i holds PERSON_COLOR_(i+1); the index and wrap-around methods below
        // depend on this order and on the length of seven.
        return new int[] {getColor(context, IPETheme.BrandedColor.PERSON_COLOR_1),
                getColor(context, IPETheme.BrandedColor.PERSON_COLOR_2),
                getColor(context, IPETheme.BrandedColor.PERSON_COLOR_3),
                getColor(context, IPETheme.BrandedColor.PERSON_COLOR_4),
                getColor(context, IPETheme.BrandedColor.PERSON_COLOR_5),
                getColor(context, IPETheme.BrandedColor.PERSON_COLOR_6),
                getColor(context, IPETheme.BrandedColor.PERSON_COLOR_7)};
    }

    public static int[] getTextColorsForPeople(Context context) {
        return new int[] {getColor(context, IPETheme.BrandedColor.PERSON_TEXT_COLOR_1),
                getColor(context, IPETheme.BrandedColor.PERSON_TEXT_COLOR_2),
                getColor(context, IPETheme.BrandedColor.PERSON_TEXT_COLOR_3),
                getColor(context, IPETheme.BrandedColor.PERSON_TEXT_COLOR_4),
                getColor(context, IPETheme.BrandedColor.PERSON_TEXT_COLOR_5),
                getColor(context, IPETheme.BrandedColor.PERSON_TEXT_COLOR_6),
                getColor(context, IPETheme.BrandedColor.PERSON_TEXT_COLOR_7)};
    }

    private final static int MIN_PERSON_COLOR_INDEX = 1;
    private final static int MAX_PERSON_COLOR_INDEX = 7;

    /**
     * Looks up the color for a given 1-based color index to use for people. Will return 0 if the given index is out of bounds.
     *
     * @param context Context
     * @param colorIndex 1-based color index
     * @return a color int or 0 if the given index is out of bounds.
     */
    public static int getColorForPersonAtColorIndex(Context context, int colorIndex) {
        // 0 is returned for indexes outside 1..7; as a color int it is the same value as fully
        // transparent black.
        if (colorIndex < MIN_PERSON_COLOR_INDEX || colorIndex > MAX_PERSON_COLOR_INDEX) {
            return 0;
        }

        int[] colors = getColorsForPeople(context);
        // The index is 1-based, so index 3 reads colors[2], which holds PERSON_COLOR_3.
        return colors[colorIndex - 1];
    }

    /**
     * Looks up the text color for a given 1-based color index to use for people. Will return 0 if the given index is out of bounds.
     *
     * @param context Context
     * @param colorIndex 1-based color index
     * @return a color int or 0 if the given index is out of bounds.
     */
    public static int getTextColorForPersonAtColorIndex(Context context, int colorIndex) {
        if (colorIndex < MIN_PERSON_COLOR_INDEX || colorIndex > MAX_PERSON_COLOR_INDEX) {
            return 0;
        }

        int[] colors = getTextColorsForPeople(context);
        return colors[colorIndex - 1];
    }

    /**
     * Determines a default color for this person based on their order in the list. This repeats through the
     * available person colors
     * @param context context
     * @param person person to get the color for
     * @return a color int.
     */
    public static int getDefaultColorForPerson(Context context, IPEPerson person) {
        int context_index = ContextProvider.get().getContext(Session.getServer(),Session.getUser()).getPersonList().indexOf(person);
        context_index = Math.max(context_index, 0);
        int[] colors = getColorsForPeople(context);
        // Positions wrap around the seven person colors: index 0 and index 7 both get
        // PERSON_COLOR_1, and index 8 gets PERSON_COLOR_2. The position comes from the person list
        // of the current session's context.
        return colors[context_index % colors.length];
    }
    public static int getDefaultTextColorForPerson(Context context, IPEPerson person) {
        int context_index = ContextProvider.get().getContext(Session.getServer(),Session.getUser()).getPersonList().indexOf(person);
        context_index = Math.max(context_index, 0);
        int[] textColors = getTextColorsForPeople(context);
        return textColors[context_index % textColors.length];
    }

    /**
     * Determines the color index of the passed in color value
     *
     * @param color color value to check for
     * @return the color index or 0 if this color is not a person color
     */
    public static int getColorIndexForPersonColor(Context context, int color) {
        // These bounds match MIN_PERSON_COLOR_INDEX..MAX_PERSON_COLOR_INDEX. The first match wins,
        // so if two person colors resolve to the same value the lower index is returned. Each pass
        // resolves all seven colors again.
        for (int i=1; i<=7; i++) {
            int checkColor = getColorForPersonAtColorIndex(context, i);
            if (checkColor == color) {
                return i;
            }
        }

        return 0;
    }

    private static int deriveBackgroundColor(HuslColor themeColor) {
        double h = themeColor.getHue();
        // Saturation is raised to at least 75 and lightness is fixed at 96 whatever the theme's
        // lightness. Example: theme saturation 40 becomes 75.
        double s = Math.max(themeColor.getSaturation(), 75);
        double l = 96;
        return ColorConverter.convertHUSLpColorToColor(new HuslColor(h, s, l));
    }

    private static int deriveBarTintColor(HuslColor themeColor) {
        double h = themeColor.getHue();
        double s = themeColor.getSaturation();
        // Only lightness is limited, capped at 76; hue and saturation pass through. Example:
        // lightness 90 becomes 76, 50 stays 50.
        double l = Math.min(themeColor.getLightness(), 76);
        return ColorConverter.convertHUSLColorToColor(new HuslColor(h, s, l));
    }

    private static int deriveHeaderTextColor(HuslColor themeColor) {
        double h = themeColor.getHue();
        double s = Math.min(themeColor.getSaturation(), 60);
        // Lightness is lowered by 10, then clamped to 20..45, and saturation is capped at 60.
        // Example: theme lightness 50 gives 40, 80 gives 45, 25 gives 20.
        double l = Math.min(Math.max(themeColor.getLightness() - 10, 20), 45);

        return ColorConverter.convertHUSLColorToColor(new HuslColor(h, s, l));
    }

    private static int deriveStatusBarTintColor(HuslColor barTintColor) {
        double h = barTintColor.getHue();
        double s = barTintColor.getSaturation();
        double l = Math.min(barTintColor.getLightness() - 15, 100 - 39);
        return ColorConverter.convertHUSLColorToColor(new HuslColor(h, s, l));
    }

    private static int deriveTintColor(HuslColor themeColor) {
        double h = themeColor.getHue();
        double s = Math.max(themeColor.getSaturation(), 75);
        // Lightness is lowered by 10 and clamped to 30..60, and saturation is raised to at least
        // 75. Example: lightness 50 gives 40, 85 gives 60, 35 gives 30.
        double l = Math.min(Math.max(themeColor.getLightness() - 10, 30), 60);
        return ColorConverter.convertHUSLColorToColor(new HuslColor(h, s, l));
    }


    /**
     * Gets the color for the given branded color ensuring that the color is sufficiently contrasted with white.
     *
     * @param brandedColor branded color to look up
     * @param ctx Context to use to look up resources
     * @return the accessible color that will pass WCAG 2.0 for contrast on white
     */
    public static int getColorForAccessibility(IPETheme.BrandedColor brandedColor, Context ctx) {
        return getColorForAccessibility(getColor(ctx, brandedColor));
    }

    /**
     * Gets the color for the given color ensuring that the color is sufficiently contrasted with white.
     *
     * @param color color to look up
     * @return the accessible color that will pass WCAG 2.0 for contrast on white
     */
    public static int getColorForAccessibility(int color) {
        // Make sure this is contrasted enough for text
        HuslColor hslColor = ColorConverter.convertColorToHUSLColor(color);

        double h = hslColor.getHue();
        double s = hslColor.getSaturation();
        // Only lightness changes: anything above 35 is pulled down to 35, e.g. 70 becomes 35,
        // while 20 stays 20.
        double l = Math.min(hslColor.getLightness(), 35.0);

        return ColorConverter.convertHUSLColorToColor(new HuslColor(h, s, l));
    }

    private enum BrandedColorsMap {
        /**
         * Each entry pairs a BrandedColor with an optional app color resource, an optional web CSS
         * key and a default provider. A null resource or key skips that step in getColor. Several
         * entries share WPColor-BrandPrimary, so one website value colors all of them.
         */
        UNKNOWN(IPETheme.BrandedColor.UNKNOWN, null, null, context -> context.getResources().getColor(R.color.wp_Black)),
        PERSON_COLOR_1(IPETheme.BrandedColor.PERSON_COLOR_1, null, "WPColor-ProxyIndicator1", context -> context.getResources().getColor(R.color.wp_default_person_color_1)),
        PERSON_COLOR_2(IPETheme.BrandedColor.PERSON_COLOR_2, null, "WPColor-ProxyIndicator2", context -> context.getResources().getColor(R.color.wp_default_person_color_2)),
        PERSON_COLOR_3(IPETheme.BrandedColor.PERSON_COLOR_3, null, "WPColor-ProxyIndicator3", context -> context.getResources().getColor(R.color.wp_default_person_color_3)),
        PERSON_COLOR_4(IPETheme.BrandedColor.PERSON_COLOR_4, null, "WPColor-ProxyIndicator4", context -> context.getResources().getColor(R.color.wp_default_person_color_4)),
        PERSON_COLOR_5(IPETheme.BrandedColor.PERSON_COLOR_5, null, "WPColor-ProxyIndicator5", context -> context.getResources().getColor(R.color.wp_default_person_color_5)),
        PERSON_COLOR_6(IPETheme.BrandedColor.PERSON_COLOR_6, null, "WPColor-ProxyIndicator6", context -> context.getResources().getColor(R.color.wp_default_person_color_6)),
        PERSON_COLOR_7(IPETheme.BrandedColor.PERSON_COLOR_7, null, "WPColor-ProxyIndicator7", context -> context.getResources().getColor(R.color.wp_default_person_color_7)),
        /**
         * Text defaults run the matching person color through getColorForAccessibility, so they
         * follow any branded person color and end at lightness 35 or below.
         */
        PERSON_TEXT_COLOR_1(IPETheme.BrandedColor.PERSON_TEXT_COLOR_1, null, "WPColor-ProxyTextIndicator1", context -> getColorForAccessibility(IPETheme.BrandedColor.PERSON_COLOR_1, context)),
        PERSON_TEXT_COLOR_2(IPETheme.BrandedColor.PERSON_TEXT_COLOR_2, null, "WPColor-ProxyTextIndicator2", context -> getColorForAccessibility(IPETheme.BrandedColor.PERSON_COLOR_2, context)),
        PERSON_TEXT_COLOR_3(IPETheme.BrandedColor.PERSON_TEXT_COLOR_3, null, "WPColor-ProxyTextIndicator3", context -> getColorForAccessibility(IPETheme.BrandedColor.PERSON_COLOR_3, context)),
        PERSON_TEXT_COLOR_4(IPETheme.BrandedColor.PERSON_TEXT_COLOR_4, null, "WPColor-ProxyTextIndicator4", context -> getColorForAccessibility(IPETheme.BrandedColor.PERSON_COLOR_4, context)),
        PERSON_TEXT_COLOR_5(IPETheme.BrandedColor.PERSON_TEXT_COLOR_5, null, "WPColor-ProxyTextIndicator5", context -> getColorForAccessibility(IPETheme.BrandedColor.PERSON_COLOR_5, context)),
        PERSON_TEXT_COLOR_6(IPETheme.BrandedColor.PERSON_TEXT_COLOR_6, null, "WPColor-ProxyTextIndicator6", context -> getColorForAccessibility(IPETheme.BrandedColor.PERSON_COLOR_6, context)),
        PERSON_TEXT_COLOR_7(IPETheme.BrandedColor.PERSON_TEXT_COLOR_7, null, "WPColor-ProxyTextIndicator7", context -> getColorForAccessibility(IPETheme.BrandedColor.PERSON_COLOR_7, context)),
        BACKGROUND_COLOR(IPETheme.BrandedColor.BACKGROUND_COLOR, R.color.Branding_BackgroundColor, "WPColor-ThemedFadedContainerBack", context -> Color.parseColor("#edf3f9")),
        BAR_BUTTON_COLOR(IPETheme.BrandedColor.BAR_BUTTON_COLOR, R.color.Branding_BarButtonColor, null, context -> context.getResources().getColor(R.color.wp_White)),
        BAR_TEXT_COLOR(IPETheme.BrandedColor.BAR_TEXT_COLOR, R.color.Branding_BarTextColor, null, context -> context.getResources().getColor(R.color.wp_White)),
        BAR_TINT_COLOR(IPETheme.BrandedColor.BAR_TINT_COLOR, R.color.Branding_BarTintColor, "WPColor-BrandPrimary", context -> Color.parseColor("#246fb5")),
        HEADER_BACKGROUND_COLOR(IPETheme.BrandedColor.HEADER_BACKGROUND_COLOR, R.color.Branding_HeaderBackgroundColor, "WPColor-BrandBackground", context -> Color.parseColor("#246fb5")),
        HEADER_TEXT_COLOR(IPETheme.BrandedColor.HEADER_TEXT_COLOR, R.color.Branding_HeaderTextColor, "WPColor-ThemedHeader", context -> Color.parseColor("#246fb5")),
        INCONCLUSIVE_BUTTON_COLOR(IPETheme.BrandedColor.INCONCLUSIVE_BUTTON_COLOR, R.color.Branding_InconclusiveButtonColor, "WPColor-ActionButtonInconclusiveBack", context -> Color.parseColor("#a67cde")),
        INFORMATIONAL_BACKGROUND_COLOR(IPETheme.BrandedColor.INFORMATIONAL_BACKGROUND_COLOR, null, "WPColor-InformationalWarningBack", context -> Color.parseColor("#e0f1ff")),
        LINK_COLOR(IPETheme.BrandedColor.LINK_COLOR, R.color.Branding_LinkColor, "WPColor-BrandTertiary", context -> Color.parseColor("#00a1db")),
        LOGIN_BUTTON_COLOR(IPETheme.BrandedColor.LOGIN_BUTTON_COLOR, R.color.Branding_LoginButtonColor, null, context -> Color.parseColor("#0eaa71")),
        LOGIN_BUTTON_TEXT_COLOR(IPETheme.BrandedColor.LOGIN_BUTTON_TEXT_COLOR, R.color.Branding_LoginButtonTextColor, null, context -> context.getResources().getColor(R.color.wp_White)),
        NEGATIVE_BACKGROUND_COLOR(IPETheme.BrandedColor.NEGATIVE_BACKGROUND_COLOR, null, "WPColor-NegativeFaint", context -> Color.parseColor("#ffe8e8")),
        NEGATIVE_BUTTON_COLOR(IPETheme.BrandedColor.NEGATIVE_BUTTON_COLOR, R.color.Branding_NegativeButtonColor, "WPColor-ActionButtonNegativeBack", context -> Color.parseColor("#d75e56")),
        NEGATIVE_BUTTON_TEXT_COLOR(IPETheme.BrandedColor.NEGATIVE_BUTTON_TEXT_COLOR, R.color.Branding_NegativeButtonTextColor, null, context -> context.getResources().getColor(R.color.wp_White)),
        NEGATIVE_TEXT_COLOR(IPETheme.BrandedColor.NEGATIVE_TEXT_COLOR, null, "WPColor-NegativeBright", context -> Color.parseColor("#d80000")),
        NEUTRAL_BUTTON_COLOR(IPETheme.BrandedColor.NEUTRAL_BUTTON_COLOR, R.color.Branding_NeutralButtonColor, "WPColor-ActionButtonDefaultBack", context -> Color.parseColor("#0091ea")),
        NEUTRAL_BUTTON_TEXT_COLOR(IPETheme.BrandedColor.NEUTRAL_BUTTON_TEXT_COLOR, R.color.Branding_NeutralButtonTextColor, null, context -> context.getResources().getColor(R.color.wp_White)),
        POSITIVE_BACKGROUND_COLOR(IPETheme.BrandedColor.POSITIVE_BACKGROUND_COLOR, null, "WPColor-PositiveFaint", context -> Color.parseColor("#ccffd8")),
        POSITIVE_BUTTON_COLOR(IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR, R.color.Branding_PositiveButtonColor, "WPColor-ActionButtonPositiveBack", context -> Color.parseColor("#0eaa71")),
        POSITIVE_BUTTON_TEXT_COLOR(IPETheme.BrandedColor.POSITIVE_BUTTON_TEXT_COLOR, R.color.Branding_PositiveButtonTextColor, null, context -> context.getResources().getColor(R.color.wp_White)),
        SIGNUP_BUTTON_COLOR(IPETheme.BrandedColor.SIGNUP_BUTTON_COLOR, R.color.Branding_SignUpButtonColor, null, context -> Color.parseColor("#eeeeee")),
        SIGNUP_BUTTON_TEXT_COLOR(IPETheme.BrandedColor.SIGNUP_BUTTON_TEXT_COLOR, R.color.Branding_SignUpButtonTextColor, null, context -> context.getResources().getColor(R.color.wp_Black)),
        /**
         * The default is computed from whatever BAR_TINT_COLOR resolves to, so a branded or web
         * bar tint also moves the status bar. Example: a bar tint with lightness 50 gives 35, and
         * lightness 90 gives 75, capped to 61.
         */
        STATUS_BAR_TINT_COLOR(IPETheme.BrandedColor.STATUS_BAR_TINT_COLOR, R.color.Branding_StatusBarTintColor, null, context -> deriveStatusBarTintColor(ColorConverter.convertColorToHUSLColor(getColor(context, IPETheme.BrandedColor.BAR_TINT_COLOR)))),
        TAB_BAR_SELECTED_ITEM_COLOR(IPETheme.BrandedColor.TAB_BAR_SELECTED_ITEM_COLOR, R.color.Branding_TabBarSelectedItemColor, "WPColor-BrandPrimary", context -> Color.parseColor("#246fb5")),
        TINT_COLOR(IPETheme.BrandedColor.TINT_COLOR, R.color.Branding_TintColor, "WPColor-BrandPrimary", context -> Color.parseColor("#246fb5")),
        UNREAD_INDICATOR_COLOR(IPETheme.BrandedColor.UNREAD_INDICATOR_COLOR, R.color.Branding_UnreadIndicatorColor, "WPColor-BrandPrimary", context -> Color.parseColor("#246fb5")),
        UNREAD_INDICATOR_DOT_COLOR(IPETheme.BrandedColor.UNREAD_INDICATOR_DOT_COLOR, null, "WPColor-UnviewedIndicatorBack", context -> Color.parseColor("#41a0ff")),
        WARNING_BACKGROUND_COLOR(IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR, null, "WPColor-VerySoftWarningBack", context -> Color.parseColor("#ffffd0"));

        /**
         * Linear search over all entries. A BrandedColor with no entry, or null, gives null, and
         * getColor then returns wp_Black.
         */
        public static BrandedColorsMap getMapping(IPETheme.BrandedColor brandedColor) {
            BrandedColorsMap[] maps = values();
            for (BrandedColorsMap map : maps) {
                if (map._brandedColor.equals(brandedColor)) {
                    return map;
                }
            }

            return null;
        }

        private interface IDefaultColorProvider {
            int getColor(Context context);
        }

        private final IPETheme.BrandedColor _brandedColor;
        private final Integer _brandedAppColorRes;
        private final String _webCSSColorKey;
        private final IDefaultColorProvider _defaultColorProvider;

        BrandedColorsMap(IPETheme.BrandedColor brandedColor, Integer brandedAppColorRes, String webCSSColorKey, IDefaultColorProvider defaultColorProvider) {
            _brandedColor = brandedColor;
            _brandedAppColorRes = brandedAppColorRes;
            _webCSSColorKey = webCSSColorKey;
            _defaultColorProvider = defaultColorProvider;
        }

        public Integer getBrandedAppColorRes() {
            return _brandedAppColorRes;
        }

        public String getWebCSSColorKey() {
            return _webCSSColorKey;
        }

        /**
         * Gives null when there is no provider or no context.
         */
        public Integer getDefaultColor(Context context) {
            return (_defaultColorProvider != null && context != null) ? _defaultColorProvider.getColor(context) : null;
        }
    }

    /**
     * BrandingPaths is a class to hold paths needed for web resources.
     */
    public static class BrandingPaths {
        // Relative paths for where to get various web resources
        @SerializedName(alternate = "BrandingSettings", value = "brandingSettings")
        private String _brandingCSSRelativePath;
        /**
         * Gson reads either the camelCase value name or the PascalCase alternate name, but writes
         * only the value name.
         */
        @SerializedName(alternate = "BackgroundImage", value = "backgroundImage")
        private String _headerBackgroundImageRelativePath;
        @SerializedName(alternate = "BaseImageDirectory", value = "baseImageDirectory")
        private String _baseImageDirectory;
       
        // If this is a site with an acordex license or not
        @SerializedName(alternate = "HasAcordexLicense", value = "hasAcordexLicense")
        private boolean _hasAcordexLicense;
        
        // Getters
        public String getBrandingCSSRelativePath() {
            return _brandingCSSRelativePath;
        }
        public String getHeaderBackgroundImageRelativePath() { return _headerBackgroundImageRelativePath; }
        public String getBaseImageDirectoryRelativePath() { return _baseImageDirectory; }
        
        public boolean hasAcordexLicense() { return _hasAcordexLicense; }

        // URL for gathering paths
        public static String getLookupRequestUrl(String baseUrl, String locale) {
            // Joined as-is, so baseUrl needs its own trailing separator. Example: locale "en-US"
            // makes the URL end with "LoadMobileAssets?lang=en-US".
            return baseUrl + "api/MobileAssets/LoadMobileAssets?lang=" + locale;
        }

        // Constructor for BrandingPaths
        public BrandingPaths(String baseImageUrl) {
            // Each path is baseImageUrl plus a fixed suffix. getHeaderBackgroundImageUrl and
            // getBaseImageUrl later put the website URL in front of these.
            _brandingCSSRelativePath = baseImageUrl + "/styles/brandingsettings.css";
            _headerBackgroundImageRelativePath = baseImageUrl + "/images/background_mobile.png";
            _baseImageDirectory = baseImageUrl + "/images/";
        }
    }
}
