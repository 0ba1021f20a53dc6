/*
 * Holds one code of a health issue (an id string, a numeric code system and a primary flag),
 * filled either from XML elements by parse or from a Parcel. writeToParcel and the Parcel
 * constructor must keep the same field order (string, int, one-element boolean array), because the
 * constructor reads the values back by position. A code system of -1 marks one that was missing or
 * not a number, and isValidForContentLinking checks all three fields together.
 */
package epic.mychart.android.library.healthsummary;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A code attached to a health issue
 */
public class HealthIssueCode implements IParcelable
{
    /**
     * The id of the code
     */
    private String _codeId;

    /**
     * The system the code is in
     */
    private int _codeSystem;

    /**
     * Whether or not this is the primary code
     */
    private boolean _isPrimary;

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(_codeId);
        dest.writeInt(_codeSystem);
        // The flag goes into the parcel as a one-element array, so the reader must supply an array
        // of exactly length 1.
        dest.writeBooleanArray(new boolean[]{_isPrimary});
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public HealthIssueCode()
    {

    }

    public HealthIssueCode(Parcel in)
    {
        this();
        _codeId = in.readString();
        _codeSystem = in.readInt();
        // Sized 1 to match the single element written by writeToParcel.
        boolean[] isPrimary = new boolean[1];
        in.readBooleanArray(isPrimary);
        _isPrimary = isPrimary[0];
    }

    /**
     * Sets the {@link #_codeId}
     * @param codeId The new value
     */
    public void setCodeId(String codeId)
    {
        _codeId = codeId;
    }

    /**
     * @return The {@link #_codeId}
     */
    public String getCodeId()
    {
        return _codeId;
    }

    /**
     * Sets the {@link #_codeSystem}
     * @param codeSystem The new value
     */
    public void setCodeSystem(String codeSystem)
    {
        try
        {
            // Integer.valueOf throws NumberFormatException on null, empty, non-numeric or
            // out-of-range text. For example "96" gives 96, while "abc", " 96" or "1.5" fall
            // through to -1.
            _codeSystem = Integer.valueOf(codeSystem);
        }
        catch (NumberFormatException ex)
        {
            // -1 is the marker that isValidForContentLinking treats as no usable code system.
            _codeSystem = -1;
        }
    }

    /**
     * @return The {@link #_codeSystem}
     */
    public int getCodeSystem()
    {
        return _codeSystem;
    }

    /**
     * Sets the {@link #_isPrimary}
     * @param isPrimary The new value
     */
    public void setIsPrimary(boolean isPrimary)
    {
        _isPrimary = isPrimary;
    }

    /**
     * @return The {@link #_isPrimary}
     */
    public boolean isPrimary()
    {
        return _isPrimary;
    }

    public boolean isValidForContentLinking() {
        // For example, a primary code with id "123" but code system text "x" is not valid, because
        // that text was stored as -1.
        return _isPrimary && !StringUtils.isNullOrWhiteSpace(_codeId) && _codeSystem != -1;
    }

    @Override
    public void parse(XmlPullParser parser, String name) throws XmlPullParserException, IOException
    {
        for (int event = parser.next(); XmlUtil.checkParseLoop(parser, event, name); event = parser.next())
        {
            if (event == XmlPullParser.START_TAG)
            {
                // Tag names are matched without namespace and in lower case using Locale.US, so
                // "CodeSystem" and "codesystem" match alike. Tags not named in the switch are
                // passed over.
                String currentTagName = StringUtils.usLowerCase(XmlUtil.getElementNameWithoutNamespace(parser)
                        .toLowerCase(Locale.US));

                switch (currentTagName)
                {
                    case "id":
                        setCodeId(parser.nextText());
                        break;
                    case "codesystem":
                        setCodeSystem(parser.nextText());
                        break;
                    case "isprimary":
                        try {
                            // Boolean.valueOf is true only for "true" in any case, so "1" or "yes"
                            // give false. The catch also turns a nextText failure into false.
                            setIsPrimary(Boolean.valueOf(parser.nextText()));
                        } catch (Exception e){
                            setIsPrimary(false);
                        }

                        break;
                }
            }
        }
    }

    /**
     * Android rebuilds instances through this CREATOR, which delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<HealthIssueCode> CREATOR = new Parcelable.Creator<HealthIssueCode>()
    {
        public HealthIssueCode createFromParcel(Parcel in)
        {
            return new HealthIssueCode(in);
        }

        public HealthIssueCode[] newArray(int size)
        {
            return new HealthIssueCode[size];
        }
    };
}
