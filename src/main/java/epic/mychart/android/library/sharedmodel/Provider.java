/*
 * Holds one care provider's details and converts them between formats. The details are identity,
 * name, photo, department, address, roles, specialties, organizations, and which actions
 * (messaging, direct scheduling, appointment requests) are allowed. parse reads them from an XML
 * stream. writeToParcel and the Parcel constructor write and read them in one fixed field order.
 * Gson reads and writes them through the serialized-name annotations. Display getters fall back
 * across sources, for example the nested department before the provider's own fields. Three maps
 * pair organizations with a per-organization provider id for each action, and the canAny,
 * getOrgCan, getProvIdCan and init methods read those maps before falling back to the provider's
 * own flags, first organization and id.
 */
package epic.mychart.android.library.sharedmodel;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.component.IAppointmentComponentAPI;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.general.IWPProvider;
import epic.mychart.android.library.clinical.RoleInfo;
import epic.mychart.android.library.clinical.VisitType;
import epic.mychart.android.library.custominterfaces.INamedItem;
import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.images.IProviderImageSource;
import epic.mychart.android.library.images.ImageCache;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Class representing a provider.
 */

public class Provider implements IAppointmentComponentAPI.IAppointmentProvider, IWPProvider, INamedItem, IParcelable, IProviderImageSource, Comparable<Provider> {
    private static final String GENERAL_PCP_TYPE_ID = "1";

    /**
     * Care team status of the provider.
     */
    public enum ProviderCareTeamStatus {
        /**
         * The serialized names let Gson map the numbers 0 and 1 to these constants. XML input goes
         * through Enum.valueOf with the constant name in parse. Parcels carry the int and go back
         * through fromValue.
         */
        @SerializedName("0")NoStatus(0),
        @SerializedName("1")Hidden(1);

        private int _value;

        ProviderCareTeamStatus(int value) { this._value = value; }
        public int getValue() { return this._value; }
        /**
         * Linear search over the constants. Any number other than 0 or 1 returns null rather than
         * a default, so a caller such as the Parcel constructor can end up with a null status.
         */
        public static ProviderCareTeamStatus fromValue(int value){
            for (ProviderCareTeamStatus status : ProviderCareTeamStatus.values()){
                if (status.getValue() == value){ return status; }
            }
            return null;
        }
    }

    /**
     * Rebuilds providers through the Parcel constructor, which must read fields in exactly the
     * order writeToParcel writes them.
     */
    public static final Parcelable.Creator<Provider> CREATOR = new Parcelable.Creator<Provider>() {
        public Provider createFromParcel(Parcel in) {
            return new Provider(in);
        }

        public Provider[] newArray(int size) {
            return new Provider[size];
        }
    };

    /**
     * Filled from the DepartmentIDs XML element and from parcels. getDepartmentIds hands out this
     * live list rather than a copy.
     */
    private final ArrayList<String> _departmentIds = new ArrayList<>();
    /**
     * When true, getName strips HTML from the stored name each time it is read, so _name always
     * keeps the raw text.
     */
    private boolean _isFromSchedule = false;
    @SerializedName("ObjectID")
    private String _id = "";
    /**
     * Set only by the fourteen-argument constructor and by parcels. parse never changes it.
     */
    private boolean _isIdEncrypted = false;
    private final ArrayList<Category> _languages = new ArrayList<>(1);
    @SerializedName("Name")
    private String _name = "";
    @SerializedName("PhotoURL")
    private String _photoUrl = "";
    @SerializedName("Specialties")
    private final ArrayList<Category> _specialties = new ArrayList<>(1);
    /**
     * Fallback only: getDepartmentName returns this just when the nested department has no
     * non-blank name.
     */
    private String _departmentName = "";
    private String _phone = "";
    private String _pcpType = "";
    private String _oocEndDate = "";
    /**
     * Last fallback in getAddress, used after the department's display address and its structured
     * address are both blank or missing.
     */
    private String _address = "";
    @SerializedName("CanDirectSchedule")
    private boolean _canDirectSchedule = false;
    @SerializedName("CanRequestAppointment")
    private boolean _canRequestAppointment = false;
    @SerializedName("CanMessage")
    private boolean _canMessage = false;
    private boolean _canRequestCustomAppt = false;
    private boolean _hasNoProviderRecord = false;
    @SerializedName("IsNewSchedulingEnabled")
    private boolean _isNewSchedulingEnabled = false;
    @SerializedName("ProviderRoles")
    private List<RoleInfo> _providerRoles = new ArrayList<>();

    private List<VisitType> _schedulableVisitTypes = new ArrayList<>();
    @SerializedName("Departments")
    private List<Department> _departments = new ArrayList<>();
    private String _infoBlurbUrl = "";
    private String _webPageUrl = "";
    @SerializedName("orgInfo")
    private final List<OrganizationInfo> _orgInfo = new ArrayList<>();
    private boolean _isPcp;
    @SerializedName("HasPhotoOnBlob")
    private boolean _hasProviderImageOnBlob;
    @SerializedName("HasAccessToCommCenter")
    private boolean _hasAccessToCommCenter;
    /**
     * When non-empty, getPhotoUrl and so getImageUrl return this instead of _photoUrl. parse never
     * fills it, so it comes only from constructors, copies and parcels.
     */
    private String _localPhotoUrl;
    /**
     * Null until parse, Gson or a parcel sets it. writeToParcel writes null as NoStatus, and
     * isHidden treats null as not hidden.
     */
    @SerializedName("ProviderCareTeamStatus")
    private ProviderCareTeamStatus _providerCareTeamStatus;

