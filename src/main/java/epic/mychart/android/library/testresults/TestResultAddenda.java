/*
 * Holds one addendum to a test result: its timestamp, its text and the name of whoever signed it.
 * parse reads the Text, DateTime and Name elements, matched without regard to case, and skips the
 * rest. The setters are private, so parse and the Parcel constructor are the only ways to fill an
 * instance. In a Parcel the timestamp travels as a long, with -1 standing for none.
 */
package epic.mychart.android.library.testresults;

import android.os.Parcel;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TestResultAddenda implements IParcelable
{
    /**
     * Android uses this to rebuild instances through the Parcel constructor.
     */
    public static final Creator<TestResultAddenda> CREATOR = new Creator<TestResultAddenda>(){
        public TestResultAddenda createFromParcel(Parcel in) {
            return new TestResultAddenda(in);
        }
        public TestResultAddenda[] newArray(int size) {
            return new TestResultAddenda[size];
        }
    };

    private Date _dateTime;
    private String _text;
    private String _signedBy;

    public TestResultAddenda()
    {
        // default constructor
    }

    @Override
    public void parse(XmlPullParser xpp, String endTag) throws XmlPullParserException, IOException
    {
        int type = xpp.next();
        while (XmlUtil.checkParseLoop(xpp, type, endTag))
        {
            if (type == XmlPullParser.START_TAG)
            {
                String tagName = XmlUtil.getElementNameWithoutNamespace(xpp);

                if (tagName.equalsIgnoreCase("Text"))
                {
                    // Stored untrimmed; getText trims when the text is read.
                    setText(StringUtil.fixNewLines(xpp.nextText()));
                }
                else if (tagName.equalsIgnoreCase("DateTime"))
                {
                    setDateTime(DateUtil.stringToDate(xpp.nextText()));
                }
                else if (tagName.equalsIgnoreCase("Name"))
                {
                    // The signer's name comes from the Name element.
                    setSignedBy(StringUtil.fixNewLines(xpp.nextText()));
                }
            }

            type = xpp.next();
        }
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // -1 marks a missing timestamp, and the Parcel constructor maps it back to null.
        dest.writeLong(_dateTime == null ? -1 : _dateTime.getTime());
        dest.writeString(_text);
        dest.writeString(_signedBy);
    }

    public String getText()
    {
        // Trimmed on read, while the signer name is returned as stored.
        return StringUtil.trimmedString(_text);
    }
    private void setText(String text)
    {
        _text = text;
    }

    public Date getDateTime()
    {
        return _dateTime;
    }
    private void setDateTime(Date dateTime)
    {
        _dateTime = dateTime;
    }

    public String getSignedBy()
    {
        return _signedBy;
    }
    private void setSignedBy(String signedBy)
    {
        _signedBy = signedBy;
    }

    /**
     * Reads in writeToParcel's order: timestamp, then text, then signer; both sides must change
     * together.
     */
    public TestResultAddenda(Parcel in) {
        long dateTime = in.readLong();
        if(dateTime != -1) {
            _dateTime = new Date(dateTime);
        }
        _text = in.readString();
        _signedBy = in.readString();
    }
}
