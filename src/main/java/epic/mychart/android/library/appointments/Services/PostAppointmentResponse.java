/*
 * Holds the outcome of posting an appointment: a success flag, a timeout flag and a CSN string. It
 * is filled either from an XML response by parse or from an Android Parcel. parse walks the pull
 * parser's events and routes the text of each recognised child element into the matching setter.
 * writeToParcel and the Parcel constructor must write and read the fields in the same order: the
 * two booleans as one array, then the CSN.
 */
package epic.mychart.android.library.appointments.Services;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PostAppointmentResponse implements IParcelable
{

	/**
	 * Stays false unless parse sees a Success element whose text is "true" in any case;
	 * Boolean.valueOf maps every other text, including empty text, to false.
	 */
	private boolean _success;
	private boolean _didTimeout;
	private String _csn;

	///////////////////////////////////////////////////////////////////////////
	///
	/// Constructors
	///
	///////////////////////////////////////////////////////////////////////////
	public PostAppointmentResponse()
	{
		
	}
	
	
	///////////////////////////////////////////////////////////////////////////
	///
	/// Methods
	///
	///////////////////////////////////////////////////////////////////////////
	public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException
	{
		String name;
        // Advances before the first check, so the event the parser is on when parse is called is
        // never examined; only the events after it are.
        int eventType = parser.next();
		while (XmlUtil.checkParseLoop(parser, eventType, endTag))
		{
			if (eventType == XmlPullParser.START_TAG)
			{
				name = XmlUtil.getElementNameWithoutNamespace(parser);
				// Tag matching ignores case, so "csn", "CSN" and "Csn" all set the CSN;
				// unrecognised elements are passed over without reading their text.
				if (name.equalsIgnoreCase("CSN"))
				{
					setCSN(parser.nextText());
				}
				else if (name.equalsIgnoreCase("DidTimeout"))
				{
					setDidTimeout(Boolean.valueOf(parser.nextText()));
				}
				else if (name.equalsIgnoreCase("Success"))
				{
					setSuccess(Boolean.valueOf(parser.nextText()));
				}
			}

            eventType = parser.next();
		}
	}

    @Override
    public int describeContents() {
        return 0;   // This class does not have file descriptors
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both flags go out as one two-element array; the Parcel constructor must read them back
        // into an array of exactly that length, in the same order.
        dest.writeBooleanArray(new boolean[]{_success, _didTimeout});
        dest.writeString(_csn);
    }

    public static final Parcelable.Creator<PostAppointmentResponse> CREATOR = new Parcelable.Creator<PostAppointmentResponse>(){

        @Override
        public PostAppointmentResponse createFromParcel(Parcel source) {
            return new PostAppointmentResponse(source);
        }

        @Override
        public PostAppointmentResponse[] newArray(int size) {
            return new PostAppointmentResponse[size];
        }
    };

    public PostAppointmentResponse(Parcel in){
        // The length must match the two written by writeToParcel, because readBooleanArray rejects
        // an array whose length differs from the stored one.
        boolean[] arr = new boolean[2];
        in.readBooleanArray(arr);
        _success = arr[0];
        _didTimeout = arr[1];
        // A null CSN is written and read back as null.
        _csn = in.readString();
    }


    ///////////////////////////////////////////////////////////////////////////
	///
	/// Getters / Setters
	///
	///////////////////////////////////////////////////////////////////////////
	public boolean isSuccess()
	{
		return _success;
	}
	
	public void setSuccess(boolean success)
	{
		_success = success;
	}
	
	public String getCSN()
	{
		return _csn; 
	}
	
	public void setCSN(String csn)
	{
		_csn = csn;
	}
	
	public boolean isDidTimeout()
	{
		return _didTimeout;
	}
	
	public void setDidTimeout(boolean didTimeout)
	{
		_didTimeout = didTimeout;		
	}
}
