/*
 * PastAppointment extends Appointment with the after-visit data of a completed encounter:
 * diagnoses, follow-up instructions, medications, orders, reasons for visit, vitals, the AVS
 * section order, AVS PDFs, ED and admission flags, the admission date and the location. parse
 * fills both these fields and inherited Appointment fields from an XML pull parser, handing nested
 * elements to each child type's own parse. The Parcel constructor and writeToParcel carry the
 * object across Parcels. Each first handles the Appointment portion through super, then reads or
 * writes this class's fields in one fixed sequence that both must share.
 */
package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.medications.Medication;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A class representing an "Appointment" in the past.
 */
public class PastAppointment extends Appointment
{
    /**
     * Null after the default constructor until parse or a setter runs; parse replaces it, along
     * with _medications and _orders, with an empty list before appending.
     */
    private List<Diagnosis> _diagnoses;
    private String _followUpInstructions;
    private List<Medication> _medications;
    private List<Order> _orders;
    private List<String> _reasonsForVisit;
    private Vitals _vitals;
    /**
     * Built only by setAvsOrder or the Parcel constructor, so it stays null for a
     * default-constructed object whose XML had no Avs_order element. It can hold null entries for
     * numbers that match no SectionType.
     */
    private ArrayList<SectionType> _avsOrder;
    private List<AvsPdf> _avsPdfs;
    private boolean _isEdVisit;
    private boolean _isPastAdmission;
    /**
     * Null when no admission date is known; the Parcel form stores that as -1.
     */
    private Date _admissionDate;
    private String _locationName;

    /**
     * Represents the different AVS section types
     */
    public enum SectionType
    {
        /**
         * Each code is one of the comma-separated integers in the Avs_order element, so "2,1"
         * lists Diagnosis before ReasonForVisit.
         */
        ReasonForVisit(0x01),
        Diagnosis(0x02),
        PatientInstructions(0x03),
        FollowUp(0x04),
        Medications(0x05),
        Vitals(0x06);

        private int _value;

        private SectionType(int value) {
            this._value = value;
        }

        public int getValue() {
            return this._value;
        }

        /**
         * Linear scan over the six constants; a value with no match, such as 7, returns null
         * rather than throwing.
         */
        public static SectionType getEnum(int value) {
            for (SectionType sectionType : SectionType.values()) {
                if (sectionType.getValue() == value) {
                    return sectionType;
                }
            }
            return null;
        }
    }

    public PastAppointment()
    {
        super();
    }

    /**
     * Must consume the Parcel in exactly the order writeToParcel produced it; super(in) first
     * reads the Appointment part so the reads below start at this class's data.
     */
    public PastAppointment(Parcel in)
    {
        super(in);

        this._diagnoses = new ArrayList<>();
        in.readTypedList(this._diagnoses, Diagnosis.CREATOR);

        this._followUpInstructions = in.readString();

        this._medications = new ArrayList<>();
        in.readTypedList(this._medications, Medication.CREATOR);

        this._orders = new ArrayList<>();
        in.readTypedList(this._orders, Order.CREATOR);

        this._reasonsForVisit = new ArrayList<>();
        in.readStringList(this._reasonsForVisit);

        this._avsOrder = new ArrayList<>();
        // Restores the SectionType entries that writeList stored, using the enum's class loader to
        // resolve them.
        in.readList(this._avsOrder, SectionType.class.getClassLoader());

        this._vitals = in.readParcelable(Vitals.class.getClassLoader());

        this._avsPdfs = new ArrayList<>();
        in.readTypedList(this._avsPdfs, AvsPdf.CREATOR);
        // writeToParcel always writes exactly two booleans, and readBooleanArray needs the array
        // length to match the stored length, so the size must change on both sides together.
        boolean[] boolArray = new boolean[2];
        in.readBooleanArray(boolArray);
        this._isEdVisit = boolArray[0];
        this._isPastAdmission = boolArray[1];

        long admissionDate = in.readLong();
        // Turns the -1 that writeToParcel writes for a null date back into null.
        if (admissionDate > 0)
        {
            this._admissionDate = new Date(admissionDate);
        }

        this._locationName = in.readString();
    }

