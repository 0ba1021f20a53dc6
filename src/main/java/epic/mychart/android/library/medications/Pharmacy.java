package epic.mychart.android.library.medications;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.ParcelableList;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A pharmacy parsed from XML or entered by name. Entered pharmacies carry the free-text ID and are
 * compared by name instead of by ID.
 */
public class Pharmacy implements IParcelable
{
    ///
    /// Query key to check if a Pharmacy is a user-entered pharmacy.
    ///
    private final static String FREE_TEXT_PHARMACY_ID = "";

    ///
    /// The Pharmacy's phone number.
    ///
    private String phone;

    ///
    /// The Pharmacy's address.
    ///
    private String address;

    ///
    /// The Pharmacy's identifier.
    ///
    private String ID;

    ///
    /// The Pharmacy's name.
    ///
    private String name;

    ///
    /// The Pharmacy's hours of operation.
    ///
    private String hours;

    ///
    /// A flag that tells if the patient's selected Pharmacy is integrated with an external service
    ///
    private boolean integrated;

    ///
    /// The Pharmacy's department id.
    ///
    private String departmentID;

    ///
    /// The Pharmacy's delivery methods
    ///
    private ArrayList<DeliveryMethod> _deliveryMethods;

    @Override
    public int describeContents() { return 0; }

    ///
    /// Write the pharmacy information to the parcel for when it is sent to new activities
    ///
    @Override
    public void writeToParcel(Parcel dst, int flags)
    {
        // The Parcel constructor reads these strings back in exactly this order.
        dst.writeString(phone);
        dst.writeString(address);
        dst.writeString(ID);
        dst.writeString(name);
        dst.writeString(hours);
        dst.writeString(departmentID);
        // The second flag records whether the delivery list is null, so the reader knows whether a
        // list follows. This keeps a null list and an empty list distinct across parceling.
        dst.writeBooleanArray(new boolean[] { integrated, _deliveryMethods == null});

        if(_deliveryMethods != null)
        {
            dst.writeList(_deliveryMethods);
        }
    }

    ///
    /// Creates an instance of Pharmacy from a Parcel
    ///
    public Pharmacy(Parcel in)
    {
        phone = in.readString();
        address = in.readString();
        ID = in.readString();
        name = in.readString();
        hours = in.readString();
        departmentID = in.readString();
        // The length must stay 2 to match the array written. A length mismatch makes
        // readBooleanArray fail.
        boolean[] booleanValues = new boolean[2];
        in.readBooleanArray(booleanValues);
        integrated = booleanValues[0];

        if(!booleanValues[1])
        {
            _deliveryMethods = new ArrayList<>();
            // The DeliveryMethod class loader is needed to unparcel the list elements.
            in.readList(_deliveryMethods, DeliveryMethod.class.getClassLoader());
        }
    }

    ///
    /// Creates an instance of Pharmacy.
    ///
    public Pharmacy() {}

    ///
    /// Creates an instance of Pharmacy based on the pharmacy name.
    ///
    public Pharmacy(String pharmacyName)
    {
        // The free-text ID makes isUserEntered return true. A typed-in pharmacy offers only
        // pickup.
        this.ID = FREE_TEXT_PHARMACY_ID;
        this.name = pharmacyName;
        _deliveryMethods = new ArrayList<>(1);
        _deliveryMethods.add(new DeliveryMethod(DeliveryMethod.DeliveryMethodType.Pickup));
    }

    ///
    /// Sets the Pharmacy's phone number.
    ///
    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    ///
    /// Gets the Pharmacy's phone number.
    ///
    public String getPhone()
    {
        return phone;
    }

    ///
    /// Sets the Pharmacy's address.
    ///
    public void setAddress(String address)
    {
        this.address = address;
    }

    ///
    /// Gets the Pharmacy's address.
    ///
    public String getAddress()
    {
        return address;
    }

    ///
    /// Sets the Pharmacy's identifier.
    ///
    public void setID(String iD)
    {
        ID = iD;
    }

    ///
    /// Gets the Pharmacy's identifier.
    ///
    public String getID()
    {
        return ID;
    }

    ///
    /// Sets the Pharmacy's name.
    ///
    public void setName(String name)
    {
        this.name = name;
    }

    ///
    /// Gets the Pharmacy's name.
    ///
    public String getName()
    {
        return name;
    }

    ///
    /// Gets the Pharmacy's hours of operation.
    ///
    public String getHours()
    {
        return hours;
    }

    ///
    /// Sets the Pharmacy's hours of operation.
    ///
    public void setHours(String hours) { this.hours = hours; }

    ///
    /// Gives whether or not this Pharmacy is integrated with an external service
    ///
    public boolean isIntegrated() { return integrated; }

    ///
    /// Sets whether or not this Pharmacy is integrated with an external service
    ///
    public void setIntegrated(boolean newIntegrated) { integrated = newIntegrated; }

    ///
    /// Checks to see if the Pharmacy was created from the pharmacy search or free text
    ///
    public boolean isUserEntered()
    {
        // Requires a non-null ID; hashCode and equals check for null before calling this. The
        // comparison ignores case.
        return ID.equalsIgnoreCase(FREE_TEXT_PHARMACY_ID);
    }

