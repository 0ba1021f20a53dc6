package epic.mychart.android.library.medications;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A class which represents a patient-friendly name for a prescription.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class PatientFriendlyName implements IParcelable
{
    private String _caption;

    private String _captionType;

    private String _text;

    // Required by Parcelable. It rebuilds instances through the Parcel constructor, so that
    // constructor must read fields in the order writeToParcel writes them.
    public static final Parcelable.Creator<PatientFriendlyName> CREATOR = new Parcelable.Creator<PatientFriendlyName>()
    {
        @Override
        public PatientFriendlyName createFromParcel(Parcel in)
        {
            return new PatientFriendlyName(in);
        }

        @Override
        public PatientFriendlyName[] newArray(int size)
        {
            return new PatientFriendlyName[size];
        }
    };

    @Override
    public int describeContents() { return 0; }

    // Writes caption, caption type, then text. The Parcel constructor reads them in this same
    // order, so reordering or adding a field here means changing both.
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Write the caption
        dest.writeString(_caption);

        // Write the caption type.
        dest.writeString(_captionType);

        // Write the text.
        dest.writeString(_text);
    }

    /**
     * Constructs an instance of PatientFriendlyName from a Parcel.
     *
     * @param in The Parcel.
     */
    public PatientFriendlyName(Parcel in)
    {
        // Read the Parcel and build the item.
        _caption = in.readString();
        _captionType = in.readString();
        _text = in.readString();
    }

    /**
     * Constructs an instance of PatientFriendlyName.
     */
    public PatientFriendlyName() {}

    @Override
    public void parse(XmlPullParser parser, String parentTag) throws XmlPullParserException, IOException
    {
        // Loop through the patient friendly name, looking for a new caption type, caption, and text.
        int eventType;
        // Loops until checkParseLoop reports the end of parentTag. Element names have their
        // namespace stripped and are lower-cased, so matching ignores case. Unknown elements are
        // skipped. A repeated element overwrites the earlier value, and absent elements leave
        // their field null.
        for (eventType = parser.next(); XmlUtil.checkParseLoop(parser, eventType, parentTag); eventType = parser.next())
        {
            // If we are at the start of an element that needs parsing.
            if (eventType == XmlPullParser.START_TAG)
            {
                // Get the name of the element.
                String name = StringUtil.usLowerCase(XmlUtil.getElementNameWithoutNamespace(parser));

                // Act based off of the name of the element.
                switch (name)
                {
                    // nextText consumes through this element's end tag, so the loop's next()
                    // resumes after the element.
                    case "captiontype":
                        // Set the caption type.
                        _captionType = parser.nextText();
                        break;

                    case "caption":
                        // Get the caption.
                        _caption = parser.nextText();
                        break;

                    case "text":
                        // Get the text.
                        _text = parser.nextText();
                        break;
                }
            }
        }
    }

    /**
     * Gets the caption.
     *
     * @return The caption.
     *
     * @see #_caption
     */
    public String getCaption() { return _caption; }

    /**
     * Gets the caption type.
     *
     * @return The caption type.
     *
     * @see #_captionType
     */
    public String getCaptionType() { return _captionType; }

    /**
     * Gets the text.
     *
     * @return The text.
     *
     * @see #_text
     */
    public String getText() { return _text; }
}