    //region IParcelable methods
    public static final Parcelable.Creator<PastAppointment> CREATOR = new Parcelable.Creator<PastAppointment>()
    {
        public PastAppointment createFromParcel(Parcel in)
        {
            return new PastAppointment(in);
        }

        public PastAppointment[] newArray(int size)
        {
            return new PastAppointment[size];
        }
    };

    /**
     * The superclass data goes first and the fields follow in the same order the Parcel
     * constructor reads them; reordering, adding or dropping a write here without the matching
     * read shifts every later field.
     */
    public void writeToParcel(Parcel out, int flags)
    {
        super.writeToParcel(out, flags);

        out.writeTypedList(this._diagnoses);
        out.writeString(this._followUpInstructions);
        out.writeTypedList(this._medications);
        out.writeTypedList(this._orders);
        out.writeStringList(this._reasonsForVisit);
        out.writeList(this._avsOrder);
        out.writeParcelable(this._vitals, flags);
        out.writeTypedList(this._avsPdfs);

        // Both flags travel as one two-element array; ED visit is index 0 and past admission is
        // index 1, mirroring the reader.
        boolean[] boolArray = { this._isEdVisit, this._isPastAdmission };
        out.writeBooleanArray(boolArray);

        // A null admission date is encoded as -1, which the reader's "> 0" test maps back to null.
        out.writeLong(this._admissionDate == null ? -1 : this._admissionDate.getTime());
        out.writeString(this._locationName);
    }
    //endregion

    public void setDiagnoses(List<Diagnosis> diagnoses)
    {
        this._diagnoses = diagnoses;
    }

    public List<Diagnosis> getDiagnoses()
    {
        return this._diagnoses;
    }

    public void setFollowUpInstructions(String followUpInstructions)
    {
        this._followUpInstructions = followUpInstructions;
    }

    public String getFollowUpInstructions()
    {
        return this._followUpInstructions;
    }

    public void setMedications(List<Medication> medications)
    {
        this._medications = medications;
    }

    public List<Medication> getMedications()
    {
        return this._medications;
    }

    /**
     * The Orders associated with this appointment
     */
    public void setOrders(List<Order> orders)
    {
        this._orders = orders;
    }

    /**
     * The orders associated with this appointment
     */
    public List<Order> getOrders()
    {
        return this._orders;
    }

    public void setReasonsForVisit(List<String> reasonsForVisit)
    {
        this._reasonsForVisit = reasonsForVisit;
    }

    /**
     * The reasons for visit for this appointment
     * @return A list of reasons for visit strings
     */
    public List<String> getReasonsForVisit()
    {
        return this._reasonsForVisit;
    }

    public void setVitals(Vitals vitals)
    {
        this._vitals = vitals;
    }

    public Vitals getVitals()
    {
        return this._vitals;
    }

    public void setIsEdVisit(boolean isEdVisit)
    {
        this._isEdVisit = isEdVisit;
    }

    public boolean isEdVisit()
    {
        return this._isEdVisit;
    }

    public void setAdmissionDate(Date admissionDate)
    {
        this._admissionDate = admissionDate;
    }

    public Date getAdmissionDate() { return _admissionDate; }

    public String getLocationName()
    {
        return this._locationName;
    }

    public void setLocationName(String locationName)
    {
        this._locationName = locationName;
    }

    /**
     * Splits the text on commas and maps each number through SectionType.getEnum, keeping the
     * server's order. For example, "1,3,x,5" yields ReasonForVisit, PatientInstructions,
     * Medications, because "x" is skipped. A piece with a space such as " 3" also fails
     * Integer.parseInt and is dropped, and an empty string yields an empty list.
     */
    private void setAvsOrder(String avsOrder)
    {
        this._avsOrder = new ArrayList<>();

        String[] components = avsOrder.split(",");
        for (String component : components)
        {
            try
            {
                int value = Integer.parseInt(component);
                // getEnum returns null for unknown codes, so "1,9" stores ReasonForVisit followed
                // by a null entry.
                this._avsOrder.add(SectionType.getEnum(value));
            }
            catch (NumberFormatException e)
            {
                // Do nothing.
            }
        }
    }

