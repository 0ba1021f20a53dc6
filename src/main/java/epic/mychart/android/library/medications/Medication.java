/*
 * Holds one medication record for a patient, filled either from an XML stream by parse or from an
 * Android Parcel, and written back to a Parcel by writeToParcel. parse walks the events inside a
 * parent element, lower-cases each start tag's name, matches it against the constants below and
 * routes the value through a setter, converting text into dates, enums or booleans on the way. The
 * Parcel constructor must read fields in exactly the order writeToParcel writes them. That order
 * includes a one-element boolean null flag and a long before each of the three dates, and a
 * nine-element boolean array of flags. Equality and hashing depend only on the ID, while the
 * provider ID, photo URL and organization feed the provider image lookup through the
 * IProviderImageSource methods.
 */
package epic.mychart.android.library.medications;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.images.IProviderImageSource;
import epic.mychart.android.library.images.ImageCache;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Class that holds data about a Patient's medication.
 */
public class Medication implements IParcelable, IProviderImageSource {
    // Element names are matched in lower case.
    private static final String MED_COMMON_BRAND_NAME = "commonbrandname";
    private static final String MED_DOSAGE_INFO = "dosageinfo";
    private static final String MED_PRODUCT_NAME = "productname";
    private static final String MED_SHORT_NAME = "shortname";
    private static final String MED_MDL_NAME = "mdlname";
    private static final String MED_PROVIDER = "provider";
    private static final String MED_PROVIDER_ID = "providerid";
    private static final String MED_REFILLS_TOTAL = "refillstotal";
    private static final String MED_REFILLS_REMAINING = "refillsremaining";
    private static final String MED_PROVIDER_PHOTO_URL = "providerphotourl";
    private static final String MED_PROVIDER_HAS_PHOTO_ON_BLOB = "hasproviderphotoonblob";
    private static final String MED_INSTRUCTIONS = "instructions";
    /**
     * The expiration, start, ordering and end date elements are all converted by
     * DateUtil.stringToDate with the SERVER_DATE format type.
     */
    private static final String MED_EXPIRATION_DATE = "expirationdateiso";
    private static final String MED_POSSIBLE_DUPLICATE = "possibleduplicate";
    private static final String MED_PHARMACY = "pharmacy";
    private static final String MED_PRESCRIPTION_NUMBER = "prescriptionnumber";
    private static final String MED_START_DATE = "startdateiso";
    private static final String MED_ORDERING_DATE = "orderingdateiso";
    private static final String MED_END_DATE = "enddateiso";
    private static final String MED_NDC_CODE = "ndccode";
    private static final String MED_GENERIC_PROD_INDICATOR = "genericproductindicator";
    /**
     * Because tags are lower-cased before matching, an element written as "ID" or "Name" still
     * hits these cases.
     */
    private static final String MED_ID = "id";
    private static final String MED_NAME = "name";
    private static final String MED_CAN_REFILL = "canrefill";
    private static final String MED_HAS_PENDING_REFILL = "haspendingrefill";
    private static final String MED_REFILL_PENDING_STATUS = "refillpendingstatus";
    private static final String MED_LAST_UPDATE_INSTANT = "lastupdateinstant";
    private static final String MED_HAS_PENDING_UPDATE = "haspendingupdate";
    private static final String MED_IS_WAITING_FOR_INS_AUTH = "waitingforinsuranceauthorization";
    private static final String MED_MEDICATION_REPORTED_TYPE = "medicationreportedtype";
    private static final String MED_PATIENT_FRIENDLY_NAME = "patientfriendlyname";
    private static final String MED_IS_ANTICOAG_ORDER = "isanticoagorder";
    private static final String MED_IGNORE_FUTURE_START_DATE = "ignorefuturestartdate";

    /**
     * Order type indicating the source of the medication.
     */
    public enum WPMedicationReportedType {
        /**
         * The numbers are the codes the server sends in the medicationreportedtype element. A
         * Parcel stores the constant's name instead of this number.
         */
        kWPMedReportedUnknown(0),
        kWPMedReportedProvider(1),
        kWPMedReportedPatient(2);

        private final int _type;

        private WPMedicationReportedType(int type) {
            _type = type;
        }

        public int getType() {
            return _type;
        }

