package epic.mychart.android.library.springboard;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.core.utilities.IntentUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.patient.IWPPatient;
import epic.mychart.android.library.customactivities.TitledWebViewActivity;
import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.CallInformation;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.images.IImageSource;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.WebUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * BaseFeature that launches a browser or another app when clicked.
 */
public class CustomFeature extends Feature implements IParcelable, IImageSource, ICustomFeature {

    /**
     * The different types of a custom feature the WP can handle at launch.
     */
    public enum WPFeatureType {
        /**
         * Represents package that needs to be launched.
         */
        APP(0),
        /**
         * Represents an external web link.
         */
        WEB(1),
        /**
         * Represents a custom feature that will be treated as a base feature.
         */
        STANDARD(2),
        /**
         * Represents a feature internal to the library that will be launched as is.
         */
        INTERNAL(3),
        /**
         * Represents an FDI Id that needs to be converted to a package or web-link.
         */
        FDI(4),
        /**
         * Represents an FDI Id that needs to be converted to a package or web-link. Type for contextual FDIs.
         */
        CONTEXTUAL_FDI(5),
        /**
         * Represents a feature that needs to be treated as a web-mode jump. It holds a web mode.
         */
        WEB_MODE_JUMP(6),

        /**
         * Represents a feature that holds an epichttp deep link.
         */
        EPIC_HTTP_JUMP(7),
        /**
         * Represents that a feature type has not been set.
         */
        UNKNOWN(-1);

        /**
         * getValue numbers are what the XML "type" element holds. Parcels store name() instead, so
         * renumbering affects XML parsing only.
         */
        private int mValue;

        WPFeatureType(int i) {
            mValue = i;
        }

        /**
         * Get enum WPFeatureType value as resource
         *
         * @return Integer resource value for the enum
         */
        public int getValue() {
            return this.mValue;
        }

        /**
         * Get Custom Feature Type enum from a given resource value
         *
         * @param value Resource value set in XML configuration file
         * @return Custom Feature Type enum from a given resource value
         */
        public static WPFeatureType getEnum(int value) {
            // A linear search. Any number without a matching constant, including -1, maps to
            // UNKNOWN.
            for (WPFeatureType featureType : WPFeatureType.values()) {
                if (featureType.getValue() == value) {
                    return featureType;
                }
            }
            return WPFeatureType.UNKNOWN;
        }
    }

    public static final Parcelable.Creator<CustomFeature> CREATOR = new Parcelable.Creator<CustomFeature>() {
        @Override
        public CustomFeature createFromParcel(Parcel in) {
            return new CustomFeature(in);
        }

        @Override
        public CustomFeature[] newArray(int size) {
            return new CustomFeature[size];
        }
    };

    //The requested result code for launching an intent
    private static final int REQUEST_RESULT = 423;

    private WPFeatureType _type;
    //A URI to be used for a web link, app link, or api address.
    private String _uri;
    //A package to be used for a custom feature that links to an app installed on the phone.
    private String _packageName;
    //A class name that is used for a custom feature linked to an internal class
    private String _className;

    //The security points for this feature.
    private final ArrayList<String> _securityPoints;
    //The file name of or url to the feature image
    private String _imageUrl;
    //The version number of the given feature image, used to check cache
    private int _imageVersion;
    //The bitmap the image is stored in for bitmap based views
    private Bitmap _featureImage;
    //The icon used to launch the intent for the feature.
    private Drawable _icon;
    //A list of hosts that are allowed for a web feature type
    private ArrayList<String> _allowedHosts;
    /**
     * Null unless an "activity" element names a known type. STANDARD features are invalid without
     * it.
     */
    private BaseFeatureType _featureType;
    private boolean _removed;

    //The Foundation Data Id that can be used to generate a uri for a WEB or APP
    private String _fdiId;
    //A flag determining if the FDI id encrypted.
    private boolean _isFdiIdEncrypted;
    //The type determined by the FDI outcome for this feature, it determines the uri/classname used
    private WPFeatureType _typeForFdi;
    //The details of the feature.
    private String _details;
    //The image label: Used for accessibility
    private String _imageLabel;
    //The web mode used for a web mode jump.
    private String _webMode;

    //A launch mode for treating link as external or internal to the app.
    private GetExtensibleLinkResponse.LaunchMode _launchMode;

    //Extra information do be delivered in the intent
    private HashMap<String, String> _extras;

    //Document ID for fully-baked workflow hybrid custom feature
    private String _documentID;
    //NOW Encounter CSN
    private String _nowEncounterCSN;
    //NOW Encounter UCI
    private String _nowEncounterUCI;

    //The app store link for the package, if the package isn't installed on device
    private String _appStoreUrl;