    ///
    /// Sets the department ID.
    ///
    private void setDepartmentID(String departmentID) {
        this.departmentID = departmentID;
    }

    ///
    /// Returns the department ID.
    ///
    public String getDepartmentID() {
        return this.departmentID;
    }

    ///
    /// Parsing logic.
    ///
    @Override
    public void parse(XmlPullParser parser, String parentTag) throws XmlPullParserException, IOException
    {
        int eventType = parser.next();
        while (XmlUtil.checkParseLoop(parser, eventType, parentTag))
        {
            if (eventType == XmlPullParser.START_TAG) {
                // Locale.US keeps lower-casing independent of the device locale, so tag matching
                // works the same everywhere.
                String elementName = XmlUtil.getElementNameWithoutNamespace(parser).toLowerCase(Locale.US);

                if (elementName.equals("address")) {
                    setAddress(parser.nextText());
                } else if (elementName.equals("id")) {
                    setID(parser.nextText());
                } else if (elementName.equals("name")) {
                    setName(parser.nextText());
                } else if (elementName.equals("phone")) {
                    setPhone(parser.nextText());
                } else if (elementName.equals("hours")) {
                    setHours(parser.nextText());
                } else if (elementName.equals("isintegrated")) {
                    // Boolean.valueOf gives true only for "true" in any case. Any other text gives
                    // false.
                    setIntegrated(Boolean.valueOf(parser.nextText()));
                } else if (elementName.equals("deliverymethods")) {
                    // Reads the DeliveryMethod items inside DeliveryMethods and consumes that
                    // element.
                    ParcelableList<DeliveryMethod> deliveryMethodList = XmlUtil.parseParcelableList(parser, "DeliveryMethod", "DeliveryMethods", DeliveryMethod.class);
                    if (deliveryMethodList == null) {
                        deliveryMethodList = new ParcelableList<>();

                        // If no delivery method was given, then pickup is assumed.
                        deliveryMethodList.getObjectList().add(new DeliveryMethod(DeliveryMethod.DeliveryMethodType.Pickup));
                    }
                    setDeliveryMethods(deliveryMethodList.getObjectList());
                } else if (elementName.equals("departmentid")) {
                    setDepartmentID(parser.nextText());
                }
            }

            // Advances after every event. nextText has already consumed the end tag of any element
            // it read.
            eventType = parser.next();
        }
    }

    ///
    /// Generates a hash code to uniquely identify a Pharmacy item.
    ///
    public int hashCode()
    {
        // Kept consistent with equals. Every user-entered pharmacy has the same ID hash, so the
        // lower-cased name is added. For example, names "Main" and "MAIN" both hash to 31 + ID
        // hash + "main".hashCode().
        final int prime = 31;

        // If a ID is given
        int result = prime + (ID == null ? 0 : ID.hashCode());

        // For user-entered pharmacies without an ID, we will check to make sure that the name doesn't conflict.
        if (ID != null && isUserEntered())
        {
            result += name.toLowerCase(Locale.US).hashCode();
        }

        return result;
    }

    ///
    /// Checks another pharmacy for equality by comparing ID's.
    ///
    public boolean equals(Object otherPharmacy)
    {
        // Rules: two null IDs are equal. A user-entered pharmacy equals only another user-entered
        // one with the same name, ignoring case. All others are equal only with exactly matching
        // IDs.
        if (this == otherPharmacy)
            return true;

        if (otherPharmacy == null)
            return false;

        if (getClass() != otherPharmacy.getClass())
            return false;

        Pharmacy other = (Pharmacy) otherPharmacy;

        // Compare ID's.
        if (ID == null)
        {
            if (other.getID() != null)
                return false;
        }

        // If the current pharmacy does not have an ID
        else if (isUserEntered())
        {
            // If the other one isn't given an ID
            if (other.getID() != null && other.isUserEntered())
            {
                // See if the names are the same.
                return name.equalsIgnoreCase(other.getName());
            }

            // If the internal ID is different
            else
            {
                // Check to see if the user-entered pharmacy didn't match a database entry.
                return false;
            }
        }

        // If the ID's are different
        else if (!ID.equals(other.getID()))
            return false;

        return true;
    }

    /**
     * Returns the stored list itself, not a copy, so changes affect this pharmacy. May be null.
     */
    public ArrayList<DeliveryMethod> getDeliveryMethods()
    {
        return _deliveryMethods;
    }

    /**
     * Stores the reference as given. Null is allowed and is preserved through parceling.
     */
    public void setDeliveryMethods(ArrayList<DeliveryMethod> deliveryMethod)
    {
        _deliveryMethods = deliveryMethod;
    }

    /**
     * Rebuilds through the Parcel constructor, which depends on writeToParcel's field order.
     */
    public static final Parcelable.Creator<Pharmacy> CREATOR = new Parcelable.Creator<Pharmacy>()
    {
        @Override
        public Pharmacy createFromParcel(Parcel in)
        {
            return new Pharmacy(in);
        }

        @Override
        public Pharmacy[] newArray(int size)
        {
            return new Pharmacy[size];
        }
    };
}
