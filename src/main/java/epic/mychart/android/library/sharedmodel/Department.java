package epic.mychart.android.library.sharedmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.geofence.MyChartGeofence;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The base class for representing departments.
 */
public class Department implements IParcelable {
    private final Address _address;
    private String _arrivalLocation;
    private String _arrivalInstructions;
    private final Category _center;
    @SerializedName("ID")
    private String _id = "";
    @SerializedName("Name")
    private String _name = "";
    private String _phone = "";
    private String _schedulingPhone = "";
    @SerializedName("Specialty")
    private final Category _specialty;
    private String _displayAddress = "";
    private String _timeZone;
    private int _waitTimeSeconds;
    private double _latitude;
    private double _longitude;
    private int _radius;
    private boolean _appointmentArrivalDisabled;
    private boolean _beaconsAppointmentArrivalExcluded;
    private boolean _geolocationAppointmentArrivalExcluded;
    private String _iBeaconUUID;
    private String _iBeaconMajorValue;
    private String _iBeaconMinorValue;

    private void setWaitTimeSeconds(int waitTimeSeconds) {
        _waitTimeSeconds = waitTimeSeconds;
    }

    private void setTimeZone(String timeZone) {
        _timeZone = timeZone;
    }

    private void setDisplayAddress(String displayAddress) {
        _displayAddress = displayAddress;
    }