    /**
     * Builds an invalid placeholder with an empty title, UNKNOWN type and Internal launch mode.
     * _uri, _fdiId and _webMode stay null until parsed or set.
     */
    public CustomFeature() {
        //Construct invalid feature.
        super("", 0);
        _securityPoints = new ArrayList<>(0);
        _featureImage = null;
        _type = WPFeatureType.UNKNOWN;
        _icon = null;
        _packageName = "";
        _className = "";

        _allowedHosts = new ArrayList<>(0);

        _typeForFdi = WPFeatureType.UNKNOWN;
        _launchMode = GetExtensibleLinkResponse.LaunchMode.Internal;

        _extras = new HashMap<>();
    }

    /**
     * The defaults set here are overwritten by the parcel reads below. They only matter for fields
     * the reads leave unset.
     */
    protected CustomFeature(Parcel in) {
        super(in);
        _featureImage = null;
        _icon = null;
        _packageName = "";
        _className = "";

        _allowedHosts = new ArrayList<>();
        _typeForFdi = WPFeatureType.UNKNOWN;
        _launchMode = GetExtensibleLinkResponse.LaunchMode.Internal;
        _extras = new HashMap<>();

        _uri = in.readString();
        // Fields must be read in exactly the order writeToParcel writes them, after super(in). The
        // type is stored by name(), so renaming a constant makes valueOf throw
        // IllegalArgumentException on older parcels.
        _type = WPFeatureType.valueOf(in.readString());
        _packageName = in.readString();
        _className = in.readString();
        _securityPoints = in.createStringArrayList();
        _allowedHosts = in.createStringArrayList();
        _imageVersion = in.readInt();
        _imageUrl = in.readString();
        _details = in.readString();
        _imageLabel = in.readString();
        _webMode = in.readString();
        String featureTypeString = in.readString();
        // A null feature type is written as an empty string, so a blank value here means "none"
        // and _featureType stays null.
        if (!StringUtils.isNullOrWhiteSpace((featureTypeString))) {
            _featureType = BaseFeatureType.valueOf(featureTypeString);
        }
        _removed = in.readByte() != 0;

        _fdiId = in.readString();
        // The flag is written as a one-element boolean array, so exactly one slot is allocated to
        // read it back.
        boolean[] fdiEncryption = new boolean[1];
        in.readBooleanArray(fdiEncryption);
        _isFdiIdEncrypted = fdiEncryption[0];
        _typeForFdi = WPFeatureType.valueOf(in.readString());
        _launchMode = GetExtensibleLinkResponse.LaunchMode.valueOf(in.readString());
        // The extras travel as a serialized HashMap, matching writeSerializable in writeToParcel.
        _extras = (HashMap<String, String>) in.readSerializable();
        _documentID = in.readString();
        _nowEncounterCSN = in.readString();
        _nowEncounterUCI = in.readString();
        _appStoreUrl = in.readString();
    }

    public CustomFeature(String uri, int badgeNum) {
        // The first argument goes only to the base constructor; _uri itself is left null here.
        super(uri, badgeNum);

        _featureImage = null;
        _type = WPFeatureType.UNKNOWN;
        _icon = null;
        _packageName = "";
        _className = "";
        _securityPoints = new ArrayList<>();

        _allowedHosts = new ArrayList<>();

        _typeForFdi = WPFeatureType.UNKNOWN;
        _launchMode = GetExtensibleLinkResponse.LaunchMode.Internal;

        _extras = new HashMap<>();
    }

    /**
     * Creates an APP feature for the given package.
     */
    public CustomFeature(String packageUri, String featureName) {
        // The package is stored as _packageName and _uri stays null. getIntentForApp therefore
        // builds a package intent.
        super(featureName, 0);
        _featureImage = null;
        _type = WPFeatureType.APP;
        _securityPoints = new ArrayList<>(0);
        _icon = null;
        _packageName = packageUri;
        _className = "";

        _allowedHosts = new ArrayList<>(0);

        _typeForFdi = WPFeatureType.UNKNOWN;
        _launchMode = GetExtensibleLinkResponse.LaunchMode.Internal;

        _extras = new HashMap<>();
    }

    /**
     * Instantiates a new feature configured using the given information
     */
    public static CustomFeature createFDIFeature(String fdiId, boolean isEncrypted) {
        return createFDIFeature(fdiId, isEncrypted, null, null, null);
    }

