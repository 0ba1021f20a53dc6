package epic.mychart.android.library.billing;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Class representing all of the settings required for making sign up for paperless billing happen.
 */
public class PaperlessBillingSignupSettings implements IParcelable
{
    private PaperlessStatus paperlessStatus;
    private String patientEmail;
    private String patientPhone;
    private boolean ticklerSignUpRequired;
    private boolean isEmailAllowed;
    private boolean isPhoneAllowed;

    /**
     * No-arg constructor for initializing new objects for the purpose of parsing them from xml.
     */
    public PaperlessBillingSignupSettings()
    {
    }

    /**
     * Basic constructor to construct an object from a parcel
     *
     * @param in The parcel to construct from
     */
    public PaperlessBillingSignupSettings(Parcel in)
    {
        // Values are read in the order writeToParcel writes them: status name, email, phone, then
        // the three flags.
        String enumName = in.readString();
        try
        {
            setPaperlessStatus(PaperlessStatus.valueOf(enumName));
        }
        catch (IllegalArgumentException e)
        {
            // A null status is written as an empty name, which matches no constant, so valueOf
            // throws and this restores null.
            setPaperlessStatus(null);
        }

        setPatientEmail(in.readString());
        setPatientPhone(in.readString());

        // The length must be 3 to match the written array. Index order is tickler sign-up, email
        // allowed, phone allowed.
        boolean[] boolArray = new boolean[3];
        in.readBooleanArray(boolArray);
        setTicklerSignUpRequired(boolArray[0]);
        setEmailAllowed(boolArray[1]);
        setPhoneAllowed(boolArray[2]);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Writes an empty name for a null status, and the constructor maps any name without a
        // matching constant back to null.
        dest.writeString(paperlessStatus == null ? "" : paperlessStatus.name());
        dest.writeString(getPatientEmail());
        dest.writeString(getPatientPhone());
        dest.writeBooleanArray(new boolean[]{isTicklerSignUpRequired(), isEmailAllowed(), isPhoneAllowed()});
    }

    @Override
    public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException
    {
        String name;
        int event = parser.next();

        // Loop through the parser and check for the following nodes
        while (XmlUtil.checkParseLoop(parser, event, endTag))
        {
            if (event == XmlPullParser.START_TAG)
            {
                // Get the name of the node, discounting namespaces if they exist
                name = XmlUtil.getElementNameWithoutNamespace(parser).toLowerCase(Locale.US);

                // Each value is read with nextText, which leaves the parser on the element's end
                // tag. The boolean flags are true only for text equal to "true", ignoring case.
                if (name.equals("paperlessstatus"))
                    setPaperlessStatus(PaperlessStatus.getEnum(parser.nextText()));
                else if (name.equals("patientemail"))
                    setPatientEmail(parser.nextText());
                else if (name.equals("patientphone"))
                    setPatientPhone(parser.nextText());
                else if (name.equals("ticklersignuprequired"))
                    setTicklerSignUpRequired(Boolean.valueOf(parser.nextText()));
                else if (name.equals("isemailallowed"))
                    setEmailAllowed(Boolean.valueOf(parser.nextText()));
                else if (name.equals("isphoneallowed"))
                    setPhoneAllowed(Boolean.valueOf(parser.nextText()));
            }
            event = parser.next();
        }
    }

    /**
     * Required implementation of the {@link android.os.Parcelable.Creator} interface. Just returns
     * a {@link #PaperlessBillingSignupSettings(Parcel)} given a {@link Parcel} to initialize from.
     */
    public static final Parcelable.Creator<PaperlessBillingSignupSettings> CREATOR
            = new Parcelable.Creator<PaperlessBillingSignupSettings>() {
        public PaperlessBillingSignupSettings createFromParcel(Parcel in) {
            return new PaperlessBillingSignupSettings(in);
        }

        public PaperlessBillingSignupSettings[] newArray(int size) {
            return new PaperlessBillingSignupSettings[size];
        }
    };

    /**
     * Get the paperless status flag which tells us if the user is opted in
     */
    public PaperlessStatus getPaperlessStatus()
    {
        return paperlessStatus;
    }

    public void setPaperlessStatus(PaperlessStatus paperlessStatus)
    {
        this.paperlessStatus = paperlessStatus;
    }

    public String getPatientEmail()
    {
        return patientEmail;
    }

    public void setPatientEmail(String patientEmail)
    {
        this.patientEmail = patientEmail;
    }

    public String getPatientPhone()
    {
        return patientPhone;
    }

    public void setPatientPhone(String patientPhone)
    {
        this.patientPhone = patientPhone;
    }

    public boolean isTicklerSignUpRequired()
    {
        return ticklerSignUpRequired;
    }

    public void setTicklerSignUpRequired(boolean ticklerSignUpRequired)
    {
        this.ticklerSignUpRequired = ticklerSignUpRequired;
    }

    public boolean isEmailAllowed()
    {
        return isEmailAllowed;
    }

    public void setEmailAllowed(boolean isEmailAllowed)
    {
        this.isEmailAllowed = isEmailAllowed;
    }

    public boolean isPhoneAllowed()
    {
        return isPhoneAllowed;
    }

    public void setPhoneAllowed(boolean isPhoneAllowed)
    {
        this.isPhoneAllowed = isPhoneAllowed;
    }
}
