/*
 * Turns the XML body of a login web-service reply into a user object, then serves as that user for
 * the rest of the session. parse walks the reply element by element and fills in names, ticket,
 * timeouts, security points, per-year feature bitmasks and display fields. After that,
 * encryptTicket can rewrite the ticket with the method the reply selected. writeToParcel and the
 * Parcel constructor copy most of this state between Android components and must stay in step
 * field by field. The IPEUser and IWPUser methods answer name, color, photo, URL and token
 * questions: they defer to the session's first patient when the user is a patient, and otherwise
 * fall back to the fields parsed here.
 */
package epic.mychart.android.library.general;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import com.brivitra.patientengagement.core.inlineeducation.InlineEducationContextProvider;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;

import epic.mychart.android.library.api.user.IWPUser;
import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.prelogin.AuthenticationService;
import epic.mychart.android.library.timer.IdleTimer;
import epic.mychart.android.library.timer.TicketTimer;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.DataConnector;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.ThisDevice;
import epic.mychart.android.library.utilities.TicketEncryption;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds the response from a webservice call to authenticate a user and login.
 */
public class AuthenticateResponse implements IPEUser, IWPUser, IParcelable
{
    /**
     * Security-point names from the EnabledFeatures and DisabledFeatures elements. parse clears
     * each set before refilling it, and hasSecurityPoint only looks in the enabled set. The
     * initial capacity of 200 only presizes the hash tables.
     */
    private final Set<String> _disabled = new HashSet<>(200);
    private final Set<String> _enabled = new HashSet<>(200);
    private String _accountId;
    private String _homeUrl;
    private String _name;
    private String _legalName;
    /**
     * Login outcome. parse maps a blank or unrecognised status element to LoginServerError.
     * writeToParcel calls toString on this field, so it must be set before the object is parceled.
     */
    private AuthenticationService.LoginResult _status;
    private String _ticket;
    private String _showTermsConditions;
    private TicketEncryption.TicketEncryptionMethod _selectedEncryptionMethod;
    /**
     * Both timeouts are held in milliseconds because parse converts the minute values from the
     * server; a reply without the element leaves them at 0.
     */
    private long _ticketTimeout;
    private long _deviceTimeout;
    /**
     * Set only through setIsFullyAuthenticated. Neither parse nor the parcel round trip sets it,
     * so an object rebuilt from a Parcel starts at false.
     */
    private boolean _isFullyAuthenticated;
    private boolean _allowTrustedDevices;
    private TwoFactorAuthenticationStatus _twoFactorStatus;
    private String _twoFactorAllowedDestinations;
    /**
     * One bitmask per feature year, as sent by the server. The enums further down name single bits
     * of the 2014 to 2021 masks, and a feature is on when its bit is set in the matching mask.
     */
    private long _available2011Features;
    private long _available2012Features;
    private long _available2013Features;
    private long _available2014Features;
    private long _available2015Features;
    private long _available2016Features;
    private long _available2017Features;
    private long _available2018Features;
    private long _available2019Features;
    private long _available2020Features;
    private long _available2021Features;
    private boolean _readOnly;
    private boolean _admitted;
    private boolean _allowRxRefill;
    private boolean _showNonProductionWarning;
    private boolean _isInED;
    /**
     * Starts true, so a reply without an ispatient element counts as a patient login and
     * getPatient will look up the session patient.
     */
    private boolean _patient = true;
    private boolean _finlandEnv;
    private boolean _isCareCompanionEnrolled;
    private boolean _canRedirectToPasswordReset;
    private boolean _maxPasswordResetTriesReached;
    private boolean _isUsingBluetoothBeacons;
    private String _ssoUsernameForCache;
    private String _authUsername;
    /**
     * Stays NoStatus unless the communityconsentstatus element holds an integer.
     */
    private CommunityUtil.CommunityConsentStatus _communityConsentStatus = CommunityUtil.CommunityConsentStatus.NoStatus;
    private ArrayList<String> _allowedServiceAreas = new ArrayList<>();
    private ArrayList<String> _organizationAllowedHosts = new ArrayList<>();

    private String _displayName;
    /**
     * Raw Base64 photo text from the reply. getPhotoBitmap decodes it on first use into
     * _photoBitmap, which then acts as the cache. updatePhoto(null) resets this text to empty so a
     * cleared photo is not decoded again.
     */
    private String _photoBase64Bytes = "";
    private Bitmap _photoBitmap;
    /**
     * Index into the branding palette used by getColor and getTextColor. It is set by the
     * colorindex element or by updateColorIndex.
     */
    private int _colorIndex;
    private String _mychartBrandingConfigurationUrl;
    private String _bannerLogoFileName;
    private String _nowContextId;

