package epic.mychart.android.library.appointments.Services;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@SuppressWarnings("WeakerAccess")
public class CheckInAppointmentResponse implements IParcelable
{
    public enum ArrivalStatus
    {
        /**
         * These integers are both the server's PatientNextStep codes and the values written to a
         * Parcel, so they must stay stable.
         */
        ERROR(-1), FRONT_DESK(0), SIT_DOWN(1), OTHER(2);

        private final int _value;

        /**
         * Constructor
         * @param aValue the integer value of this status
         */
        private ArrivalStatus(final int aValue)
        {
            _value = aValue;
        }

        public int getValue() { return _value; }

        public static ArrivalStatus getEnum(int aEnumValue)
        {
            for(ArrivalStatus enumValueIter : ArrivalStatus.values())
            {
                if(enumValueIter.getValue() == aEnumValue)
                {
                    return enumValueIter;
                }
            }
            // An unknown code falls back to FRONT_DESK, not ERROR; for example, getEnum(5) returns
            // FRONT_DESK.
            return FRONT_DESK;
        }
    }

    private ArrivalStatus _result;
    private String _nextStepInstructions;
    private boolean _promptForECheckin;

    /**
     * Constructor
     */
    public CheckInAppointmentResponse()
    {
        // Defaults to FRONT_DESK, the same value used for unknown or unreadable codes.
        _result = ArrivalStatus.FRONT_DESK;
        _promptForECheckin = false;
    }

    /**
     * Creates an object from a Parcel data
     *
     * @param pc
     *          Parcel
     */
    public CheckInAppointmentResponse(Parcel pc)
    {
        // Reads an int, a string, then a one-element boolean array, in the same order
        // writeToParcel writes them.
        this._result = ArrivalStatus.getEnum(pc.readInt());
        this._nextStepInstructions = pc.readString();
        boolean[] values = new boolean[1];
        pc.readBooleanArray(values);
        this._promptForECheckin = values[0];
    }

    /**
     * Returns the result of this check in attempt.
     * @return result
     */
    public ArrivalStatus getResult()
    {
        return _result;
    }

    /**
     * Returns additional instructions to give the patient, if necessary.
     * @return instructions (may be empty)
     */
    public String getNextStepInstructions()
    {
        // Null until a PatientNextStepInstructions element is parsed or restored from a Parcel.
        return _nextStepInstructions;
    }

    /**
     * Returns true if the check in service has requested that the patient answer the e-checkin questions
     */
    public boolean promptForECheckin()
    {
        return _promptForECheckin;
    }

    // region IParcelable

    /**
     * Describe the kinds of special objects contained in this Parcelable's
     * marshaled representation
     *
     * @return a bitmask indicating the set of special object types marshaled by
     *          the Parcelable.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest
     *          The Parcel in which the object should be written.
     * @param flags
     *          Additional flags about how the object should be written. May be
     *          0 or {@link Parcelable#PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(this._result.getValue());
        dest.writeString(this._nextStepInstructions);
        dest.writeBooleanArray(new boolean[]{this._promptForECheckin});
    }

    /**
     * Creator class for parcelable
     */
    public static final Parcelable.Creator<CheckInAppointmentResponse> CREATOR
            = new Parcelable.Creator<CheckInAppointmentResponse>()
    {
        public CheckInAppointmentResponse createFromParcel(Parcel pc)
        {
            return new CheckInAppointmentResponse(pc);
        }

        public CheckInAppointmentResponse[] newArray(int size)
        {
            return new CheckInAppointmentResponse[size];
        }
    };

    // endregion

    // region IObject

    /**
     * Parses the object using the xml parser given
     *
     * @param xpp
     *          The xml pull parser
     * @param endTag
     *          The end tag
     * @throws org.xmlpull.v1.XmlPullParserException
     * @throws java.io.IOException
     */
    @Override
    public void parse(XmlPullParser xpp, String endTag) throws XmlPullParserException, IOException
    {
        int eventType = xpp.next();
        while(XmlUtil.checkParseLoop(xpp, eventType, endTag))
        {
            switch (eventType)
            {
                case XmlPullParser.START_TAG:
                    // Lower-cased with the US locale so the string switch below matches regardless
                    // of the device locale.
                    String element = StringUtil.usLowerCase(XmlUtil.getElementNameWithoutNamespace(xpp));
                    switch(element)
                    {
                        case "patientnextstep":
                            // Non-numeric or empty text, or any failure reading it, is caught and
                            // treated as FRONT_DESK, the same as an unknown code.
                            try
                            {
                                this._result = ArrivalStatus.getEnum(Integer.parseInt(xpp.nextText()));
                            }
                            catch (Exception e)
                            {
                                _result = ArrivalStatus.FRONT_DESK;
                            }
                            break;
                        case "patientnextstepinstructions":
                            _nextStepInstructions = xpp.nextText();
                            break;
                        case "promptforecheckin":
                            // parseBoolean ignores letter case; any value other than "true" leaves
                            // the prompt off.
                            _promptForECheckin = Boolean.parseBoolean(xpp.nextText());
                            break;
                    }
                    break;
            }

            eventType = xpp.next();
        }
    }

    // endregion
}