        /**
         * Linear search over all constants. Any code other than 1 or 2, for example 5, falls
         * through to kWPMedReportedUnknown, the same result as 0.
         */
        public static WPMedicationReportedType toType(int id) {
            for (WPMedicationReportedType type : WPMedicationReportedType.values()) {
                if (type.getType() == id) {
                    return type;
                }
            }
            return kWPMedReportedUnknown;
        }
    }

    /**
     * Current state of medication in the workflow.
     */
    public enum WPMedicationRefillStatus {
        /**
         * Fallback returned by getEnum for any code string it does not list. A Parcel carries the
         * constant name, not the numeric code.
         */
        kWPMedRefillUnknown,
        kWPMedRefillNew,
        kWPMedRefillNeedsRx,
        kWPMedRefillPendFill,
        kWPMedRefillSent,
        kWPMedRefillFillInitiated,
        kWPMedRefillFilled,
        kWPMedRefillFillRejected,
        kWPMedRefillVerified,
        kWPMedRefillReadyForDispense,
        kWPMedRefillDispensed;

        /**
         * Codes are compared as exact strings, so "35" gives kWPMedRefillSent, but "035" or " 35"
         * give kWPMedRefillUnknown. A null argument makes the string switch throw
         * NullPointerException.
         */
        public static WPMedicationRefillStatus getEnum(String refillPendingStatus) {
            switch (refillPendingStatus) {
                case "10":
                    return kWPMedRefillNew;
                case "20":
                    return kWPMedRefillNeedsRx;
                case "30":
                    return kWPMedRefillPendFill;
                case "35":
                    return kWPMedRefillSent;
                case "40":
                    return kWPMedRefillFillInitiated;
                case "50":
                    return kWPMedRefillFilled;
                case "55":
                    return kWPMedRefillFillRejected;
                case "60":
                    return kWPMedRefillVerified;
                case "70":
                    return kWPMedRefillReadyForDispense;
                case "80":
                    return kWPMedRefillDispensed;
                default:
                    return kWPMedRefillUnknown;
            }
        }
    }

    private String _productName;
    private String _commonBrandName;
    private String _shortName;
    private String _mdlName;
    private String _dosageInfo;
    private String _instructions;
    private String _provider;
    private String _providerId;
    private String _providerUrl;
    /**
     * Refill counts stay as the raw text from the XML and are never parsed into numbers here.
     */
    private String _refillsTotal;
    private String _refillsRemaining;
    private Date _expirationDate;
    private WPMedicationReportedType _medReportedType;
    private String _prescriptionNumber;
    /**
     * Set from the parsed start date at the end of parse and restored by the Parcel constructor.
     * setStartDate does not touch it, and writeToParcel derives its own flag from _startDate
     * rather than reading this field.
     */
    private boolean _startDateIsNull;
    private Date _startDate;
    private boolean _endDateIsNull;
    private Date _endDate;
    private boolean _orderingDateIsNull;
    private Date _orderingDate;
    private String _ndcCode;
    private String _genericProductIndicator;
    private String _id;
    private String _name;
    /**
     * Null until a refillpendingstatus element is parsed, a setter is called, or a non-empty name
     * is read from a Parcel.
     */
    private WPMedicationRefillStatus _refillPendingStatus;
    private String _lastUpdateInstant;
    /**
     * Created empty with the object and never reassigned. parse replaces its contents, the Parcel
     * constructor appends to it, and getPatientFriendlyNames hands out this same list.
     */
    private ArrayList<PatientFriendlyName> _patientFriendlyNames = new ArrayList<>();

    /**
     * Only ever turned on by setExpirationDate or restored from a Parcel; no code here sets it
     * back to false.
     */
    private boolean _expired;
    private boolean _possibleDuplicate;
    private boolean _canRefill;
    private boolean _hasPendingRefill;
    private boolean _hasPendingUpdate;
    private boolean _waitingForInsuranceAuthorization;
    /**
     * Filled directly by parse from hasproviderphotoonblob, with no setter, and reported through
     * hasProviderImageOnBlob.
     */
    private boolean _hasProviderImageOnBlob;
    private boolean _anticoagOrder;
    private boolean _ignoreFutureStartDate;

    private Pharmacy _pharmacy;
    /**
     * Not read from XML by parse; it comes only from setOrganization or from a Parcel.
     */
    private OrganizationInfo _organization;

