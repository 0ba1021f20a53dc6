/*
 * Models one organization's server entry for the login flow: its identity, URLs, labels, branding
 * colors and images, and a string-keyed options map. An entry is built from branding resources for
 * a branded app, from the stored custom-server setting, or by parsing an XML element. Most URL,
 * color, host and flag getters derive their value lazily from the options map on first call and
 * cache it in a field, so the map must be filled before those getters are first read. Static
 * helpers classify the stored custom-server setting and choose the effective server URL, and
 * resolveUrl rewrites "./" relative values against that setting for phonebook servers. Instances
 * travel as Parcelables, equality rests on the org ID alone, and per-organization preferences
 * (saved username, SAML flag) are keyed by appending the org ID.
 */
package epic.mychart.android.library.prelogin;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.images.ICacheableImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.DeviceService;
import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.AuthenticateResponse.Available2014Features;
import epic.mychart.android.library.general.AuthenticateResponse.Available2015Features;
import epic.mychart.android.library.general.AuthenticateResponse.Available2016Features;
import epic.mychart.android.library.general.AuthenticateResponse.Available2017Features;
import epic.mychart.android.library.general.AuthenticateResponse.Available2018Features;
import epic.mychart.android.library.general.AuthenticateResponse.Available2019Features;
import epic.mychart.android.library.general.AuthenticateResponse.Available2020Features;
import epic.mychart.android.library.general.AuthenticateResponse.Available2021Features;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.MyChartBrandingConfiguration;
import epic.mychart.android.library.utilities.AndroidApi;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.Storage;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.UiUtil;
import epic.mychart.android.library.utilities.WebUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Acts both as the organization description and as its own theme, since getTheme returns this
 * instance, and meets the parcel contract through writeToParcel, the Parcel constructor and
 * CREATOR.
 */
public class WebServer implements IPEOrganization, IPETheme, IParcelable
{
    /**
     * Org ID given to every entry built by createCustomServerItem; because equality uses only the
     * org ID, all such entries compare equal to one another.
     */
    private static final String CUSTOM_SERVER_ORGID = "CUSTOMSERVERORGID";
    /**
     * ORed into resource colors so the alpha byte becomes 0xFF; for example 0x00336699 becomes
     * 0xFF336699, a fully opaque color.
     */
    private static final int FULL_ALPHA_MASK = 0xFF000000;
    /**
     * Keys looked up in _arrayOfOptions; each lazy getter reads one of them, and the branded
     * factory writes several of them so those getters behave the same for resource-built and
     * parsed servers.
     */
    private static final String OPTIONS_KEY_ALLOWEDHOSTS = "ANDROIDALLOWEDHOSTS";
    private static final String OPTIONS_KEY_BRANDLOGOURL = "BRANDLOGOURL";
    private static final String OPTIONS_KEY_CUSTOMLOGIN = "ANDROIDCUSTOMLOGIN";
    private static final String OPTIONS_KEY_DEFAULTCOLOR = "DEFAULTCOLOR";
    private static final String OPTIONS_KEY_DISABLESECONDARYLOGIN = "DISABLESECONDARYLOGIN";
    private static final String OPTIONS_KEY_LOGINBGCOLOR = "LOGINBGCOLOR";
    private static final String OPTIONS_KEY_LOGINIMAGEURL = "LOGINIMAGEURL";
    private static final String OPTIONS_KEY_MNEMONICS = "MNEMONICS";
    private static final String OPTIONS_KEY_PASSWORDRECOVERYURL = "PASSWORDRECOVERYURL";
    private static final String OPTIONS_KEY_SAML_LOGIN_COOKIES_TO_PERSIST = "SAMLLOGINCOOKIESTOPERSIST";
    private static final String OPTIONS_KEY_SAML_LOGIN_DOMAIN_FOR_COOKIES_TO_PERSIST = "SAMLLOGINDOMAINTOUSEFORCOOKIESTOPERSIST";
    private static final String OPTIONS_KEY_SIGNUPURL = "SIGNUPURL";
    private static final String OPTIONS_KEY_THEMECOLOR = "THEMECOLOR";
    private static final String OPTIONS_KEY_USENEWHOMEPAGE = "USENEWHOMEPAGE";
    private static final String OPTIONS_KEY_USERNAMERECOVERYURL = "USERNAMERECOVERYURL";
    /**
     * Prefixes for per-organization preference keys; the org ID is appended, so org ABC stores its
     * username under Preference_UserNameABC.
     */
    private static final String PREF_USERNAME = "Preference_UserName";
    private static final String USER_PREF_SAVEUSERNAME = "Preference_SaveUsername";
    /**
     * Suffix tested case-insensitively in getCustomServerType: a stored URL whose last path
     * segment ends with it is treated as a phonebook server.
     */
    private static final String XML = ".xml";

    private String _orgId;
    private String _name;
    private String _websiteName;
    private String _country;
    private String _locationString;
    private String[] _locations;
    private String _url;
    private String _imageHandle;
    private String _loginIdLabel;
    private String _loginPasswordLabel;
    /**
     * Null until getKeywords first splits the MNEMONICS option; the split result is then reused
     * for later searches.
     */
    private String[] _keywords = null;
    /**
     * Options parsed from XML or built by a factory, and the source of most lazily derived fields.
     * Editing or replacing the map after a getter has cached a value does not refresh that value.
     */
    private HashMap<String, String> _arrayOfOptions = new HashMap<>();
    private String _signUpUrl;
    private String _passwordRecoveryUrl;
    private String _usernameRecoveryUrl;
    private String _loginImageUrl = null;
    private String _brandLogoUrl;
    /**
     * Zero means not yet derived: getLoginColor and getThemeColor fill these from the options on
     * first call. A stored color that is itself 0, fully transparent black, would be looked up
     * again on every call.
     */
    private int _loginColor = 0;
    private int _themeColor = 0;
    private Bitmap _image;
    private Bitmap _loginImage;
    private String _isSecondaryLoginDisabled;
    private String _myChartBrandName;
    private String _customLogin;
    /**
     * Null until getDefaultColor reads the DEFAULTCOLOR option.
     */
    private Integer _defaultColor;
    /**
     * Null until getAllowedHosts parses the option; the branded factory assigns it directly from
     * resources, which bypasses the "." substitution done in that getter.
     */
    private ArrayList<String> _allowedHosts;
    /**
     * Set by setOrganizationAllowedHosts and kept across parceling, unlike _allowedHosts, which is
     * rebuilt from the options after unparceling.
     */
    private ArrayList<String> _organizationAllowedHosts = new ArrayList<>();
    private boolean _useNewHomepage = false;
    private Bitmap _brandHeader;
    private Bitmap _brandLogo;
    /**
     * Defaults to true and only the branded factory changes it; it is not written to the parcel,
     * so an unparceled copy is back to true.
     */
    private boolean _shouldLoadHomepageMenus = true;
    private String _samlLoginDomainForCookiesToPersist;
    /**
     * Filled lazily from the options; getSamlLoginCookiesToPersist re-parses the option whenever
     * this list is empty.
     */
    private ArrayList<String> _samlLoginCookiesToPersist = new ArrayList<>();

    /**
     * Static, so one testing URL is shared by every instance; when it is non-blank it outranks all
     * other sources in determineWebServerUrl.
     */
    private static String sBrandedInterconnectTestingUrl;

    /**
     * Leaves every field at its initializer; parse or a factory fills the entry afterwards.
     */
    public WebServer()
    {

    }

    public static boolean isAuthenticatedWithSaml(String pOrgId)
    {
        // The flag key is the org ID plus a fixed suffix, so each organization has its own flag;
        // an absent key reads as false.
        return Storage.getApplicationBoolean(pOrgId + "isSamlLogin", false);
    }

    public static void setAuthenticatedWithSaml(String pOrgId)
    {
        // Only ever writes true and nothing here clears the flag; getCustomLogin checks it to
        // decide whether to rewrite the login URL.
        Storage.setApplicationBoolean(pOrgId + "isSamlLogin", true);
    }

