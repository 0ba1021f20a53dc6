/*
 * Holds one patient's access record: account id, feature sets, admission flags, proxy expiry,
 * display name, photo and colour index. An instance is built empty, copied from an
 * AuthenticateResponse, rebuilt from a Parcel, or filled by parse from an XML stream. The parcel
 * writer and the parcel constructor must keep the same field order. The photo is decoded lazily
 * into a cached bitmap: an image URI takes precedence over base64 bytes, and setters reset the
 * cache. The same data is exposed through the to-do, portal and object interfaces, with colours
 * chosen by whether the current organization supports the home page feature.
 */
package epic.mychart.android.library.general;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import com.brivitra.patientengagement.core.alerts.IPEAlert;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.annotation.UrlType;
import com.brivitra.patientengagement.todo.component.IPEToDoPatient;

import epic.mychart.android.library.alerts.AlertsManager;
import epic.mychart.android.library.api.patient.IWPPatient;
import epic.mychart.android.library.custominterfaces.IObject;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.Storage;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.UiUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PatientAccess implements Parcelable, IPEToDoPatient, IWPPatient, IObject {
    private String _accountId;
    /**
     * Feature codes the account may use; hasSecurityPoint looks codes up here. Both sets stay null
     * until a constructor or parse assigns them.
     */
    private Set<String> _enabled;
    private Set<String> _disabled;
    private String _homeUrl;
    private boolean _admitted;
    private boolean _isInED;
    private String _name;
    private String _legalName;
    private boolean _needsDataFromHomeDeployment;
    /**
     * Set to ACTIVE when status is absent or cannot be mapped, both by the constructors and by
     * parse.
     */
    private AccessStatus _status;
    private boolean _selfProxy;
    private String _nowContextId;
    private String _ssoUsernameForCache;
    private boolean _isCareCompanionEnrolled;

    /**
     * -1 means no index has been assigned. The response constructor sets 0, and getWebServiceUrl
     * passes this value on to pick the service URL.
     */
    private int _patientIndex = -1;
    private String _displayName;
    private String _photoBase64Bytes;
    private Uri _imageUri;
    /**
     * Decoded photo cache filled by getPhotoBitmap. It is never parcelled, so after a round trip
     * the photo can only come back from the image URI.
     */
    private Bitmap _photoBitmap;
    /**
     * Starts as an empty list so that parse and the parcel constructor have a list to fill in
     * place.
     */
    private List<String> _allowedServiceAreas = new ArrayList<>();
    private int _colorIndex;

    /**
     * Raw expiry text, used only when _tillDateISO could not be set.
     */
    private String _tillDate;
    private Date _tillDateISO;

    /**
     * Gives string fields empty values and status ACTIVE, but leaves both feature sets null until
     * parse reads the feature elements.
     */
    public PatientAccess() {
        _imageUri = null;
        _photoBase64Bytes = "";
        _accountId = "";
        _disabled = null;
        _enabled = null;
        _homeUrl = "";
        _admitted = false;
        _isInED = false;
        _name = "";
        _legalName = "";
        _needsDataFromHomeDeployment = false;
        _status = AccessStatus.ACTIVE;
        _tillDate = null;
        _tillDateISO = null;
        _selfProxy = false;
        _nowContextId = null;
        _ssoUsernameForCache = "";
        this._isCareCompanionEnrolled = false;
    }

    /**
     * A null response returns early with only the image fields set. The rest stay at Java defaults
     * (null strings and status, false, 0), and the patient index stays -1.
     */
    public PatientAccess(AuthenticateResponse response) {
        _imageUri = null;
        _photoBase64Bytes = "";

        if (response == null) {
            return;
        }

        _accountId = response.getAccountId();
        _disabled = response.getDisabled();
        _enabled = response.getEnabled();
        _homeUrl = response.getHomeUrl();
        _admitted = response.isAdmitted();
        _isInED = response.isInED();
        _name = response.getName();
        _legalName = response.getLegalName();
        _needsDataFromHomeDeployment = false;
        _status = AccessStatus.ACTIVE;
        _tillDate = null;
        _tillDateISO = null;
        _patientIndex = 0;
        _photoBase64Bytes = response.getPhotoBase64Bytes();
        _displayName = response.getNickname();
        _allowedServiceAreas = response.getAllowedServiceAreas();
        _nowContextId = response.getNowContextId();
        _ssoUsernameForCache = response.getSsoUsernameForCache();
        this._isCareCompanionEnrolled = response.isCareCompanionEnrolled();
        _colorIndex = response.getColorIndex();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(_accountId);
        parcel.writeString(_homeUrl);
        parcel.writeString(_name);
        parcel.writeString(_legalName);
        parcel.writeString(_tillDate);
        // Encodes a missing date as -1 because a long cannot hold null. The reader maps -1 back to
        // a null date.
        parcel.writeLong(_tillDateISO == null ? -1L : _tillDateISO.getTime());
        parcel.writeString(_status.name());
        parcel.writeStringArray(_enabled.toArray(new String[_enabled.size()]));
        parcel.writeStringArray(_disabled.toArray(new String[_disabled.size()]));
        parcel.writeString(_displayName);
        parcel.writeInt(_patientIndex);
        // A null URI is written as an empty string, which the reader turns back into null.
        parcel.writeString(_imageUri == null ? "" : _imageUri.toString());
        parcel.writeStringList(_allowedServiceAreas);
        // Packs five flags in a fixed slot order that the reader unpacks by the same indices.
        parcel.writeBooleanArray(new boolean[]{_admitted, _needsDataFromHomeDeployment, _selfProxy, _isInED, _isCareCompanionEnrolled});
        parcel.writeString(_nowContextId);
        parcel.writeString(_ssoUsernameForCache == null ? "" : _ssoUsernameForCache);
        parcel.writeInt(_colorIndex);
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them. The base64 photo is not
     * carried over and restarts as empty.
     */
    protected PatientAccess(Parcel parcel) {
        _imageUri = null;
        _photoBase64Bytes = "";
        _accountId = parcel.readString();
        _homeUrl = parcel.readString();
        _name = parcel.readString();
        _legalName = parcel.readString();

        _tillDate = parcel.readString();
        long time = parcel.readLong();

        // Example: a null expiry was written as -1L, so the date field stays null instead of
        // becoming the epoch.
        if (time != -1L) {
            _tillDateISO = new Date(time);
        }

        // valueOf needs the exact constant name, which is the form writeToParcel writes with
        // name().
        _status = AccessStatus.valueOf(parcel.readString());

        String[] enabled = parcel.createStringArray();
        _enabled = new HashSet<>(Arrays.asList(enabled));
        String[] disabled = parcel.createStringArray();
        _disabled = new HashSet<>(Arrays.asList(disabled));

        _displayName = parcel.readString();

        _patientIndex = parcel.readInt();
        String uriString = parcel.readString();
        _imageUri = !StringUtil.isNullOrEmpty(uriString) ? Uri.parse(uriString) : null;

        // Appends into the list created by the field initializer.
        parcel.readStringList(_allowedServiceAreas);

        // Must be sized 5 to match the array written in writeToParcel, or readBooleanArray will
        // not fill it.
        boolean[] array = new boolean[5];
        parcel.readBooleanArray(array);
        _admitted = array[0];
        _needsDataFromHomeDeployment = array[1];
        _selfProxy = array[2];
        _isInED = array[3];
        _isCareCompanionEnrolled = array[4];

        _nowContextId = parcel.readString();
        _ssoUsernameForCache = parcel.readString();
        _colorIndex = parcel.readInt();
    }

    /**
     * Removes the stored image setting whose key comes from the current account id, so a
     * server-sent photo replaces a locally chosen one.
     */
    private void clearStoredImageUri() {
        String imagePath = GenericUtil.userIconString(getAccountId());
        Storage.removeApplicationSetting(imagePath);
    }

    public static final Creator<PatientAccess> CREATOR = new Creator<PatientAccess>() {

        @Override
        public PatientAccess createFromParcel(Parcel parcel) {
            return new PatientAccess(parcel);
        }

        @Override
        public PatientAccess[] newArray(int i) {
            return new PatientAccess[i];
        }
    };

    @Override
    public void parse(XmlPullParser parser, String endTag)
            throws XmlPullParserException, IOException {
        int event = parser.next();

        while (XmlUtil.checkParseLoop(parser, event, endTag)) {
            if (event == XmlPullParser.START_TAG) {
                String tag = StringUtil.usLowerCase(XmlUtil.getElementNameWithoutNamespace(parser));

                switch (tag) {
                    case "enabledfeatures":
                        _enabled = new HashSet<>();
                        event = parseFeatures(parser, event, _enabled, "EnabledFeatures");
                        break;
                    case "disabledfeatures":
                        _disabled = new HashSet<>();
                        event = parseFeatures(parser, event, _disabled, "DisabledFeatures");
                        break;
                    case "accountid":
                        _accountId = parser.nextText();
                        break;
                    case "homeurl":
                        _homeUrl = parser.nextText();
                        break;
                    case "isadmitted":
                        _admitted = Boolean.valueOf(parser.nextText());
                        break;
                    case "isined":
                        _isInED = Boolean.valueOf(parser.nextText());
                        break;
                    case "name":
                        _name = parser.nextText();
                        break;
                    case "needsdatafromhomedeployment":
                        _needsDataFromHomeDeployment = Boolean.valueOf(parser.nextText());
                        break;
                    case "legalname":
                        _legalName = parser.nextText();
                        break;
                    case "status":
                        // An empty status, or one fromValue rejects with any exception, falls back
                        // to ACTIVE.
                        String status = parser.nextText();
                        if (StringUtil.isNullOrEmpty(status)) {
                            _status = AccessStatus.ACTIVE;
                        } else {
                            try {
                                _status = AccessStatus.fromValue(status);
                            } catch (Exception e) {
                                _status = AccessStatus.ACTIVE;
                            }
                        }
                        break;
                    case "tilldate":
                        _tillDate = parser.nextText();
                        break;
                    case "tilldateiso":
                        // Stores the parsed server date; getProxyExpirationDate prefers this over
                        // the raw tilldate text.
                        _tillDateISO = DateUtil.stringToDate(parser.nextText(), DateUtil.DateFormatType.SERVER_DATE);
                        break;
                    case "displayname":
                        _displayName = StringUtil.removeHtml(parser.nextText());
                        break;
                    case "photo":
                        _photoBase64Bytes = parser.nextText();
                        // The stored-image key is built from the account id known at this point,
                        // so the key depends on accountid having appeared earlier in the stream.
                        if (!StringUtils.isNullOrWhiteSpace(_photoBase64Bytes)) {
                            clearStoredImageUri();
                        }
                        break;
                    case "colorindex":
                        // A non-numeric value throws NumberFormatException, which escapes parse.
                        this._colorIndex = Integer.valueOf(parser.nextText());
                        break;
                    case "isselfproxy":
                        _selfProxy = Boolean.parseBoolean(parser.nextText());
                        break;
                    case "allowedserviceareas":
                        // Fills the existing list rather than replacing it, so entries add to
                        // whatever the list already holds.
                        XmlUtil.parseStringArray(parser, event, _allowedServiceAreas, "allowedserviceareas");
                        break;
                    case "nowcontextid":
                        _nowContextId = parser.nextText();
                        break;
                    case "iscarecompanionenrolled":
                        this._isCareCompanionEnrolled = Boolean.parseBoolean(parser.nextText());
                        break;
                }
            }
            event = parser.next();
        }
    }

    /**
     * Collects the feature strings into the given set and returns the event it was passed. The
     * loop in parse then continues with parser.next() from wherever parseStringArray left the
     * parser.
     */
    private int parseFeatures(XmlPullParser parser, int event, Set<String> fh, String endTag)
            throws XmlPullParserException, IOException {
        XmlUtil.parseStringArray(parser, event, fh, endTag);

        return event;
    }

    /**
     * Builds an XML-like dump of id, home URL, name, status and both feature lists. Both sets must
     * be non-null or the loops throw.
     */
    public String toString() {
        String dataString = "<AccountID>" + this._accountId + "</AccountID>\n";
        dataString += "<HomeURL>" + this._homeUrl + "</HomeURL>\n";
        dataString += "<Name>" + this._name + "</Name>\n";
        dataString += "<Status>" + this._status + "</Status>\n";

        dataString += "<DisabledFeatures>\n";
        for (String disabledFeature : this._disabled) {
            dataString += "\t<Feature>" + disabledFeature + "</Feature>\n";
        }
        dataString += "</DisabledFeatures>\n";
        dataString += "<EnabledFeatures>\n";
        for (String enabledFeature : this._enabled) {
            dataString += "\t<Feature>" + enabledFeature + "</Feature>\n";
        }
        dataString += "</EnabledFeatures>";

        return dataString;
    }

    public void setAccountId(String aid) {
        _accountId = aid;
    }

    public Set<String> getEnabled() {
        return _enabled;
    }

    public Set<String> getDisabled() {
        return _disabled;
    }

    public String getHomeUrl() {
        return _homeUrl;
    }

    public String getLegalName() {
        return _legalName;
    }

    public AccessStatus getStatus() {
        return _status;
    }

    public Date getTillDateISO() {
        return _tillDateISO;
    }

    public String getProxyExpirationDate(Context context) {
        return getProxyExpirationDate(context, DateUtil.DateFormatType.FULL);
    }

    /**
     * Formats the parsed expiry date when there is one. Otherwise it returns the raw text, or an
     * empty string if neither is known.
     */
    public String getProxyExpirationDate(Context context, DateUtil.DateFormatType dateFormatType) {
        if (_tillDateISO != null){
            return DateUtil.dateToString(context, _tillDateISO, dateFormatType);
        } else {
            return _tillDate != null ? _tillDate : "";
        }
    }

    public boolean getNeedsDataFromHomeDeployment() {
        return _needsDataFromHomeDeployment;
    }

    @Override
    public int getPatientIndex() {
        return _patientIndex;
    }

    public void setPatientIndex(int patientIndex){
        _patientIndex = patientIndex;
    }

    public void setNickname(String displayName){
        _displayName = displayName;
    }

    /**
     * Clears the base64 photo and the cached bitmap so the next getPhotoBitmap decodes from the
     * new URI.
     */
    public void setPatientImage(Uri imageUri) {
        _imageUri = imageUri;
        _photoBase64Bytes = "";
        invalidateImageCache();
    }

    public void invalidateImageCache(){
        _photoBitmap = null;
    }

    public boolean isSelfProxy() {
        return this._selfProxy;
    }

    public List<String> getAllowedServiceAreas() {
        return _allowedServiceAreas;
    }

    /**
     * A patient counts as restricted whenever any allowed service area is listed. That also
     * changes the name returned by getNickname(context, true).
     */
    public boolean isRefusalPatient() {
        return getAllowedServiceAreas().size() > 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof PatientAccess)) {
            return false;
        }

        PatientAccess a = (PatientAccess) obj;
        return (a.getAccountId() != null && getAccountId() != null &&
                a.getAccountId().equals(getAccountId()));
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 13;
        result = prime * result
                + ((getAccountId() == null) ? 0 : getAccountId().hashCode());
        return result;
    }

    @Override
    public String getIdentifier() {
        return getWPRID();
    }

    @Override
    public String getNickname() {
        if (!StringUtil.isNullOrEmpty(_displayName)) {
            return _displayName;
        }

        return getFullname();
    }

    @Override
    public String getNickname(Context context, boolean useRefusalWarningName){
        String refusalWarningPatientName = useRefusalWarningName ?
                PatientDisplayManager.getNameForRefusalPatient(context, this, true) : null;

        if(StringUtils.isNullOrWhiteSpace(refusalWarningPatientName)){
            return getNickname();
        } else {
            return refusalWarningPatientName;
        }
    }

    @Override
    public String getFullname() {
        // Uses the name unless it is null or whitespace, then the legal name; getNickname falls
        // back to this when no display name is set.
        return !StringUtils.isNullOrWhiteSpace(getName()) ? getName() : getLegalName();
    }

    @Override
    public int getColor(Context context) {
        OrganizationContext organizationContext = ContextProvider.get().getContext();

        boolean isHomePageOrganization = organizationContext != null &&
                organizationContext.getOrganization() != null &&
                organizationContext.getOrganization().isFeatureAvailable(SupportedFeature.HOME_PAGE);

        if (isHomePageOrganization) {
            int color = MyChartBrandingConfiguration.getColorForPersonAtColorIndex(context, _colorIndex);
            return color == 0 ? MyChartBrandingConfiguration.getDefaultColorForPerson(context, this) : color;
        } else {
            return UiUtil.getUserColor(context, getAccountId());
        }
    }

    @Override
    public int getTextColor(Context context) {
        OrganizationContext organizationContext = ContextProvider.get().getContext();

        boolean isHomePageOrganization = organizationContext != null &&
                organizationContext.getOrganization() != null &&
                organizationContext.getOrganization().isFeatureAvailable(SupportedFeature.HOME_PAGE);

        if (isHomePageOrganization) {
            int textColor = MyChartBrandingConfiguration.getTextColorForPersonAtColorIndex(context, _colorIndex);
            return textColor == 0 ? MyChartBrandingConfiguration.getDefaultTextColorForPerson(context, this) : textColor;
        } else {
            return MyChartBrandingConfiguration.getColorForAccessibility(UiUtil.getUserColor(context, getAccountId()));
        }
    }

    @Override
    public Bitmap getPhoto(Context context) {
        return getPhoto(context, true);
    }

    @Override
    public Bitmap getPhoto(Context context, boolean includeInitials) {
        // Requests a 150 dp square, converted to pixels, and passes it with the photo, colour and
        // nickname to draw initials when needed.
        if (includeInitials) {
            int dpImageSpec = 150;
            int pxImageSpec = (int) com.brivitra.patientengagement.core.utilities.UiUtil.convertDPtoPX(context, dpImageSpec);
            return UiUtil.getImageWithInitials(context, this.getPhotoBitmap(context), getColor(context), getNickname(), pxImageSpec);
        } else {
            return this.getPhotoBitmap(context);
        }
    }

    @Override
    public String getWebServiceUrl(UrlType urlType) {
        // Only the Interconnect URL type is served, resolved from the patient index; every other
        // type yields null.
        if (urlType == UrlType.Interconnect) {
            return MyChartManager.getUrlForWebServices(this.getPatientIndex());
        }

        return null;
    }

    @Override
    public void updateNickname(String nickname) {
        this._displayName = nickname;
    }

    @Override
    public void updateColorIndex(int colorIndex) {
        this._colorIndex = colorIndex;
    }

    @Override
    public void updatePhoto(Bitmap photo) {
        _photoBitmap = photo;

        if (photo == null) {
            _photoBase64Bytes = "";
        }
    }

    @Override
    public String getAccountId() {
        return _accountId;
    }

    @Override
    public String getName() {
        return _name;
    }

    @Override
    public String getWPRID() {
        return this._accountId;
    }

    @Override
    public boolean hasSecurityPoint(String s) {
        return getEnabled().contains(s.toUpperCase());
    }

    @Override
    public boolean isInED() {
        return _isInED;
    }

    @Override
    public boolean isAdmitted() {
        return _admitted;
    }

    @Override
    public List<? extends IPEAlert> getAlerts() {
        return AlertsManager.getInstance().getCachedAlertsForPatient(this);
    }

    @Override
    public String getNowContextId() {
         return this._nowContextId;
    }

    @Override
    public void setNowContextId(String nowContextId) {
        this._nowContextId = nowContextId;
    }

    @Override
    public boolean isCareCompanionEnrolled() {
        return this._isCareCompanionEnrolled;
    }

    /**
     * Returns the cached bitmap when present. Otherwise it loads from the image URI first, then
     * decodes the base64 bytes. With neither source it returns null and leaves the cache empty.
     */
    private Bitmap getPhotoBitmap(Context context){
        if(_photoBitmap != null){
            return _photoBitmap;
        }

        if(_imageUri != null){
            _photoBitmap = GenericUtil.getPtBitmapFromUri(context, _imageUri);
        } else if(!StringUtil.isNullOrEmpty(_photoBase64Bytes)) {
            byte[] bytes = Base64.decode(_photoBase64Bytes, Base64.DEFAULT);
            _photoBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }

        return _photoBitmap;
    }
}
