package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Contains information about a given encounter/appointment, such as blood pressure, height, pulse, respiration, weight
 */
public class Vitals implements IParcelable
{
    //region Private property declarations
    private String _bloodPressure = "";
    private String _height = "";
    private String _pulse = "";
    private String _respiration = "";
    private String _temperature = "";
    private String _temperatureSource = "";
    private String _weight = "";
    //endregion

    //region Constructors

    /**
     * Constructor
     */
    public Vitals()
    {
    }

    /**
     * Constructor to restore from a Parcel
     * @param pc Parcel to restore from
     */
    public Vitals(Parcel pc)
    {
        // Fields are read in exactly the order writeToParcel writes them. Reordering either side
        // shifts every value into the wrong field.
        this._bloodPressure = pc.readString();
        this._height = pc.readString();
        this._pulse = pc.readString();
        this._respiration = pc.readString();
        this._temperature = pc.readString();
        this._temperatureSource = pc.readString();
        this._weight = pc.readString();
    }

    //endregion

    //region Public property accessors

    /** Gets or sets the formatted blood pressure as a String. */
    public void setBloodPressure(String aBloodPressure){_bloodPressure = aBloodPressure;}
    public String getBloodPressure(){return _bloodPressure;}

    /** Gets or sets the formatted height as a String. */
    public void setHeight(String aHeight){_height = aHeight;}
    public String getHeight(){return _height;}

    /** Gets or sets the formatted pulse as a String. */
    public void setPulse(String aPulse){_pulse = aPulse;}
    public String getPulse(){return _pulse;}

    /** Gets or sets the formatted respiration as a String. */
    public void setRespiration(String aRespiration){_respiration = aRespiration;}
    public String getRespiration(){return _respiration;}

    /** Gets or sets the formatted temperature as a String. */
    public void setTemperature(String aTemperature){_temperature = aTemperature;}
    public String getTemperature(){return _temperature;}

    /** Sets the source (where) the temperature was taken from. (i.e. oral) */
    public void setTemperatureSource(String aSource){_temperatureSource = aSource;}

    /** Gets or sets the formatted weight as a String. */
    public void setWeight(String aWeight){_weight = aWeight;}
    public String getWeight(){return _weight;}

    //endregion

    //region Public methods

    /**
     * Returns boolean based on whether or not this object has any data at all
     * @return hasData boolean fo whether String objects aren't empty
     */
    public boolean hasData()
    {
        // An empty string counts as missing. Temperature source is not checked, so an object
        // holding only a source still reports no data. Every field starts as an empty string, so a
        // new object can be checked safely.
        return !_bloodPressure.isEmpty() || !_height.isEmpty() || !_pulse.isEmpty() ||
                !_respiration.isEmpty() || !_temperature.isEmpty() || !_weight.isEmpty();
    }

    /**
     * Returns the number of vitals this object holds.
     * @return vitalsCount int count of vitals.
     */
    public int numOfVitals()
    {
        // Counts the same six fields that hasData checks. For example, blood pressure and pulse
        // set with the rest empty gives 2. Temperature source never adds to the count.
        int vitalsCount = 0;
        if (!_bloodPressure.isEmpty()){vitalsCount++;}
        if (!_height.isEmpty()){vitalsCount++;}
        if (!_pulse.isEmpty()){vitalsCount++;}
        if (!_respiration.isEmpty()){vitalsCount++;}
        if (!_temperature.isEmpty()){vitalsCount++;}
        if (!_weight.isEmpty()){vitalsCount++;}
        return vitalsCount;
    }

    @Override
    public void parse(XmlPullParser xpp, String endTag) throws XmlPullParserException, IOException
    {
        // Advances past the caller's start tag, then loops until endTag closes this object.
        int eventType = xpp.next();
        while (XmlUtil.checkParseLoop(xpp, eventType, endTag))
        {
            switch (eventType)
            {
                case XmlPullParser.START_TAG:
                    String tagName = XmlUtil.getElementNameWithoutNamespace(xpp);

                    // Tag names match case-insensitively, and the respiration value comes from the
                    // "Resp" element. Elements not listed here are skipped and their text is not
                    // stored.
                    if(tagName.equalsIgnoreCase("BloodPressure")){
                        setBloodPressure(xpp.nextText());
                    }else if(tagName.equalsIgnoreCase("Height")){
                        setHeight(xpp.nextText());
                    }else if(tagName.equalsIgnoreCase("Pulse")){
                        setPulse(xpp.nextText());
                    }else if(tagName.equalsIgnoreCase("Resp")){
                        setRespiration(xpp.nextText());
                    }else if(tagName.equalsIgnoreCase("Temperature")){
                        setTemperature(xpp.nextText());
                    }else if(tagName.equalsIgnoreCase("TemperatureSource")){
                        setTemperatureSource(xpp.nextText());
                    }else if(tagName.equalsIgnoreCase("Weight")){
                        setWeight(xpp.nextText());
                    }
                    break;
            }

            eventType = xpp.next();
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel pc,int flags)
    {
        // The write order here must match the read order in the Parcel constructor.
        pc.writeString(this._bloodPressure);
        pc.writeString(this._height);
        pc.writeString(this._pulse);
        pc.writeString(this._respiration);
        pc.writeString(this._temperature);
        pc.writeString(this._temperatureSource);
        pc.writeString(this._weight);
    }

    /** Creator class for parcelable */
    public static final Parcelable.Creator<Vitals> CREATOR = new Parcelable.Creator<Vitals>()
    {
        public Vitals createFromParcel(Parcel pc) { return new Vitals(pc); }

        public Vitals[] newArray(int size) { return new Vitals[size]; }
    };

    //endregion
}