    /**
     * Returns null in a branded app; otherwise builds a generic entry that points at the URL held
     * in the custom-server user setting.
     */
    public static WebServer createCustomServerItem(Context pContext, String pWebServerName, String pLoginIdLabel, String pLoginPwdLabel)
    {
        Resources resources = pContext.getResources();
        if (MyChartManager.isBrandedApp())
        {
            //cannot create Custom Server item if app is branded
            return null;
        }
        else
        {
            // The entry gets the fixed custom org ID, so its saved-username and SAML keys are
            // shared by whatever server the custom setting points at.
            WebServer webServer = new WebServer();

            webServer.setOrgId(CUSTOM_SERVER_ORGID);

            // Assign the logo
            Drawable loginWpLogo = AndroidApi.getDrawable(pContext, R.drawable.branding_login_banner);
            // The cast requires the banner resource to decode to a BitmapDrawable; any other
            // drawable type throws ClassCastException. The same bitmap backs both the list image
            // and the login image.
            Bitmap logoAsBitmap = ((BitmapDrawable) loginWpLogo).getBitmap();
            webServer.setImage(logoAsBitmap);
            webServer.setLoginImage(logoAsBitmap);

            webServer.setImageHandle("");
            webServer.setName(pWebServerName);
            webServer.setMyChartBrandName(pWebServerName);
            webServer.setLoginIdLabel(pLoginIdLabel);
            webServer.setLoginPasswordLabel(pLoginPwdLabel);

            webServer.setUrl(Storage.getUserSettingString(MyChartManager.sPrefKeyCustomServer));
            webServer.setCountry("US");
            // The URL also becomes the locations text, so searching the list by part of the URL
            // finds this entry through the locations field.
            webServer.setLocations(webServer.getUrl());

            HashMap<String, String> arrayOfOptions = new HashMap<>();
            final String LOGIN_BACKGROUND_HEXVAL = "F5EDEF";
            // Parsing "#F5EDEF" gives the opaque color 0xFFF5EDEF. It is set directly so
            // getLoginColor skips its lazy lookup, and is also stored in the options as "fff5edef"
            // so it survives parceling, which omits the color field.
            webServer._loginColor = Color.parseColor("#" + LOGIN_BACKGROUND_HEXVAL);
            arrayOfOptions.put(OPTIONS_KEY_LOGINBGCOLOR, Integer.toHexString(webServer._loginColor));
            webServer.setArrayOfOptions(arrayOfOptions);

            return webServer;
        }
    }

    /**
     * Returns null unless the app is branded; otherwise reads each setting from branding resources
     * and mirrors most of them into the options map, which the lazy getters and parceling rely on.
     */
    public static WebServer createBrandedServerItem(Context pContext)
    {
        Resources resources = pContext.getResources();
        if (!MyChartManager.isBrandedApp())
        {
            //cannot create branded server item if app is not branded
            return null;
        }
        else
        {
            // Fields are filled from resources in turn; the options map is attached only near the
            // end, after every option has been collected.
            WebServer webServerSelf = new WebServer();

            // Extract the Organization Id and assign it
            String orgId = pContext.getString(R.string.Branding_OrganizationID).trim();
            // An empty org ID resource falls back to "self-submitted", so the saved-username and
            // SAML keys still get a non-empty org part.
            if (orgId.isEmpty())
            {
                orgId = "self-submitted";
            }
            webServerSelf.setOrgId(orgId);

            // Extract the Organization Name and assign it
            webServerSelf.setName(pContext.getString(R.string.Branding_OrganizationName).trim());

            // Extract the Branded MyChart Name and assign it.
            webServerSelf.setMyChartBrandName(pContext.getString(R.string.Branding_MyChartBrandName).trim());

            // Assign the logo
            Drawable imageLogo = AndroidApi.getDrawable(pContext, R.drawable.branding_login_banner);
            Bitmap logoAsBitmap = ((BitmapDrawable) imageLogo).getBitmap();
            webServerSelf.setImage(logoAsBitmap);
            webServerSelf.setLoginImage(logoAsBitmap);

            webServerSelf.setImageHandle("");

            // Extract the Login Labels and assign them
            webServerSelf.setLoginIdLabel(pContext.getString(R.string.Branding_Login_UsernameHint).trim());
            webServerSelf.setLoginPasswordLabel(pContext.getString(R.string.Branding_Login_PasswordHint).trim());

            // Extract the BaseUrl and assign it
            webServerSelf.setUrl(WebServer.determineWebServerUrl(pContext));

            // Extract the WebsiteName and assign it if it exists.
            String websiteName = pContext.getString(R.string.Branding_WebsiteName).trim();
            // An empty website name leaves the field null, so getWebsiteName returns null for such
            // an app.
            if (!StringUtil.isNullOrEmpty(websiteName))
            {
                webServerSelf.setWebsiteName(websiteName);
            }

            HashMap<String, String> arrayOfOptions = new HashMap<>();
            String customLogin = pContext.getString(R.string.Branding_Login_URL).trim();
            // Sets the cached field and the option together, so getCustomLogin never reads the
            // option for this server; an empty resource string still counts as cached because the
            // field is non-null.
            arrayOfOptions.put(OPTIONS_KEY_CUSTOMLOGIN, webServerSelf._customLogin = customLogin);

            // Extract the Allowed Hosts and assign it
            String[] allowedHostsArray = resources.getStringArray(R.array.Branding_Login_AllowedHosts);
            ArrayList<String> allowedHosts = new ArrayList<>(allowedHostsArray.length);
            Collections.addAll(allowedHosts, allowedHostsArray);
            // Assigned directly, so getAllowedHosts returns this list as it is, with no "."
            // substitution.
            webServerSelf._allowedHosts = allowedHosts;
            if (allowedHosts.size() > 0) //list size must be greater than 0
            {
                // Joins the hosts with commas, e.g. hosts a and b become "a,b", the format
                // getAllowedHosts splits after parceling; the size check guards the get(0) call on
                // an empty list.
                StringBuilder allowedHostsCommaDelimited = new StringBuilder(allowedHosts.get(0));
                for(int i  = 1; i <allowedHosts.size(); i++)
                {
                    allowedHostsCommaDelimited.append(",").append(allowedHosts.get(i));
                }
                String allowedHostsCommaDelimitedString = allowedHostsCommaDelimited.toString();
                arrayOfOptions.put(OPTIONS_KEY_ALLOWEDHOSTS, allowedHostsCommaDelimitedString);
            }

            // Extract the Allowed Languages and assign it and make sure it assigned. Otherwise default to en
            String allowedLanguages = pContext.getString(R.string.Branding_AllowedLanguages).trim();
            // A blank resource falls back to "en", so ALLOWEDLANGUAGES is set on both branches for
            // a branded server.
            if (allowedLanguages.length() > 0)
            {
                arrayOfOptions.put("ALLOWEDLANGUAGES", allowedLanguages);
            }
            else
            {
                arrayOfOptions.put("ALLOWEDLANGUAGES", "en");
            }

            // Extract the Default Language and assign it
            String defaultLanguage = pContext.getString(R.string.Branding_DefaultLanguage).trim();
            // Blank default language, formatter locale, signup and recovery URLs leave their keys
            // absent, so the matching getters return their empty defaults.
            if (defaultLanguage.length() > 0)
            {
                arrayOfOptions.put("DEFAULTLANGUAGE", defaultLanguage);
            }

            // Extract the Formatter Locale and assign it
            String formatterLocale = pContext.getString(R.string.Branding_FormatterLocale).trim();
            if (formatterLocale.length() > 0)
            {
                arrayOfOptions.put("FORMATTERLOCALE", formatterLocale);
            }

            // Check to see if we disable secondary login
            if (pContext.getResources().getBoolean(R.bool.Branding_Disable_Secondary_Login))
            {
                arrayOfOptions.put("DISABLESECONDARYLOGIN", "true");
            }

            // Extract the Signup Url and assign it
            String signupUrl = pContext.getString(R.string.Branding_Signup_URL).trim();
            if (signupUrl.length() > 0)
            {
                arrayOfOptions.put(OPTIONS_KEY_SIGNUPURL, signupUrl);
            }

            // Extract the Password Recovery Url and assign it
            String passwordRecoveryUrl = pContext.getString(R.string.Branding_Recover_Password_URL).trim();
            if (passwordRecoveryUrl.length() > 0)
            {
                arrayOfOptions.put(OPTIONS_KEY_PASSWORDRECOVERYURL, passwordRecoveryUrl);
            }

            // Extract the Username Recovery Url and assign it
            String usernameRecoveryUrl = pContext.getString(R.string.Branding_Recover_Username_URL).trim();
            if (usernameRecoveryUrl.length() > 0)
            {
                arrayOfOptions.put(OPTIONS_KEY_USERNAMERECOVERYURL, usernameRecoveryUrl);
            }

            // Extract the login background color and assign it. Also default it to white just in case pContext doesn't contain the color.
            try {
                webServerSelf._loginColor = resources.getColor(R.color.Branding_LoginBackground);
                // Set alpha of webServerSelf._loginColor to fully opaque
                webServerSelf._loginColor = FULL_ALPHA_MASK | webServerSelf._loginColor;
            } catch (Resources.NotFoundException e) {
                webServerSelf._loginColor = -1; // -1 is white in android
            }
            // Mirrored into the options so getLoginColor can rebuild the value after parceling,
            // which does not carry the color field.
            arrayOfOptions.put(OPTIONS_KEY_LOGINBGCOLOR, Integer.toHexString(webServerSelf._loginColor));

            // Same pattern as the login color: force opaque alpha, fall back to white, then mirror
            // the value into the options.
            try {
                webServerSelf._themeColor = resources.getColor(R.color.Branding_ThemeColor);
                // Set alpha of webServerSelf._themeColor to fully opaque
                webServerSelf._themeColor = FULL_ALPHA_MASK | webServerSelf._themeColor;
            }
            catch (Resources.NotFoundException e) {
                webServerSelf._themeColor = -1; // -1 is white in android
            }
            arrayOfOptions.put(OPTIONS_KEY_THEMECOLOR, Integer.toHexString(webServerSelf._themeColor));

            webServerSelf.setArrayOfOptions(arrayOfOptions);

            // Runs after the options map is attached, so the locale helper receives a server that
            // already carries the language keys set above.
            LocaleUtil.setAll(webServerSelf, resources);

            // Both flags come from boolean resources; only the new-homepage flag is written to the
            // parcel.
            webServerSelf.setUseNewHomepage(pContext.getResources().getBoolean(R.bool.Branding_Use_New_Homepage));
            webServerSelf.setLoadHomepageMenus(pContext.getResources().getBoolean(R.bool.Branding_Load_Homepage_Menus));

            return webServerSelf;
        }
    }

