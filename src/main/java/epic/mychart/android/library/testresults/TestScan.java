/*
 * Holds one scanned document's identifiers, file name and type, scan time and raw bytes, filled by
 * parse from XML where the data element carries Base64 text decoded by GenericUtil. The Parcel
 * constructor reads fields in the order writeToParcel writes them. writeToParcel replaces null
 * strings with empty strings and null data with an empty array, so after a Parcel round trip those
 * fields are empty rather than null.
 */
package epic.mychart.android.library.testresults;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A model used to represent scanned images
 */
public final class TestScan implements IParcelable
{
    private String _dcsId;
    private String _encryptedDcsId;
    private String _fileName;
    private String _fileType;
    private Date _scanDateTime;
    /**
     * Decoded bytes of the data element; null until parsed or unparcelled.
     */
    private byte[] _data;

    public TestScan() {}

    public TestScan(Parcel in)
    {
        _dcsId = in.readString();
        _encryptedDcsId = in.readString();
        _fileName = in.readString();
        _fileType = in.readString();
        long timeInMillis = in.readLong();
        // writeToParcel stores -1 for a missing time; any value not above 0 leaves the date null.
        if (timeInMillis > 0)
        {
            _scanDateTime = new Date(timeInMillis);
        }
        // createByteArray returns what writeByteArray wrote, so data that was null before
        // parcelling comes back as a zero-length array.
        _data = in.createByteArray();
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeString(_dcsId == null ? "" : _dcsId);
        parcel.writeString(_encryptedDcsId == null ? "" : _encryptedDcsId);
        parcel.writeString(_fileName == null ? "" : _fileName);
        parcel.writeString(_fileType == null ? "" : _fileType);
        parcel.writeLong(_scanDateTime == null ? -1 : _scanDateTime.getTime());
        parcel.writeByteArray(_data == null ? new byte[0] : _data);
    }

    @Override
    public void parse(XmlPullParser parser, String wpAPINamespace) throws XmlPullParserException, IOException
    {
        int eventType = parser.next();
        while (XmlUtil.checkParseLoop(parser, eventType, wpAPINamespace))
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                String tag = XmlUtil.getElementNameWithoutNamespace(parser);
                // The tag is passed through StringUtil.usLowerCase and compared with the lowercase
                // labels; a tag matching no label falls through without its text being read.
                switch (StringUtil.usLowerCase(tag))
                {
                    case "dcsid":
                        _dcsId = parser.nextText();
                        break;
                    case "encrypteddcsid":
                        _encryptedDcsId = parser.nextText();
                        break;
                    case "filename":
                        _fileName = parser.nextText();
                        break;
                    case "filetype":
                        _fileType = parser.nextText();
                        break;
                    case "scandatetime":
                        _scanDateTime = DateUtil.stringToDate(parser.nextText());
                        break;
                    case "data":
                        // The element text is decoded with GenericUtil.decodeBase64String and
                        // replaces any data parsed earlier.
                        _data = GenericUtil.decodeBase64String(parser.nextText());
                        break;
                }
            }
            eventType = parser.next();
        }
    }

    public String getDcsId()
    {
        return _dcsId;
    }

    public String getEncryptedDcsId()
    {
        return _encryptedDcsId;
    }

    public String getFileName()
    {
        return _fileName;
    }

    public String getFileType()
    {
        return _fileType;
    }

    public Date getScanDateTime()
    {
        return _scanDateTime;
    }

    public byte[] getData()
    {
        return _data;
    }

    /**
     * Android uses this field to rebuild scans from a Parcel through the Parcel constructor.
     */
    public static Parcelable.Creator<TestScan> CREATOR =
            new Parcelable.Creator<TestScan>()
            {
                public TestScan createFromParcel(Parcel in)
                {
                    return new TestScan(in);
                }

                public TestScan[] newArray(int size)
                {
                    return new TestScan[size];
                }
            };
}
