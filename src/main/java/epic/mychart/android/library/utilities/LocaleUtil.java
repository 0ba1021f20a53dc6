package epic.mychart.android.library.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.prelogin.WebServer;

import java.text.DateFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

/**
 * Class for dealing with different device locales.
 */
public final class LocaleUtil
{
    private static final String ENGLISH = "en";

    private static final String ZY_EPIC = "zy-Epic";
    private static final String AR_SA = "ar-SA";
    private static final String AR_AE = "ar-AE";
    private static final String AR_LB = "ar-LB";
    private static final String EN_SA = "en-SA";
    private static final String EN_AE = "en-AE";
    private static final String EN_LB = "en-LB";

    // Fallback formatter locale
    private static final String EN_US = "en-US";

    private static Locale sLocale;
    private static Locale sLanguage;
    private static Locale sUserLocale;
    private static Locale sDeviceLocale;
    private static NumberFormat sNumberFormat;
    private static Character sDecimalSeparator;

    /**
     * For system locale change
     */
    public static class LocaleSwitchReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleLocaleSwitch(context);
        }
    }

    /**
     * Handles when the system language is changed by the user. It is invoked by the {@link LocaleSwitchReceiver}.
     * @param context Any context.
     */
    public static void handleLocaleSwitch(Context context) {
        Resources res = context.getResources();

        // Set the device locale
        Configuration config = res.getConfiguration();
        // The new system locale is recorded before reset, so reset applies it rather than an older
        // device locale.
        setDeviceLocale(config.locale);

        // Reset the cached locale info
        reset(res);

        // Update the resources
        setAll(res);
    }

    private static Boolean sMultipleLocalesAllowed = false;
    private static String sDefaultLanguage;
    private static String sAllowedLanguages;
    private static String sFormatterLocale;

    private static final String ISO_3166_3_LETTER_COUNTRY_CODE = "USA";

    /**
     * Digits after decimal point to support
     */
    private static final int MAX_DECIMAL_DIGITS = 10;

    /**
     * Constructor
     * - It is intended that no one will ever call this; therefore, it is private.
     */
    private LocaleUtil()
    {
    }

    public static void setAll(Resources res)
    {
        setAll(res, false);
    }

    /**
     * These preferences need to be set during startup so they can be referenced even if the server call
     *  hasn't completed yet.
     * @param preferNullFormatterLocale if specified, will not change the formatter locale to en-US
     *  if a locale has not been establishd.
     */
    public static void setAll(Resources res, boolean preferNullFormatterLocale)
    {
        // either of these may be unavailable in the early startup phase, so load them whenever they're available
        if (sDefaultLanguage == null || sAllowedLanguages == null)
        {
            sDefaultLanguage = Storage.getApplicationString("Preference_Default_Lang", ENGLISH);
            sAllowedLanguages = Storage.getApplicationString("Preference_Allowed_Langs", sDefaultLanguage);
        }

        // If we are configured for ZyEpic stop now.
        if (!trySetUpZyEpic())
        {
            if (sFormatterLocale == null)
            {
                // With preferNullFormatterLocale, the field may stay null here.
                // getPhonebookFormatterLocale then loads it on first use instead.
                String fallbackFormatterLocale = preferNullFormatterLocale ? null : EN_US;
                sFormatterLocale = Storage.getApplicationString("Preference_Format_Locale", fallbackFormatterLocale);
            }

            if (!sMultipleLocalesAllowed)
            {
                sMultipleLocalesAllowed = Storage.getApplicationBoolean("Preference_Locale_Set");
            }
        }

        // updateResources calls getLanguageLocale, which refills sLanguage after invalidateLocale
        // cleared it. That in turn lets getFormatterLocale use the configured formatter locale.
        invalidateLocale();
        updateResources(res);
    }

    /**
     * Sets the resources variable and saves them to Storage
     *
     * @param webServer Contains the languages supported
     * @param res Resources variable to set
     */
    public static void setAll(WebServer webServer, Resources res)
    {
        // This is reset on every server call. It becomes true when any of DEFAULTLANGUAGE,
        // ALLOWEDLANGUAGES or FORMATTERLOCALE is present.
        sMultipleLocalesAllowed = false;
        HashMap<String, String> serverOptions = webServer.getArrayOfOptions();

        if(serverOptions.containsKey("DEFAULTLANGUAGE"))
        {
            sMultipleLocalesAllowed = true;
            sDefaultLanguage = serverOptions.get("DEFAULTLANGUAGE");
        }
        else
        {
            sDefaultLanguage = ENGLISH;
        }

        // If we are configured for ZyEpic stop now.
        if (!trySetUpZyEpic())
        {
            if(serverOptions.containsKey("ALLOWEDLANGUAGES"))
            {
                sMultipleLocalesAllowed = true;
                sAllowedLanguages = serverOptions.get("ALLOWEDLANGUAGES");
            }
            else
            {
                sAllowedLanguages = sDefaultLanguage;
            }

            if(serverOptions.containsKey("FORMATTERLOCALE"))
            {
                sMultipleLocalesAllowed = true;
                sFormatterLocale = serverOptions.get("FORMATTERLOCALE");
            }
            else
            {
                sFormatterLocale = EN_US;
            }
        }

        invalidateLocale();
        updateResources(res);
        // This persists the server values, so a later cold start can restore them through
        // setAll(res) before any server call completes.
        saveAll();
    }

    /**
     * Sets the resources
     * @param res Resources variable to set
     */
    public static void updateResources(Resources res)
    {
        Configuration config = res.getConfiguration();
        DisplayMetrics dm = res.getDisplayMetrics();
        config.locale = getLanguageLocale();
        config.setLayoutDirection(getLanguageLocale());
        res.updateConfiguration(config, dm);
    }

    public static Context updateResourcesLocaleLegacy(Context context)
    {
        updateResources(context.getResources());
        return context;
    }

    public static Context updateResourcesLocale(Context context)
    {
        // Create a context whose configuration uses the app language locale
        Configuration config = context.getResources().getConfiguration();
        config.setLocale(getLanguageLocale());
        return context.createConfigurationContext(config);
    }

    public static void reset(Resources res)
    {
        // Set the resources
        Configuration config = res.getConfiguration();
        DisplayMetrics dm = res.getDisplayMetrics();
        // Restores the device locale, falling back to the JVM default when none has been recorded.
        Locale deviceLocale = sDeviceLocale == null ? Locale.getDefault() : sDeviceLocale;
        config.locale = deviceLocale;
        res.updateConfiguration(config, dm);

        // Invalidate singleton variables and set defaults
        sDefaultLanguage = null;
        invalidateLocale();
    }

    public static void saveAll()
    {
        Storage.setApplicationString("Preference_Allowed_Langs", sAllowedLanguages);
        // If we are configured for zy-Epic, English is stored as the default language.
        Storage.setApplicationString("Preference_Default_Lang", isConfiguredForZyEpic() ? ENGLISH : sDefaultLanguage);
        Storage.setApplicationString("Preference_Format_Locale", sFormatterLocale);
        Storage.setApplicationBoolean("Preference_Locale_Set", sMultipleLocalesAllowed);
    }

    public static String getCommandLocale() {
        // zy-Epic is sent as its own identifier rather than the ar-AE locale used for display.
        return isConfiguredForZyEpic() ? ZY_EPIC : getLanguageString();
    }

    /**
     * Returns the desired language locale for the app
     * @return Current locale or a new locale set to the app desired language
     */
    public static Locale getLanguageLocale() {
        if (isConfiguredForZyEpic()) {
            // Under zy-Epic the language is always ar-AE, whatever the user or server settings
            // are.
            sLanguage = new Locale("ar", "AE");
            return sLanguage;
        }

        // In the event that the default locale has changed, we need to update our stored locale values
        if (sUserLocale == null || !sUserLocale.equals(Locale.getDefault())) {
            setUserLocale();
            sLanguage = null;
        }

        if (sLanguage == null) {
            // language determined by the user desired language
            String locale = sUserLocale.getLanguage();

            // COUNTRY value taken from the formatter locale when available, otherwise from the user locale
            String country;
            if (!StringUtil.isNullOrEmpty(sFormatterLocale)) {
                // The country is the text after the first hyphen, e.g. "en-GB" gives "GB". With no
                // hyphen, indexOf is -1, so the whole string is used, e.g. "en" gives "en".
                country = sFormatterLocale.substring(sFormatterLocale.indexOf('-') + 1);
            }
            else{
                country = sUserLocale.getCountry();
            }

            // if the user desired language is a language that is not supported/ allowed for this mychart body, fallback to the default language locale
            if (!sAllowedLanguages.contains(locale)) {
                locale = StringUtils.isNullOrWhiteSpace(sDefaultLanguage) ? ENGLISH : sDefaultLanguage;
                sLanguage = new Locale(locale, country);
            }
            else {
                sLanguage = new Locale(locale, country);
            }
        }

        // Check for a locale override from the app
        Locale languageOverride = getLanguageOverrideLocale();
        // An app override wins over the computed language and also replaces the cached value.
        if (languageOverride != null)
        {
            sLanguage = languageOverride;
        }

        return sLanguage;
    }

    /**
     * Returns the locale in language-country format
     * ex. en-US
     * @return the locale in string format
     */
    public static String getLanguageString()
    {
        // When multiple locales are not allowed, callers get an empty string rather than a
        // language-country pair.
        return sMultipleLocalesAllowed ? getLanguageString(getLanguageLocale()) : "";
    }

    /**
     * Returns the given locale in language-country format
     * @param locale Locale to return the string locale for
     * @return the locale in string format
     */
    public static String getLanguageString(Locale locale)
    {
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    public static boolean getMultipleLocalesAllowed()
    {
        return sMultipleLocalesAllowed;
    }

    /**
     * Use this logic instead of getFormatterLocale() to check for EN-US exception.
     * This only gets the raw identifier, use getFormatterLocale to get the actual remapped Locale
     * @return the formatterLocale string
     */
    public static String getPhonebookFormatterLocale()
    {
        if (sFormatterLocale == null)
        {
            if (Storage.isStorageInitialized())
            {
                // Once a value is cached here, setAll(res) will not reload it from Storage,
                // because it only loads the formatter locale when the field is null. The en-US
                // fallback used before Storage is ready therefore sticks until something clears
                // it.
                sFormatterLocale = Storage.getApplicationString("Preference_Format_Locale", EN_US);
            }
            else
            {
                sFormatterLocale = EN_US;
            }
        }
        return sFormatterLocale;
    }

    /**
     * Use this logic instead of just getLanguageString() to check for EN-US exception.
     * @return the Formatter Locale
     */
    public static Locale getFormatterLocale() {
        if (isConfiguredForZyEpic()) {
            // Under zy-Epic formatting is always en-GB.
            sLocale = new Locale("en", "GB");
            return sLocale;
        }

        // if not already set, set the sFormatterLocale variable from Storage
        getPhonebookFormatterLocale();

        // getFormatterLocale depends on sLanguage, which only getLanguageLocale fills. Until that
        // has run since the last invalidateLocale, this returns the device default, not the
        // configured formatter locale.
        if (sLanguage != null && sFormatterLocale != null)
        {
            String language = sLanguage.getLanguage();
            // Use 'en-US' as the source and grab the country portion.
            String country = sFormatterLocale.substring(sFormatterLocale.indexOf('-') + 1);

            sLocale = new Locale(language, country);
            // This locale might not exist after country overwrite ('zu-us')
            if (!isValidLocale())
            {
                // Revert to formatterLocale
                language = sFormatterLocale.substring(0, sFormatterLocale.indexOf('-'));
                sLocale = new Locale(language, country);

            }

            // sLocale keeps the combined language and country so isArabCountryLocale and
            // isArabicLocale can test it. Only the returned value is remapped to en-GB.
            Locale retLocale = sLocale;

            // Arab country locales are formatted as en-GB
            if (isArabCountryLocale()) {
                retLocale = new Locale(ENGLISH, "GB");
            }

            // Check for a formatter locale override as well
            Locale formatterOverrideLocale = getFormatterOverrideLocale();
            if (formatterOverrideLocale != null)
            {
                sLocale = formatterOverrideLocale;
                retLocale = sLocale;
            }
            return retLocale;
        }

        return Locale.getDefault();
    }

    /**
     * Determines whether this class's locale is a valid locale
     * @return true if it is; false otherwise
     */
    private static boolean isValidLocale()
    {
        if (sLocale == null)
        {
            return false;
        }
        Locale availableLocales[] = Locale.getAvailableLocales();
        for (Locale a : availableLocales)
        {
            if (a.equals(sLocale))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the user locale, sets the device locale if not already set.
     */
    public static void setUserLocale() {
        // Set the user locale
        sUserLocale = Locale.getDefault();

        // Set the device locale if not already set
        if (sDeviceLocale == null) {
            // Only the first user locale is recorded as the device locale. After that, only
            // handleLocaleSwitch updates it.
            setDeviceLocale(sUserLocale);
        }
    }

    /**
     * Update the device locale variable to initialSetting
     * @param initialSetting The value to set the device locale
     */
    private static void setDeviceLocale(Locale initialSetting) {
        sDeviceLocale = initialSetting;
    }

    public static NumberFormat getNumberFormat()
    {
        // The format is cached until invalidateLocale, so it follows the formatter locale in
        // effect when it was first requested.
        if (sNumberFormat == null)
        {
            sNumberFormat = NumberFormat.getNumberInstance(getFormatterLocale());

            // This lets formatted output show up to 10 fraction digits instead of the default 3.
            sNumberFormat.setMaximumFractionDigits(MAX_DECIMAL_DIGITS);
        }

        return sNumberFormat;
    }

    public static double parseDecimal(String value) throws ParseException
    {
        // NumberFormat.parse stops at the first character it cannot use. With en-US, "1.5abc"
        // gives 1.5, and input with no leading number throws ParseException.
        Number parsedDec = getNumberFormat().parse(value);

        return parsedDec.doubleValue();
    }

    public static char getDecimalSeparator() {
        if (sDecimalSeparator == null) {
            // Cached like the number format. For example, de-DE gives ',' and en-US gives '.'.
            sDecimalSeparator = DecimalFormatSymbols.getInstance(getFormatterLocale()).getDecimalSeparator();
        }

        return sDecimalSeparator;
    }

    /**
     * Returns true if the formatter locale country is USA
     * @return true if the formatter locale country is USA
     */
    public static boolean isUSLocale()
    {
        // getISO3Country maps a two-letter code to three letters, e.g. "US" becomes "USA".
        return getFormatterLocale().getISO3Country().equalsIgnoreCase(ISO_3166_3_LETTER_COUNTRY_CODE);
    }

    public static boolean isOrderMonthWeekday()
    {
        // Override for Arabic locale and return false
        if (isArabicLocale())
            return false;

        boolean isMonth = true;
        DateFormat df = DateUtil.getDateFormatForStringType(DateUtil.DateFormatStringType.MONTH_DATE_SHORT);
        if (df instanceof SimpleDateFormat)
        {
            String datePattern = ((SimpleDateFormat) df).toPattern();

            if (!StringUtils.isNullOrWhiteSpace(datePattern))
            {
                // Only the first pattern character decides. "M/d" gives true and "d/M" gives
                // false, while any other first character keeps the default of true.
                switch (datePattern.substring(0,1).toLowerCase())
                {
                    case "m":
                    case "d":
                        isMonth = datePattern.substring(0, 1).toLowerCase().equals("m");
                        break;
                    default:
                }
            }
        }

        return isMonth;
    }

    public static boolean isArabCountryLocale() {
        String langTag = "";
        if (sLocale != null && !StringUtils.isNullOrWhiteSpace(sLocale.toLanguageTag())) {
            langTag = sLocale.toLanguageTag();
        }
        else if (!StringUtils.isNullOrWhiteSpace(sFormatterLocale)) {
            langTag = sFormatterLocale;
        }
        else {
            return false;
        }

        switch (langTag) {
            case AR_SA:
            case AR_AE:
            case AR_LB:
            case EN_SA:
            case EN_AE:
            case EN_LB:
            case "zy_Epic":
                return true;
            default: return false;
        }
    }

    public static boolean isArabicLocale()
    {
        if (sLocale != null)
        {
            String langTag = sLocale.toLanguageTag();
            if (StringUtils.isNullOrWhiteSpace(langTag))
            {
                return false;
            }

            // Only Arabic-language tags match here. en-SA, en-AE and en-LB are treated as
            // Arab-country locales but not as Arabic.
            if (!sLocale.toLanguageTag().equals(AR_SA) &&
                    !sLocale.toLanguageTag().equals(AR_AE) &&
                    !sLocale.toLanguageTag().equals(AR_LB))
            {
                return false;
            }
        }
        else
        {
            if (StringUtils.isNullOrWhiteSpace(sFormatterLocale))
            {
                return false;
            }

            if (!sFormatterLocale.equals(AR_SA) &&
                    !sFormatterLocale.equals(AR_AE) &&
                    !sFormatterLocale.equals(AR_LB))
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Sets the cached locales, number format and decimal separator to null
     */
    private static void invalidateLocale()
    {
        sLocale = null;
        sLanguage = null;
        sUserLocale = null;
        sNumberFormat = null;
        sDecimalSeparator = null;
    }

    private static Locale getLanguageOverrideLocale()
    {
        try
        {
            // Any failure to reach the manager counts as no override.
            return MyChartManager.getMyChartManager().getLanguageLocaleOverrideInternal();
        }
        catch (Exception e)
        {
        }
        return null;
    }

    private static Locale getFormatterOverrideLocale()
    {
        try
        {
            return MyChartManager.getMyChartManager().getFormatterLocaleOverrideInternal();
        }
        catch (Exception e)
        {
        }
        return null;
    }

    /**
     * Checks if the default language is zy, or the app is configured to have a locale override
     * and if that override is for zy-Epic.
     * If it is we should use Arabic language and we should ignore
     * the server settings even if the SDK is configured to use multiple locales.
     */
    private static Boolean isConfiguredForZyEpic()
    {
        Locale languageOverrideLocale = getLanguageOverrideLocale();
        Locale zyLocaleOverrideFormat = getFormatterOverrideLocale();
        final String zySearchString = "zy";

        // zy is matched case-insensitively, from the default language or from either override.
        Boolean zyAsDefault = sDefaultLanguage != null && sDefaultLanguage.compareToIgnoreCase(zySearchString) == 0;

        Boolean zyAsOverride = languageOverrideLocale != null && languageOverrideLocale.getLanguage().compareToIgnoreCase(zySearchString) == 0
                || zyLocaleOverrideFormat != null && zyLocaleOverrideFormat.getLanguage().compareToIgnoreCase(zySearchString) == 0;

        return zyAsDefault || zyAsOverride;
    }

    /**
     * Sets up the allowedLanguages and sFormatterLocale fields if we are configured to
     * use zy-Epic.
     *
     * @return true if zy-Epic is enabled otherwise false.
     */
    private static Boolean trySetUpZyEpic()
    {
        if (isConfiguredForZyEpic())
        {
            // These forced values are what makes setAll skip the server and stored settings.
            sAllowedLanguages = "ar";
            sFormatterLocale = "ar-AE";
            sMultipleLocalesAllowed = false;

            return true;
        }

        return false;
    }

    /**
     * Return the string representing the name of the country for the given ISO Alpha-2 country string.
     * But if countryCode is null, return null.
     */
    public static String getCountryName(String countryCode)
    {
        // The country name is shown in the device language. For example, "DE" with an English
        // default gives "Germany".
        return (countryCode == null) ? null : new Locale(Locale.getDefault().getLanguage(), countryCode).getDisplayCountry();
    }

    /**
     * Return the resource ID of the image to use to represent the given country's flag.
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public static int getCountryFlagImageResourceId(String countryCode)
    {
        if (countryCode == null)
            return R.drawable.wp_flag_icon_none;

        // Matching is on the lowercased code, and unlisted codes fall through to the no-flag
        // image.
        switch (StringUtil.usLowerCase(countryCode.toLowerCase(Locale.US)))
        {
            // Australia
            case "au":
                return R.drawable.wp_flag_icon_au;

            // Belgium
            case "be":
                return R.drawable.wp_flag_icon_be;

            // Canada
            case "ca":
                return R.drawable.wp_flag_icon_ca;

            // Denmark
            case "dk":
                return R.drawable.wp_flag_icon_dk;

            // Finland
            case "fi":
                return R.drawable.wp_flag_icon_fi;

            // Norway
            case "no":
                return R.drawable.wp_flag_icon_no;

            // Switzerland
            case "ch":
                return R.drawable.wp_flag_icon_ch;

            // Netherlands
            case "nl":
                return R.drawable.wp_flag_icon_nl;

            // South Africa
            case "za":
                return R.drawable.wp_flag_icon_za;

            // Saudi Arabia
            case "sa":
                return R.drawable.wp_flag_icon_sa;

            // United Arab Emirates
            case "ae":
                return R.drawable.wp_flag_icon_ae;

            // Lebanon
            case "lb":
                return R.drawable.wp_flag_icon_lb;

            // Singapore
            case "sg":
                return R.drawable.wp_flag_icon_sg;

            // United Kingdom
            case "gb":
                return R.drawable.wp_flag_icon_gb;

            // United States
            case "us":
                return R.drawable.wp_flag_icon_us;
        }

        return R.drawable.wp_flag_icon_none;
    }
}