    /**
     * Each of the three maps links an organization to the provider id to use there for one action:
     * messaging, direct scheduling or appointment requests. A non-empty map alone makes the
     * matching canAny check true. Gson fills them through the list-to-map adapter, and XML fills
     * them through setOrgsWithIDsMap.
     */
    @JsonAdapter(GsonUtil.ListToMapAdapter.class)
    @SerializedName("MessageOrgsWithProvIDs")
    private Map<OrganizationInfo, String> _messageOrgsWithProvIDs = new HashMap<>();
    @JsonAdapter(GsonUtil.ListToMapAdapter.class)
    @SerializedName("DirectScheduleOrgsWithProvIDs")
    private Map<OrganizationInfo, String> _directScheduleOrgsWithProvIDs = new HashMap<>();
    @JsonAdapter(GsonUtil.ListToMapAdapter.class)
    @SerializedName("RequestAppointmentOrgsWithProvIDs")
    private Map<OrganizationInfo, String> _requestAppointmentOrgsWithProvIDs = new HashMap<>();

    /**
     * Final: created empty by most constructors and filled in place by parse, since the field
     * cannot be reassigned. The Parcel constructor takes whatever object the parcel holds.
     */
    private final Category _sex;
    /**
     * Only parse sets _providerType and _waitTimeSeconds. Neither the parcel methods nor the copy
     * constructor carry them, so a rebuilt or copied provider has a null type and a zero wait.
     */
    private ProviderType _providerType;
    private int _waitTimeSeconds;
    private final Department _department;

    /**
     * Numeric provider kinds read from the XML type element. ERROR also marks text that is not a
     * number.
     */
    private enum ProviderType {
        ERROR(-1),
        UNKNOWN(0),
        PROVIDER(1),
        RESOURCE(2),
        CLASS(3);

        private int value;

        ProviderType(int value) {
            this.value = value;
        }