    /**
     * Lets Android rebuild instances from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<AuthenticateResponse> CREATOR = new Parcelable.Creator<AuthenticateResponse>()
    {
        @Override
        public AuthenticateResponse createFromParcel(Parcel source)
        {
            return new AuthenticateResponse(source);
        }

        @Override
        public AuthenticateResponse[] newArray(int size)
        {
            return new AuthenticateResponse[size];
        }
    };

    public AuthenticateResponse()
    {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field on one side only shifts every later read. Fields that writeToParcel does not write
     * keep their declared defaults here. These include the two-factor state, trusted-device flag,
     * consent status, photo and both usernames.
     */
    public AuthenticateResponse(Parcel parcel)
    {
        // Each string array comes after its length, so an array of the right size can be allocated
        // before readStringArray fills it. The set is cleared first so only the parceled names
        // remain.
        String[] tempfeatures = new String[parcel.readInt()];
        parcel.readStringArray(tempfeatures);
        _disabled.clear();
        Collections.addAll(_disabled, tempfeatures);
        tempfeatures = new String[parcel.readInt()];
        parcel.readStringArray(tempfeatures);
        _enabled.clear();
        Collections.addAll(_enabled, tempfeatures);
        _accountId = parcel.readString();
        _homeUrl = parcel.readString();
        _name = parcel.readString();
        _legalName = parcel.readString();
        _showTermsConditions = parcel.readString();
        // The enum name was written with toString, so valueOf returns the same constant as long as
        // the constant names stay unchanged.
        _status = AuthenticationService.LoginResult.valueOf(parcel.readString());
        _ticket = parcel.readString();
        _ticketTimeout = parcel.readLong();
        _deviceTimeout = parcel.readLong();
        _available2011Features = parcel.readLong();
        _available2012Features = parcel.readLong();
        _available2013Features = parcel.readLong();
        _available2014Features = parcel.readLong();
        _available2015Features = parcel.readLong();
        _available2016Features = parcel.readLong();
        _available2017Features = parcel.readLong();
        _available2018Features = parcel.readLong();
        _available2019Features = parcel.readLong();
        _available2020Features = parcel.readLong();
        _available2021Features = parcel.readLong();
        this.setSelectedEncryptionMethod(TicketEncryption.TicketEncryptionMethod.valueOf(parcel.readString()));
        // Eleven flags travel as one boolean array, from index 0 for _patient to index 10 for
        // _isUsingBluetoothBeacons. writeToParcel must use the same mapping.
        boolean[] boolArray = new boolean[11];
        parcel.readBooleanArray(boolArray);

        _patient = boolArray[0];
        _readOnly = boolArray[1];
        _admitted = boolArray[2];
        _allowRxRefill = boolArray[3];
        _showNonProductionWarning = boolArray[4];
        _isInED = boolArray[5];
        _finlandEnv = boolArray[6];
        _isCareCompanionEnrolled = boolArray[7];
        _canRedirectToPasswordReset = boolArray[8];
        _maxPasswordResetTriesReached = boolArray[9];
        _isUsingBluetoothBeacons = boolArray[10];
        _displayName = parcel.readString();
        _mychartBrandingConfigurationUrl = parcel.readString();
        _bannerLogoFileName = parcel.readString();
        // The two string lists are read into the list instances created at declaration.
        // _nowContextId sits between them, in the order writeToParcel used.
        parcel.readStringList(_allowedServiceAreas);
        _nowContextId = parcel.readString();
        parcel.readStringList(_organizationAllowedHosts);
        _colorIndex = parcel.readInt();
    }