    /**
     * May return null when no Avs_order was parsed, and may contain null entries.
     */
    public ArrayList<PastAppointment.SectionType> getAvsOrder()
    {
        return this._avsOrder;
    }

    /**
     * Obtains a list of AvsPdfs associated with this appointment
     * @return Associated AvsPdfs
     */
    public List<AvsPdf> getAvsPdfs()
    {
        return this._avsPdfs;
    }

    /**
     * Sets a list of AvsPdfs associated with this appointment
     */
    public void setAvsPdfs(List<AvsPdf> avsPdfs)
    {
        this._avsPdfs = avsPdfs;
    }

    public boolean isPastAdmission()
    {
        return this._isPastAdmission;
    }

    public void setIsPastAdmission(boolean isPastAdmission)
    {
        this._isPastAdmission = isPastAdmission;
    }

    /**
     * Walks the events after startTag for as long as XmlUtil.checkParseLoop accepts each event
     * just read. It acts only on start tags, comparing names without namespace and
     * case-insensitively, and silently ignores unknown elements. Nested elements are handed to the
     * child type's parse with their own tag, so that child consumes its subtree before the loop
     * resumes.
     */
    @Override
    public void parse(XmlPullParser parser, String startTag) throws XmlPullParserException, IOException
    {
        int type;
        // These three lists are reset first because the Medication, Order and Diagnosis branches
        // append to them directly. Without this, a default-constructed object would throw on the
        // first such element, and a reparse would duplicate entries. Reasons, vitals, AVS order
        // and PDFs are not reset, so they keep earlier values when their element is absent.
        setMedications(new ArrayList<Medication>());
        setOrders(new ArrayList<Order>());
        setDiagnoses(new ArrayList<Diagnosis>());
        while (XmlUtil.checkParseLoop(parser, type = parser.next(), startTag))
        {
            if (type == XmlPullParser.START_TAG)
            {
                String elementName = XmlUtil.getElementNameWithoutNamespace(parser);

                if (elementName.equalsIgnoreCase("CancelDirectAllowed"))
                {
                    // Boolean.valueOf yields true only for the text "true" in any letter case; any
                    // other text, including an empty element, gives false.
                    setCancelDirectAllowed(Boolean.valueOf(parser.nextText()));
                }
                else if (elementName.equalsIgnoreCase("CancelRequestAllowed"))
                {
                    setCancelRequestAllowed(Boolean.valueOf(parser.nextText()));
                }
                else if (elementName.equalsIgnoreCase("CancelRequestSent"))
                {
                    setIsCancelRequestSent(Boolean.valueOf(parser.nextText()));
                }
                else if (elementName.equalsIgnoreCase("ConfirmStatus"))
                {
                    setConfirmStatus(AppointmentConfirmStatus.getEnum(parser.nextText()));
                }
                else if (elementName.equalsIgnoreCase("Dat"))
                {
                    setDat(parser.nextText());
                }
                else if (elementName.equalsIgnoreCase("Date"))
                {
                    setDate(DateUtil.stringToDate(parser.nextText()));
                }
                else if (elementName.equalsIgnoreCase("IsClinicalInformationAvailable"))
                {
                    setIsClinicalInformationAvailable(Boolean.valueOf(parser.nextText()));
                }
                else if (elementName.equalsIgnoreCase("IsClinicalNoteAvailable"))
                {
                    setIsClinicalNoteAvailable(Boolean.valueOf(parser.nextText()));
                }
                else if (elementName.equalsIgnoreCase("IsEDVisit"))
                {
                    setIsEdVisit(Boolean.valueOf(parser.nextText()));
                }
                else if (elementName.equalsIgnoreCase("IsSurgery"))
                {
                    setIsSurgery(Boolean.valueOf(parser.nextText()));
                }
                else if (elementName.equalsIgnoreCase("IsTimeNull"))
                {
                    setIsTimeNull(Boolean.valueOf(parser.nextText()));
                }
                else if (elementName.equalsIgnoreCase("PatientInstruction"))
                {
                    // Patient and follow-up instruction text pass through StringUtil.fixNewLines
                    // before they are stored, unlike the other text fields.
                    setPatientInstruction(StringUtil.fixNewLines(parser.nextText()));
                }
                else if (elementName.equalsIgnoreCase("Provider"))
                {
                    // The Provider is built with the constructor flag true and parses up to its
                    // closing Provider tag before it replaces any earlier provider.
                    Provider tempProvider = new Provider(true);
                    tempProvider.parse(parser, "Provider");
                    setProvider(tempProvider);
                }
                else if (elementName.equalsIgnoreCase("SurgeryTimeOfDay"))
                {
                    setSurgeryTimeOfDay(parser.nextText());
                }
                else if (elementName.equalsIgnoreCase("VisitType"))
                {
                    setVisitType(parser);
                }
                else if (elementName.equalsIgnoreCase("Diagnosis"))
                {
                    Diagnosis diagnosis = new Diagnosis();
                    diagnosis.parse(parser, "Diagnosis");
                    // Each repeated Diagnosis element adds one entry, so three Diagnosis elements
                    // give a list of three.
                    _diagnoses.add(diagnosis);
                }
                else if (elementName.equalsIgnoreCase("FollowUpInstructions"))
                {
                    setFollowUpInstructions(StringUtil.fixNewLines(parser.nextText()));
                }
                else if (elementName.equalsIgnoreCase("Medication"))
                {
                    Medication medication = new Medication();
                    medication.parse(parser, "Medication");
                    _medications.add(medication);
                }
                else if (elementName.equalsIgnoreCase("Order"))
                {
                    Order order = new Order();
                    order.parse(parser, "Order");
                    _orders.add(order);
                }
                else if (elementName.equalsIgnoreCase("Reasons"))
                {
                    ArrayList<String> reasonsForVisit = new ArrayList<String>();
                    // The current event type is passed on so the helper starts from the Reasons
                    // start tag; the finished list replaces any earlier reasons.
                    XmlUtil.parseStringArray(parser, type, reasonsForVisit, "Reasons");
                    setReasonsForVisit(reasonsForVisit);
                }
                else if (elementName.equalsIgnoreCase("Vitals"))
                {
                    Vitals vitals = new Vitals();
                    vitals.parse(parser, "Vitals");
                    setVitals(vitals);
                }
                else if (elementName.equalsIgnoreCase("Avs_order"))
                {
                    // The raw comma-separated text is decoded by setAvsOrder.
                    setAvsOrder(parser.nextText());
                }
                else if (elementName.equalsIgnoreCase("AvsPdfs"))
                {
                    List<AvsPdf> pdfs = new ArrayList<>();
                    // XmlUtil.parseList reads AvsPdf children up to the closing AvsPdfs tag; the
                    // result is copied into a new ArrayList that replaces the previous PDFs.
                    pdfs.addAll(XmlUtil.parseList(parser, "AvsPdf", "AvsPdfs", AvsPdf.class).getObjectList());
                    setAvsPdfs(pdfs);
                }
                else if (elementName.equalsIgnoreCase("hasmoavs"))
                {
                    setMOAVS(Boolean.valueOf(parser.nextText()));
                }
                else if (elementName.equalsIgnoreCase("csn"))
                {
                    setCsn(parser.nextText());
                }
                else if (elementName.equalsIgnoreCase("ispastadmission"))
                {
                    // The lower-case names from here on still match any letter case because every
                    // comparison uses equalsIgnoreCase.
                    setIsPastAdmission(Boolean.valueOf(parser.nextText()));
                }
                else if (elementName.equalsIgnoreCase("admissiondateiso"))
                {
                    setAdmissionDate(DateUtil.stringToDate(parser.nextText()));
                }
                else if (elementName.equalsIgnoreCase("dischargedateiso"))
                {
                    setDischargeDate(DateUtil.stringToDate(parser.nextText()));
                }
                else if (elementName.equalsIgnoreCase("locationname"))
                {
                    setLocationName(parser.nextText());
                }
                else if (elementName.equalsIgnoreCase("orginfo"))
                {
                    OrganizationInfo organizationInfo = new OrganizationInfo();
                    organizationInfo.parse(parser, "orgInfo");
                    setOrganizationInfo(organizationInfo);
                }
            }
        }
    }
}