        /**
         * Adds an int lookup beside the generated valueOf(String). An unmatched number such as 7
         * returns ERROR rather than null.
         */
        public static ProviderType valueOf(int value) {
            for (ProviderType type : ProviderType.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return ERROR;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Creates empty _sex and _department so parse can fill them in place. Every constructor other
     * than the Parcel one must assign these two final fields itself.
     */
    public Provider() {
        _sex = new Category();
        _department = new Department();
    }

    /**
     * Reads fields in the exact order writeToParcel writes them. Adding, removing or moving a
     * field in one method without the other shifts every later read and corrupts the result.
     */
    public Provider(Parcel in) {

        in.readStringList(_departmentIds);

        _id = in.readString();
        // The eleven flags travel as one array. Index i here matches position i in writeToParcel's
        // array, so the size 11 and the order must change together in both places.
        boolean[] booleans = new boolean[11];
        in.readBooleanArray(booleans);
        _isPcp = booleans[0];
        _canDirectSchedule = booleans[1];
        _canRequestAppointment = booleans[2];
        _canMessage = booleans[3];
        _canRequestCustomAppt = booleans[4];
        _hasNoProviderRecord = booleans[5];
        _isFromSchedule = booleans[6];
        _isNewSchedulingEnabled = booleans[7];
        _hasProviderImageOnBlob = booleans[8];
        _hasAccessToCommCenter = booleans[9];
        _isIdEncrypted = booleans[10];

        _name = in.readString();
        _photoUrl = in.readString();
        _sex = in.readParcelable(Category.class.getClassLoader());
        _departmentName = in.readString();
        _phone = in.readString();
        _pcpType = in.readString();
        _oocEndDate = in.readString();
        _address = in.readString();

        in.readTypedList(_languages, Category.CREATOR);
        in.readTypedList(_specialties, Category.CREATOR);
        _department = in.readParcelable(Department.class.getClassLoader());
        _localPhotoUrl = in.readString();
        in.readList(_providerRoles, RoleInfo.class.getClassLoader());
        in.readList(_schedulableVisitTypes, VisitType.class.getClassLoader());
        in.readList(_departments, Department.class.getClassLoader());
        _infoBlurbUrl = in.readString();
        _webPageUrl = in.readString();
        in.readList(_orgInfo, OrganizationInfo.class.getClassLoader());
        // The status was written as a byte, 0 or 1. fromValue maps it back, so a status that was
        // null when written comes back as NoStatus.
        _providerCareTeamStatus = ProviderCareTeamStatus.fromValue(in.readByte());
        in.readMap(_messageOrgsWithProvIDs, OrganizationInfo.class.getClassLoader());
        in.readMap(_directScheduleOrgsWithProvIDs, OrganizationInfo.class.getClassLoader());
        in.readMap(_requestAppointmentOrgsWithProvIDs, OrganizationInfo.class.getClassLoader());
    }

    /**
     * Adapts another IWPProvider. It copies the id, name, PCP type and flag, out-of-contact date
     * and photo URL. The date is formatted as yyyy-MM-dd text because _oocEndDate is stored as a
     * string.
     */
    public Provider(IWPProvider orgProvider) {
        _sex = new Category();
        _department = new Department();

        setId(orgProvider.getId());
        setName(orgProvider.getName());
        setPcpType(orgProvider.getPcpType());
        _isPcp = orgProvider.isPcp();
        setOocEndDate(DateUtil.dateToString(orgProvider.getOutOfContactEndDate(), "yyyy-MM-dd"));
        setPhotoUrl(orgProvider.getPhotoUrl());
        setOrgInfo(new ArrayList<OrganizationInfo>());
        // Stores the other provider's messaging organization as the only entry, so getOrganization
        // and isExternal on the new provider read it.
        getOrgInfo().add(new OrganizationInfo(orgProvider.getPEOrganizationForMessage()));
    }

    /**
     * Copies the identity, name, photo, PCP fields, action flags and organization list. Phone,
     * address, languages, specialties, roles, visit types, departments and the remaining flags
     * keep their defaults. _sex, _department and the three org-to-id maps are assigned by
     * reference, so the copy and the original share those objects.
     */
    public Provider(Provider copyFrom) {
        _departmentIds.addAll(copyFrom._departmentIds);
        _id = copyFrom._id;
        _isPcp = copyFrom._isPcp;
        _canDirectSchedule = copyFrom._canDirectSchedule;
        _canRequestAppointment = copyFrom._canRequestAppointment;
        _canMessage = copyFrom._canMessage;
        _name = copyFrom._name;
        _photoUrl = copyFrom._photoUrl;
        _sex = copyFrom._sex;
        _departmentName = copyFrom._departmentName;
        _pcpType = copyFrom._pcpType;
        _department = copyFrom._department;
        _localPhotoUrl = copyFrom._localPhotoUrl;
        // _orgInfo is final, so its contents are replaced instead of the list. The
        // OrganizationInfo elements themselves are shared with copyFrom.
        _orgInfo.clear();
        _orgInfo.addAll(copyFrom._orgInfo);

        _providerCareTeamStatus = copyFrom._providerCareTeamStatus;
        _messageOrgsWithProvIDs = copyFrom._messageOrgsWithProvIDs;
        _directScheduleOrgsWithProvIDs = copyFrom._directScheduleOrgsWithProvIDs;
        _requestAppointmentOrgsWithProvIDs = copyFrom._requestAppointmentOrgsWithProvIDs;
    }

    /**
     * Builds a provider from separate values. isExternal becomes the only organization entry.
     * relationshipName and specialtyName become the only role, which getTypeString and
     * getSpecialtyString check before any other source.
     */
    public Provider(String providerID, String providerName, String imageURL, String localImgURL,
                    String oocEndDate, boolean canMessage, boolean isFromSchedule, boolean hasProviderImageOnBlob,
                    boolean isPcp, String pcpType, boolean isExternal, String relationshipName,
                    String specialtyName, boolean isIdEncrypted) {
        _sex = new Category();
        _department = new Department();

        setId(providerID);
        setName(providerName);
        setPhotoUrl(imageURL);
        _localPhotoUrl = localImgURL;
        setOocEndDate(oocEndDate);
        _canMessage = canMessage;
        _isFromSchedule = isFromSchedule;
        _hasProviderImageOnBlob = hasProviderImageOnBlob;
        _isPcp = isPcp;
        setPcpType(pcpType);

        OrganizationInfo orgInfo = new OrganizationInfo(isExternal);
        getOrgInfo().clear();
        getOrgInfo().add(orgInfo);

        Category relationship = new Category();
        relationship.setName(relationshipName);
        Category specialty = new Category();
        specialty.setName(specialtyName);

        RoleInfo roleInfo = new RoleInfo(relationship, specialty);
        getProviderRoles().clear();
        getProviderRoles().add(roleInfo);

        setIsIdEncrypted(isIdEncrypted);

    }

    /**
     * Constructor to generate an Empty Provider object
     *
     * @param fromSchedule Whether the provider comes from scheduling, in which case HTML is stripped from its name.
     */
    public Provider(boolean fromSchedule) {
        // Delegating to the no-argument constructor creates the final _sex and _department before
        // the flag is set.
        this();
        _isFromSchedule = fromSchedule;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order here is the read order in the Parcel constructor. Keep both in step when
        // adding fields.
        dest.writeStringList(_departmentIds);

        dest.writeString(_id);
        // Positions run from 0 (isPcp) to 10 (isIdEncrypted), matching the indexes the Parcel
        // constructor reads.
        dest.writeBooleanArray(new boolean[]{_isPcp, _canDirectSchedule, _canRequestAppointment, _canMessage, _canRequestCustomAppt, _hasNoProviderRecord, _isFromSchedule, _isNewSchedulingEnabled, _hasProviderImageOnBlob, _hasAccessToCommCenter, _isIdEncrypted});

        dest.writeString(_name);
        dest.writeString(_photoUrl);
        dest.writeParcelable(_sex, flags);
        dest.writeString(_departmentName);
        dest.writeString(_phone);
        dest.writeString(_pcpType);
        dest.writeString(_oocEndDate);
        dest.writeString(_address);

        dest.writeTypedList(_languages);
        dest.writeTypedList(_specialties);
        dest.writeParcelable(_department, flags);
        dest.writeString(_localPhotoUrl);
        dest.writeList(_providerRoles);
        dest.writeList(_schedulableVisitTypes);
        dest.writeList(_departments);
        dest.writeString(_infoBlurbUrl);
        dest.writeString(_webPageUrl);
        dest.writeList(_orgInfo);
        // A null status is written as NoStatus so a byte is always present. Reading it back then
        // gives NoStatus, not null.
        ProviderCareTeamStatus finalStatus;
        if(_providerCareTeamStatus==null){
            finalStatus= ProviderCareTeamStatus.NoStatus;
        }
        else{
            finalStatus=_providerCareTeamStatus;
        }
        dest.writeByte((byte)finalStatus.getValue());
        // The three maps follow the status byte in message, direct schedule, request appointment
        // order, matching the three readMap calls.
        dest.writeMap(_messageOrgsWithProvIDs);
        dest.writeMap(_directScheduleOrgsWithProvIDs);
        dest.writeMap(_requestAppointmentOrgsWithProvIDs);
    }

    @Override
    public void parse(XmlPullParser xpp, String endTag) throws XmlPullParserException, IOException {
        int eventType;
        String tagName;

        // Advances past the start tag the caller is positioned on, so the loop begins with the
        // first child.
        eventType = xpp.next();

        while (XmlUtil.checkParseLoop(xpp, eventType, endTag)) {

            switch (eventType) {
                case XmlPullParser.START_TAG:
                    tagName = XmlUtil.getElementNameWithoutNamespace(xpp).toLowerCase(Locale.US);
                    switch (tagName) {
                        case "candirectschedule":
                            _canDirectSchedule = Boolean.parseBoolean(xpp.nextText());
                            break;
                        case "organizations":
                            // Both organizations and orginfo replace the whole organization list
                            // rather than adding to it. Whichever element comes last wins.
                            setOrgInfo(XmlUtil.parseList(xpp, "OrganizationInfo", "Organizations", OrganizationInfo.class).getObjectList());
                            break;
                        case "orginfo":
                            setOrgInfo(XmlUtil.parseList(xpp, "OrganizationInfo", "orgInfo", OrganizationInfo.class).getObjectList());
                            break;
                        case "canrequestappointment":
                            _canRequestAppointment = Boolean.parseBoolean(xpp.nextText());
                            break;
                        case "canmessage":
                            _canMessage = Boolean.parseBoolean(xpp.nextText());
                            break;
                        case "canrequestcustomappointment":
                            _canRequestCustomAppt = Boolean.parseBoolean(xpp.nextText());
                            break;
                        case "hasnoproviderrecord":
                            _hasNoProviderRecord = Boolean.parseBoolean(xpp.nextText());
                            break;
                        case "isnewschedulingenabled":
                            _isNewSchedulingEnabled = Boolean.parseBoolean(xpp.nextText());
                            break;
                        case "providerroles" :
                            // Roles, visit types, departments, languages and specialties are
                            // appended, so parsing into a provider that already has entries keeps
                            // the old ones.
                            getProviderRoles().addAll((XmlUtil.<RoleInfo>parseList(xpp, "RoleInfo", "ProviderRoles", RoleInfo.class).getObjectList()));
                            break;
                        case "schedulablevisittypes":
                            getSchedulableVisitTypes().addAll(XmlUtil.<VisitType>parseList(xpp, "VisitType", "SchedulableVisitTypes", VisitType.class).getObjectList());
                            break;
                        case "departments":
                            getDepartments().addAll(XmlUtil.<Department>parseList(xpp, "Department", "Departments", Department.class).getObjectList());
                            break;

                        case "infoblurburl":
                            _infoBlurbUrl = xpp.nextText();
                            break;
                        case "webpageurl":
                            _webPageUrl = xpp.nextText();
                            break;
                        case "name":
                            setName(xpp.nextText());
                            break;
                        case "oocenddate":
                            setOocEndDate(xpp.nextText());
                            break;
                        case "pcptype":
                            setPcpType(xpp.nextText());
                            break;
                        case "address":
                            setAddress(xpp.nextText());
                            break;
                        case "departmentname":
                            // HTML is stripped from the department name when it is stored. The
                            // provider name, by contrast, is stripped only when read.
                            setDepartmentName(StringUtil.removeHtml(xpp.nextText()));
                            break;
                        case "phone":
                            setPhone(xpp.nextText());
                            break;
                        case "departmentids":
                            // Appends the department id strings to the existing list. The current
                            // event and the closing tag name go to the helper.
                            XmlUtil.parseStringArray(xpp, eventType, _departmentIds, "DepartmentIDs");
                            break;
                        case "objectid":
                        // objectid and id both set the same field, so whichever appears later in
                        // the document wins.
                        case "id":
                            setId(xpp.nextText());
                            break;
                        case "ispcp":
                            setIsPCP(xpp.nextText());
                            break;
                        case "languages":
                            getLanguages().addAll(XmlUtil.<Category>parseList(xpp, "Language", "Languages", Category.class).getObjectList());
                            break;
                        case "photourl":
                            setPhotoUrl(xpp.nextText());
                            break;
                        case "sex":
                            // Parses into the existing final object instead of creating a new one.
                            _sex.parse(xpp, "Sex");
                            break;
                        case "specialties":
                            getSpecialties().addAll(XmlUtil.<Category>parseList(xpp, "Specialty", "Specialties", Category.class).getObjectList());
                            break;
                        case "department":
                            _department.parse(xpp, "Department");
                            break;
                        case "type":
                            setProviderType(xpp.nextText());
                            break;
                        case "waittimeseconds":
                            setWaitTimeSeconds(xpp.nextText());
                            break;
                        case "hasphotoonblob":
                            _hasProviderImageOnBlob = Boolean.parseBoolean(xpp.nextText());
                            break;
                        case "providercareteamstatus":
                            // Expects a constant name such as Hidden. Enum.valueOf throws
                            // IllegalArgumentException on any other text, including the numbers 0
                            // and 1, and parse does not catch it.
                            _providerCareTeamStatus = ProviderCareTeamStatus.valueOf(xpp.nextText());
                            break;
                        case "messageorgswithprovids":
                            // setOrgsWithIDsMap clears the current map first, so a repeated
                            // container element keeps only its last contents.
                            _messageOrgsWithProvIDs = setOrgsWithIDsMap("MessageOrgsWithProvIDs", "key", "value", xpp, _messageOrgsWithProvIDs);
                            break;
                        case "directscheduleorgswithprovids":
                            _directScheduleOrgsWithProvIDs = setOrgsWithIDsMap("DirectScheduleOrgsWithProvIDs", "key", "value", xpp, _directScheduleOrgsWithProvIDs);
                            break;
                        case "requestappointmentorgswithprovids":
                            _requestAppointmentOrgsWithProvIDs = setOrgsWithIDsMap("RequestAppointmentOrgsWithProvIDs", "key", "value", xpp, _requestAppointmentOrgsWithProvIDs);
                            break;
                        case "hasaccesstocommcenter":
                            _hasAccessToCommCenter = Boolean.parseBoolean(xpp.nextText());
                            break;
                        default:
                            break;
                    }
                    break;
                case XmlPullParser.END_TAG:
                case XmlPullParser.START_DOCUMENT:
                default:
                    break;
            }

            eventType = xpp.next();
        }
    }

    /**
     * Public id setter used by the init methods on copies. It stores the value as given, including
     * null.
     */
    public void setProviderID(String id) {
        _id = id;
    }

    /**
     * Text such as 90 stores 90. Non-numeric, empty or null text, such as abc, stores 0 instead of
     * failing the parse.
     */
    private void setWaitTimeSeconds(String waitTimeSeconds) {
        try {
            _waitTimeSeconds = Integer.parseInt(waitTimeSeconds);
        } catch (Exception ex) {
            _waitTimeSeconds = 0;
        }
    }

    /**
     * Text such as 2 gives RESOURCE. 9 gives ERROR through the int lookup, and abc gives ERROR
     * through the caught NumberFormatException.
     */
    private void setProviderType(String providerType) {
        try {
            _providerType = ProviderType.valueOf(Integer.parseInt(providerType));
        } catch (Exception ex) {
            _providerType = ProviderType.ERROR;
        }
    }

    private void setDepartmentName(String departmentName) {
        this._departmentName = departmentName;
    }

    public String getDepartmentName() {
        // A non-blank name on the nested department wins. Otherwise the name read from the
        // departmentname element is returned.
        if (_department != null && !StringUtils.isNullOrWhiteSpace(_department.getName())) {
            return _department.getName();
        }
        return _departmentName;
    }

    public void setPhone(String phone) {
        this._phone = phone;
    }

    public String getPhone() {
        return this._phone;
    }

    private void setPcpType(String pcpType) {
        this._pcpType = pcpType;
    }

    @Override
    public String getPcpType() {
        return this._pcpType;
    }

    private void setOocEndDate(String oocEndDate) {
        this._oocEndDate = oocEndDate;
    }

    private String getOocEndDate() {
        return this._oocEndDate;
    }

    @Override
    public Date getOutOfContactEndDate() {
        // Parsed on every call from the stored text, which stays a string for parcels and copies.
        return DateUtil.stringToDate(_oocEndDate, DateUtil.DateFormatType.SERVER_DATE);
    }

    public void setAddress(String address) {
        this._address = address;
    }

    /**
     * Returns the first non-blank value in this order: the department's display address, then its
     * structured address as text, then the provider's own address.
     */
    public String getAddress() {
        if(_department != null) {
            if(!StringUtils.isNullOrWhiteSpace(_department.getDisplayAddress())) {
                return _department.getDisplayAddress();
            }
            else if(_department.getAddress() != null && !StringUtils.isNullOrWhiteSpace(_department.getAddress().toString())) {
                return _department.getAddress().toString();
            }
        }
        return this._address;
    }

    private void setIsPCP(String isPCP) {
        // Boolean.parseBoolean gives true only for the text true in any letter case. Anything
        // else, including null, gives false.
        this._isPcp = Boolean.parseBoolean(isPCP);
    }

    @Override
    public boolean isPcp() {
        return _isPcp;
    }

    /**
     * Returns the live list, so changes made by callers alter this provider.
     */
    public ArrayList<String> getDepartmentIds() {
        return _departmentIds;
    }

    @Override
    public String getId() {
        return _id;
    }

    @Override
    public boolean isIdEncrypted(){
        return _isIdEncrypted;
    }

    private void setIsIdEncrypted(boolean isIdEncrypted){
        this._isIdEncrypted = isIdEncrypted;
    }

    private void setId(String id) {
        this._id = id;
    }

    public ArrayList<Category> getLanguages() {
        return _languages;
    }

    @Override
    public String getName() {

        // Strips HTML only when the provider came from scheduling. For example, a stored name with
        // bold tags is returned without the tags in that case and unchanged otherwise.
        if (_isFromSchedule) {
            return StringUtil.removeHtml(_name);
        }
        return _name;
    }

    private void setName(String name) {
        _name = name;
    }

    @Override
    public String getPhotoUrl() {
        // A non-empty local photo URL takes priority over the server URL. A null or empty one
        // falls back to _photoUrl.
        return !StringUtil.isNullOrEmpty(_localPhotoUrl) ? _localPhotoUrl : _photoUrl;
    }

    private void setPhotoUrl(String photoUrl) {
        this._photoUrl = photoUrl;
    }

    private ArrayList<Category> getSpecialties() {
        return _specialties;
    }

    public ProviderType getProviderType() {
        return _providerType;
    }

    public int getWaitTimeSeconds() {
        return _waitTimeSeconds;
    }

    public Department getDepartment() {
        return _department;
    }

    public void setOrgInfo(List<OrganizationInfo> newOrgInfo) {
        // Clears before copying, so newOrgInfo must be a different list than _orgInfo. Passing the
        // list from getOrgInfo would leave it empty.
        _orgInfo.clear();
        _orgInfo.addAll(newOrgInfo);
    }

    public List<OrganizationInfo> getOrgInfo() {
        return _orgInfo;
    }

    @Override
    public int compareTo(Provider compareProvider) {
        // As long as the two objects don't equal one another,
        // Make sure that the PCP is first
        if (this.equals(compareProvider)) {
            return 0;
        }

        if (this.isPcp() && !compareProvider.isPcp()) {
            return -1;
        } else if (compareProvider.isPcp() && !this.isPcp()) {
            return 1;
        }

        // Canonical decomposition lets composed and decomposed accented letters compare alike.
        // SECONDARY strength counts accent differences but not case, so Ana and ana compare as 0
        // even when the ids differ.
        Collator collator = Collator.getInstance(LocaleUtil.getLanguageLocale());
        collator.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
        collator.setStrength(Collator.SECONDARY);

        return collator.compare(this.getName(), compareProvider.getName());
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Provider)) {
            return false;
        }

        Provider obj = (Provider) o;
        // Identity is the id alone. hashCode hashes the same id, so equals and hashCode agree in
        // hash-based collections.
        return obj.getId().equals(this.getId());
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }

    @Override
    public boolean canDirectSchedule() {
        return _canDirectSchedule;
    }

    public boolean canAnyProviderDirectSchedule() {
        // True when any organization has a mapped provider id for direct scheduling, even if this
        // provider's own flag is false.
        if (_directScheduleOrgsWithProvIDs != null && _directScheduleOrgsWithProvIDs.size() > 0) {
            return true;
        }
        return _canDirectSchedule;
    }

    public boolean canRequestAppointment() {
        return _canRequestAppointment;
    }

    public boolean canAnyProviderRequestAppointment() {
        // True when any organization has a mapped provider id for appointment requests. Otherwise
        // the provider's own flag decides.
        if (_requestAppointmentOrgsWithProvIDs != null && _requestAppointmentOrgsWithProvIDs.size() > 0) {
            return true;
        }
        return _canRequestAppointment;
    }

    public boolean canMessage() {
        return _canMessage;
    }

    public boolean canAnyProviderMessage() {
        // True when any organization has a mapped provider id for messaging. Otherwise the
        // provider's own flag decides.
        if (_messageOrgsWithProvIDs != null && _messageOrgsWithProvIDs.size() > 0) {
            return true;
        }
        return _canMessage;
    }

    public boolean canRequestCustomAppt() {
        return _canRequestCustomAppt;
    }
    public boolean isNewSchedulingEnabled() {
        return _isNewSchedulingEnabled;
    }
    public boolean hasNoProviderRecord() { return _hasNoProviderRecord; }
    private List<RoleInfo> getProviderRoles() { return _providerRoles; }
    public List<VisitType> getSchedulableVisitTypes() { return _schedulableVisitTypes; }
    private List<Department> getDepartments() { return _departments; }
    public String getInfoBlurbUrl() { return _infoBlurbUrl; }
    public String getWebPageUrl() { return _webPageUrl; }
    public boolean isHidden(){
        // Only an explicit Hidden status counts as hidden. Both null and NoStatus are treated as
        // visible.
        return _providerCareTeamStatus == ProviderCareTeamStatus.Hidden;
    }

