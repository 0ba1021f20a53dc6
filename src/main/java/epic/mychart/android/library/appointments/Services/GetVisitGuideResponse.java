/*
 * Carries the result of a visit-guide request: a byte array made from the "data" element's text by
 * GenericUtil.decodeBase64String, and a FileStatus read from the "filestatus" element. Both
 * element names are matched in any letter case. The parcel methods store each field after an int,
 * where -1 stands for null, and the Parcel constructor reads them back in the same order.
 * FileStatus maps 0 to 3 onto its four constants and turns any other number into FAILED.
 */
package epic.mychart.android.library.appointments.Services;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GetVisitGuideResponse implements IParcelable
{


    private byte[] _data;
    /**
     * Null until parsed, and null again after a parcel round trip that wrote -1 for it.
     */
    private FileStatus _fileStatus;
    public enum FileStatus
    {
        FAILED(0),
        SUCCESS(1),
        INPROGRESS(2),
        INVALID(3);

        private int _value;

        FileStatus(int aValue)
        {
            _value = aValue;
        }

        int getIntValue()
        {
            return _value;
        }

        /**
         * Linear search over values(). An unknown code such as 7 falls through to FAILED, so it
         * cannot be told apart from a real failure code of 0.
         */
        public static FileStatus toFileStatus(int aFileStatus)
        {
            for(FileStatus status : FileStatus.values())
            {
                if(aFileStatus == status.getIntValue())
                {
                    return status;
                }
            }

            return FAILED;
        }
    }

    public FileStatus getFileStatus() { return _fileStatus; }
    /**
     * Returns the stored array itself, or null when no data element was parsed.
     */
    public byte[] getData()
    {
        return _data;
    }

    /**
     * Constructor
     */
    public GetVisitGuideResponse(){}

    public GetVisitGuideResponse(Parcel data)
    {
        // A length of -1 means writeToParcel saw a null array. In that case nothing more is read
        // for the data, and _data stays null.
        int length = data.readInt();
        if (length >= 0)
        {
            byte[] array = new byte[length];
            data.readByteArray(array);
            this._data = array;
        }

        int status = data.readInt();
        // A negative status gives back null. Other values go through toFileStatus, so 2 becomes
        // INPROGRESS and 9 becomes FAILED.
        _fileStatus = status < 0 ? null : FileStatus.toFileStatus(status);
    }


    // region IParcelable members

    @Override
    public void writeToParcel(Parcel pc, int flags)
    {
        // Order is data length, bytes, then status. The Parcel constructor reads in this exact
        // order, so the two must change together.
        pc.writeInt(_data == null ? -1 : _data.length);
        if (_data != null)
        {
            pc.writeByteArray(_data);
        }
        pc.writeInt(_fileStatus == null ? -1 : _fileStatus.getIntValue());
    }

    /**
     *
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
     * Creator class for parcelable
     */
    public static final Parcelable.Creator<GetVisitGuideResponse> CREATOR = new Parcelable.Creator<GetVisitGuideResponse>()
    {
        public GetVisitGuideResponse createFromParcel(Parcel pc)
        {
            return new GetVisitGuideResponse(pc);
        }

        public GetVisitGuideResponse[] newArray(int size)
        {
            return new GetVisitGuideResponse[size];
        }
    };


    // endregion

    // region IObject Members

    @Override
    public void parse(XmlPullParser xpp, String endTag) throws XmlPullParserException, IOException
    {
        int eventType = xpp.next();
        while (XmlUtil.checkParseLoop(xpp, eventType, endTag))
        {
            switch (eventType)
            {
                case XmlPullParser.START_TAG:

                    String elementName = XmlUtil.getElementNameWithoutNamespace(xpp);

                    if (elementName.equalsIgnoreCase("filestatus"))
                    {
                        // Integer.valueOf throws NumberFormatException on non-numeric text. It is
                        // not caught here, so it leaves parse.
                        _fileStatus = FileStatus.toFileStatus(Integer.valueOf(xpp.nextText()));
                    }
                    else if (elementName.equalsIgnoreCase("data"))
                    {
                        _data = GenericUtil.decodeBase64String(xpp.nextText());
                    }

                    break;
            }
            eventType = xpp.next();
        }
    }

    // endregion
}