    /**
     * Instantiates a new feature configured using the given information
     */
    public static CustomFeature createFDIFeature(String fdiId, boolean isEncrypted, String documentID,
                                                 String nowEncounterCSN, String nowEncounterUCI) {
        // The type is fixed to FDI here, so a later "type" element in parse cannot change it,
        // since parse only sets the type while it is UNKNOWN.
        CustomFeature feature = new CustomFeature();
        feature._fdiId = fdiId;
        feature._isFdiIdEncrypted = isEncrypted;
        feature._type = WPFeatureType.FDI;
        feature._documentID = documentID;
        feature._nowEncounterCSN = nowEncounterCSN;
        feature._nowEncounterUCI = nowEncounterUCI;
        return feature;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The base class fields come first; the field order below must stay in step with the
        // parcel constructor.
        super.writeToParcel(parcel, flags);
        parcel.writeString(_uri);
        parcel.writeString(_type.name());
        parcel.writeString(_packageName);
        parcel.writeString(_className);
        parcel.writeStringList(_securityPoints);
        parcel.writeStringList(_allowedHosts);
        parcel.writeInt(_imageVersion);
        parcel.writeString(_imageUrl);
        parcel.writeString(_details);
        parcel.writeString(_imageLabel);
        parcel.writeString(_webMode);
        // name() cannot be called on null, so an empty string stands for "no feature type" and the
        // reader treats blank as null.
        if (_featureType != null) {
            parcel.writeString(_featureType.name());
        } else {
            parcel.writeString("");
        }
        parcel.writeByte((byte) (_removed ? 1 : 0));
        parcel.writeString(_fdiId);
        parcel.writeBooleanArray(new boolean[]{_isFdiIdEncrypted});
        // _typeForFdi must be non-null here. Every constructor and clearTypeForFdi keep it set. A
        // link response without a launch mode leaves _launchMode null; it is written as the
        // constructors' Internal.
        parcel.writeString(_typeForFdi.name());
        parcel.writeString(_launchMode == null ? GetExtensibleLinkResponse.LaunchMode.Internal.name() : _launchMode.name());
        parcel.writeSerializable(_extras);
        parcel.writeString(_documentID);
        parcel.writeString(_nowEncounterCSN);
        parcel.writeString(_nowEncounterUCI);
        parcel.writeString(_appStoreUrl);
    }

    /**
     * Filters out internal features if the app is not branded.
     * @param customFeatures The list of features to be shown to the user
     * @return The list of filtered custom features
     */
    static List<CustomFeature> filterFeatures(List<CustomFeature> customFeatures) {
        // Null and empty input both give a new empty list. Every return value is a fresh list, so
        // callers may modify it.
        if (customFeatures == null || customFeatures.isEmpty()) {
            return new ArrayList<>();
        }
        // Branded apps keep INTERNAL features. Other apps drop them and keep every other type.
        if (MyChartManager.isBrandedApp()) {
            return new ArrayList<>(customFeatures);
        } else {
            List<CustomFeature> filteredFeatures = new ArrayList<>();
            for (CustomFeature feature : customFeatures) {
                if (feature.getType() != WPFeatureType.INTERNAL) {
                    filteredFeatures.add(feature);
                }
            }
            return filteredFeatures;
        }
    }