    public boolean hasAccessToCommCenter(){ return _hasAccessToCommCenter; }
    public void setHasAccessToCommCenter(boolean hasAccessToCommCenter) { _hasAccessToCommCenter = hasAccessToCommCenter; }

    /**
     * Get the text that represents the Provider type
     *
     *        Uses the first provider role that has a relationship name or a PCP type. A general PCP
     *        type is shown as "PCP"; otherwise the relationship or PCP type name is listed.
     *
     * @param context Context to use
     * @return text representing the provider type, or an empty string
     */
    public CharSequence getTypeString(Context context) {
        // Worked example: if the first role has no relationship name and a PCP type whose value is
        // not 1 but whose name is Specialist, the result is Specialist, and later roles are never
        // checked. A role matching none of the rules is skipped.
        List<RoleInfo> specialties = getProviderRoles();
        if (specialties != null && specialties.size() > 0) {
            for (RoleInfo role : specialties) {
                if (role.getRelationship() != null && !StringUtils.isNullOrWhiteSpace(role.getRelationship().getName())) {
                    return role.getRelationship().getName();
                }
                else if (role.getPcpType() != null) {
                    if ("1".equals(role.getPcpType().getValue())) {
                        return context.getString(R.string.wp_provider_pcp);
                    }
                    else if (!StringUtils.isNullOrWhiteSpace(role.getPcpType().getName())) {
                        return role.getPcpType().getName();
                    }
                }
            }
        }
        return "";
    }