    /**
     * Counterpart of the Parcel constructor: each write here must match a read there in type and
     * position. _status and the selected encryption method are turned into strings with toString,
     * so both must be non-null when this runs. The flags parameter is not used.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        // The size goes first because the reader needs it to allocate its array before reading the
        // strings.
        parcel.writeInt(_disabled.size());
        parcel.writeStringArray(_disabled.toArray(new String[_disabled.size()]));
        parcel.writeInt(_enabled.size());
        parcel.writeStringArray(_enabled.toArray(new String[_enabled.size()]));
        parcel.writeString(_accountId);
        parcel.writeString(_homeUrl);
        parcel.writeString(_name);
        parcel.writeString(_legalName);
        parcel.writeString(_showTermsConditions);
        parcel.writeString(_status.toString());
        parcel.writeString(_ticket);
        parcel.writeLong(_ticketTimeout);
        parcel.writeLong(_deviceTimeout);
        parcel.writeLong(_available2011Features);
        parcel.writeLong(_available2012Features);
        parcel.writeLong(_available2013Features);
        parcel.writeLong(_available2014Features);
        parcel.writeLong(_available2015Features);
        parcel.writeLong(_available2016Features);
        parcel.writeLong(_available2017Features);
        parcel.writeLong(_available2018Features);
        parcel.writeLong(_available2019Features);
        parcel.writeLong(_available2020Features);
        parcel.writeLong(_available2021Features);
        parcel.writeString(this.getSelectedEncryptionMethod().toString());
        // The index mapping must match the constructor. 0 is _patient, 1 _readOnly, 2 _admitted, 3
        // _allowRxRefill, 4 _showNonProductionWarning, 5 _isInED, 6 _finlandEnv, 7
        // _isCareCompanionEnrolled, 8 _canRedirectToPasswordReset, 9 _maxPasswordResetTriesReached
        // and 10 _isUsingBluetoothBeacons.
        boolean[] boolArray = new boolean[11];
        boolArray[0] = _patient;
        boolArray[1] = _readOnly;
        boolArray[2] = _admitted;
        boolArray[3] = _allowRxRefill;
        boolArray[4] = _showNonProductionWarning;
        boolArray[5] = _isInED;
        boolArray[6] = _finlandEnv;
        boolArray[7] = _isCareCompanionEnrolled;
        boolArray[8] = _canRedirectToPasswordReset;
        boolArray[9] = _maxPasswordResetTriesReached;
        boolArray[10] = _isUsingBluetoothBeacons;

        parcel.writeBooleanArray(boolArray);
        parcel.writeString(_displayName);
        parcel.writeString(_mychartBrandingConfigurationUrl);
        parcel.writeString(_bannerLogoFileName);
        parcel.writeStringList(_allowedServiceAreas);
        parcel.writeString(_nowContextId);
        parcel.writeStringList(_organizationAllowedHosts);
        parcel.writeInt(_colorIndex);
    }

    /**
     * Walks the parser event by event until XmlUtil.checkParseLoop reports the end tag, acting
     * only on start tags. Each known element name sets one field, and the default branch skips
     * unknown names. An element that appears twice overwrites the earlier value, except the
     * feature sets, which are cleared and refilled. Some conversions catch their own failures and
     * keep the prior value. Others, such as the feature masks and the color index, let a
     * NumberFormatException reach the caller.
     */
    @Override
    public void parse(XmlPullParser parser, final String endTag) throws XmlPullParserException, IOException
    {
        // Advances before the loop so the event the caller left the parser on is not handled as a
        // field.
        int eventType = parser.next();
        Exception exc = null;
        // Read until the expected end tag
        while (XmlUtil.checkParseLoop(parser, eventType, endTag))
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                // The namespace prefix is stripped and the name lower-cased, so "AccountID" and
                // "accountid" reach the same case.
                String name = StringUtil.usLowerCase(XmlUtil.getElementNameWithoutNamespace(parser));

                switch (name)
                {
                    case "enabledfeatures":
                        // Cleared first so a repeated EnabledFeatures element replaces the earlier
                        // names instead of adding to them.
                        _enabled.clear();
                        parseFeatures(parser, eventType, _enabled, "EnabledFeatures");
                        break;
                    case "disabledfeatures":
                        _disabled.clear();
                        parseFeatures(parser, eventType, _disabled, "DisabledFeatures");
                        break;
                    case "shownonproductionwarning":
                        // Boolean.parseBoolean never throws. Only "true" in any letter case gives
                        // true; anything else, including empty text, gives false.
                        _showNonProductionWarning = Boolean.parseBoolean(parser.nextText());
                        break;
                    case "accountid":
                        _accountId = parser.nextText();
                        break;
                    case "homeurl":
                        _homeUrl = parser.nextText();
                        break;
                    case "name":
                        _name = parser.nextText();
                        break;
                    case "legalname":
                        _legalName = parser.nextText();
                        break;
                    // Empty status text falls back to LoginServerError. So does text that matches
                    // no LoginResult constant exactly, since valueOf is case-sensitive and throws,
                    // and the catch assigns the same fallback.
                    case "status":
                        try
                        {
                            String status = parser.nextText();
                            if (StringUtil.isNullOrEmpty(status))
                            {
                                status = AuthenticationService.LoginResult.LoginServerError.toString();
                            }
                            this._status = AuthenticationService.LoginResult.valueOf(status);
                        }
                        catch (Exception ignored)
                        {
                            this._status = AuthenticationService.LoginResult.LoginServerError;
                        }
                        break;
                    case "ticket":
                        _ticket = parser.nextText();
                        break;
                    case "ispatient":
                        _patient = Boolean.parseBoolean(parser.nextText());
                        break;
                    case "showterms":
                        _showTermsConditions = parser.nextText();
                        break;
                    // Worked example: 20 becomes 20 × 60 × 1000 = 1,200,000 ms. Non-numeric text
                    // keeps the previous value, which is 0 on a fresh object.
                    case "devicetimeout":
                        // The value from the webservice is in minutes, so we have to convert it to milliseconds
                        try
                        {
                            _deviceTimeout = Long.parseLong(parser.nextText()) * 60L * 1000L;
                        }
                        catch (NumberFormatException e)
                        {
                            exc = e;
                        }
                        break;
                    // Same conversion as devicetimeout, so 15 minutes becomes 900,000 ms.
                    case "tickettimeout":
                        //  The value from the webservice is in minutes, so we have to convert it to milliseconds
                        try
                        {
                            _ticketTimeout = Long.parseLong(parser.nextText()) * 60L * 1000L;
                        }
                        catch (NumberFormatException e)
                        {
                            exc = e;
                        }
                        break;
                    case "readonlyserver":
                        // parseBoolean itself does not throw. The catch covers failures while
                        // reading the element text and then sets the server to not read-only.
                        try
                        {
                            setReadOnly(Boolean.parseBoolean(parser.nextText()));
                        }
                        catch (Exception ignored)
                        {
                            setReadOnly(false);
                        }
                        break;
                    case "isadmitted":
                        _admitted = Boolean.parseBoolean(parser.nextText());
                        break;
                    case "allowrxrefill":
                        _allowRxRefill = Boolean.parseBoolean(parser.nextText());
                        break;
                    case "isined":
                        _isInED = Boolean.parseBoolean(parser.nextText());
                        break;
                    // Each features element carries a decimal long bitmask. Long.parseLong is not
                    // guarded here, so non-numeric text ends parsing with a NumberFormatException.
                    case "available2011features":
                        setAvailable2011Features(Long.parseLong(parser.nextText()));
                        break;
                    case "available2012features":
                    {
                        setAvailable2012Features(Long.parseLong(parser.nextText()));
                        break;
                    }
                    case "available2013features":
                    {
                        setAvailable2013Features(Long.parseLong(parser.nextText()));
                        break;
                    }
                    case "available2014features":
                    {
                        setAvailable2014Features(Long.parseLong(parser.nextText()));
                        break;
                    }
                    case "available2015features":
                    {
                        setAvailable2015Features(Long.parseLong(parser.nextText()));
                        break;
                    }
                    case "available2016features":
                    {
                        setAvailable2016Features(Long.parseLong(parser.nextText()));
                        break;
                    }
                    case "available2017features":
                    {
                        setAvailable2017Features(Long.parseLong(parser.nextText()));
                        break;
                    }
                    case "available2018features":
                    {
                        setAvailable2018Features(Long.parseLong(parser.nextText()));
                        break;
                    }
                    case "available2019features":
                    {
                        setAvailable2019Features(Long.parseLong(parser.nextText()));
                        break;
                    }
                    case "available2020features":
                    {
                        setAvailable2020Features(Long.parseLong(parser.nextText()));
                        break;
                    }
                    case "available2021features":
                    {
                        setAvailable2021Features(Long.parseLong(parser.nextText()));
                        break;
                    }
                    case "twofactoralloweddestinations":
                    {
                        _twoFactorAllowedDestinations = parser.nextText();
                        break;
                    }
                    // The status may arrive as a number or as a constant name. "6" maps through
                    // getEnum to MustChooseDestination, and an unmatched number such as "42" maps
                    // to Unknown. Non-numeric text such as "CodeSent" fails integer parsing and is
                    // looked up by name instead.
                    case "twofactorstatus":
                    {
                        String statusText = parser.nextText();
                        try
                        {
                            this._twoFactorStatus = TwoFactorAuthenticationStatus.getEnum(Integer.parseInt(statusText));
                        }
                        catch (NumberFormatException ignored)
                        {
                            // Not an integer, so parse the status by name
                            this._twoFactorStatus = TwoFactorAuthenticationStatus.valueOf(statusText);
                        }
                        break;
                    }
                    case "allowtrusteddevices":
                    {
                        this._allowTrustedDevices = Boolean.parseBoolean(parser.nextText());
                        break;
                    }

                    // Blank method text is treated as 0, and the integer goes through
                    // TicketEncryptionMethod.parse. Any failure keeps the method selected before.
                    // encryptTicket later uses whichever method this leaves selected.
                    case "method":
                    {
                        try
                        {
                            String method = parser.nextText();

                            if (StringUtil.isNullOrEmpty(method))
                            {
                                // If the method is blank, default to 0
                                method = "0";
                            }

                            this.setSelectedEncryptionMethod(TicketEncryption.TicketEncryptionMethod.parse(Integer.parseInt(method)));

                        }
                        catch (Exception e)
                        {
                            exc = e;
                        }
                        break;
                    }
                    case "photo":
                    {
                        // Kept as text; decoding waits until a photo is requested.
                        _photoBase64Bytes = parser.nextText();
                        break;
                    }
                    case "colorindex":
                    {
                        // Integer.valueOf is not guarded here, so non-numeric text ends parsing
                        // with a NumberFormatException.
                        _colorIndex = Integer.valueOf(parser.nextText());
                        break;
                    }

                    case "displayname":
                        // HTML is stripped before storing because this name is what getNickname
                        // shows for non-patient users.
                        _displayName = StringUtil.removeHtml(parser.nextText());
                        break;

                    case "communityconsentstatus":
                        // Non-numeric text keeps the consent status as it was, which is NoStatus
                        // on a fresh object.
                        String communityStatusString = parser.nextText();
                        try
                        {
                            this._communityConsentStatus = CommunityUtil.CommunityConsentStatus.getEnum(Integer.parseInt(communityStatusString));
                        }
                        catch (NumberFormatException e)
                        {
                            exc = e;
                        }
                        break;

                    case "isfinlandenv":
                    {
                        _finlandEnv = Boolean.parseBoolean(parser.nextText());
                        break;
                    }

                    case "allowedserviceareas":
                    {
                        // Read into the existing list through XmlUtil.parseStringArray; unlike the
                        // feature sets, nothing here clears the list first.
                        XmlUtil.parseStringArray(parser, eventType, _allowedServiceAreas, "allowedserviceareas");
                        break;
                    }

                    case "nowcontextid":
                    {
                        this._nowContextId = parser.nextText();
                        break;
                    }

                    case "allowedhosts":
                    {
                        // Same handling as the service areas, filling the list that
                        // getOrganizationAllowedHosts returns.
                        XmlUtil.parseStringArray(parser, eventType, _organizationAllowedHosts, "allowedhosts");
                        break;
                    }
                    case "ssousernameforcache":
                    {
                        this._ssoUsernameForCache = parser.nextText();
                        break;
                    }
                    case "iscarecompanionenrolled":
                    {
                        this._isCareCompanionEnrolled = Boolean.parseBoolean(parser.nextText());
                        break;
                    }
                    case "mychartbrandingconfigurationurl":
                    {
                        this._mychartBrandingConfigurationUrl = parser.nextText();
                        break;
                    }
                    case "bannerlogofilename":
                    {
                        this._bannerLogoFileName = parser.nextText();
                        break;
                    }
                    case "canredirecttopasswordreset":
                    {
                        this._canRedirectToPasswordReset = Boolean.parseBoolean(parser.nextText());
                        break;
                    }
                    case "maxpasswordresettriesreached":
                    {
                        this._maxPasswordResetTriesReached = Boolean.parseBoolean(parser.nextText());
                        break;
                    }
                    // Not stored on this object. The flags go into a fresh list that is handed to
                    // the shared InlineEducationContextProvider instance, and a failure there only
                    // skips this element.
                    case "educationcontentsourceflags":
                    {
                        try {
                            ArrayList<String> contexts = new ArrayList<>();
                            XmlUtil.parseStringArray(parser, eventType, contexts, "educationcontentsourceflags");
                            InlineEducationContextProvider.getInlineEducationContextProviderInstance().setAvailableContexts(contexts);
                        } catch (Exception e) {
                            exc = e;
                        }
                        break;
                    }
                    case "isusingbluetoothbeacons":
                    {
                        this._isUsingBluetoothBeacons = Boolean.parseBoolean(parser.nextText());
                        break;
                    }
                    case "authusername":
                    {
                        this._authUsername = parser.nextText();
                        break;
                    }
                    default:
                        break;
                }
            }
            eventType = parser.next();
        }
    }

    /**
     * Replaces the stored ticket with the result of TicketEncryption.Encrypt, using the method
     * chosen from the method element, so it belongs after parse. Each call encrypts whatever
     * _ticket holds at that moment, so a second call would encrypt the already encrypted value.
     */
    public void encryptTicket()
    {
        setTicket(TicketEncryption.Encrypt(getTicket(), this.getSelectedEncryptionMethod()));
    }

    /**
     * Parse enabled/disabled features.
     */
    private int parseFeatures(XmlPullParser parser, int eventType, Set<String> list, String endTag) throws XmlPullParserException, IOException
    {
        return XmlUtil.parseStringArray(parser, eventType, list, endTag);
    }

    /**
     * Returns the live set rather than a copy, so any change a caller makes is seen by
     * hasSecurityPoint.
     */
    public Set<String> getEnabled()
    {
        return _enabled;
    }

    public Set<String> getDisabled()
    {
        return _disabled;
    }

    public String getHomeUrl()
    {
        return _homeUrl;
    }

    public void setStatus(AuthenticationService.LoginResult status)
    {
        _status = status;
    }

    public AuthenticationService.LoginResult getStatus()
    {
        return _status;
    }

    public void setName(String name)
    {
        _name = name;
    }

    /**
     * Returns the legal name.
     *
     * @return The legal name.
     */
    public String getLegalName()
    {
        return _legalName;
    }

    /**
     * Prefers the legal name and falls back to the plain name when the legal name is null, empty
     * or only whitespace.
     */
    public String getNameForProxyDisclaimer()
    {
        return !StringUtils.isNullOrWhiteSpace(_legalName) ? _legalName : _name;
    }

    /**
     * Gets the status of two factor authentication from the server
     */
    public TwoFactorAuthenticationStatus TwoFactorStatus()
    {
        return _twoFactorStatus;
    }

    /**
     * Gets the destinations that can be used for two factor authentication
     */
    public String getTwoFactorAllowedDestinations()
    {
        return _twoFactorAllowedDestinations;
    }

    /**
     * Gets whether trusted devices are allowed
     */
    public boolean allowTrustedDevices()
    {
        return _allowTrustedDevices;
    }

    /**
     * Private so the ticket changes only through parse, the Parcel constructor and encryptTicket.
     */
    private void setTicket(String ticket)
    {
        _ticket = ticket;
    }

    public String getTicket()
    {
        return _ticket;
    }

    public String getShowTermsConditions()
    {
        return _showTermsConditions;
    }

    public boolean isPatient()
    {
        return this._patient;
    }

    public int getColorIndex()
    {
        return this._colorIndex;
    }

    public void setIsFullyAuthenticated(boolean authenticated)
    {
        this._isFullyAuthenticated = authenticated;
    }

    public boolean isFullyAuthenticated()
    {
        return this._isFullyAuthenticated;
    }

    public long getTicketTimeout()
    {
        return _ticketTimeout;
    }

    public long getDeviceTimeout()
    {
        return _deviceTimeout;
    }

    private void setReadOnly(boolean value)
    {
        _readOnly = value;
    }

    /**
     * Denotes if the server is read only.
     *
     * @return true if the server is read only
     */
    public boolean isReadOnly()
    {
        return _readOnly;
    }

    /**
     * @return true if the response from the server indicates that the patient in the context of this session is admitted.
     */
    boolean isAdmitted()
    {
        return _admitted;
    }

    /**
     * @return true if the user has permission to do prescription refill requests.
     */
    public boolean isAllowRxRefill()
    {
        return _allowRxRefill;
    }

    /**
     * @return true if the patient in the context of this session is in the ED.
     */
    public boolean isInED()
    {
        return _isInED;
    }

    /**
     * @return true if we should display the non-production warning, false otherwise
     */
    public boolean shouldShowNonProductionWarning()
    {
        return _showNonProductionWarning;
    }

    /**
     * @return true if the server is in the Finland environment
     */
    public boolean isFinlandEnv()
    {
        return this._finlandEnv;
    }

    /**
     * Returns whether or not Bluetooth beacons are used for this login session.
     *
     * @return true if beacons are used, false otherwise
     */
    public boolean isUsingBluetoothBeacons()
    {
        return _isUsingBluetoothBeacons;
    }

    /**
     * Retrieves the list of service areas that the patient has access to
     *
     * @return An ArrayList containing the user's allowed service areas.
     */
    public ArrayList<String> getAllowedServiceAreas()
    {
        return _allowedServiceAreas;
    }

    /**
     * Each constant is one bit of getAvailable2014Features, and a feature is available when mask &
     * getValue() is non-zero. A mask of 0x0C, for example, turns on GetMedications (4) and
     * AutoWaitList (8).
     */
    public enum Available2014Features
    {
        CustomFeatures(1), PatientEnteredFlowsheets(2), GetMedications(4), AutoWaitList(8), Insurance(16), GoogleFitMultiRow(32);

        long _value;

        Available2014Features(long value)
        {
            _value = value;
        }

        public long getValue()
        {
            return _value;
        }
    }

    public enum Available2015Features
    {
        MobileOptimizedWeb(1), CheckMessageReply(2), NonPatientBilling(4);

        long _value;

        Available2015Features(long value)
        {
            _value = value;
        }

        public long getValue()
        {
            return _value;
        }
    }

    /**
     * Bits 0x40 and 0x80 have no constant here, so a mask that carries them matches nothing in
     * this enum.
     */
    public enum Available2016Features
    {
        PUSH_NOTIFICATIONS(0x1),
        CLINICAL_INFO(0x2),
        PREFERENCES_EDIT(0x4),
        ALERTS(0x8),
        SPLIT_MESSAGES(0x10),
        TEST_RESULTS_LIST(0x20),
        PROVIDER_PHOTOS(0x100),
        GET_PREFERENCES(0x200),
        PATIENT_FRIENDLY_NAME(0x400);

        long _value;

        Available2016Features(long value)
        {
            _value = value;
        }

        public long getValue()
        {
            return _value;
        }
    }

    public enum Available2017Features
    {
        MESSAGE_VIEWERS(0x002),
        GEOLOCATION_SIGNIN(0x004),
        VISIT_GUIDE(0x008),
        APPOINTMENT_FDI_LINKS(0x010),
        H2G_ENABLED(0x020),
        PASSWORD_SERVICES(0x040),
        EXTERNALBILLINGPAGE(0x080),
        CARETEAM_SCHEDULING(0x100),
        PATIENT_ESTIMATES(0x200),
        MARK_HMTOPIC_COMPLETE(0x800),
        MED_LEVEL_COMMENTS(0x1000),
        MYC3_PERSONALIZATION(0x2000),
        TODO(0x4000),
        EVISIT(0x8000),
        CAMPAIGNS(0x10000),
        SHARE_EVERYWHERE(0x20000),
        GOOGLE_FIT(0x40000),
        TICKET_SCHEDULING(0x80000);

        long _value;

        Available2017Features(long value)
        {
            _value = value;
        }

        public long getValue()
        {
            return _value;
        }
    }

    public enum Available2018Features
    {
        LOGOUT(0x1),
        SENT_MESSAGES(0x2),
        MO_BILLING(0x4),
        COMMUNITY_MANAGE_EXTERNAL_ACCOUNTS(0x8),
        MYC3_NOTIFICATION_SETTINGS(0x10),
        ON_MY_WAY(0x20),
        MO_SYMPTOMCHECKER(0x40),
        RECENT_ENCOUNTER_ALERT(0x80),
        MO_LETTERS(0x100),
        WEB_ONLY_ALERT_JUMP(0x200),
        TREATMENT_TEAM(0x400),
        EDUCATION(0x1000),
        HAPPENING_SOON(0x4000),
        NEW_EMAIL_VALIDATE_API(0x8000),
        PHARMACY_FILTERING(0x10000),
        ENCOUNTER_PROBLEM_LIST(0x20000),
        NPP_MOBILE_OPTIMIZED_JUMP(0x40000),
        ENCOUNTERSPECIFIC_MEDICATIONS(0x80000),
        ENABLE_SECONDARY_LOGIN_WITHOUT_PASSWORD(0x100000),
        XORG_TELEHEALTH(0x200000),
        MO_HAPPYTOGETHER(0x400000),
        MO_PREMIUM_BILLING(0x800000),
        MO_DIRECT_URL(0x1000000),
        MYCVC_TIMEZONE_CUSTOMIZATION(0x2000000);

        long _value;

        Available2018Features(long value)
        {
            _value = value;
        }

        public long getValue()
        {
            return _value;
        }
    }

    /**
     * This TREATMENT_TEAM is a separate constant from the one of the same name in
     * Available2018Features and must be tested against the 2019 mask. Bit 0x8000 has no constant
     * here.
     */
    public enum Available2019Features
    {
        SCREENINGS(0x1),
        HomePage(0x2),
        TwoFactorOptIn(0x4),
        MO_DOCUMENT_CENTER(0x8),
        MO_MEDICATIONS(0x10),
        HMScheduling(0x20),
        CUSTOMER_SERVICE_MESSAGES(0x40),
        PANEL_APPOINTMENTS(0x80),
        Patient_Created_Task(0x100),
        PushNotificationDeepLink(0x200),
        TODO_PROGRESS(0x400),
        NewCommunityConnectionAlert(0x800),
        H2GActions(0x1000),
        MYC3_TASK_TYPE_NOTIFICATIONS(0x2000),
        H2GPPR2D2(0x4000),
        UPCOMING_ED_VISITS(0x10000),
        TREATMENT_TEAM(0x20000),
        GENERIC_MO_JUMP(0x40000),
        PAST_ADMISSIONS(0x80000),
        H2GAffiliateBranding(0x100000),
        H2GPP_ASYN_LOADING(0x200000),
        UseHomePage(0x400000);

        long _value;

        Available2019Features(long value)
        {
            _value = value;
        }

        public long getValue()
        {
            return _value;
        }
    }

    /**
     * The constants are not in bit order: MO_TO_DO_CHANGE_DETAILS (0x20) lies between
     * MO_CONTACT_VERIFICATION (0x10) and BRANDING_PATHS_LOOKUP (0x80).
     */
    public enum Available2020Features
    {
        MO_MESSAGES(0x01),
        MO_SHORTCUT_PERSONALIZATION(0x02),
        EXPLORE_MORE_AUDITING(0x04),
        COVID_STATUS(0x08),
        MO_CONTACT_VERIFICATION(0x10),
        BRANDING_PATHS_LOOKUP(0x80),
        MO_TO_DO_CHANGE_DETAILS(0x20),
        TO_DO_PERSISTENT_QUESTIONNAIRES(0x200);

        long _value;

        Available2020Features(long value)
        {
            _value = value;
        }

        public long getValue()
        {
            return _value;
        }
    }

    /**
     * Bits 0x02 and 0x04 of the 2021 mask have no constant here.
     */
    public enum Available2021Features
    {
        TO_DO_PATIENT_CREATED_TASK_SECURITY_POINTS(0x01),
        UPCOMING_ORDERS(0x08),
        HP_REMOVE_FUN_ICONS(0x10),
        HOW_TO_VIDEOS(0x20);

        long _value;

        Available2021Features(long value)
        {
            _value = value;
        }

        public long getValue()
        {
            return _value;
        }
    }

    /**
     * Numeric codes read from the twofactorstatus element; getEnum maps a code back to its
     * constant.
     */
    public enum TwoFactorAuthenticationStatus
    {
        Unknown(0),
        CodeSent(1),
        NotRequired(2),
        NoDestinations(3),
        InvalidDestination(4),
        Disabled(5),
        MustChooseDestination(6),
        CouldNotObtainLock(7),
        EnrollmentRequired(8);

        private final int _value;
        TwoFactorAuthenticationStatus(int value)
        {
            this._value = value;
        }

        public int getValue()
        {
            return this._value;
        }

        /**
         * Linear scan over values(). Any code without a constant, such as 9 or -1, yields Unknown
         * rather than null or an exception.
         */
        public static TwoFactorAuthenticationStatus getEnum(int value)
        {
            for (TwoFactorAuthenticationStatus tfaStatus : values())
            {
                if (tfaStatus.getValue() == value)
                {
                    return tfaStatus;
                }
            }

            return Unknown;
        }
    }


    /**
     * These getters return the raw masks unchanged; callers test single bits with the Available
     * enums above.
     */
    public long getAvailable2011Features()
    {
        return _available2011Features;
    }

    public long getAvailable2012Features()
    {
        return _available2012Features;
    }

    public long getAvailable2013Features()
    {
        return _available2013Features;
    }

    public long getAvailable2014Features()
    {
        return _available2014Features;
    }

    public long getAvailable2015Features()
    {
        return _available2015Features;
    }

    public long getAvailable2016Features()
    {
        return _available2016Features;
    }

    public long getAvailable2017Features()
    {
        return _available2017Features;
    }

    public long getAvailable2018Features()
    {
        return _available2018Features;
    }

    public long getAvailable2019Features()
    {
        return _available2019Features;
    }

    public long getAvailable2020Features()
    {
        return _available2020Features;
    }

    public long getAvailable2021Features()
    {
        return _available2021Features;
    }

    /**
     * The setters are private, so the masks are set only by parse; the Parcel constructor assigns
     * the fields directly.
     */
    private void setAvailable2011Features(long features)
    {
        _available2011Features = features;
    }

    private void setAvailable2012Features(long features)
    {
        _available2012Features = features;
    }

    private void setAvailable2013Features(long features)
    {
        _available2013Features = features;
    }

    private void setAvailable2014Features(long features)
    {
        _available2014Features = features;
    }

    private void setAvailable2015Features(long features)
    {
        _available2015Features = features;
    }

    private void setAvailable2016Features(long features)
    {
        _available2016Features = features;
    }

    private void setAvailable2017Features(long features)
    {
        _available2017Features = features;
    }

    private void setAvailable2018Features(long features)
    {
        _available2018Features = features;
    }

    private void setAvailable2019Features(long features)
    {
        _available2019Features = features;
    }

    private void setAvailable2020Features(long features)
    {
        _available2020Features = features;
    }

    private void setAvailable2021Features(long features)
    {
        _available2021Features = features;
    }

    /**
     * Chosen by the method element or restored from a Parcel, and null on a fresh object until one
     * of those runs.
     */
    public TicketEncryption.TicketEncryptionMethod getSelectedEncryptionMethod()
    {
        return _selectedEncryptionMethod;
    }

    private void setSelectedEncryptionMethod(TicketEncryption.TicketEncryptionMethod method)
    {
        this._selectedEncryptionMethod = method;
    }

    /**
     * Package-private accessors for values the rest of the package reads after login.
     */
    String getNowContextId()
    {
        return _nowContextId;
    }

    String getPhotoBase64Bytes()
    {
        return _photoBase64Bytes;
    }

    boolean isCareCompanionEnrolled()
    {
        return _isCareCompanionEnrolled;
    }

    public boolean canRedirectToPasswordReset()
    {
        return _canRedirectToPasswordReset;
    }

    public boolean maxPasswordResetTriesReached()
    {
        return _maxPasswordResetTriesReached;
    }

    public CommunityUtil.CommunityConsentStatus getCommunityConsentStatus()
    {
        return _communityConsentStatus;
    }

    public ArrayList<String> getOrganizationAllowedHosts()
    {
        return _organizationAllowedHosts;
    }

    public String getSsoUsernameForCache() {
        return _ssoUsernameForCache;
    }

    public String getAuthUsername() {
        return _authUsername;
    }

    /**
     * Returns the account id as parsed, which may be null, whereas getAccountId substitutes an
     * empty string.
     */
    @Override
    public String getIdentifier()
    {
        return _accountId;
    }

    /**
     * Passes a null context and no abbreviation to the full overload.
     */
    @Override
    public String getNickname() {
        return getNickname(null, false);
    }

    /**
     * Patient users take the nickname from the session patient. Otherwise the parsed display name
     * is used, and when it is blank the result of getFullname, which may in turn fall back to the
     * legal name.
     */
    @Override
    public String getNickname(Context context, boolean abbrev)
    {
        IPEPerson person = getPatient();
        String retval;
        if (person != null) {
            retval = person.getNickname(context, abbrev);
        } else {
            retval = _displayName;
            if (StringUtils.isNullOrWhiteSpace(retval)) {
                retval = getFullname();
            }
        }
        return retval;
    }

    /**
     * For a patient, the session patient's full name wins. Otherwise the name element is used
     * unless it is blank, then the legal name, which can still be null.
     */
    @Override
    public String getFullname()
    {
        IPEPerson person = getPatient();
        if (person != null) {
            return person.getFullname();
        }
        String retval = getName();
        if (StringUtils.isNullOrWhiteSpace(retval)) {
            retval = getLegalName();
        }
        return retval;
    }

    /**
     * Non-patient users get the palette color at _colorIndex. A result of 0 counts as no color and
     * is replaced by the branding default for this user.
     */
    @Override
    public int getColor(Context context)
    {
        IPEPerson person = getPatient();
        if (person != null) {
            return person.getColor(context);
        }
        int color = MyChartBrandingConfiguration.getColorForPersonAtColorIndex(context, _colorIndex);

        if (color == 0){
            // If we didn't have a valid color, then we should use the default color.
            color = MyChartBrandingConfiguration.getDefaultColorForPerson(context, this);
        }
        return color;

    }

    /**
     * Same lookup as getColor but for the text color, again treating 0 as no color and using the
     * default instead.
     */
    @Override
    public int getTextColor(Context context)
    {
        IPEPerson person = getPatient();
        if (person != null) {
            return person.getTextColor(context);
        }
        int textColor = MyChartBrandingConfiguration.getTextColorForPersonAtColorIndex(context, _colorIndex);
        if (textColor == 0){
            // If we didn't have a valid color, then we should use the default color.
            textColor = MyChartBrandingConfiguration.getDefaultTextColorForPerson(context, this);
        }
        return textColor;
    }

    /**
     * Defaults to building an initials image when no photo is available.
     */
    @Override
    public Bitmap getPhoto(Context context)
    {
        return getPhoto(context, true);
    }

    /**
     * Patients delegate to the session patient. Otherwise, when createInitialsIfNoPhoto is true,
     * the decoded photo, the user's color and the nickname go to getImageWithInitials. When it is
     * false, the decoded photo is returned as is, which is null if none was sent or it could not
     * be decoded.
     */
    @Override
    public Bitmap getPhoto(Context context, boolean createInitialsIfNoPhoto)
    {
        IPEPerson person = getPatient();
        if (person != null)
        {
            return person.getPhoto(context, createInitialsIfNoPhoto);
        }

        if (createInitialsIfNoPhoto)
        {
            // The image is 150 dp converted to pixels for the current display.
            int dim = (int) UiUtil.convertDPtoPX(context, 150.0F);
            return epic.mychart.android.library.utilities.UiUtil.getImageWithInitials(context, this.getPhotoBitmap(), this.getColor(context), this.getNickname(), dim);
        }

        return getPhotoBitmap();
    }

    /**
     * Only Interconnect requests get a URL, taken from MyChartManager; any other UrlType gives
     * null.
     */
    @Override
    public String getWebServiceUrl(UrlType urlType)
    {
        if (urlType == UrlType.Interconnect) {
            return MyChartManager.getUrlForWebServices();
        }
        return null;
    }

    /**
     * Only changes what non-patient users show, since patient users take their nickname from the
     * session patient.
     */
    @Override
    public void updateNickname(String nickname) {
        _displayName = nickname;
    }

    @Override
    public void updateColorIndex(int colorIndex) {
        _colorIndex = colorIndex;
    }

    /**
     * A null photo also clears the Base64 text; otherwise getPhotoBitmap would decode the old
     * photo again on its next call.
     */
    @Override
    public void updatePhoto(Bitmap photo) {
        _photoBitmap = photo;
        if (photo == null) {
            _photoBase64Bytes = "";
        }
    }

    public String getMychartBrandingConfigurationUrl()
    {
        return _mychartBrandingConfigurationUrl;
    }

    public String getBannerLogoFileName()
    {
        return _bannerLogoFileName;
    }

    @Override
    public String getName()
    {
        return _name;
    }

    /**
     * Never returns null: a missing account id becomes an empty string.
     */
    @Override
    public String getAccountId()
    {
        return _accountId != null ? _accountId : "";
    }

    /**
     * Only patient users map to a patient, the one at index 0 of the session. Other users get
     * null, which sends the name, color and photo methods to their fallbacks.
     */
    @Override
    public IPEPatient getPatient()
    {
        if (isPatient())
        {
            return Session.getPatientAtIndex(0);
        }

        return null;
    }

    /**
     * Upper-cases the requested name before checking the enabled set, so a lookup matches only
     * names stored in upper case. The disabled set is not consulted.
     */
    @Override
    public boolean hasSecurityPoint(String securityPoint)
    {
        return getEnabled().contains(securityPoint.toUpperCase());
    }

    /**
     * Only the MyChart token type has a value, the current auth header from DataConnector; any
     * other type gives null.
     */
    @Override
    public String getToken(TokenType tokenType)
    {
        if (tokenType == TokenType.MyChart) {
            return DataConnector.getAuthHeader();
        }
        return null;
    }

    /**
     * Null or whitespace tokens are ignored, leaving the stored ticket and the timer untouched.
     * Otherwise the token is stored in the session under "keep_sTicket", encrypted first when the
     * session holds an encryption method. The ticket timer starts only after the ticket is stored.
     */
    @Override
    public void setToken(String token, TokenType tokenType)
    {
        if (StringUtils.isNullOrWhiteSpace(token)) {
            return;
        }

        // Example: when Session.getEncryptionMethod() returns "2", Integer.valueOf gives 2,
        // TicketEncryptionMethod.parse(2) picks the method and the token is encrypted with it. A
        // null or empty method string stores the token unchanged.
        String sTicket = !StringUtil.isNullOrEmpty(Session.getEncryptionMethod()) ? TicketEncryption.Encrypt(token, TicketEncryption.TicketEncryptionMethod.parse(Integer.valueOf(Session.getEncryptionMethod()))) : token;
        Session.add("keep_sTicket", sTicket);
        TicketTimer.startTimer();
    }

    /**
     * This and the next members delegate to app-wide helpers and read nothing from this object.
     */
    @Override
    public String getLocaleString()
    {
        return LocaleUtil.getCommandLocale();
    }

    @Override
    public String getDeviceID()
    {
        return ThisDevice.id();
    }

    @Override
    public String getAppID()
    {
        return MyChartManager.getAppId();
    }

    /**
     * Reports the app's idle timer, not any state held here.
     */
    @Override
    public boolean isTimeout()
    {
        return IdleTimer.isTimeout();
    }

    /**
     * Decodes lazily and caches: an existing bitmap is returned at once. Otherwise the Base64 text
     * is decoded and the result kept in _photoBitmap for later calls.
     */
    private Bitmap getPhotoBitmap() {

        // Decode the photo if we have it.
        if (_photoBitmap != null)
        {
            return _photoBitmap;
        }
        if (!StringUtil.isNullOrEmpty(_photoBase64Bytes))
        {
            byte[] decodedPhoto = Base64.decode(_photoBase64Bytes, Base64.DEFAULT);
            // BitmapFactory returns null for bytes it cannot decode. Nothing is cached in that
            // case, and the next call decodes again.
            _photoBitmap = BitmapFactory.decodeByteArray(decodedPhoto, 0, decodedPhoto.length);
        }

        return _photoBitmap;
    }

    /**
     * 0 means the parceled form carries no file descriptors.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }
}
