package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.sharedmodel.Questionnaire;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * SurgicalCase is a class used to represent a surgical procedure scheduled for a patient.<br/><br/>
 * This is retrieved as a child element of an Appointment object which has been determined to be a Surgical appointment.
 */
public class SurgicalCase implements IParcelable
{
    /**
     * The default constructor sets every string to empty rather than null and creates both lists
     * empty.
     */
    private String _csn;
    private String _name;
    private String _dateISO;
    private String _surgeryTime;
    private String _timeOfDay;
    private String _patientInstructions;
    private String _plainPatientInstructions;
    private List<SurgicalProcedure> _procedures;
    private List<Questionnaire> _questionnaires;

    // we will populate this later on based on date if not present
    private Date _dateAndTime;

    /**
     * Constructs a new SurgicalCase object.
     */
    public SurgicalCase()
    {
        _csn = "";
        _name = "";
        _dateISO = "";
        _patientInstructions = "";
        _plainPatientInstructions = "";
        _procedures = new ArrayList<>();
        _questionnaires = new ArrayList<>();
        _surgeryTime = "";
        _timeOfDay = "";
    }

    /*
     * Constructor to create an instance of SurgicalCase object from a Parcel.
     */
    public SurgicalCase(Parcel in)
    {
        // Not written to the parcel; keep the defaults.
        this._dateISO = "";
        this._timeOfDay = "";

        // Reads in the order writeToParcel writes: csn, name, surgery time, formatted date,
        // instructions, plain instructions, procedures, questionnaires.
        this._csn = in.readString();
        this._name = in.readString();

        this._surgeryTime = in.readString();
        // The surgery time just read decides the format of the date string that follows. It must
        // use the same test as writeToParcel, or the date will not parse.
        if (!StringUtils.isNullOrWhiteSpace(_surgeryTime))
        {
            this._dateAndTime = DateUtil.stringToDate(in.readString(), DateUtil.DateFormatType.SERVER_WITH_TIMEZONE);
        }
        else
        {
            this._dateAndTime = DateUtil.stringToDate(in.readString(), DateUtil.DateFormatType.SERVER_DATE);
        }

        this._patientInstructions = in.readString();
        this._plainPatientInstructions = in.readString();

        this._procedures = new ArrayList<>();
        in.readTypedList(this._procedures, SurgicalProcedure.CREATOR);

        this._questionnaires = new ArrayList<>();
        in.readTypedList(this._questionnaires, Questionnaire.CREATOR);
    }