    private static BaseFeatureType stringToBaseFeatureType(String baseFeatureString) {
        if (!StringUtils.isNullOrWhiteSpace(baseFeatureString)) {
            // Keys are looked up as given; parse lowercases the activity text first. A blank or
            // unknown name yields null, which later fails isValidFeature for STANDARD features.
            BaseFeatureType baseFeature = BaseFeatureType.getAllCustomFeatureMap().get(baseFeatureString);
            if (baseFeature != null) {
                return baseFeature;
            }
        }

        return null;
    }

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
        //Parse the sub elements of the current feature.
        int nextTag = parser.next();
        while (XmlUtil.checkParseLoop(parser, nextTag, endTag)) {
            String elementName = StringUtil.usLowerCase(XmlUtil.getElementNameWithoutNamespace(parser));
            switch (elementName) {
                case "uri":
                    //This can be used for a web-feature or a custom feature that references an app that needs to be opened/installed.
                    setUri(parser.nextText().trim());
                    break;
                case "type":
                    //The type needs to be set for special features.
                    if (_type == WPFeatureType.UNKNOWN) {
                        setType(WPFeatureType.getEnum(Integer.valueOf(parser.nextText().trim())));
                    }
                    break;
                case "featurename":
                case "name":
                    //This will set the text of the feature
                    setTitle(parser.nextText().trim());
                    break;
                case "featureimage":
                case "imageurl":
                    //Instead of bitmap this is the convention for a byte array or the location of the image.
                    setImageUrl(parser.nextText().trim());
                    break;
                case "imageversion":
                    //Set the version number of the feature image, used to check cache
                    String imageVersion = parser.nextText().trim();
                    int imageVersionInt = 0;
                    // An empty version becomes 0. Non-numeric text throws NumberFormatException.
                    if (!StringUtil.isNullOrEmpty(imageVersion))
                        imageVersionInt = Integer.valueOf(imageVersion);
                    setImageVersion(imageVersionInt);
                    break;
                case "classname":
                    //This is for tags that are of type INTERNAL.
                    _className = parser.nextText().trim();
                    break;
                case "package":
                    //This is the convention for a CUSTOM feature, not URL based but referencing an App.
                    setPackageName(parser.nextText().trim());
                    break;
                case "alert":
                    //This is the badge number for the feature.
                    setBadgeNum(Integer.valueOf(parser.nextText().trim()));
                    break;
                case "securitypoints":
                    //Set the security points for this feature.
                    setSecurityPoints(parser.nextText().trim());
                    break;
                case "allowedhosts":
                    //Set the allowed hosts for this feature.
                    setAllowedHosts(parser.nextText().trim());
                    break;
                case "activity":
                    // Handle both upper and lowercase values when assigning the custom feature module.
                    final String activity = parser.nextText().trim();
                    if (!activity.isEmpty()) {
                        // Lowercased so "Billing" and "billing" resolve alike. An empty value
                        // leaves any earlier feature type untouched.
                        _featureType = stringToBaseFeatureType(StringUtil.usLowerCase(activity));
                    }
                    break;
                case "hide":
                    //This is a removed item.
                    _removed = ("1".equals(parser.nextText().trim()));
                    if (_removed) {
                        _type = WPFeatureType.STANDARD;
                    }
                    break;
                case "fdiid":
                    //This is the foundation data id of the feature.
                    _fdiId = parser.nextText().trim();
                    break;
                case "details":
                    _details = parser.nextText().trim();
                    break;
                case "imagelabel":
                    _imageLabel = parser.nextText().trim();
                    break;
                case "webmode":
                    //The web mode used for a web mode jump
                    _webMode = parser.nextText().trim();
                    break;
                case "appstoreurl":
                    _appStoreUrl = parser.nextText().trim();
                    break;
            }
            nextTag = parser.next();
        }
    }

    /**
     * Sets the allowed hosts for this feature. A list of allowed hosts to be used when stating WebActivity
     *
     * @param allowedHosts A comma separated list of allowed hosts.
     */
    private void setAllowedHosts(String allowedHosts) {
        // Entries are appended to the existing list rather than replacing it, and blank entries
        // are skipped. For example, "a.com, ,b.com" adds "a.com" and "b.com".
        final String[] hostsArray = allowedHosts.split(",");
        for (String host : hostsArray) {
            if (!StringUtils.isNullOrWhiteSpace(host)) {
                _allowedHosts.add(host.trim());
            }
        }
    }

    /**
     * Adds the given hosts to the allowed hosts for this feature.
     *
     * @param allowedHosts A list of allowed hosts.
     */
    void setAllowedHosts(List<String> allowedHosts) {
        // This appends to the current hosts. A null list throws NullPointerException from addAll.
        _allowedHosts.addAll(allowedHosts);
    }

    /**
     * Adds a host to the list of allowed hosts for this feature.
     */
    void addToAllowedHosts(String host) {
        WebUtil.addToAllowedHosts(host, _allowedHosts);
    }

    /**
     * Sets the security points for this feature.
     *
     * @param points This is a comma separated list of security points that the user needs to have enabled,
     *               to be able to see this custom feature.
     */
    private void setSecurityPoints(String points) {
        // Entries are appended; blank ones are skipped and the others are trimmed. For example,
        // "A, DENY_B" adds "A" and "DENY_B".
        final String[] pointsArray = points.split(",");
        for (String point : pointsArray) {
            if (!StringUtils.isNullOrWhiteSpace(point)) {
                _securityPoints.add(point.trim());
            }
        }
    }

    /**
     * Sets the version number of this feature's image.
     *
     * @param imageVersionValue This is the version number for this feature's image
     */
    private void setImageVersion(int imageVersionValue) {
        _imageVersion = imageVersionValue;
    }

    /**
     * Sets the URL of the feature image.
     *
     * @param url The URL for the image.
     */
    private void setImageUrl(String url) {
        _imageUrl = url;
    }

    /**
     * Create an intent from this feature.
     *
     * @param context The context used to retrieve the intent.
     * @return The intent for this feature, or null if none could be made.
     */
    @Override
    public Intent getIntent(Context context) {
        Intent customIntent = null;

        switch (_type) {
            case WEB:
                customIntent = getIntentForWeb(context);
                break;
            case APP:
                customIntent = getIntentForApp(context);
                break;
            case INTERNAL:
                try {
                    // The class name is built as package + "." + className. If that class does not
                    // exist, the result stays null.
                    customIntent = new Intent(context, Class.forName(_packageName + "." + _className));
                } catch (ClassNotFoundException ignored) {

                }
                break;
            case FDI:
            case CONTEXTUAL_FDI:
                // FDI features rely on _typeForFdi set by the extensible link response. While it
                // is UNKNOWN, no intent is built and null is returned.
                if (_typeForFdi == WPFeatureType.WEB) {
                    customIntent = getIntentForWeb(context);
                } else if (_typeForFdi == WPFeatureType.APP) {
                    customIntent = getIntentForApp(context);
                }
                break;
            case WEB_MODE_JUMP:
                customIntent = getIntentForWebModeJump(context);
                break;
            case EPIC_HTTP_JUMP:
                // The uri value for an EPIC_HTTP_JUMP is the epichttp link
                // First, use the uri value to determine the correct FeatureType value
                BaseFeatureType featureType = DeepLinkManager.getBaseFeatureFromEpicHttpUrl(_uri);

                // Then go through the EPIC HTTP deep link process, append the title so it can be put in the
                // title bar of the activity
                String uriWithTitle = _uri + ("&title=" + getTitle());
                customIntent = DeepLinkManager.getIntentForEpicHttpDeepLink(context, featureType, uriWithTitle, null);
                break;
            default:
                break;
        }
        return customIntent;
    }

    /**
     * Create a web intent from this feature.
     *
     * @param context The context used to retrieve the intent.
     * @return An intent for the in-app web view or the browser.
     */
    private Intent getIntentForWeb(Context context) {
        Intent customIntent;
        // External and Popup both open the system browser in a new task. Internal opens the in-app
        // web view limited to _allowedHosts, pinned to this app's package and cleared to the top.
        if (_launchMode == GetExtensibleLinkResponse.LaunchMode.External || _launchMode == GetExtensibleLinkResponse.LaunchMode.Popup) {
            customIntent = IntentUtil.getBrowserIntent(_uri);
            customIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            customIntent = TitledWebViewActivity.makeIntent(context, _uri, _allowedHosts);
            customIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            customIntent.setPackage(context.getPackageName());
        }
        return customIntent;
    }

    // region CustomFeatureService Helper methods

    /**
     * Makes a request to the CustomFeatureService for an extensible link, from the given FDI id.
     */
    public void generateAndLaunchFDIIntent(final Activity activity, final List<FdiContextItem> contextItems,
                                           final OrganizationInfo ci) {
        generateAndLaunchFDIIntent(activity, contextItems, ci, null);
    }

    /**
     * Makes a request to the CustomFeatureService for an extensible link, from the given FDI id.
     */
    public void generateAndLaunchFDIIntent(final Activity activity, final List<FdiContextItem> contextItems,
                                           final OrganizationInfo ci, final ILaunchListener listener) {
        generateAndLaunchFDIIntent(activity, contextItems, ci, listener, false);
    }

    /**
     * Makes a request to the CustomFeatureService for an extensible link, from the given FDI id.
     */
    public void generateAndLaunchFDIIntent(final Activity activity, final List<FdiContextItem> contextItems,
                                           final OrganizationInfo ci, final ILaunchListener listener, final boolean showConfirmPopUpToConfirm) {
        // The callback runs later, and it updates and launches this same instance.
        final CustomFeature feature = this;

        CustomFeatureService.getExtensibleLink(activity, this, new CustomFeatureService.IOnGetExtensibleLink() {

            @Override
            public void onGetExtensibleLink(GetExtensibleLinkResponse response) {
                String uri = response.getUrl();
                String lowercaseUri = StringUtil.usLowerCase(uri);
                // The prefix is checked case-insensitively, but the original string is parsed so
                // the package name keeps its case.
                if (lowercaseUri.startsWith("package=")) {
                    //go the original path of a package type.
                    feature.parseForPackage(uri);
                } else {
                    if (isAppLink(uri)) {
                        feature.setUri(uri);
                        feature.setAppStoreUrl(response.getAppStoreUrl());
                        feature.setTypeForFdi(WPFeatureType.APP);
                    } else {
                        //set the uri as the url for web launch.
                        final String prefixUri = WebUtil.prefixUrl(lowercaseUri);
                        feature.setTypeForFdi(WPFeatureType.WEB);
                        feature.setLaunchMode(response.getLaunchMode());
                        feature.setUri(WebUtil.prefixUrl(uri));
                        feature.setAllowedHosts(response.getAllowedHosts());
                        feature.addToAllowedHosts(prefixUri);
                    }
                }
                // The intent must be built before clearTypeForFdi below, because FDI intents
                // depend on _typeForFdi.
                Intent intent = feature.getIntent(activity);

                //we only want to show a confirm popup if this is going to be an external launch
                //an internal web launch gets no popup
                boolean showConfirmPopup = showConfirmPopUpToConfirm;
                // The popup is suppressed only when the type is FDI, the result is a web link and
                // the launch mode is Internal.
                if (showConfirmPopup && feature.getType() == WPFeatureType.FDI &&
                        feature._typeForFdi == WPFeatureType.WEB &&
                        feature._launchMode == GetExtensibleLinkResponse.LaunchMode.Internal) {
                    showConfirmPopup = false;
                }

                // This resets the feature so a later launch needs a fresh extensible link lookup.
                feature.clearTypeForFdi();

                if (intent != null) {
                    // INTERNAL features always launch directly, without asking the user.
                    if (showConfirmPopup && feature.getType() != WPFeatureType.INTERNAL) {
                        confirmAndLaunchIntent(activity, intent, feature, listener);
                    } else {
                        // When a listener is supplied, the launch is passed as already confirmed.
                        boolean confirmed = listener != null;
                        feature.launchIntent(activity, intent, confirmed);
                        if (listener != null) {
                            listener.onLaunchedIntent();
                        }
                    }
                } else {
                    if (listener != null) {
                        // true asks the listener to show an error, because no intent could be
                        // made.
                        listener.onFailedToGetIntent(true);
                    }
                }
            }

            @Override
            public void onFailGetExtensibleLink(CallInformation callInformation) {
                // Without a listener, a toast is the only sign that the request failed.
                if (listener == null) {
                    Toast.makeText(activity, R.string.wp_generic_servererror, Toast.LENGTH_SHORT).show();
                } else {
                    listener.onFailedToGetIntent(true);
                }
            }
        }, contextItems, ci);
    }

    /**
     * Confirm with user to launch an intent that is outside of app
     *
     * @param activity The current activity
     * @param intent The intent to launch
     * @param feature The CustomFeature
     * @param listener The launch listener
     */
    private void confirmAndLaunchIntent(final Activity activity, final Intent intent,
                                        final CustomFeature feature, final ILaunchListener listener) {
        // A final holder that the anonymous listeners can write to. Dismiss also fires after Yes,
        // and this flag stops that from being reported as a failure.
        final AtomicBoolean launchOutsideApp = new AtomicBoolean(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(com.brivitra.patientengagement.core.R.string.wp_mychart_custom_feature_external_launch_title)
                .setPositiveButton(com.brivitra.patientengagement.core.R.string.wp_mychart_custom_feature_external_launch_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        launchOutsideApp.set(true);
                        feature.launchIntent(activity, intent, true);
                        if (listener != null) {
                            listener.onLaunchedIntent();
                        }
                    }
                })
                .setNegativeButton(com.brivitra.patientengagement.core.R.string.wp_mychart_custom_feature_external_launch_no, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (listener != null && !launchOutsideApp.get()) {
                            // Declining, or dismissing the dialog any other way, reports a failure
                            // with no error message.
                            listener.onFailedToGetIntent(false);
                        }
                    }
                });

        builder.create().show();
    }

    /**
     * Create an intent for an App given the URI to a package, the app could be uninstalled.
     * Other URI's could also be used that an app is 'registered for'
     *
     * @param context The context used to retrieve the intent.
     * @return An intent that will start the app with the given URI.
     */
    private Intent getIntentForApp(Context context) {
        Intent customIntent;
        // A package name wins over the uri. Extras collected by parseForPackage only reach
        // package-based intents.
        if (!StringUtils.isNullOrWhiteSpace(_packageName)) {
            customIntent = GenericUtil.makeIntentFromPackageAndClassName(
                    context, _packageName, _className);
            for (Map.Entry<String, String> extra : _extras.entrySet()) {
                customIntent.putExtra(extra.getKey(), extra.getValue());
            }
        } else {
            // Used for app links; the system picks whichever app handles the scheme.
            customIntent = new Intent(Intent.ACTION_VIEW);
            customIntent.setData(Uri.parse(_uri));
        }
        return customIntent;
    }

    /**
     * Get the intent for a web mode jump of a custom feature. It uses the title and the web mode of the feature.
     *
     * @param context The context used to retrieve the intent.
     * @return The intent used to launch the CustomWebModeJumpActivity.
     */
    private Intent getIntentForWebModeJump(Context context) {
        return CustomWebModeJumpActivity.MakeCustomModeIntent(context, this.getTitle(), _webMode);
    }

    /**
     * Launch an intent for this specific feature using the info in an intent to launch the
     * activity.
     *
     * @param activity   The activity from which we are launching the item
     * @param customIntent The information to launch an intent.
     */
    public void launchIntent(Activity activity, Intent customIntent) {
        launchIntent(activity, customIntent, false);
    }

    /**
     * Launch an intent for this specific feature using the info in an intent to launch the
     * activity.
     *
     * @param activity   The activity from which we are launching the item
     * @param customIntent The information to launch an intent.
     */
    private void launchIntent(Activity activity, Intent customIntent, boolean confirmed) {
        // A null activity is silently ignored.
        if (activity == null) {
            return;
        }

        // REQUEST_RESULT is passed as the request code. _appStoreUrl may be null when the response
        // gave none.
        GenericUtil.launchIntentOrPlayStore(
                activity, customIntent, getTitle(), false, REQUEST_RESULT, getType(), confirmed, _appStoreUrl);
    }

    /**
     * "Parses" the package from completely baked FDI responses
     *
     * @param packageUri A package link
     */
    void parseForPackage(String packageUri) {
        // These are reset before any check, so values from an earlier parse never carry over, even
        // when this method throws.
        _className = "";
        _extras.clear();
        if (StringUtils.isNullOrWhiteSpace(packageUri)) {
            // AssertionError is an Error, so callers catching Exception will not catch it.
            throw new AssertionError("Invalid URL as a package.");
        }

        // For example, "package=com.a&class=Main&k=v" gives package "com.a", class "Main" and
        // extras {k=v}. split drops trailing empty strings, so input such as "&&" yields zero
        // tokens.
        String[] tokens = packageUri.split("&");
        // Should always be at least 1
        if (tokens.length == 0) {
            throw new AssertionError("The Package is missing in the URL.");
        }

        String[] packageNameParameters = tokens[0].split("=");
        // A missing value ("package=") or a value containing "=" changes the part count, so both
        // are rejected.
        if (packageNameParameters.length != 2 || !StringUtil.usLowerCase(packageNameParameters[0])
                .equals("package")) {
            throw new AssertionError("The URL for package is not in a correct format.");
        }
        _packageName = packageNameParameters[1];
        _typeForFdi = WPFeatureType.APP;

        int currentIndex = 1;
        if (tokens.length == 1) {
            return;
        }
        // A class is recognized only as the second parameter. A "class=" anywhere later is stored
        // as an ordinary extra.
        if (StringUtil.usLowerCase(tokens[1]).startsWith("class=")) {
            // The second parameter is the class name
            String[] classNameParameters = tokens[1].split("=");
            if (classNameParameters.length != 2) {
                throw new AssertionError("The URL for package is not in a correct format.");
            }
            _className = classNameParameters[1];
            currentIndex = 2;
        }
        for (int index = currentIndex; index < tokens.length; index++) {
            String[] extra = tokens[index].split("=");
            // Parameters without exactly one "=" are dropped silently. For duplicate keys, the
            // last one wins.
            if (extra.length == 2) {
                _extras.put(extra[0], extra[1]);
            }
        }
    }

    /**
     * Checks if URL is AppLink
     *
     * @param url the URL to check
     * @return true if URL is not Web URL and starts with a URI scheme: ( ALPHA ) * ( ALPHA / DIGIT / "+" / "-" / "." )
     */
    private boolean isAppLink(String url) {
        String lowercaseUri = StringUtils.usLowerCase(url);
        if (StringUtils.isNullOrWhiteSpace(lowercaseUri)) {
            return false;
        }

        // This regex looks for a sequence that follows the pattern of the Scheme Name for an App Link
        String applinkRegex = "[a-zA-Z]([a-zA-Z]|\\d|\\+|-|\\.)*://.*";

        // http and https links are excluded even though they match the pattern. They are treated
        // as web links.
        return !lowercaseUri.startsWith("http://") &&
                !lowercaseUri.startsWith("https://") &&
                url.matches(applinkRegex);
    }
    // endregion

    // region Public Methods

    // region Getters

    public WPFeatureType getType() {
        return _type;
    }

    public void setType(WPFeatureType type) {
        _type = type;
    }

    @Override
    public void setFeatureImage(Bitmap image) {
        _featureImage = image;
    }

    @Override
    public Bitmap getFeatureImage() {
        return _featureImage;
    }

    /**
     * @param patient The patient whose roles are required for the feature
     * @return True if the current user's roles allow for seeing the associated feature.
     */
    @Override
    public boolean hasSecurityForPatient(IWPPatient patient) {
        // No security points means the feature is visible to everyone.
        if (_securityPoints.isEmpty()) {
            //If there are no security points assigned, you have security.
            return true;
        }

        boolean hasSecurity;
        // These are the security points that allow you to see the feature.
        ArrayList<String> allowPoints = new ArrayList<>();
        // These are the security points that do not allow you to see the feature.
        ArrayList<String> denyPoints = new ArrayList<>();
        for (String point : _securityPoints) {
            // Any point containing "deny", in any case, is a deny point; all other points are
            // allow points.
            if (point.toLowerCase().contains("deny")) {
                denyPoints.add(point);
            } else {
                allowPoints.add(point);
            }
        }
        // Without any allow points, the user has security unless a deny point applies.
        boolean hasRequiredPoints = allowPoints.size() == 0;

        // Check to see if the user has any points that give them permission
        for (String allowPoint : allowPoints) {
            // Points are uppercased before lookup, and one enabled allow point is enough. For
            // example, with "A,DENY_B", the feature shows only if A is enabled and DENY_B is not.
            if (Session.isFeatureEnabled(StringUtil.usUpperCase(allowPoint), patient)) {
                hasRequiredPoints = true;
                break;
            }
        }
        hasSecurity = hasRequiredPoints;
        // If the feature security allows you to see it, check to see if the user has any points that deny them access
        if (hasSecurity) {
            for (String denyPoint : denyPoints) {
                if (Session.isFeatureEnabled(StringUtil.usUpperCase(denyPoint), patient)) {
                    hasSecurity = false;
                    break;
                }
            }
        }
        return hasSecurity;
    }

    /**
     * Gets the icon for this feature using the context passed in, and the possible icon that is
     * provided by the feature itself.
     *
     * @param context The context used to retrieve the icon.
     * @return The icon that should represent this feature, or the one provided.
     * Null is a valid response.
     */
    @Override
    public Drawable getIcon(Context context) {
        // The icon is cached after it is first found. A null result is recomputed on each call.
        if (_icon == null) {
            final PackageManager pManager = context.getPackageManager();
            if (_featureImage != null) {
                _icon = new BitmapDrawable(context.getResources(), _featureImage);
            }
            if (_icon == null) {
                if (_type == WPFeatureType.APP) {
                    // A missing package or any other lookup failure leaves the icon null.
                    try {
                        _icon = pManager.getApplicationIcon(_packageName);
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        return _icon;
    }

    /**
     * A non-standard custom feature must have a name and an image. Then, depending on its type, it must have
     * a valid uri, package, class & package, fdi id, web mode, or base feature type.
     *
     * @return true if its valid, false otherwise
     */
    @Override
    public boolean isValidFeature() {
        // For now, we will check for some of the required fields of a Custom Feature.
        if (getType() != WPFeatureType.STANDARD &&
                (StringUtils.isNullOrWhiteSpace(getTitle()) || StringUtils.isNullOrWhiteSpace(getImageUrl()))) {
            // Every type except STANDARD needs both a title and an image URL.
            return false;
        }

        // CONTEXTUAL_FDI and UNKNOWN are never valid here and fall through to false.
        switch (_type) {
            case WEB:
            case EPIC_HTTP_JUMP:
                return !StringUtil.isNullOrEmpty(_uri);
            case APP:
                // An APP is valid with either a package name or a non-http scheme link in _uri.
                return !StringUtil.isNullOrEmpty(_packageName) || isAppLink(_uri);
            case INTERNAL:
                return !StringUtil.isNullOrEmpty(_packageName) && !StringUtil.isNullOrEmpty(_className);
            case FDI:
                return !StringUtil.isNullOrEmpty(_fdiId);
            case WEB_MODE_JUMP:
                return !StringUtil.isNullOrEmpty(_webMode);
            case STANDARD:
                return (_featureType != null);
        }

        return false;
    }

    /**
     * @return The image URL of the CustomFeature
     */
    @Override
    public String getImageUrl() {
        return _imageUrl;
    }

    /**
     * @return The version number of the CustomFeature's feature image, used to check cache
     */
    @Override
    public int getImageVersion() {
        return _imageVersion;
    }

    public BaseFeatureType getFeatureType() {
        return _featureType;
    }

    /**
     * @return true if the feature has been removed.
     */
    public boolean isRemoved() {
        return _removed;
    }

    /**
     * Set the URI of the custom feature if it will behave as a web route
     *
     * @param url The url.
     */
    public void setUri(String url) {
        _uri = url;
    }

    /**
     * Set the package name of the custom feature
     *
     * @param packageName The package name.
     */
    private void setPackageName(String packageName) {
        _packageName = packageName;
    }

    /**
     * Set the app store url of the custom feature
     *
     * @param appStoreUrl The app store url.
     */
    private void setAppStoreUrl(String appStoreUrl) {
        this._appStoreUrl = appStoreUrl;
    }

    /**
     * @return The foundation data id of this feature.
     */
    public String getFdiId() {
        return _fdiId;
    }

    /**
     * @return is the fdi id encrypted.
     */
    public boolean isFdiEncrypted() {
        return _isFdiIdEncrypted;
    }

    /**
     * @return The document ID for completely baked hybrid custom feature
     */
    public String getDocumentID() {
        return _documentID;
    }

    /**
     * @return The NOW encounter CSN
     */
    String getNowEncounterCSN() {
        return _nowEncounterCSN;
    }

    /**
     * @return The NOW encounter UCI
     */
    String getNowEncounterUCI() {
        return _nowEncounterUCI;
    }

    /**
     * Use this method to set both fdiId and if it's id is encrypted.
     *
     * @param fdiId       The foundation data id of this feature.
     * @param isEncrypted is the fdi id encrypted.
     */
    public void setFdiId(String fdiId, boolean isEncrypted) {
        _fdiId = fdiId;
        _isFdiIdEncrypted = isEncrypted;
    }

    /**
     * @return The string representation of the feature details.
     */
    public String getDetails() {
        return _details;
    }

    /**
     * @return The image label for this feature.
     */
    public String getImageLabel() {
        return _imageLabel;
    }

    /**
     * @param mode Launch mode of the custom feature, for instance External launches the URL outside the app
     */
    void setLaunchMode(GetExtensibleLinkResponse.LaunchMode mode) {
        _launchMode = mode;
    }

    /**
     * Sets the TypeForFdi of the CustomFeature, from the result of a request to the CustomFeatureService
     *
     * @param type The TypeForFdi of the CustomFeature
     */
    void setTypeForFdi(WPFeatureType type) {
        _typeForFdi = type;
    }

    /**
     * Clear TypeForFdi of the CustomFeature
     */
    void clearTypeForFdi(){
        // UNKNOWN makes getIntent return null for FDI types until a new response sets this value
        // again.
        _typeForFdi = WPFeatureType.UNKNOWN;
    }

    // endregion

    // endregion


    public interface ILaunchListener {
        void onLaunchedIntent();
        /**
         * true means an error should be shown, after a failed request or when no intent could be
         * made. false means the user declined the confirmation.
         */
        void onFailedToGetIntent(boolean showErrorMsg);
    }
}