    public CharSequence getSpecialtyString() {
        // Returns the first non-blank name found, checking three sources in order: role
        // specialties, then the provider's own specialty list, then each department's specialty.
        // For example, roles without a specialty plus specialties [Cardiology] give Cardiology,
        // even when a department names another specialty.
        List<RoleInfo> specialties = getProviderRoles();
        if (specialties != null && specialties.size() > 0) {
            for (RoleInfo role : specialties) {
                Category specialty = role.getSpecialty();
                if (specialty != null && !StringUtils.isNullOrWhiteSpace(specialty.getName())) {
                    return specialty.getName();
                }
            }
        }
        List<Category> specialtyList = getSpecialties();
        if (specialtyList != null && specialtyList.size() > 0) {
            for (Category specialty : specialtyList) {
                if (specialty != null && !StringUtils.isNullOrWhiteSpace(specialty.getName())) {
                    return specialty.getName();
                }
            }
        }
        List<Department> departments = getDepartments();
        if (departments != null && departments.size() > 0) {
            for (Department department : departments) {
                Category specialty = department.getSpecialty();
                if (specialty != null && !StringUtils.isNullOrWhiteSpace(specialty.getName())) {
                    return specialty.getName();
                }
            }
        }
        return "";
    }

    // region IProviderImageSource
    @Override
    public String getImageUrl() {
        return this.getPhotoUrl();
    }