    /**
     * Names are lowercased with Locale.US so the switch matches regardless of case and of the
     * device locale's casing rules. Unmatched elements are skipped. _dateAndTime is not set here;
     * getDateAndTime derives it on first use.
     */
    public void parse(XmlPullParser parser, String startTag) throws XmlPullParserException, IOException
    {
        String elementName;
        int eventType = parser.next();
        while (XmlUtil.checkParseLoop(parser, eventType, startTag))
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                elementName = XmlUtil.getElementNameWithoutNamespace(parser).toLowerCase(Locale.US);

                switch (elementName)
                {
                    case "csn":
                        this._csn = parser.nextText();
                        break;

                    case "name":
                        this._name = parser.nextText();
                        break;

                    case "dateiso":
                        this._dateISO = parser.nextText();
                        break;

                    case "patientinstructions":
                        this._patientInstructions = parser.nextText();
                        break;

                    case "plainpatientinstructions":
                        this._plainPatientInstructions = parser.nextText();
                        break;

                    case "procedures":
                        // Replaces the list from the constructor instead of appending to it.
                        this._procedures = XmlUtil.parseList(parser, "Procedure", "Procedures", SurgicalProcedure.class).getObjectList();
                        break;

                    case "questionnaires":
                        this._questionnaires = XmlUtil.parseList(parser, "Questionnaire", "Questionnaires", Questionnaire.class).getObjectList();
                        break;

                    case "surgerytime":
                        this._surgeryTime = parser.nextText();
                        break;

                    case "timeofday":
                        this._timeOfDay = parser.nextText();
                        break;
                }
            }
            eventType = parser.next();
        }
    }

    /**
     * Converts a SurgicalCase object into a parcel representation.
     *
     * @param parcel Parcel to add the SurgicalCase object to.
     * @param flags  A bitmask indicating custom settings that can be applied to the process.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        // The field order must match the Parcel constructor exactly.
        parcel.writeString(this._csn);
        parcel.writeString(this._name);

        parcel.writeString(this._surgeryTime);

        //The default value of _surgeryTime will be an empty string.  When this is the case, write the date as SERVER_DATE.  When any other value is present, write the date with SERVER_WITH_TIMEZONE into the parcel.
        if (!StringUtils.isNullOrWhiteSpace(this._surgeryTime))
        {
            parcel.writeString(DateUtil.dateToString(null, getDateAndTime(), DateUtil.DateFormatType.SERVER_WITH_TIMEZONE));
        }
        else
        {
            parcel.writeString(DateUtil.dateToString(null, getDateAndTime(), DateUtil.DateFormatType.SERVER_DATE));
        }

        parcel.writeString(this._patientInstructions);
        parcel.writeString(this._plainPatientInstructions);

        parcel.writeTypedList(this._procedures);
        parcel.writeTypedList(this._questionnaires);
    }

    /**
     * Gets the CSN of this SurgicalCase.
     * @return The CSN of this SurgicalCase.
     */
    public String getCsn(){
        return this._csn;
    }

    /**
     * The name of this SurgicalCase.
     * @return The name of this SurgicalCase
     */
    public String getName(){
        return this._name;
    }

    /**
     * The Date and Time of this SurgicalCase.
     *
     * @return The Date and Time of this SurgicalCase
     */
    public Date getDateAndTime()
    {
        // Derived once and cached, so later changes to _dateISO or _surgeryTime do not affect it.
        // Without a surgery time, the date alone is parsed as SERVER_DATE. With one, the date and
        // time are joined with "T" and parsed with a timezone; for example, a time of "08:30
        // -05:00" yields date + "T08:30-05:00" once spaces are removed.
        if (_dateAndTime == null)
        {
            String dateStr;
            DateUtil.DateFormatType dateFormatType;

            if (StringUtils.isNullOrWhiteSpace(_surgeryTime))
            {
                dateStr = _dateISO;
                dateFormatType = DateUtil.DateFormatType.SERVER_DATE;
            }
            else
            {
                // Don't assume UTC: just use _dateISO and _surgeryTime.
                dateStr = _dateISO + "T" + _surgeryTime;
                dateFormatType = DateUtil.DateFormatType.SERVER_WITH_TIMEZONE;
            }

            // All spaces are removed before parsing. If parsing gives null, the cache stays null
            // and the next call tries again.
            _dateAndTime = DateUtil.stringToDate(dateStr.replace(" ", ""), dateFormatType);
        }

        return this._dateAndTime;
    }

    public String getSurgeryTime()
    {
        return this._surgeryTime;
    }

    /**
     * The Patient Instructions for this SurgicalCase.
     *
     * @return The Patient Instructions of this SurgicalCase
     */
    public String getPatientInstructions(){
        return this._patientInstructions;
    }

    /**
     * The Plain Patient Instructions for this SurgicalCase.
     *
     * @return The _plainPatientInstructions of this SurgicalCase.
     */
    public String getPlainPatientInstructions(){
        return this._plainPatientInstructions;
    }

    public List<SurgicalProcedure> getProcedures(){ return this._procedures; }

    public List<Questionnaire> getQuestionnaires()
    {
        return this._questionnaires;
    }

    /**
     * The time that this SurgicalCase occurs.
     *
     * @return The surgery time.
     */
    public String getTime(){
        return this._surgeryTime;
    }

    /**
     * The "Time of Day" that this SurgicalCase occurs
     *
     * @return the time of day that this SurgicalCase occurs
     */
    public String getTimeOfDay(){ return this._timeOfDay; }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Parcelable.Creator<SurgicalCase> CREATOR = new Parcelable.Creator<SurgicalCase>()
    {
        /**
         * A factory method to create an instance of SurgicalCase object from a Parcel.
         * @param parcel A Parcel object to create the SurgicalCase object.
         * @return A SurgicalCase object.
         */
        @Override
        public SurgicalCase createFromParcel(Parcel parcel)
        {
            return new SurgicalCase(parcel);
        }

        /**
         * Create an array of SurgicalCase objects.
         * @param size Size of the array.
         * @return An array of SurgicalCase objects.
         */
        @Override
        public SurgicalCase[] newArray(int size) { return new SurgicalCase[size];}
    };
}