    /**
     * Default constructor
     */
    public Medication() {
        // The pharmacy case in parse fills the existing object in place, so one must exist before
        // parse runs.
        _pharmacy = new Pharmacy();
    }

    /**
     * Creation constructor
     * @param src Parcel to read the data from
     */
    public Medication(Parcel src) {
        // Reused for each date's null flag. readBooleanArray fills an array whose length matches
        // what was written, and each date was written as a one-element array.
        boolean[] boolArr = new boolean[1];

        _productName = src.readString();
        _commonBrandName = src.readString();
        _shortName = src.readString();
        _mdlName = src.readString();
        _dosageInfo = src.readString();
        _instructions = src.readString();
        _provider = src.readString();
        _providerId = src.readString();
        _providerUrl = src.readString();
        _refillsTotal = src.readString();
        _refillsRemaining = src.readString();
        // The expiration date travels as a SERVER_DATE string. setExpirationDate is not called
        // here, so _expired is taken from the flags array further down instead of being recomputed
        // against today.
        _expirationDate = DateUtil.stringToDate(src.readString(), DateUtil.DateFormatType.SERVER_DATE);
        String medReportedType = src.readString();
        // writeToParcel writes "" for a null type, so a blank string leaves the field null.
        // Anything else must be one of the constant names that writeToParcel wrote.
        if (!StringUtils.isNullOrWhiteSpace(medReportedType)) {
            _medReportedType = WPMedicationReportedType.valueOf(medReportedType);
        }
        _prescriptionNumber = src.readString();
        _pharmacy = src.readParcelable(Pharmacy.class.getClassLoader());

        // Check for null dates.
        src.readBooleanArray(boolArr);
        _startDateIsNull = boolArr[0];
        // The long is read even when the flag says null, because writeToParcel always writes one,
        // a placeholder 0 for a null date. Skipping it would shift every later read by one slot.
        Long startDateTime = src.readLong();
        if (!_startDateIsNull) {
            _startDate = new Date(startDateTime);
        }

        src.readBooleanArray(boolArr);
        _endDateIsNull = boolArr[0];
        Long endDateTime = src.readLong();
        if (!_endDateIsNull) {
            _endDate = new Date(endDateTime);
        }

        src.readBooleanArray(boolArr);
        _orderingDateIsNull = boolArr[0];
        Long orderDateTime = src.readLong();
        if (!_orderingDateIsNull) {
            _orderingDate = new Date(orderDateTime);
        }

        _ndcCode = src.readString();
        _genericProductIndicator = src.readString();
        _id = src.readString();
        _name = src.readString();
        String refillPendingStatus = src.readString();
        // An empty string marks a null status written by writeToParcel; otherwise valueOf expects
        // an exact constant name such as "kWPMedRefillSent".
        if (refillPendingStatus != null && refillPendingStatus.length() > 0) {
            _refillPendingStatus = WPMedicationRefillStatus.valueOf(refillPendingStatus);
        }
        _lastUpdateInstant = src.readString();

        // Indices 0 to 8 must match the element order of the array built in writeToParcel. Adding
        // a flag means extending both arrays at the same position and the size here.
        boolean boolVal[] = new boolean[9];
        src.readBooleanArray(boolVal);
        _expired = boolVal[0];
        _possibleDuplicate = boolVal[1];
        _canRefill = boolVal[2];
        _hasPendingRefill = boolVal[3];
        _hasPendingUpdate = boolVal[4];
        _waitingForInsuranceAuthorization = boolVal[5];
        _hasProviderImageOnBlob = boolVal[6];
        _anticoagOrder = boolVal[7];
        _ignoreFutureStartDate = boolVal[8];
        // Appends into the list created at field initialisation, which is still empty at this
        // point.
        src.readList(_patientFriendlyNames, PatientFriendlyName.class.getClassLoader());

        // Read last because writeToParcel writes the organization last.
        _organization = src.readParcelable(OrganizationInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // Zero declares no special contents, such as file descriptors, in the parcelled data.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order below is the read order of the Medication(Parcel) constructor. Every
        // field must be added, removed or moved in both places together.
        dest.writeString(_productName);
        dest.writeString(_commonBrandName);
        dest.writeString(_shortName);
        dest.writeString(_mdlName);
        dest.writeString(_dosageInfo);
        dest.writeString(_instructions);
        dest.writeString(_provider);
        dest.writeString(_providerId);
        dest.writeString(_providerUrl);
        dest.writeString(_refillsTotal);
        dest.writeString(_refillsRemaining);
        // Turned back into a string with the same SERVER_DATE format type the constructor uses to
        // parse it.
        dest.writeString(DateUtil.dateToString(null, _expirationDate, DateUtil.DateFormatType.SERVER_DATE));
        // A null type is written as "", which the constructor treats as absent instead of passing
        // it to valueOf.
        dest.writeString(_medReportedType == null ? "" : _medReportedType.name());
        dest.writeString(_prescriptionNumber);
        dest.writeParcelable(_pharmacy, flags);

        // Write a null flag before each date since the written long can't be null.
        if (_startDate == null) {
            // A null date is written as flag true plus a placeholder 0, so the reader still
            // consumes one long. For example, a missing start date writes [true], 0, and the
            // constructor reads both and leaves _startDate null.
            dest.writeBooleanArray(new boolean[] {true});
            dest.writeLong(0);
        } else {
            dest.writeBooleanArray(new boolean[] {false});
            // Stored as milliseconds since the epoch and rebuilt with new Date on the reading
            // side.
            dest.writeLong(_startDate.getTime());
        }

        if (_endDate == null) {
            dest.writeBooleanArray(new boolean[] {true});
            dest.writeLong(0);
        } else {
            dest.writeBooleanArray(new boolean[] {false});
            dest.writeLong(_endDate.getTime());
        }

        if (_orderingDate == null) {
            dest.writeBooleanArray(new boolean[] {true});
            dest.writeLong(0);
        } else {
            dest.writeBooleanArray(new boolean[] {false});
            dest.writeLong(_orderingDate.getTime());
        }

        dest.writeString(_ndcCode);
        dest.writeString(_genericProductIndicator);
        dest.writeString(_id);
        dest.writeString(_name);
        // Same empty-string convention as the reported type, so a null status round-trips as null.
        dest.writeString(_refillPendingStatus == null ? "" : _refillPendingStatus.name());
        dest.writeString(_lastUpdateInstant);
        // Packed into one array whose index order the constructor relies on: expired first,
        // ignore-future-start-date last.
        dest.writeBooleanArray(new boolean[]{
                _expired,
                _possibleDuplicate,
                _canRefill,
                _hasPendingRefill,
                _hasPendingUpdate,
                _waitingForInsuranceAuthorization,
                _hasProviderImageOnBlob,
                _anticoagOrder,
                _ignoreFutureStartDate});
        // Written as a list of parcelable items and read back with PatientFriendlyName's class
        // loader.
        dest.writeList(_patientFriendlyNames);
        dest.writeParcelable(_organization, flags);
    }

    /**
     * @param productName Product name string
     */
    public void setProductName(final String productName) {
        _productName = productName;
    }

    /*
     * @return Product name string
     */
    public String getProductName() {
        return _productName;
    }

    /**
     * @param commonBrandName Common brand name string
     */
    public void setCommonBrandName(final String commonBrandName) {
        _commonBrandName = commonBrandName;
    }

    /**
     * @return Common brand name string
     */
    public String getCommonBrandName() {
        return _commonBrandName;
    }

    public void setShortName(final String shortName) {
        _shortName = shortName;
    }

    /**
     * @return the med's short name
     */
    public String getShortName() {
        return _shortName;
    }

    /**
     * Sets med's MDL name
     *
     * @param mdlName MDL name of medication
     */
    public void setMdlName(final String mdlName) {
        _mdlName = mdlName;
    }

    /**
     * @return MDL name of med's
     */
    public String getMdlName() {
        return _mdlName;
    }

    /**
     * @param dosageInfo Dosage info string
     */
    public void setDosageInfo(final String dosageInfo) {
        _dosageInfo = dosageInfo;
    }

    /**
     * @return Dosage info string
     */
    public String getDosageInfo() {
        return _dosageInfo;
    }

    /**
     * @param instructions Instructions string
     */
    public void setInstructions(final String instructions) {
        _instructions = instructions;
    }

    /**
     * @return Instructions string
     */
    public String getInstructions() {
        return _instructions;
    }

    /**
     * @param provider Provider name string
     */
    public void setProvider(final String provider) {
        _provider = provider;
    }

    /**
     * @return Provider name string
     */
    public String getProvider() {
        return _provider;
    }

    /**
     * @param providerId Provider ID
     */
    public void setProviderId(final String providerId) {
        _providerId = providerId;
    }

    /**
     * @param providerUrl URL to look up provider image
     */
    public void setProviderUrl(final String providerUrl) {
        _providerUrl = providerUrl;
    }

    /**
     * @return URL to look up provider image
     */
    public String getProviderUrl() {
        return _providerUrl;
    }

    /**
     * @param refillsTotal Total number of refills allowed for prescription
     */
    public void setRefillsTotal(final String refillsTotal) {
        _refillsTotal = refillsTotal;
    }

    /**
     * @return Total number of refills allowed for prescription
     */
    public String getRefillsTotal() {
        return _refillsTotal;
    }

    /**
     * @param refillsRemaining Total number of refills remaining for prescription
     */
    public void setRefillsRemaining(final String refillsRemaining) {
        _refillsRemaining = refillsRemaining;
    }

    /**
     * @return Total number of refills remaining for prescription
     */
    public String getRefillsRemaining() {
        return _refillsRemaining;
    }

    /**
     * @return Where med info came from patient or provider
     */
    public WPMedicationReportedType getPatientReported() {
        return _medReportedType;
    }

    /**
     * @param medFromPatient who reported the medication
     */
    public void setPatientReported(WPMedicationReportedType medFromPatient) {
        _medReportedType = medFromPatient;
    }

    /**
     * @param expDate the date of expiration
     */
    public void setExpirationDate(Date expDate) {
        // Compares against the current instant in milliseconds, so time of day counts. A date at
        // today's midnight is already "before" now, and sets _expired once the day has begun. The
        // flag is only ever raised here: a past date followed by a future one leaves _expired
        // true, and a null date leaves it unchanged.
        _expirationDate = expDate;
        if (_expirationDate != null) {
            final java.sql.Date today = new java.sql.Date((new java.util.Date()).getTime());
            // Determine if prescription is expired if the exp date is before now.
            if (_expirationDate.before(today)) {
                _expired = true;
            }
        }
    }

    /**
     * @return the expiration date
     */
    public Date getExpirationDate() {
        return _expirationDate;
    }

    /**
     * @return expiration status
     */
    public boolean isExpired() {
        return _expired;
    }

    /**
     * @param possibleDup flag if there is possible duplication
     */
    public void setPossibleDuplicate(boolean possibleDup) {
        _possibleDuplicate = possibleDup;
    }

    /**
     * @return the possible duplication status
     */
    public boolean isPossibleDuplicate() {
        return _possibleDuplicate;
    }

    /**
     * @param prescriptionNumber string
     */
    public void setPrescriptionNumber(final String prescriptionNumber) {
        _prescriptionNumber = prescriptionNumber;
    }

    /**
     * @return prescription number string
     */
    public String getPrescriptionNumber() {
        return _prescriptionNumber;
    }

    /**
     * @param pharmacy object
     */
    public void setPharmacy(Pharmacy pharmacy) {
        // parse calls _pharmacy.parse on the stored object, so it must be non-null before a
        // pharmacy element is parsed.
        _pharmacy = pharmacy;
    }

    /**
     * @return pharmacy object
     */
    public Pharmacy getPharmacy() {
        return _pharmacy;
    }

    /**
     * @param startDate of medication
     */
    public void setStartDate(Date startDate) {
        _startDate = startDate;
    }

    /**
     * @return start date of medication
     */
    public Date getStartDate() {
        return _startDate;
    }

    public void setOrderingDate(Date date) {
        _orderingDate = date;
    }

    public Date getOrderingDate() {
        return _orderingDate;
    }

    public void setEndDate(Date endDate) {
        _endDate = endDate;
    }

    /**
     * @return end date of medication
     */
    public Date getEndDate() {
        return _endDate;
    }

    /**
     * @param ndc National Drug Code to be set
     */
    public void setNdcCode(String ndc) {
        _ndcCode = ndc;
    }

    /**
     * @return National Drug Code of medication
     */
    public String getNdcCode() {
        return _ndcCode;
    }

    public void setGenericProductIndicator(String gpi) {
        _genericProductIndicator = gpi;
    }

    public String getGenericProductIndicator() {
        return _genericProductIndicator;
    }

    /**
     * @param id of medication
     */
    public void setId(String id) {
        _id = id;
    }

    /**
     * @return ID of medication
     */
    public String getId() {
        return _id;
    }

    /**
     * @param name Name of medication to be set
     */
    public void setName(String name) {
        _name = name;
    }

    /**
     * @return Name string of medication
     */
    public String getName() {
        return _name;
    }

    /**
     * @return Flag representing if medication can be refilled
     */
    public boolean canRefill() {
        return _canRefill;
    }

    /**
     * @param canRefill Flag representing refill availability
     */
    public void setCanRefill(boolean canRefill) {
        _canRefill = canRefill;
    }

    /**
     * @return Flag representing if there is a pending refill request for the medication
     */
    public boolean hasPendingRefill() {
        return _hasPendingRefill;
    }

    /**
     * @param hasPendingRefill Flag indicating if there is pending refill
     */
    public void setHasPendingRefill(boolean hasPendingRefill) {
        _hasPendingRefill = hasPendingRefill;
    }

    public WPMedicationRefillStatus getRefillPendingStatus() {
        return _refillPendingStatus;
    }

    public void setRefillPendingStatus(WPMedicationRefillStatus refillPendingStatus) {
        _refillPendingStatus = refillPendingStatus;
    }

    public String getLastUpdateInstant() {
        return _lastUpdateInstant;
    }

    public void setLastUpdateInstant(String lastUpdateInstant) {
        _lastUpdateInstant = lastUpdateInstant;
    }

    public boolean hasPendingUpdate() {
        return _hasPendingUpdate;
    }

    public void setHasPendingUpdate(boolean hasPendingUpdate) {
        _hasPendingUpdate = hasPendingUpdate;
    }

    public boolean isWaitingForInsuranceAuthorization() {
        return _waitingForInsuranceAuthorization;
    }

    public void setWaitingForInsuranceAuthorization(boolean waitingForInsuranceAuthorization) {
        _waitingForInsuranceAuthorization = waitingForInsuranceAuthorization;
    }

    /**
     * Returns a list of {@link PatientFriendlyName}
     *
     * @return list of {@link PatientFriendlyName}
     */
    public ArrayList<PatientFriendlyName> getPatientFriendlyNames() {
        // Returns the live list rather than a copy. Changes made by a caller affect this object
        // and what writeToParcel writes.
        return _patientFriendlyNames;
    }

    public void setAnticoagOrder(boolean anticoagOrder) {
        _anticoagOrder = anticoagOrder;
    }

    public boolean isAnticoagOrder() {
        return _anticoagOrder;
    }

    public void setIgnoreFutureStartDate(boolean ignoreFutureStartDate) {
        _ignoreFutureStartDate = ignoreFutureStartDate;
    }

    public boolean ignoreFutureStartDate() {
        return _ignoreFutureStartDate;
    }

    @Override
    public void parse(final XmlPullParser parser, final String parentElementName) throws XmlPullParserException, IOException {
        // Advances one event before the loop, so the parser is expected to sit on the parent's
        // start tag when parse is called. XmlUtil.checkParseLoop decides, from the current event
        // and the parent name, whether to keep going.
        int event = parser.next();
        while (XmlUtil.checkParseLoop(parser, event, parentElementName)) {
            if (event == XmlPullParser.START_TAG) {
                String tag = XmlUtil.getElementNameWithoutNamespace(parser);

                // Locale.US keeps lower-casing independent of the device locale, so "ProductName"
                // always becomes "productname" and matches its constant.
                switch (tag.toLowerCase(Locale.US)) {
                    case MED_PRODUCT_NAME:
                        // nextText returns the element's text and leaves the parser on its end
                        // tag. The parser.next at the bottom of the loop then moves past it.
                        setProductName(parser.nextText());
                        break;
                    case MED_COMMON_BRAND_NAME:
                        setCommonBrandName(parser.nextText());
                        break;
                    case MED_SHORT_NAME:
                        setShortName(parser.nextText());
                        break;
                    case MED_MDL_NAME:
                        setMdlName(parser.nextText());
                        break;
                    case MED_DOSAGE_INFO:
                        // Only dosage info and instructions pass through StringUtil.fixNewLines;
                        // other text is stored as received.
                        setDosageInfo(StringUtil.fixNewLines(parser.nextText()));
                        break;
                    case MED_INSTRUCTIONS:
                        setInstructions(StringUtil.fixNewLines(parser.nextText()));
                        break;
                    case MED_PROVIDER:
                        setProvider(parser.nextText());
                        break;
                    case MED_PROVIDER_ID:
                        setProviderId(parser.nextText());
                        break;
                    case MED_PROVIDER_PHOTO_URL:
                        setProviderUrl(parser.nextText());
                        break;
                    case MED_REFILLS_TOTAL:
                        setRefillsTotal(parser.nextText());
                        break;
                    case MED_REFILLS_REMAINING:
                        setRefillsRemaining(parser.nextText());
                        break;
                    case MED_EXPIRATION_DATE:
                        // Going through the setter also updates _expired against the current time
                        // while parsing.
                        setExpirationDate(DateUtil.stringToDate(parser.nextText(), DateUtil.DateFormatType.SERVER_DATE));
                        break;
                    case MED_POSSIBLE_DUPLICATE:
                        // Boolean.valueOf(String) is true only for "true" in any letter case. Any
                        // other text, including "1" or "yes", gives false.
                        setPossibleDuplicate(Boolean.valueOf(parser.nextText()));
                        break;
                    case MED_PRESCRIPTION_NUMBER:
                        setPrescriptionNumber(parser.nextText());
                        break;
                    case MED_PHARMACY:
                        // Parses the nested pharmacy element into the existing Pharmacy, passing
                        // "Pharmacy" as its parent element name. setPharmacy then stores that same
                        // object again.
                        _pharmacy.parse(parser, "Pharmacy");
                        setPharmacy(_pharmacy);
                        break;
                    case MED_START_DATE:
                        setStartDate(DateUtil.stringToDate(parser.nextText(), DateUtil.DateFormatType.SERVER_DATE));
                        break;
                    case MED_ORDERING_DATE:
                        setOrderingDate(DateUtil.stringToDate(parser.nextText(), DateUtil.DateFormatType.SERVER_DATE));
                        break;
                    case MED_END_DATE:
                        setEndDate(DateUtil.stringToDate(parser.nextText(), DateUtil.DateFormatType.SERVER_DATE));
                        break;
                    case MED_PROVIDER_HAS_PHOTO_ON_BLOB:
                        // Assigned directly because there is no setter for this flag.
                        _hasProviderImageOnBlob = Boolean.valueOf(parser.nextText());
                        break;
                    case MED_NDC_CODE:
                        setNdcCode(parser.nextText());
                        break;
                    case MED_GENERIC_PROD_INDICATOR:
                        setGenericProductIndicator(parser.nextText());
                        break;
                    case MED_ID:
                        setId(parser.nextText());
                        break;
                    case MED_NAME:
                        setName(parser.nextText());
                        break;
                    case MED_CAN_REFILL:
                        setCanRefill(Boolean.valueOf(parser.nextText()));
                        break;
                    case MED_HAS_PENDING_REFILL:
                        setHasPendingRefill(Boolean.valueOf(parser.nextText()));
                        break;
                    case MED_REFILL_PENDING_STATUS:
                        // The element's text is a numeric code such as "50", which getEnum maps to
                        // kWPMedRefillFilled; unlisted codes become kWPMedRefillUnknown.
                        setRefillPendingStatus(WPMedicationRefillStatus.getEnum(parser.nextText()));
                        break;
                    case MED_LAST_UPDATE_INSTANT:
                        setLastUpdateInstant(parser.nextText());
                        break;
                    case MED_HAS_PENDING_UPDATE:
                        setHasPendingUpdate(Boolean.valueOf(parser.nextText()));
                        break;
                    case MED_IS_WAITING_FOR_INS_AUTH:
                        setWaitingForInsuranceAuthorization(Boolean.valueOf(parser.nextText()));
                        break;
                    case MED_MEDICATION_REPORTED_TYPE:
                        String medReportedType = parser.nextText();
                        // Empty or null text becomes kWPMedReportedUnknown. Otherwise the text
                        // must be an integer, for example "2" gives kWPMedReportedPatient.
                        // Non-numeric text makes Integer.valueOf throw NumberFormatException out
                        // of parse.
                        setPatientReported(StringUtil.isNullOrEmpty(medReportedType)
                                ? WPMedicationReportedType.kWPMedReportedUnknown
                                : WPMedicationReportedType.toType(Integer.valueOf(medReportedType)));
                        break;
                    case MED_PATIENT_FRIENDLY_NAME:
                        // Clearing first means a repeated patientfriendlyname element replaces the
                        // earlier names instead of adding to them.
                        _patientFriendlyNames.clear();
                        // XmlUtil.parseList reads the nested PatientFriendlyNameNode elements as
                        // PatientFriendlyName objects.
                        _patientFriendlyNames.addAll(XmlUtil.parseList(parser, "PatientFriendlyNameNode", "PatientFriendlyName", PatientFriendlyName.class).getObjectList());
                        break;
                    case MED_IS_ANTICOAG_ORDER:
                        setAnticoagOrder(Boolean.valueOf(parser.nextText()));
                        break;
                    case MED_IGNORE_FUTURE_START_DATE:
                        setIgnoreFutureStartDate(Boolean.valueOf(parser.nextText()));
                        break;
                }
            }
            // A start tag with no matching case is not skipped as a whole. This call steps into
            // its content, and parsing carries on event by event.
            event = parser.next();
        }

        // Check for null dates.
        _startDateIsNull = (getStartDate() == null);
        // Together with the start-date flag, these capture whether each date was present once the
        // element is finished. Calling a date setter afterwards does not update them.
        _endDateIsNull = (getEndDate() == null);
        _orderingDateIsNull = (getOrderingDate() == null);
    }

    @Override
    public String toString() {
        // Returns the name element's value, which is null if none was parsed or set.
        return _name;
    }

    @Override
    public int hashCode() {
        // Only _id contributes, in line with equals. Two records with the same ID but different
        // other fields share a hash, and a null ID gives 31 * 1 + 0 = 31.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((_id == null) ? 0 : _id.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class comparison, so an instance of a subclass never equals a plain Medication.
        if (getClass() != obj.getClass()) {
            return false;
        }
        Medication other = (Medication) obj;
        // Two records whose IDs are both null count as equal.
        if (_id == null) {
            if (other.getId() != null) {
                return false;
            }
        } else if (!_id.equals(other.getId())) {
            return false;
        }
        return true;
    }

    @Override
    public String getImageUrl() {
        // The image URL is the provider photo URL parsed from providerphotourl.
        return getProviderUrl();
    }

    @Override
    public boolean hasProviderImageOnBlob() {
        return _hasProviderImageOnBlob;
    }

    /**
     * Returns the ID of the provider associated with this medication.
     *
     * @return the ID of the provider
     */
    @Override
    public String getProviderId() {
        // Callers of the image interface, including getImageCacheKey, see the trimmed ID rather
        // than the raw parsed text.
        return StringUtil.trimmedString(_providerId);
    }

    /**
     * Returns the image cache key for the provider image
     *
     * @return image cache key for provider image
     */
    @Override
    public String getImageCacheKey() {
        // ImageCache builds the key from the trimmed provider ID and the organization. The
        // organization is null unless setOrganization was called or one came from a Parcel.
        return ImageCache.getProviderImageCacheKey(getProviderId(), getOrganization());
    }

    /**
     * Returns the organization this provider is associated with
     *
     * @return {@link OrganizationInfo}
     */
    @Override
    public OrganizationInfo getOrganization() {
        return _organization;
    }

    /**
     * Sets the organization this provider is associated with
     *
     * @param organization {@link OrganizationInfo}
     */
    public void setOrganization(OrganizationInfo organization) {
        _organization = organization;
    }

    /**
     * Android uses this CREATOR to rebuild instances from a Parcel. It delegates to the Parcel
     * constructor, so it depends on that constructor's read order.
     */
    public static final Parcelable.Creator<Medication> CREATOR = new Parcelable.Creator<Medication>() {
        @Override
        public Medication createFromParcel(final Parcel parcel) {
            return new Medication(parcel);
        }

        @Override
        public Medication[] newArray(final int size) {
            // The array comes back filled with nulls for the framework to populate.
            return new Medication[size];
        }
    };
}