    @Override
    public boolean hasProviderImageOnBlob() {
        return _hasProviderImageOnBlob;
    }

    @Override
    public String getProviderId() {
        // Trims the id so surrounding whitespace does not change the cache key.
        return StringUtil.trimmedString(this.getId());
    }

    @Override
    public String getImageCacheKey() {
        // The cache key combines the trimmed id with the first organization, which is null when
        // the list is empty.
        return ImageCache.getProviderImageCacheKey(getProviderId(), getOrganization());
    }

    @Override
    public OrganizationInfo getOrganization() {
        // The first organization entry stands for the provider's organization. An empty list gives
        // null.
        if (getOrgInfo().size() > 0) {
            return getOrgInfo().get(0);
        }
        return null;
    }
    // endregion


    private Map<OrganizationInfo, String> setOrgsWithIDsMap(String dictContainerKeyName, String orgKeyName, String idKeyName, XmlPullParser parser, Map<OrganizationInfo, String> object) throws XmlPullParserException, IOException {
        // Reuses and clears the caller's map when there is one, so every provider sharing that
        // map, such as a copy, sees the new contents.
        if (object == null) {
            object = new HashMap<>();
        } else {
            object.clear();
        }
        int eventType = parser.next();
        // Reads alternating key and value elements until the container's closing tag or the end of
        // the document. Each key is parsed as an OrganizationInfo and kept as lastOrg, and each
        // value's text is stored under the most recent key. For example, key A, value P1, key B,
        // value P2 gives {A=P1, B=P2}. A value before any key is stored under this blank
        // OrganizationInfo.
        OrganizationInfo lastOrg = new OrganizationInfo();
        while (true) {
            if ((eventType == XmlPullParser.END_TAG && dictContainerKeyName.equalsIgnoreCase(XmlUtil.getElementNameWithoutNamespace(parser)))
                    || eventType == XmlPullParser.END_DOCUMENT) {
                break;
            }

            if (eventType == XmlPullParser.START_TAG && orgKeyName.equalsIgnoreCase(XmlUtil.getElementNameWithoutNamespace(parser))) {
                lastOrg = new OrganizationInfo();
                lastOrg.parse(parser, orgKeyName);
            } else if (eventType == XmlPullParser.START_TAG && idKeyName.equalsIgnoreCase(XmlUtil.getElementNameWithoutNamespace(parser))) {
                // put replaces an existing id when the map already holds an equal key, so a later
                // value wins.
                object.put(lastOrg, parser.nextText());
            }

            eventType = parser.next();
        }
        return object;
    }

    /**
     * Convenience method to return the most relevant organization for the Message action.
     * @return given priority, the first organization that matches a saved orgWithProvId for message action or the non-properties orgInfo, or an empty OrganizationInfo object.
     */
    public OrganizationInfo getOrgCanMessage(){
        // With no mapped organization and no own flag, returns a blank OrganizationInfo rather
        // than null.
        if(!canAnyProviderMessage())
            return new OrganizationInfo();
        if(_messageOrgsWithProvIDs != null && _messageOrgsWithProvIDs.size() > 0){
            // Takes whichever entry the map's iterator yields first. For a HashMap that order
            // follows hashing, not document order, so with several organizations the input order
            // does not decide which one is chosen.
            return _messageOrgsWithProvIDs.entrySet().iterator().next().getKey();
        }
        // Reached only when the provider's own flag allowed the action. Uses the first
        // organization, which may be null.
        return getOrganization();
    }

    /**
     * Convenience method to return the most relevant organization for the Direct Schedule action.
     * @return given priority, the first organization that matches a saved orgWithProvId for direct schedule action or the non-properties orgInfo, or an empty OrganizationInfo object.
     */
    public OrganizationInfo getOrgCanDirectSchedule(){
        // Same order of choice as getOrgCanMessage, but it reads the direct scheduling map and
        // flag.
        if(!canAnyProviderDirectSchedule())
            return new OrganizationInfo();
        if(_directScheduleOrgsWithProvIDs != null && _directScheduleOrgsWithProvIDs.size() > 0){
            return _directScheduleOrgsWithProvIDs.entrySet().iterator().next().getKey();
        }
        return getOrganization();
    }

    /**
     * Convenience method to return the most relevant organization for the Request Appointment action.
     * @return given priority, the first organization that matches a saved orgWithProvId for request appointment action or the non-properties orgInfo, or an empty OrganizationInfo object.
     */
    public OrganizationInfo getOrgCanRequestAppointment(){
        // Same order of choice as getOrgCanMessage, but it reads the appointment request map and
        // flag.
        if(!canAnyProviderRequestAppointment())
            return new OrganizationInfo();
        if(_requestAppointmentOrgsWithProvIDs != null && _requestAppointmentOrgsWithProvIDs.size() > 0){
            return _requestAppointmentOrgsWithProvIDs.entrySet().iterator().next().getKey();
        }
        return getOrganization();
    }

    /**
     * Convenience method to return the most relevant provider for the message action, or null if provider cannot message any organization.
     * @return the value in _messageOrgsWithProvIDs, or the current _id value, or null if cannot message.
     */
    public String getProvIdCanMessage(){
        // Returns null when messaging is unavailable. Otherwise it returns the id from the same
        // first entry that getOrgCanMessage picks, because iterating the unchanged map yields the
        // same order, so the id and organization stay paired.
        if(!canAnyProviderMessage())
            return null;
        if(_messageOrgsWithProvIDs != null && _messageOrgsWithProvIDs.size() > 0){
            return  _messageOrgsWithProvIDs.entrySet().iterator().next().getValue();
        }
        // Used when only the provider's own flag allows messaging. In that case the provider's own
        // id is the one to use.
        return getId();
    }