    /**
     * If there is a interconnect testing url set use it, otherwise, use the custom server or branding code set url.
     * @param context The current app context.
     * @return The url to use for the web server
     */
    public static String determineWebServerUrl(Context context)
    {
        // Precedence: a non-blank testing URL, then a stored custom web server URL, then the
        // branding resource. A phonebook or absent custom server falls through to the resource.
        if (!StringUtils.isNullOrWhiteSpace(sBrandedInterconnectTestingUrl))
        {
            return sBrandedInterconnectTestingUrl;
        }

        CustomServerType customServerType = getCustomServerType();
        if (customServerType == CustomServerType.CUSTOM_SERVER_WEBSERVER)
        {
            return Storage.getUserSettingString(MyChartManager.sPrefKeyCustomServer);
        }

        return context.getString(R.string.Branding_URL).trim();
    }

    /**
     * Classification of the stored custom-server setting computed by getCustomServerType: none, a
     * plain server URL, or an XML list treated as a phonebook.
     */
    public enum CustomServerType
    {
        CUSTOM_SERVER_NONE,
        CUSTOM_SERVER_WEBSERVER,
        CUSTOM_SERVER_PHONEBOOK
    }

    /**
     * Reads child elements until XmlUtil.checkParseLoop reports the end tag. Tag names are
     * compared case-insensitively without namespace, and unknown tags are skipped by moving to the
     * next event; nextText consumes each element's text, so the following next() moves past its
     * end tag.
     */
    @Override
    public void parse(XmlPullParser pParser, String pEndTag)
            throws XmlPullParserException, IOException
    {

        int eventType = pParser.next();

        while (XmlUtil.checkParseLoop(pParser, eventType, pEndTag))
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                String tagName = XmlUtil.getElementNameWithoutNamespace(pParser);
                if (tagName.equalsIgnoreCase("OrgID"))
                {
                    setOrgId(pParser.nextText());
                }
                if (tagName.equalsIgnoreCase("country"))
                {
                    setCountry(pParser.nextText());
                }
                else if (tagName.equalsIgnoreCase("name"))
                {
                    setName(pParser.nextText());
                }
                else if (tagName.equalsIgnoreCase("MyChartBrandName"))
                {
                    setMyChartBrandName(pParser.nextText());
                }
                else if (tagName.equalsIgnoreCase("locations"))
                {
                    setLocations(pParser.nextText());
                }
                else if (tagName.equalsIgnoreCase("url"))
                {
                    setUrl(pParser.nextText());
                }
                else if (tagName.equalsIgnoreCase("imageHandle"))
                {
                    setImageHandle(pParser.nextText());
                }
                else if (tagName.equalsIgnoreCase("loginIDlabel"))
                {
                    setLoginIdLabel(pParser.nextText());
                }
                else if (tagName.equalsIgnoreCase("loginPWlabel"))
                {
                    setLoginPasswordLabel(pParser.nextText());
                }
                else if (tagName.equalsIgnoreCase("ArrayOfOptions"))
                {
                    // Fills the existing options map from the key/value pairs under
                    // ArrayOfOptions. USENEWHOMEPAGE is applied right away because useNewHomepage
                    // reads the field, not the map; a blank value keeps the current setting, and
                    // only "true" in any case turns it on, so "1" gives false.
                    XmlUtil.populateMap("ArrayOfOptions", "key", "value", pParser, _arrayOfOptions);

                    if(_arrayOfOptions.containsKey(OPTIONS_KEY_USENEWHOMEPAGE))
                    {
                        setUseNewHomepage(_arrayOfOptions.get(OPTIONS_KEY_USENEWHOMEPAGE));
                    }
                }
                else if(tagName.equalsIgnoreCase("WebsiteName"))
                {
                    setWebsiteName(pParser.nextText());
                }
            }


