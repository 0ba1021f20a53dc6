/*
 * Holds a PDF file read from XML as a Base64-decoded byte blob plus its file name. parse fills
 * both from the FileBlob and FileName elements and stops at the first exception, keeping whatever
 * was set before it. Only the file name is written to a parcel, so an instance rebuilt through
 * CREATOR has a null blob.
 */
package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Model class for pdf data in xml
 */

public class AvsPdf implements IParcelable
{
    private byte[] _blob;
    private String _fileName;

    @Override
    public void parse(XmlPullParser xpp, String destinationXmlTag) throws XmlPullParserException, IOException
    {
        try
        {
            String name;

            int eventType = xpp.next();
            while (XmlUtil.checkParseLoop(xpp, eventType, destinationXmlTag))
            {
                if (eventType == XmlPullParser.START_TAG)
                {
                    name = XmlUtil.getElementNameWithoutNamespace(xpp);

                    // Names are compared ignoring case, so FileBlob and fileblob both match; other
                    // elements are skipped.
                    if(name.equalsIgnoreCase("FileBlob"))
                    {
                        // The element text is Base64 and is decoded to raw bytes before storing.
                        setBlob(GenericUtil.decodeBase64String(xpp.nextText()));
                    }
                    else if(name.equalsIgnoreCase("FileName"))
                    {
                        setFileName(xpp.nextText());
                    }
                }

                eventType = xpp.next();
            }
        }
        catch(Exception e)
        {
            // parsing errors are ignored; whatever was read so far is kept
        }
    }

    public AvsPdf()
    {
    }

    public byte[] getBlob()
    {
        return _blob;
    }

    public void setBlob(byte[] blob)
    {
        _blob = blob;
    }

    public String getFileName()
    {
        return _fileName;
    }

    public void setFileName(String fileName)
    {
        _fileName = fileName;
    }

    @Override
    public String toString()
    {
        // Returns the file name, which is null until one is parsed or read from a parcel.
        return _fileName;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Only the name is written, matching the Parcel constructor, which reads just this one
        // string.
        dest.writeString(_fileName);
    }

    public AvsPdf(Parcel in)
    {
        _fileName = in.readString();
    }

    public static final Parcelable.Creator<AvsPdf> CREATOR = new Parcelable.Creator<AvsPdf>()
    {
        @Override
        public AvsPdf createFromParcel(Parcel in)
        {
            return new AvsPdf(in);
        }

        @Override
        public AvsPdf[] newArray(int size)
        {
            return new AvsPdf[size];
        }
    };
}