    /**
     * Convenience method to return the most relevant provider for the direct schedule action, or null if cannot schedule.
     * @return the value in _directScheduleOrgsWithProvIDs, or the current _id value, or null if cannot schedule.
     */
    public String getProvIdCanDirectSchedule(){
        // Mirrors getProvIdCanMessage for direct scheduling. Its mapped id pairs with the
        // organization getOrgCanDirectSchedule returns.
        if(!canAnyProviderDirectSchedule())
            return null;
        if(_directScheduleOrgsWithProvIDs != null && _directScheduleOrgsWithProvIDs.size() > 0){
            return  _directScheduleOrgsWithProvIDs.entrySet().iterator().next().getValue();
        }
        return getId();
    }

    /**
     * Convenience method to return the most relevant provider for the request appointment action, or null if cannot schedule.
     * @return the value in _requestAppointmentOrgsWithProvIDs, or the current _id value, or null if cannot schedule.
     */
    public String getProvIdCanRequestAppointment(){
        // Mirrors getProvIdCanMessage for appointment requests. Its mapped id pairs with the
        // organization getOrgCanRequestAppointment returns.
        if(!canAnyProviderRequestAppointment())
            return null;
        if(_requestAppointmentOrgsWithProvIDs != null && _requestAppointmentOrgsWithProvIDs.size() > 0){
            return  _requestAppointmentOrgsWithProvIDs.entrySet().iterator().next().getValue();
        }
        return getId();
    }

    public boolean isExternal() {
        // External status comes from the first organization. With no organization, the provider
        // counts as internal.
        if(this.getOrganization() != null) {
            return getOrganization().isExternal();
        }

        return false;
    }

    // region IAppointmentProvider

    @Override
    public PEOrganizationInfo getPEOrganization(){
        OrganizationInfo orgInfo;
        // Chooses the organization by action: direct scheduling first, then appointment requests,
        // then the first organization. A null choice is replaced with a blank OrganizationInfo
        // before the fields are copied into the PEOrganizationInfo.
        if(canAnyProviderDirectSchedule()){
            orgInfo = getOrgCanDirectSchedule();
        }else if (canAnyProviderRequestAppointment()){
            orgInfo = getOrgCanRequestAppointment();
        }else{
            orgInfo = getOrganization();
        }
        orgInfo = orgInfo == null ? new OrganizationInfo(): orgInfo;
        return new PEOrganizationInfo(orgInfo.getOrganizationID(), orgInfo.getOrganizationName(),
                orgInfo.getImageUrl(), orgInfo.getLinkStatus().getValue(), orgInfo.isExternal());
    }

    @Override
    public PEOrganizationInfo getPEOrganizationForMessage(){
        OrganizationInfo orgInfo;
        // Uses the messaging organization when messaging is possible and the first organization
        // otherwise. A null result becomes a blank OrganizationInfo so the conversion below never
        // reads from null.
        if(canAnyProviderMessage()){
            orgInfo = getOrgCanMessage();
        }else{
            orgInfo = getOrganization();
        }
        orgInfo = orgInfo == null ? new OrganizationInfo(): orgInfo;
        return new PEOrganizationInfo(orgInfo.getOrganizationID(), orgInfo.getOrganizationName(),
                orgInfo.getImageUrl(), orgInfo.getLinkStatus().getValue(), orgInfo.isExternal());
    }

    // endregion IAppointmentProvider

    /**
     * Copy this provider and set the copy's ProvID, and OrgInfo values to values indicating it can initiate a chat.
     *
     * @return Copy of this provider with settings indicating it can message this provider.
     */
    public Provider initMessageProvider() {
        // The copy's id becomes the messaging provider id, and its organization list becomes one
        // entry holding the messaging organization. When messaging is unavailable, the id becomes
        // null and the list holds a blank OrganizationInfo. The copy shares the org-to-id maps
        // with this provider.
        Provider provider = new Provider(this);
        provider.setProviderID(provider.getProvIdCanMessage());
        List<OrganizationInfo> orgInfo = new ArrayList<>();
        orgInfo.add(provider.getOrgCanMessage());
        provider.setOrgInfo(orgInfo);
        return provider;
    }

    /**
     * Copy this provider and set the copy's ProvID, and OrgInfo values to values indicating it can schedule with this provider.
     * If this provider can't directly schedule, set to values indicating it can initiate a scheduled request for this provider.
     * If neither feature is available set no values.
     *
     * @return Copy of this provider with settings indicating it can schedule with this provider.
     */
    public Provider initAppointmentProvider() {
        // Direct scheduling takes priority over appointment requests. With neither available, the
        // copy keeps the id and organization list it got from the copy constructor.
        Provider provider = new Provider(this);

        List<OrganizationInfo> orgInfo = new ArrayList<>();
        if(provider.canAnyProviderDirectSchedule()) {
            // The id is read before the organization, but the organization lookup does not depend
            // on the id. Both come from the shared maps or the copied flag, so the result matches
            // what this provider would return.
            provider.setProviderID(provider.getProvIdCanDirectSchedule());
            orgInfo.add(provider.getOrgCanDirectSchedule());
            provider.setOrgInfo(orgInfo);
        } else if (provider.canAnyProviderRequestAppointment()){
            provider.setProviderID(provider.getProvIdCanRequestAppointment());
            orgInfo.add(provider.getOrgCanRequestAppointment());
            provider.setOrgInfo(orgInfo);
        }
        return provider;
    }
}