            // Go to the next parsing event
            eventType = pParser.next();
        }
    }

    public int getLoginColor()
    {
        // Derived once: the LOGINBGCOLOR option is converted by UiUtil.colorFromString, a missing
        // option yields Color.WHITE, and the result is kept in the field for later calls.
        if (_loginColor == 0)
        {
            if (getArrayOfOptions().containsKey(OPTIONS_KEY_LOGINBGCOLOR))
            {
                _loginColor = UiUtil.colorFromString(getArrayOfOptions().get(OPTIONS_KEY_LOGINBGCOLOR));
            }
            else
            {
                _loginColor = Color.WHITE;
            }
        }
        return _loginColor;
    }

    public int getThemeColor()
    {
        // Same lazy scheme as getLoginColor, but reading THEMECOLOR.
        if (_themeColor == 0)
        {
            if (getArrayOfOptions().containsKey(OPTIONS_KEY_THEMECOLOR))
            {
                _themeColor = UiUtil.colorFromString(getArrayOfOptions().get(OPTIONS_KEY_THEMECOLOR));
            }
            else
            {
                _themeColor = Color.WHITE;
            }
        }
        return _themeColor;
    }

    public Bitmap getBrandHeader(Context pContext)
    {
        // Decoded once from the header background resource and cached; the cast requires a bitmap
        // drawable.
        if(_brandHeader == null)
        {
            Drawable brandHeader = AndroidApi.getDrawable(pContext, R.drawable.branding_header_background);
            _brandHeader = ((BitmapDrawable) brandHeader).getBitmap();
        }

        return _brandHeader;
    }

    public Bitmap getBrandLogo(Context pContext)
    {
        // Despite the local variable name, this loads the action bar logo resource and caches it
        // in _brandLogo.
        if(_brandLogo == null)
        {
            Drawable brandHeader = AndroidApi.getDrawable(pContext, R.drawable.branding_actionbar_logo);
            _brandLogo = ((BitmapDrawable) brandHeader).getBitmap();
        }

        return _brandLogo;
    }

    public String getBrandHeaderUrl()
    {
        // Not cached: each call asks the branding configuration, so a change there is seen at
        // once.
        String brandHeaderUrl = MyChartBrandingConfiguration.getHeaderBackgroundImageUrl();

        return brandHeaderUrl;
    }

    public String getBrandLogoUrl()
    {
        // get the url from the org xml first.
        if(_brandLogoUrl == null)
        {
            _brandLogoUrl = getArrayOfOptions().containsKey(OPTIONS_KEY_BRANDLOGOURL) ? getArrayOfOptions().get(OPTIONS_KEY_BRANDLOGOURL) : "";
        }

        // override the url from the org XML with the value from the user xml.
        if(!StringUtils.isNullOrWhiteSpace(MyChartBrandingConfiguration.getBaseImageUrl()) &&
           !StringUtils.isNullOrWhiteSpace(Session.getUser().getBannerLogoFileName()))
        {
            _brandLogoUrl = MyChartBrandingConfiguration.getBaseImageUrl() + Session.getUser().getBannerLogoFileName();
        }

        return _brandLogoUrl;
    }

    public String getLoginImageUrl()
    {
        if (_loginImageUrl == null)
        {
            // Falls back to the image handle when LOGINIMAGEURL is absent; the handle was already
            // passed through resolveUrl by its setter.
            _loginImageUrl = getArrayOfOptions().containsKey(OPTIONS_KEY_LOGINIMAGEURL) ? getArrayOfOptions().get(OPTIONS_KEY_LOGINIMAGEURL) : getImageHandle();
            _loginImageUrl = resolveUrl(_loginImageUrl);
        }
        return _loginImageUrl;
    }

    private String[] getKeywords()
    {
        if (_keywords == null)
        {
            // MNEMONICS is split on literal pipe characters, so "a|b" gives two keywords; a
            // missing option gives one empty keyword, which matchSearchText treats as no match.
            _keywords = getArrayOfOptions().containsKey(OPTIONS_KEY_MNEMONICS) ? getArrayOfOptions().get(OPTIONS_KEY_MNEMONICS).split("\\|") : new String[]{""};
        }
        return _keywords;
    }

    public String getCustomLogin(Context pContext)
    {
        // The base login URL is resolved and cached once; the SAML adjustment below is redone on
        // every call so the current passcode and fingerprint settings are reflected.
        if (_customLogin == null)
        {
            _customLogin = getArrayOfOptions().containsKey(OPTIONS_KEY_CUSTOMLOGIN) ? getArrayOfOptions().get(OPTIONS_KEY_CUSTOMLOGIN) : "";
            _customLogin = resolveUrl(_customLogin);
        }

        // Make sure that we override the passcode and touchid accordingly.
        String adjustedCustomLogin = _customLogin;
        // Only servers whose org ID carries the SAML flag get the passcode and touchid parameters
        // rewritten or appended.
        if (isAuthenticatedWithSaml(_orgId))
        {
            adjustedCustomLogin = adjustUrlForSamlSecondaryLogin(pContext, _customLogin);
        }

        return adjustedCustomLogin;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getIdentifier()
    {
        // The org ID doubles as the interface identifier, matching what equals and hashCode
        // compare.
        return getOrgId();
    }

    @Override
    public ArrayList<String> getOrganizationAllowedHosts()
    {
        // Returns the live list held in the field, so a caller's edits change this server's state.
        return _organizationAllowedHosts;
    }

    @Override
    public String getCustomString(Context pContext, OrganizationCustomString pCustomString)
    {
        // Both overloads translate the organization string type into the custom string type and
        // delegate; neither reads this instance's fields.
        return CustomStrings.get(pContext, CustomStrings.StringType.getStringType(pCustomString));
    }

    @Override
    public String getCustomString(Context pContext, OrganizationCustomString pCustomString, Map<String, String> pArgs)
    {
        return CustomStrings.get(pContext, CustomStrings.StringType.getStringType(pCustomString), pArgs);
    }

    /**
     * @param pCustomLogin is a url.
     * @return an adjusted url for display in our webviews. Depending on whether use has enabled or disabled fingerprint and passcode, we will adjust the url
     * accordingly so that SAML secondary login knows what kind of login screen to show.
     */
    private String adjustUrlForSamlSecondaryLogin(Context pContext, String pCustomLogin)
    {
        // Both flags are read fresh from the device service for this server on every call.
        boolean isPasscodeEnabled = DeviceService.isPasscodeEnabled(this);
        boolean isFingerprintEnabled = DeviceService.isFingerprintEnabled(pContext, this);

        // Case-insensitive replacement of a single digit after each name, written back in
        // lowercase; e.g. "Passcode=0&TouchID=1" with passcode on and fingerprint off becomes
        // "passcode=1&touchid=0".
        String adjustedValue = pCustomLogin.replaceAll("(?i)passcode=\\d", "passcode=" + (isPasscodeEnabled ? 1 : 0));
        adjustedValue = adjustedValue.replaceAll("(?i)touchid=\\d", "touchid=" + (isFingerprintEnabled ? 1 : 0));

        // If passcode isn't present, append it.
        if (!adjustedValue.contains("passcode="))
        {
            adjustedValue += (adjustedValue.contains("?") ? "&" : "?") + "passcode=" + (isPasscodeEnabled ? 1 : 0);
        }

        if (!adjustedValue.contains("touchid="))
        {
            adjustedValue += (adjustedValue.contains("?") ? "&" : "?") + "touchid=" + (isFingerprintEnabled ? 1 : 0);
        }

        return adjustedValue;
    }

    public String getSignUpUrl()
    {
        // Signup and both recovery URLs follow one pattern: read the option once, default to
        // empty, pass it through resolveUrl and cache it; later option changes are not seen.
        if (_signUpUrl == null)
        {
            _signUpUrl = _arrayOfOptions.containsKey(OPTIONS_KEY_SIGNUPURL) ? _arrayOfOptions.get(OPTIONS_KEY_SIGNUPURL) : "";
            _signUpUrl = resolveUrl(_signUpUrl);
        }
        return _signUpUrl;
    }

    public String getPasswordRecoveryURL()
    {
        if (_passwordRecoveryUrl == null)
        {
            _passwordRecoveryUrl = _arrayOfOptions.containsKey(OPTIONS_KEY_PASSWORDRECOVERYURL) ? _arrayOfOptions.get(OPTIONS_KEY_PASSWORDRECOVERYURL) : "";
            _passwordRecoveryUrl = resolveUrl(_passwordRecoveryUrl);
        }
        return _passwordRecoveryUrl;
    }

    public String getUsernameRecoveryUrl()
    {
        if (_usernameRecoveryUrl == null)
        {
            _usernameRecoveryUrl = _arrayOfOptions.containsKey(OPTIONS_KEY_USERNAMERECOVERYURL) ? _arrayOfOptions.get(OPTIONS_KEY_USERNAMERECOVERYURL) : "";
            _usernameRecoveryUrl = resolveUrl(_usernameRecoveryUrl);
        }
        return _usernameRecoveryUrl;
    }

    public Collection<? extends String> getAllowedHosts()
    {
        // Parsed once from the comma list: blank entries are dropped and the rest trimmed, so "a,
        // ,b" gives [a, b]. An absent or blank option yields an empty list rather than null.
        if (_allowedHosts == null)
        {
            _allowedHosts = new ArrayList<>(0);
            String allowedHostsOption = getArrayOfOptions().containsKey(OPTIONS_KEY_ALLOWEDHOSTS) ? getArrayOfOptions().get(OPTIONS_KEY_ALLOWEDHOSTS) : "";
            if (!StringUtils.isNullOrWhiteSpace(allowedHostsOption))
            {
                String[] allowedHostsArray = allowedHostsOption.split(",");
                _allowedHosts.ensureCapacity(allowedHostsArray.length);
                for (String host : allowedHostsArray)
                {
                    if (!StringUtils.isNullOrWhiteSpace(host))
                    {
                        String trimmedHostName = host.trim();
                        // Watch for the "." allowed host and replace it with the custom server host.
                        if (trimmedHostName.equals(".") && getCustomServerType() == CustomServerType.CUSTOM_SERVER_PHONEBOOK)
                        {
                            Uri customServerUri = Uri.parse(Storage.getUserSettingString(MyChartManager.sPrefKeyCustomServer));
                            trimmedHostName = customServerUri.getHost().trim();
                        }

                        _allowedHosts.add(trimmedHostName);
                    }
                }
            }
        }
        return _allowedHosts;
    }

    public Integer getDefaultColor()
    {
        if (_defaultColor == null)
        {
            // A missing DEFAULTCOLOR gives 0; a present one is parsed by Integer.valueOf as a
            // decimal integer and cached.
            _defaultColor = getArrayOfOptions().containsKey(OPTIONS_KEY_DEFAULTCOLOR) ? Integer.valueOf(getArrayOfOptions().get(OPTIONS_KEY_DEFAULTCOLOR)) : Integer.valueOf(0);
        }

        return _defaultColor;
    }

    boolean isCustomLogin(Context pContext)
    {
        // True when the URL returned by getCustomLogin, including any SAML parameters added there,
        // is non-empty.
        if (!StringUtil.isNullOrEmpty(getCustomLogin(pContext)))
        {
            return true;
        }
        return false;
    }

    public HashMap<String, String> getArrayOfOptions()
    {
        return _arrayOfOptions;
    }

    /**
     * Replaces the whole map, so it has to run before any lazy getter caches a value from the old
     * map.
     */
    private void setArrayOfOptions(HashMap<String, String> pValue)
    {
        _arrayOfOptions = pValue;
    }

    private void setMyChartBrandName(String pValue)
    {
        _myChartBrandName = pValue;
    }

    /**
     * Only set the new use home page if String is non-empty.
     */
    private void setUseNewHomepage(String pValue)
    {
        // Blank values leave the current setting untouched; otherwise Boolean.parseBoolean accepts
        // only "true", ignoring case, and anything else gives false.
        if(StringUtils.isNullOrWhiteSpace(pValue))
        {
            return;
        }

        setUseNewHomepage(Boolean.parseBoolean(pValue));
    }
    /**
     * Set the boolean for the use new home page setting.
     */
    private void setUseNewHomepage(boolean pValue)
    {
        _useNewHomepage = pValue;
    }

    public String getName()
    {
        return _name;
    }

    private void setName(String pValue)
    {
        _name = pValue;
    }

    @Override
    public String getWebsiteName()
    {
        return _websiteName;
    }

    private void setWebsiteName(String websiteName)
    {
        _websiteName = websiteName;
    }

    public String[] getLocationsArray()
    {
        // Returns the trimmed array built by setLocations, or null when the locations text was
        // blank.
        return _locations;
    }

    private String getLocationsString() {
        // Raw, untrimmed locations text; searchText matches against this whole string rather than
        // the split array.
        return _locationString;
    }

    private void setLocations(String pValue)
    {
        // Keeps the raw text for search and parceling and a trimmed comma split for display: "A, B
        // ,C" gives [A, B, C]. Blank or null input stores an empty string and a null array.
        if (!StringUtils.isNullOrWhiteSpace(pValue))
        {
            _locationString = pValue;

            _locations = pValue.split(",");
            for (int i = 0, size = _locations.length; i < size; i++)
            {
                _locations[i] = _locations[i].trim();
            }
        }
        else
        {
            _locationString = "";
            _locations = null;
        }
    }

    public String getOrgId()
    {
        return _orgId;
    }

    private void setOrgId(String pValue)
    {
        _orgId = pValue;
    }

    private void setCountry(String pValue)
    {
        _country = pValue;
    }

    public String getCountry()
    {
        // A blank or missing country reads as "US"; the country is not parceled, so every
        // unparceled copy reports "US".
        if (!StringUtils.isNullOrWhiteSpace(_country))
        {
            return _country;
        }
        return "US";
    }

    public String getUrl()
    {
        // A null URL reads as empty; otherwise the stored value goes through
        // WebUtil.appendURLSuffixIfNotPresent on each call, while the field keeps the value given
        // to setUrl.
        if (_url != null)
        {
            return WebUtil.appendURLSuffixIfNotPresent(_url);
        }
        return "";
    }

    private void setUrl(String pValue)
    {
        _url = resolveUrl(pValue);
    }

    public String getLoginIdLabel(Context pContext)
    {
        // Blank labels fall back to the app's default username and password strings, which covers
        // empty branding hints and missing XML labels.
        if (StringUtils.isNullOrWhiteSpace(_loginIdLabel))
        {
            return pContext.getString(R.string.wp_login_username);
        }
        return _loginIdLabel;
    }

    private void setLoginIdLabel(String pValue)
    {
        _loginIdLabel = pValue;
    }

    public String getLoginPasswordLabel(Context pContext)
    {
        if (StringUtils.isNullOrWhiteSpace(_loginPasswordLabel))
        {
            return pContext.getString(R.string.wp_login_password);
        }
        return _loginPasswordLabel;
    }

    private void setLoginPasswordLabel(String pValue)
    {
        _loginPasswordLabel = pValue;
    }

    public String getImageHandle()
    {
        return _imageHandle;
    }

    private void setImageHandle(String pValue)
    {
        // Resolved on assignment like setUrl; parceled values were resolved before being written,
        // so the Parcel constructor stores them directly.
        _imageHandle = resolveUrl(pValue);
    }

    public Bitmap getImage()
    {
        return _image;
    }

    public void setImage(Bitmap pValue)
    {
        _image = pValue;
    }

    public boolean isSecondaryLoginDisabled()
    {
        if(_isSecondaryLoginDisabled == null)
        {
            // Only "1" or "true" in any case disable secondary login; an absent option defaults to
            // "false", and any other text, such as "yes", leaves it enabled.
            _isSecondaryLoginDisabled = _arrayOfOptions.containsKey(OPTIONS_KEY_DISABLESECONDARYLOGIN) ? _arrayOfOptions.get(OPTIONS_KEY_DISABLESECONDARYLOGIN) : "false";
        }

        return _isSecondaryLoginDisabled.equals("1") || _isSecondaryLoginDisabled.equalsIgnoreCase("true");
    }

    @Override
    public int hashCode()
    {
        // Hashes only the org ID, giving 31 plus its hash, or 31 when it is null, consistent with
        // equals.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((_orgId == null) ? 0 : _orgId.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Two servers are equal when their classes match and their org IDs are both null or equal;
        // URLs, names and options are ignored, so a HashSet keeps one entry per org ID.
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        WebServer other = (WebServer) obj;
        if (getOrgId() == null)
        {
            if (other.getOrgId() != null)
            {
                return false;
            }
        }
        else if (!getOrgId().equals(other.getOrgId()))
        {
            return false;
        }
        return true;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel pDest, int pFlags)
    {
        // The write order must match the Parcel constructor exactly. Bitmaps, colors, country,
        // keywords, cached URLs, _allowedHosts and the homepage-menus flag are not written;
        // colors, URLs and hosts are re-derived from the options on demand after unparceling.
        pDest.writeString(_orgId);
        pDest.writeString(_name);
        pDest.writeString(_websiteName);
        pDest.writeString(_myChartBrandName);
        pDest.writeString(_url);
        pDest.writeString(_imageHandle);
        pDest.writeString(_loginIdLabel);
        pDest.writeString(_loginPasswordLabel);
        pDest.writeString(_locationString);
        // Written as a Serializable so the Parcel constructor can cast it back to a HashMap.
        pDest.writeSerializable(_arrayOfOptions);
        pDest.writeStringList(_organizationAllowedHosts);
        // A one-element array carries the single boolean, read back into a one-element array of
        // the same size.
        pDest.writeBooleanArray(new boolean[] { _useNewHomepage });
    }

    /**
     * The Parcelable contract on Android requires this static creator; it builds instances through
     * the Parcel constructor.
     */
    public static final Parcelable.Creator<WebServer> CREATOR = new Parcelable.Creator<WebServer>()
    {
        @Override
        public WebServer createFromParcel(Parcel pSource)
        {
            return new WebServer(pSource);
        }

        @Override
        public WebServer[] newArray(int pSize)
        {
            return new WebServer[pSize];
        }
    };

    /**
     * Reads fields in the order writeToParcel wrote them. Locations go through setLocations to
     * rebuild the trimmed array, and the organization hosts are read into the list made by the
     * field initializer, which has already run before this body.
     */
    public WebServer(Parcel pParcel)
    {
        _orgId = pParcel.readString();
        _name = pParcel.readString();
        _websiteName = pParcel.readString();
        _myChartBrandName = pParcel.readString();
        _url = pParcel.readString();
        _imageHandle = pParcel.readString();
        _loginIdLabel = pParcel.readString();
        _loginPasswordLabel = pParcel.readString();
        setLocations(pParcel.readString());
        _arrayOfOptions = (HashMap<String, String>) pParcel.readSerializable();
        pParcel.readStringList(_organizationAllowedHosts);

        boolean[] booleans = new boolean[1];
        pParcel.readBooleanArray(booleans);
        _useNewHomepage = booleans[0];
    }

    Bitmap getLoginImage()
    {
        return _loginImage;
    }

    void setLoginImage(Bitmap pValue)
    {
        _loginImage = pValue;
    }

    private String resolveUrl(String pUrl)
    {
        // Only values starting with "./" are rewritten, and only when the stored custom server is
        // a phonebook: the scheme and authority come from that stored URL while the value's own
        // path and query are kept. Null and every other value pass through unchanged.
        String url = pUrl;
        if (url != null && url.startsWith("./") && getCustomServerType() == CustomServerType.CUSTOM_SERVER_PHONEBOOK)
        {
            Uri baseUri = Uri.parse(Storage.getUserSettingString(MyChartManager.sPrefKeyCustomServer));
            Uri.Builder urlBuilder = Uri.parse(url).buildUpon();
            urlBuilder.scheme(baseUri.getScheme());
            urlBuilder.authority(baseUri.getAuthority());
            url = urlBuilder.build().toString();
        }
        return url;
    }

    // =================== SAVE USERNAME SECTION ===================

    private String getPrefUsernameKey()
    {
        // Keys depend on the org ID, so an entry whose org ID differs cannot see values saved
        // under another org ID.
        return PREF_USERNAME + getOrgId();
    }

    private String getPrefRememberUsernameKey()
    {
        return USER_PREF_SAVEUSERNAME + getOrgId();
    }

    void saveUsername(String pUsername)
    {
        // Saving does nothing unless this organization's remember setting is on; turning it on
        // later does not recover a username offered earlier.
        if (getRememberUsernameSetting())
        {
            Storage.setApplicationString(getPrefUsernameKey(), pUsername);
        }
    }

    String getSavedUsername()
    {
        // A username that was never saved, or was deleted, reads as an empty string.
        return Storage.getApplicationString(getPrefUsernameKey(), "");
    }

    void deleteSavedUsername()
    {
        // After removal getSavedUsername returns empty; the remember setting is kept and is
        // cleared separately by deleteRememberUserSetting.
        Storage.removeApplicationSetting(getPrefUsernameKey());
    }

    void setRememberUsernameSetting(boolean pChecked)
    {
        // Stored per organization, so each server remembers its own checkbox state.
        Storage.setApplicationBoolean(getPrefRememberUsernameKey(), pChecked);
    }

    boolean getRememberUsernameSetting()
    {
        /** Default to false if key is not found*/
        return Storage.getApplicationBoolean(getPrefRememberUsernameKey(), false);
    }

    void deleteRememberUserSetting()
    {
        // After removal getRememberUsernameSetting falls back to its default of false.
        Storage.removeApplicationSetting(getPrefRememberUsernameKey());
    }

    // =================== END SAVE USERNAME SECTION ===================

    /**
     * Searches some properties of this WebServer for the search text, returning a rank describing what fields matched for the search text.
     * @param pSearchText The search text to use
     * @return A ranked description of any fields which matched the search
     */
    CustomerSearchRank searchText(String pSearchText)
    {
        // Fields are tried in a fixed order (name, brand name, raw locations text, then each
        // keyword) and the first field with any match decides the rank, even if a later field
        // would rank better; a partial match on the name is returned before an exact match on the
        // brand name. When nothing matches, the last keyword's NO_MATCH is returned.
        CustomerSearchRank bestMatchFound = matchSearchText(pSearchText, this.getName());
        if (bestMatchFound != CustomerSearchRank.NO_MATCH)
        {
            return bestMatchFound;
        }
        bestMatchFound = matchSearchText(pSearchText, this.getMyChartBrandName());
        if (bestMatchFound != CustomerSearchRank.NO_MATCH)
        {
            return bestMatchFound;
        }
        bestMatchFound = matchSearchText(pSearchText, this.getLocationsString());
        if (bestMatchFound != CustomerSearchRank.NO_MATCH)
        {
            return bestMatchFound;
        }
        for (String keyword : this.getKeywords())
        {
            bestMatchFound = matchSearchText(pSearchText, keyword);
            if (bestMatchFound != CustomerSearchRank.NO_MATCH)
            {
                return bestMatchFound;
            }
        }
        return bestMatchFound;
    }

    private static CustomerSearchRank matchSearchText(String pSearchText, String pValueToSearch)
    {
        // Null or empty text on either side never matches.
        if (StringUtil.isNullOrEmpty(pSearchText) || StringUtil.isNullOrEmpty(pValueToSearch))
        {
            return CustomerSearchRank.NO_MATCH;
        }

        // First try exact match with the search text
        // Ignore case because that is an easy thing for the user to screw up
        if (pSearchText.split(" ").length != 1 && pValueToSearch.toUpperCase(Locale.US).contains(pSearchText.toUpperCase(Locale.US)))
        {
            return CustomerSearchRank.EXACT_MATCH;
        }

        // No exact match was found, try search between each word
        for (String word : pSearchText.toUpperCase(Locale.US).split(" "))
        {
            // Pattern.quote keeps any punctuation in the word literal, and (?i) lets the
            // upper-cased word match the original-case value.
            Pattern exactWordPattern = Pattern.compile("(?i)\\b" + Pattern.quote(word) + "\\b");

            if (exactWordPattern.matcher(pValueToSearch).find())
            {
                return CustomerSearchRank.FULL_WORD_MATCH;
            }
            else if (pValueToSearch.toUpperCase(Locale.US).contains(word))
            {
                return CustomerSearchRank.PARTIAL_WORD_MATCH;
            }
        }
        return CustomerSearchRank.NO_MATCH;
    }

    /**
     * Result of searchText; NO_MATCH is also what searchText returns when no field matches.
     */
    enum CustomerSearchRank
    {
        NO_MATCH,
        EXACT_MATCH,
        FULL_WORD_MATCH,
        PARTIAL_WORD_MATCH
    }

    public void setOrganizationAllowedHosts(ArrayList<String> pAllowedHosts)
    {
        // Stores the given list itself, so the caller's later edits show through, and this list is
        // what gets parceled.
        _organizationAllowedHosts = pAllowedHosts;
    }

    /**
     * Sets the interconnect testing url only if not logged in.
     * @param pNewUrl the url of the interconnect
     */
    public static void setInterconnectTestingUrl(String pNewUrl)
    {
        // If logged in bail since this is just a testing time thing.
        if (GenericUtil.isLoggedIn())
            return;

        // Because this field is static and outranks other sources, the value applies to every
        // server until replaced; setting null or blank restores the normal precedence.
        sBrandedInterconnectTestingUrl = pNewUrl;
    }

    /**
     * Gets the url to use for the interconnect.
     * @param context The current app context.  Used to get the fallback url to use if there isn't one set for testing.
     * @return The url to use for the interconnect.
     */
    public static String getInterconnectTestingUrl(Context context)
    {
        // Returns the effective server URL, not only the testing URL: without a testing URL it
        // yields the custom or branding URL.
        return determineWebServerUrl(context);
    }

    /**
     * From the currently set custom server key text, determine what type of custom server is being used, if any.
     * @return The type of custom server any, if being used.
     */
    public static CustomServerType getCustomServerType()
    {
        // Reads the stored setting on every call, so the type follows the setting as soon as it
        // changes.
        String customServerKey = Storage.getUserSettingString(MyChartManager.sPrefKeyCustomServer);
        CustomServerType customServerType;

        if (!StringUtils.isNullOrWhiteSpace(customServerKey))
        {
            // Check the last path segment of the specified URI. If it ends with the .xml
            // extension, it is a custom content server. Otherwise, it is a custom web server.
            Uri customServerUri = Uri.parse(customServerKey);
            String lastPathSegment = customServerUri.getLastPathSegment();
            // A path ending in list.XML is a phonebook; a URL ending in a slash or a bare host,
            // whose last segment is null, is a web server.
            if (!StringUtils.isNullOrWhiteSpace(lastPathSegment) && lastPathSegment.toLowerCase(Locale.US).endsWith(XML))
            {
                customServerType = CustomServerType.CUSTOM_SERVER_PHONEBOOK;
            }
            else
            {
                customServerType = CustomServerType.CUSTOM_SERVER_WEBSERVER;
            }
        }
        else
        {
            customServerType = CustomServerType.CUSTOM_SERVER_NONE;
        }

        return customServerType;
    }

    /**
     * Setter for whether we should load homepage menus for this configuration
     * @param loadHomepageMenus If we should load homepage menus
     */
    private void setLoadHomepageMenus(boolean loadHomepageMenus)
    {
        // Only the branded factory calls this, taking the value from a boolean resource.
        _shouldLoadHomepageMenus = loadHomepageMenus;
    }

    /**
     * Getter for whether we should load homepage menus for this configuration
     * @return If we should load homepage menus
     */
    public boolean shouldLoadHomepageMenus()
    {
        return _shouldLoadHomepageMenus;
    }

    /**
     * @return the orgs branded name.
     */
    @Override
    public String getMyChartBrandName()
    {
        return _myChartBrandName;
    }

    /**
     * Whether or not to use the new home page.
     * This return value must be combined with feature of 2019 to be able to final know if we're going to be using it.
     * See feature HomePage.
     * @return true to also check the feature, false to not.
     */
    public boolean useNewHomepage()
    {
        return _useNewHomepage;
    }

    /**
     * Determines whether the given feature is available
     * @param pFeature The feature to check
     * @return true if the feature is available; otherwise, false
     */
    @Override
    public boolean isFeatureAvailable(SupportedFeature pFeature)
    {
        // Features not listed keep false. Each listed case reads one release-year feature flag
        // from the current session, except H2G_ACTIONS, which asks
        // Session.canTakeActionsOnExternalData, and HOME_PAGE, which combines flags.
        boolean isFeatureAvailable = false;
        switch (pFeature)
        {
            case TO_DO:
                isFeatureAvailable = Session.isFeatureAvailable2017(Available2017Features.TODO);
                break;
            case TO_DO_PROGRESS:
                isFeatureAvailable = Session.isFeatureAvailable2019(Available2019Features.TODO_PROGRESS);
                break;
            case TO_DO_PERSISTENT_QUESTIONNAIRES:
                isFeatureAvailable = Session.isFeatureAvailable2020(Available2020Features.TO_DO_PERSISTENT_QUESTIONNAIRES);
                break;
            case MARK_HMTOPIC_COMPLETE:
                isFeatureAvailable = Session.isFeatureAvailable2017(Available2017Features.MARK_HMTOPIC_COMPLETE);
                break;
            case MYC3_PERSONALIZATION:
                isFeatureAvailable = Session.isFeatureAvailable2017(Available2017Features.MYC3_PERSONALIZATION);
                break;
            case H2G_ACTIONS:
                isFeatureAvailable = Session.canTakeActionsOnExternalData();
                break;
            case HAPPY_TOGETHER:
                isFeatureAvailable = Session.isFeatureAvailable2017(Available2017Features.H2G_ENABLED);
                break;
            case PATIENT_FRIENDLY_NAME:
                isFeatureAvailable = Session.isFeatureAvailable2016(Available2016Features.PATIENT_FRIENDLY_NAME);
                break;
            case PROVIDER_PHOTOS:
                isFeatureAvailable = Session.isFeatureAvailable2016(Available2016Features.PROVIDER_PHOTOS);
                break;
            case PATIENT_ENTERED_FLOWSHEETS:
                isFeatureAvailable = Session.isFeatureAvailable2014(Available2014Features.PatientEnteredFlowsheets);
                break;
            case TEST_RESULTS:
                isFeatureAvailable = Session.isFeatureAvailable2016(Available2016Features.TEST_RESULTS_LIST);
                break;
            case CLINICAL_INFO:
                isFeatureAvailable = Session.isFeatureAvailable2016(Available2016Features.CLINICAL_INFO);
                break;
            case TREATMENT_TEAM:
                isFeatureAvailable = Session.isFeatureAvailable2018(Available2018Features.TREATMENT_TEAM);
                break;
            case TREATMENT_TEAM_2019:
                isFeatureAvailable = Session.isFeatureAvailable2019(Available2019Features.TREATMENT_TEAM);
                break;
            case MOBILE_OPTIMIZED_WEB:
                isFeatureAvailable = Session.isFeatureAvailable2015(Available2015Features.MobileOptimizedWeb);
                break;
            case ENCOUNTERSPECIFIC_MEDICATIONS:
                isFeatureAvailable = Session.isFeatureAvailable2018(Available2018Features.ENCOUNTERSPECIFIC_MEDICATIONS);
                break;
            case EDUCATION:
                isFeatureAvailable = Session.isFeatureAvailable2018(Available2018Features.EDUCATION);
                break;
            case MYC3_NOTIFICATION_SETTINGS:
                isFeatureAvailable = Session.isFeatureAvailable2018(Available2018Features.MYC3_NOTIFICATION_SETTINGS);
                break;
            case MYC3_TIMEZONE_CUSTOMIZATION:
                isFeatureAvailable = Session.isFeatureAvailable2018(Available2018Features.MYCVC_TIMEZONE_CUSTOMIZATION);
                break;
            case TWO_FACTOR_OPT_IN:
                isFeatureAvailable = Session.isFeatureAvailable2019(Available2019Features.TwoFactorOptIn);
                break;
            case HM_SCHEDULING:
                isFeatureAvailable = Session.isFeatureAvailable2019(Available2019Features.HMScheduling);
                break;
            case PANEL_APPOINTMENTS:
                isFeatureAvailable = Session.isFeatureAvailable2019(Available2019Features.PANEL_APPOINTMENTS);
                break;
            case HAPPENING_SOON:
                isFeatureAvailable = Session.isFeatureAvailable2018(Available2018Features.HAPPENING_SOON);
                break;
            case SHARE_EVERYWHERE:
                isFeatureAvailable = Session.isFeatureAvailable2017(Available2017Features.SHARE_EVERYWHERE);
                break;
            case CARETEAM_SCHEDULING:
                isFeatureAvailable = Session.isFeatureAvailable2017(Available2017Features.CARETEAM_SCHEDULING);
                break;
            case PROBLEM_LIST:
                isFeatureAvailable = Session.isFeatureAvailable2018(Available2018Features.ENCOUNTER_PROBLEM_LIST);
                break;
            case MO_DIRECT_URL:
                isFeatureAvailable = Session.isFeatureAvailable2018(Available2018Features.MO_DIRECT_URL);
                break;
            case HOME_PAGE:
                isFeatureAvailable = Session.isFeatureAvailable2019(Available2019Features.HomePage);
                // Functionality is enabled either by configuration in 2019 or by opt in.
                boolean isFeatureAvailableOptInConfiguration = Session.isFeatureAvailable2019(Available2019Features.UseHomePage);

                // Requires the HomePage flag and either the opt-in flag or this server's
                // USENEWHOMEPAGE setting: HomePage true, opt-in false and useNewHomepage true
                // gives true; HomePage false gives false whatever the others are.
                isFeatureAvailable &= (isFeatureAvailableOptInConfiguration || this.useNewHomepage());
                break;

            case NPP_MOBILE_OPTIMIZED_WEB:
                isFeatureAvailable = Session.isFeatureAvailable2018(Available2018Features.NPP_MOBILE_OPTIMIZED_JUMP);
                break;
            case PATIENT_CREATED_TASK:
                isFeatureAvailable = Session.isFeatureAvailable2019(Available2019Features.Patient_Created_Task);
                break;
            case MYC3_TASK_TYPE_NOTIFICATIONS:
                isFeatureAvailable = Session.isFeatureAvailable2019(Available2019Features.MYC3_TASK_TYPE_NOTIFICATIONS);
                break;
            case MO_MESSAGES:
                isFeatureAvailable = Session.isFeatureAvailable2020(Available2020Features.MO_MESSAGES);
                break;
            case MO_SHORTCUT_PERSONALIZATION:
                isFeatureAvailable = Session.isFeatureAvailable2020(Available2020Features.MO_SHORTCUT_PERSONALIZATION);
                break;
            case EXPLORE_MORE_AUDITING:
                isFeatureAvailable = Session.isFeatureAvailable2020(Available2020Features.EXPLORE_MORE_AUDITING);
                break;
            case COVID_STATUS:
                isFeatureAvailable = Session.isFeatureAvailable2020(Available2020Features.COVID_STATUS);
                break;
            case MO_TO_DO_CHANGE_DETAILS:
                isFeatureAvailable = Session.isFeatureAvailable2020(Available2020Features.MO_TO_DO_CHANGE_DETAILS);
                break;
            case BRANDING_PATHS_LOOKUP:
                isFeatureAvailable = Session.isFeatureAvailable2020(Available2020Features.BRANDING_PATHS_LOOKUP);
                break;
            case TO_DO_PATIENT_CREATED_TASK_SECURITY_POINTS:
                isFeatureAvailable = Session.isFeatureAvailable2021(Available2021Features.TO_DO_PATIENT_CREATED_TASK_SECURITY_POINTS);
                break;
            case UPCOMING_ORDERS:
                isFeatureAvailable = Session.isFeatureAvailable2021(Available2021Features.UPCOMING_ORDERS);
                break;
            case HP_REMOVE_FUN_ICONS:
                isFeatureAvailable = Session.isFeatureAvailable2021(Available2021Features.HP_REMOVE_FUN_ICONS);
                break;
            case HOW_TO_VIDEOS:
                isFeatureAvailable = Session.isFeatureAvailable2021(Available2021Features.HOW_TO_VIDEOS);
                break;
            case LAUNCH_PREVENTIVE_CARE_FOR_HEALTH_MAINT:
                // Uses only the HomePage flag, without the opt-in check applied to HOME_PAGE.
                isFeatureAvailable = Session.isFeatureAvailable2019(Available2019Features.HomePage);
                break;
        }

        return isFeatureAvailable;
    }

    @Override
    public void getBrandLogo(Context pContext, IImageLoaderListener pImageLoaderListener)
    {
        // A blank URL reports the bundled logo bitmap to the listener at once, on the calling
        // thread, with a null second argument; otherwise the image loader fetches the URL and
        // notifies the listener itself.
        if (StringUtils.isNullOrWhiteSpace(this.getBrandLogoUrl()))
        {
            pImageLoaderListener.onImageLoaded(new BitmapDrawable(pContext.getResources(), this.getBrandLogo(pContext)), null);
        }
        else
        {
            // The URL is captured in an effectively final local for the anonymous data source;
            // getBrandLogoUrl runs again here and may reapply the user override.
            String brandLogoUrl = this.getBrandLogoUrl();

            ImageLoader.loadImage(pContext, new ICacheableImageDataSource()
            {
                @Override
                public String getImageURL()
                {
                    return brandLogoUrl;
                }
            }, pImageLoaderListener);
        }
    }

    @Override
    public void getBrandHeader(Context pContext, IImageLoaderListener pImageLoaderListener)
    {
        // Same choice as getBrandLogo, but the header URL comes straight from the branding
        // configuration each time.
        if (StringUtils.isNullOrWhiteSpace(this.getBrandHeaderUrl()))
        {
            pImageLoaderListener.onImageLoaded(new BitmapDrawable(pContext.getResources(), this.getBrandHeader(pContext)), null);
        }
        else
        {
            String brandHeaderUrl = this.getBrandHeaderUrl();

            ImageLoader.loadImage(pContext, new ICacheableImageDataSource()
            {
                @Override
                public String getImageURL()
                {
                    return brandHeaderUrl;
                }
            }, pImageLoaderListener);
        }
    }

    @Override
    public String getBaseImageUrlPath()
    {
        // Not held per instance; each call reads the base image URL from the branding
        // configuration.
        return MyChartBrandingConfiguration.getBaseImageUrl();
    }

    @Override
    public IPETheme getTheme()
    {
        // The server acts as its own theme, so theme calls read the same options and branding
        // configuration.
        return this;
    }

    @Override
    public ArrayList<String> getSamlLoginCookiesToPersist()
    {
        // Re-parses the comma list whenever the list is empty, appending trimmed names, so "A, B"
        // gives [A, B]. An absent option leaves the list empty, so the option is checked again on
        // the next call.
        if ((_samlLoginCookiesToPersist == null) || _samlLoginCookiesToPersist.isEmpty())
        {
            String samlLoginCookiesToPersist = _arrayOfOptions.containsKey(OPTIONS_KEY_SAML_LOGIN_COOKIES_TO_PERSIST) ? _arrayOfOptions.get(OPTIONS_KEY_SAML_LOGIN_COOKIES_TO_PERSIST) : "";
            if (!StringUtils.isNullOrWhiteSpace(samlLoginCookiesToPersist))
            {
                ArrayList<String> cookies = new ArrayList<>(Arrays.asList(samlLoginCookiesToPersist.split(",")));
                for (String cookie : cookies)
                {
                    _samlLoginCookiesToPersist.add(cookie.trim());
                }
            }
        }

        return _samlLoginCookiesToPersist;
    }

    @Override
    public String getSamlLoginDomainToUseForCookiesToPersist()
    {
        if (_samlLoginDomainForCookiesToPersist == null)
        {
            // Cached after the first read; an absent option caches an empty string, which then
            // stays.
            _samlLoginDomainForCookiesToPersist = _arrayOfOptions.containsKey(OPTIONS_KEY_SAML_LOGIN_DOMAIN_FOR_COOKIES_TO_PERSIST) ? _arrayOfOptions.get(OPTIONS_KEY_SAML_LOGIN_DOMAIN_FOR_COOKIES_TO_PERSIST) : "";
        }

        return _samlLoginDomainForCookiesToPersist;
    }

    @Override
    public int getBrandedColor(Context pContext, BrandedColor pBrandedColor)
    {
        // Delegates to the branding configuration; the instance's own login and theme colors are
        // not used here.
        return MyChartBrandingConfiguration.getColor(pContext, pBrandedColor);
    }

    @Override
    public boolean shouldTurnOffToDoTheme(Context pContext)
    {
        // Non-branded apps never turn the theme off. The boolean is looked up by name at runtime,
        // so an app without that resource gets id 0 and false instead of a NotFoundException.
        if (!MyChartManager.isBrandedApp())
        {
            return false;
        }

        int shouldRevertResourceId = pContext.getResources().getIdentifier("Branding_Turn_Off_Todo_Theme", "bool", pContext.getPackageName());
        if (shouldRevertResourceId == 0)
        {
            return false;
        }

        return pContext.getResources().getBoolean(shouldRevertResourceId);
    }

    @Override
    public boolean shouldSuppressHomepageOnboarding(Context pContext)
    {
        // Only self-submitted apps read the suppression resource; every other app returns false.
        if (!MyChartManager.isSelfSubmittedApp())
        {
            return false;
        }
        return pContext.getResources().getBoolean(R.bool.Branding_Suppress_Homepage_Onboarding);
    }
}
