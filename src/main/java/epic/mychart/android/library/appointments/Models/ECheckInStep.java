/*
 * Holds one step of an electronic check-in read from XML: id, name, filtered flag, status string
 * and an integer action code. parse matches element names exactly, case included, and fills the
 * fields through the setters. writeToParcel and the Parcel constructor use the same order: id,
 * name, filtered flag, status, action.
 */
package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Model class for E Check In Step data in XML
 */

public class ECheckInStep implements IParcelable
{
    private String _stepId;
    private String _stepName;
    /**
     * Stays 0 when no Action element is parsed.
     */
    private int _action;
    private String _status;
    private boolean _isFiltered;

    public ECheckInStep()
    {

    }

    public ECheckInStep(Parcel in)
    {
        _stepId = in.readString();
        _stepName = in.readString();
        // A one-element array mirrors how writeToParcel packs the flag; the length must stay 1 on
        // both sides, since readBooleanArray requires equal lengths.
        boolean[] boolArray = new boolean[1];
        in.readBooleanArray(boolArray);
        _isFiltered = boolArray[0];
        _status = in.readString();
        // Read last, since the action int is written after the status string.
        _action = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(_stepId);
        dest.writeString(_stepName);
        boolean[] bools = new boolean[1];
        bools[0] = _isFiltered;
        dest.writeBooleanArray(bools);
        dest.writeString(_status);
        dest.writeInt(_action);
    }

    public void setId(String stepId)
    {
        _stepId = stepId;
    }

    public String getId() { return _stepId; }

    public void setName(String stepName)
    {
        _stepName = stepName;
    }

    public String getName()
    {
        return _stepName;
    }

    public void setIsFiltered(boolean isFiltered)
    {
        _isFiltered = isFiltered;
    }

    public boolean isFiltered()
    {
        return _isFiltered;
    }

    public void setStatus(String status)
    {
        _status = status;
    }

    public String getStatus()
    {
        return _status;
    }

    public void setAction(int action)
    {
        _action = action;
    }

    public int getAction()
    {
        return _action;
    }

    @Override
    public void parse(XmlPullParser xpp, String destinationXmlTag) throws XmlPullParserException, IOException
    {
        String name;

        int eventType = xpp.next();
        while (XmlUtil.checkParseLoop(xpp, eventType, destinationXmlTag))
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                name = XmlUtil.getElementNameWithoutNamespace(xpp);

                // equals requires the exact element names shown, case included, so a tag spelled
                // StepID would be skipped.
                if(name.equals("StepId"))
                {
                    setId(xpp.nextText());
                }
                else if(name.equals("StepName"))
                {
                    setName(xpp.nextText());
                }
                else if(name.equals("IsFiltered"))
                {
                    // Boolean.valueOf returns true only for the text true in any letter case;
                    // other text gives false.
                    setIsFiltered(Boolean.valueOf(xpp.nextText()));
                }
                else if(name.equals("Status"))
                {
                    setStatus(xpp.nextText());
                }
                else if(name.equals("Action"))
                {
                    // Integer.parseInt throws NumberFormatException on empty or non-numeric text;
                    // it is unchecked and propagates out of parse.
                    setAction(Integer.parseInt(xpp.nextText()));
                }
            }

            eventType = xpp.next();
        }
    }


    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Parcelable.Creator<ECheckInStep> CREATOR = new Parcelable.Creator<ECheckInStep>()
    {
        @Override
        public ECheckInStep createFromParcel(Parcel in)
        {
            return new ECheckInStep(in);
        }

        @Override
        public ECheckInStep[] newArray(int size)
        {
            return new ECheckInStep[size];
        }
    };
}