    // <editor-fold desc="Overriden methods">
    @Override
    public int hashCode() {
        // Hashing and equality use only the ID, so two departments with the same ID but different
        // names or addresses count as equal. A null ID equals only another null ID.
        final int PRIME = 31;
        int result = 1;
        result = PRIME * result + ((_id == null) ? 0 : _id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        Department department = (Department) obj;
        if (_id == null) {
            if (department._id != null) {
                return false;
            }
        } else if (!_id.equals(department._id)) {
            return false;
        }
        return true;
    }
    // </editor-fold>

    // <editor-fold desc="Getters/setters">
    public Address getAddress() {
        return _address;
    }

    public String getArrivalLocation() {
        return _arrivalLocation;
    }

    private void setArrivalLocation(String arrivalLocation) {
        _arrivalLocation = arrivalLocation;
    }

    public Category getCenter() {
        return _center;
    }

    public String getID() {
        return _id;
    }

    private void setID(String ID) {
        _id = ID;
    }

    public String getName() {
        return _name;
    }

    private void setName(String name) {
        _name = name;
    }

    /**
     * Returns the phone number to call for the department.  The scheduling phone number is
     * preferred; however, if it isn't available, the primary phone number will be returned.
     * Note that the phone number returned may be an empty string.
     *
     * @return Phone number for the department, or an empty string if not available
     */
    public String getPhone() {
        // A scheduling number of whitespace only counts as missing, so the primary number is used
        // instead. The primary number is returned as it is and may be empty.
        if (!StringUtils.isNullOrWhiteSpace(_schedulingPhone)) {
            return _schedulingPhone;
        }

        return _phone;
    }

    private void setPhone(String phone) {
        _phone = phone;
    }

    private void setSchedulingPhone(String schedulingPhone) {
        _schedulingPhone = schedulingPhone;
    }

    public Category getSpecialty() {
        return _specialty;
    }

    /**
     * Returns the address to be displayed to the user
     *
     * @return the address to be displayed to the user
     */
    public String getDisplayAddress() {
        return _displayAddress;
    }

    /**
     * Returns the {@link TimeZone} for the department or null if no timezone was specified.
     *
     * @return the {@link TimeZone} for the department or null if no timezone was specified.
     */
    public TimeZone getTimeZone() {
        if (!StringUtil.isNullOrEmpty(_timeZone)) {
            // An ID that TimeZone does not recognise yields GMT rather than null. Only a null or
            // empty value returns null.
            return TimeZone.getTimeZone(_timeZone);
        }
        return null;
    }

    private void setLatitude(double latitude) {
        _latitude = latitude;
    }

    private void setLongitude(double longitude) {
        _longitude = longitude;
    }

    /**
     * Returns the arrival coordinates for the department.
     *
     * @return The arrival coordinates for the department.
     */
    public LatLng getArrivalCoordinates() {
        // If latitude or longitude was never parsed, or was rejected as invalid, the matching
        // coordinate is 0.0.
        return new LatLng(_latitude, _longitude);
    }

    private void setRadius(int radius) {
        _radius = radius;
    }

    /**
     * Returns the radius representing an acceptance range for geolocation arrival for
     * the department.
     *
     * @return The radius representing an acceptance range for geolocation arrival for
     * the department.
     */
    public int getRadius() {
        return _radius;
    }

    private void setAppointmentArrivalDisabled(boolean disabled) {
        _appointmentArrivalDisabled = disabled;
    }

    /**
     * Returns whether appointment arrival is disabled for the department.
     *
     * @return Whether appointment arrival is disabled for the department.
     */
    public boolean isAppointmentArrivalDisabled() {
        return _appointmentArrivalDisabled;
    }

    private void setBeaconsAppointmentArrivalExcluded(boolean excluded) {
        _beaconsAppointmentArrivalExcluded = excluded;
    }

    /**
     * Returns whether beacons appointment arrival is excluded for the department.
     *
     * @return Whether beacons appointment arrival is excluded for the department.
     */
    public boolean isBeaconsAppointmentArrivalExcluded() {
        return _beaconsAppointmentArrivalExcluded;
    }

    private void setGeolocationAppointmentArrivalExcluded(boolean excluded) {
        _geolocationAppointmentArrivalExcluded = excluded;
    }

    /**
     * Returns whether geolocation appointment arrival is excluded for the department.
     *
     * @return Whether geolocation appointment arrival is excluded for the department.
     */
    public boolean isGeolocationAppointmentArrivalExcluded() {
        return _geolocationAppointmentArrivalExcluded;
    }

    /**
     * Returns the arrival instructions for the department.
     *
     * @return The arrival instructions for the department.
     */
    public String getArrivalInstructions() {
        return _arrivalInstructions;
    }

    /**
     * Returns the iBeacon UUID for the department.
     *
     * @return The iBeacon UUID for the department.
     */
    public String getIBeaconUUID() {
        return _iBeaconUUID;
    }

    private void setIBeaconUUID(String beaconUUID) {
        // Null or empty beacon values are stored as "" when parsed, but the fields stay null until
        // one of these setters runs.
        _iBeaconUUID = StringUtil.isNullOrEmpty(beaconUUID) ? "" : beaconUUID;
    }

    /**
     * Returns the iBeacon major value for the department.
     *
     * @return The iBeacon major value for the department.
     */
    public String getIBeaconMajorValue() {
        return _iBeaconMajorValue;
    }

    private void setIBeaconMajorValue(String majorValue) {
        _iBeaconMajorValue = StringUtil.isNullOrEmpty(majorValue) ? "" : majorValue;
    }

    /**
     * Returns the iBeacon minor value for the department.
     *
     * @return The iBeacon minor value for the department.
     */
    public String getIBeaconMinorValue() {
        return _iBeaconMinorValue;
    }

    private void setIBeaconMinorValue(String minorValue) {
        _iBeaconMinorValue = StringUtil.isNullOrEmpty(minorValue) ? "" : minorValue;
    }
    // </editor-fold>

    // <editor-fold desc="Constructors">
    public Department() {
        _address = new Address();
        _center = new Category();
        _specialty = new Category();
    }

    public Department(String dept) {
        // Only the ID is set; every other field keeps the defaults of the no-argument constructor.
        this();
        _id = dept;
    }
    // </editor-fold>

    // <editor-fold desc="Parcels">
    /**
     * Allow class to be reconstructed from the parcel
     */
    public static final Parcelable.Creator<Department> CREATOR = new Parcelable.Creator<Department>() {
        @Override
        public Department createFromParcel(Parcel in) {
            return new Department(in);
        }

        @Override
        public Department[] newArray(int size) {
            return new Department[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor field for field. The three flags
        // travel as one boolean array, in the order read back below.
        dest.writeParcelable(_address, flags);
        dest.writeString(_arrivalLocation);
        dest.writeString(_arrivalInstructions);
        dest.writeParcelable(_center, flags);
        dest.writeString(_id);
        dest.writeString(_name);
        dest.writeString(_phone);
        dest.writeString(_schedulingPhone);
        dest.writeParcelable(_specialty, flags);
        dest.writeString(_displayAddress);
        dest.writeString(_timeZone);
        dest.writeInt(_waitTimeSeconds);
        dest.writeDouble(_latitude);
        dest.writeDouble(_longitude);
        dest.writeInt(_radius);
        dest.writeBooleanArray(new boolean[]{_appointmentArrivalDisabled, _beaconsAppointmentArrivalExcluded,
                _geolocationAppointmentArrivalExcluded});
        dest.writeString(_iBeaconUUID);
        dest.writeString(_iBeaconMajorValue);
        dest.writeString(_iBeaconMinorValue);
    }

    public Department(Parcel in) {
        _address = in.readParcelable(Address.class.getClassLoader());
        _arrivalLocation = in.readString();
        _arrivalInstructions = in.readString();
        _center = in.readParcelable(Category.class.getClassLoader());
        _id = in.readString();
        _name = in.readString();
        _phone = in.readString();
        _schedulingPhone = in.readString();
        _specialty = in.readParcelable(Category.class.getClassLoader());
        _displayAddress = in.readString();
        _timeZone = in.readString();
        _waitTimeSeconds = in.readInt();
        _latitude = in.readDouble();
        _longitude = in.readDouble();
        _radius = in.readInt();
        // The array length must equal the written length of 3, or Parcel rejects the read, so
        // adding a flag means changing both sides.
        boolean[] booleanValues = new boolean[3];
        in.readBooleanArray(booleanValues);
        _appointmentArrivalDisabled = booleanValues[0];
        _beaconsAppointmentArrivalExcluded = booleanValues[1];
        _geolocationAppointmentArrivalExcluded = booleanValues[2];
        _iBeaconUUID = in.readString();
        _iBeaconMajorValue = in.readString();
        _iBeaconMinorValue = in.readString();
    }
    // </editor-fold>

    // <editor-fold desc="XML Parsing">
    @Override
    public void parse(XmlPullParser parser, String rootTag) throws XmlPullParserException, IOException {
        String tag;

        int eventType = parser.next();
        while (XmlUtil.checkParseLoop(parser, eventType, rootTag)) {
            if (eventType == XmlPullParser.START_TAG) {
                // Element names are lower-cased first, so matching ignores case. Nested elements
                // are handed over with their expected capitalised root tag.
                tag = StringUtil.usLowerCase(XmlUtil.getElementNameWithoutNamespace(parser));

                switch (tag) {
                    case "address":
                        _address.parse(parser, "Address");
                        break;
                    case "arrivallocation":
                        setArrivalLocation(parser.nextText());
                        break;
                    case "arrivalinstructions":
                        _arrivalInstructions = parser.nextText();
                        break;
                    case "center":
                        _center.parse(parser, "Center");
                        break;
                    case "displayaddress":
                        setDisplayAddress(parser.nextText());
                        break;
                    case "id":
                    // Either element sets the ID. If both appear, the later one wins.
                    case "objectid":
                        setID(parser.nextText());
                        break;
                    case "name":
                        setName(parser.nextText());
                        break;
                    case "phone":
                        setPhone(parser.nextText());
                        break;
                    case "schedulingphone":
                        setSchedulingPhone(parser.nextText());
                        break;
                    case "specialty":
                        _specialty.parse(parser, "Specialty");
                        break;
                    case "timezone":
                        setTimeZone(parser.nextText());
                        break;
                    case "waittimeseconds":
                        try {
                            // Any failure while reading or parsing the text, not only a number
                            // format error, leaves a wait time of 0.
                            setWaitTimeSeconds(Integer.parseInt(parser.nextText()));
                        } catch (Exception e) {
                            setWaitTimeSeconds(0);
                        }
                        break;
                    case "latitude":
                        try {
                            setLatitude(Double.parseDouble(parser.nextText()));
                            // A value outside -90..90 is replaced by 0.0, the same as text that
                            // cannot be parsed.
                            if (Math.abs(_latitude) > 90.0) { // Invalid latitude.
                                setLatitude(0.0);
                            }
                        } catch (NumberFormatException e) { // Unable to parse the latitude.
                            setLatitude(0.0);
                        }
                        break;
                    case "longitude":
                        try {
                            setLongitude(Double.parseDouble(parser.nextText()));
                            // A value outside -180..180 is replaced by 0.0, the same as text that
                            // cannot be parsed.
                            if (Math.abs(_longitude) > 180.0) { // Invalid longitude.
                                setLongitude(0.0);
                            }
                        } catch (NumberFormatException e) { // Unable to parse the longitude.
                            setLongitude(0.0);
                        }
                        break;
                    case "radius":
                        try {
                            // The radius is never below 100: "50" becomes 100, "250" stays 250,
                            // and unparsable text gives 100. With no radius element at all, the
                            // value stays 0.
                            setRadius(Math.max(Integer.parseInt(parser.nextText()), MyChartGeofence.DEFAULT_RADIUS));
                        } catch (NumberFormatException e) {
                            setRadius(MyChartGeofence.DEFAULT_RADIUS);
                        }
                        break;
                    case "appointmentarrivaldisabled":
                    // Both element names set the same flag. Boolean.parseBoolean is true only for
                    // "true", ignoring case; any other text, including empty, gives false.
                    case "geolocationdisabled":
                        setAppointmentArrivalDisabled(Boolean.parseBoolean(parser.nextText()));
                        break;
                    case "beaconsappointmentarrivalexcluded":
                        setBeaconsAppointmentArrivalExcluded(Boolean.parseBoolean(parser.nextText()));
                        break;
                    case "geolocationappointmentarrivalexcluded":
                        setGeolocationAppointmentArrivalExcluded(Boolean.parseBoolean(parser.nextText()));
                        break;
                    case "ibeaconuuid":
                        setIBeaconUUID(parser.nextText());
                        break;
                    case "ibeaconmajorvalue":
                        setIBeaconMajorValue(parser.nextText());
                        break;
                    case "ibeaconminorvalue":
                        setIBeaconMinorValue(parser.nextText());
                        break;
                }
            }

            eventType = parser.next();
        }
    }
    // </editor-fold>

    @Override
    public int describeContents() {
        return 0;
    }
}
