/*
 * Holds a group of linked appointments together with cancellation settings: whether comments are
 * allowed, whether a cancel reason is required, and the list of cancel reasons. It is filled
 * either by parse from an XML response or from a Parcel, and writeToParcel writes the same fields
 * back in matching order. GetLinkedAppointmentsRequestXML separately builds the XML request body
 * used to ask for these appointments, from an instant and optional organization details.
 */
package epic.mychart.android.library.appointments.Models;

import android.os.Parcel;
import android.os.Parcelable;

import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.ObjectList;
import epic.mychart.android.library.customobjects.ParcelableList;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.CustomXmlSerializer;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LinkedAppointments implements IParcelable
{
    private boolean allowComments;
    private boolean cancelReasonRequired;
    private ParcelableList<CancelReason> cancelReasons;
    private ParcelableList<Appointment> linkedAppointments;

    public static final Parcelable.Creator<LinkedAppointments> CREATOR = new Parcelable.Creator<LinkedAppointments>()
    {
        public LinkedAppointments createFromParcel(Parcel p)
        {
            return new LinkedAppointments(p);
        }

        public LinkedAppointments[] newArray(int size)
        {
            return new LinkedAppointments[size];
        }
    };

    public LinkedAppointments()
    {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: the two-flag boolean array,
     * then the appointments bundle, then the cancel reasons bundle; any change on one side must be
     * mirrored on the other.
     */
    public LinkedAppointments(Parcel p)
    {
        // The length must stay 2 to match the two-element array writeToParcel writes, since
        // readBooleanArray fills an array of the stored length.
        boolean[] boolArr = new boolean[2];
        p.readBooleanArray(boolArr);
        setAllowComments(boolArr[0]);
        setCancelReasonRequired(boolArr[1]);
        setLinkedAppointmets(new ParcelableList<Appointment>(p.readBundle()));
        setCancelReasons(new ParcelableList<CancelReason>(p.readBundle()));
    }

    public boolean allowComments()
    {
        return allowComments;
    }

    public void setAllowComments(boolean allowComments)
    {
        this.allowComments = allowComments;
    }

    public ObjectList<Appointment> getLinkedAppointments()
    {
        return linkedAppointments;
    }

    public void setLinkedAppointmets(ParcelableList<Appointment> linkedAppointments)
    {
        this.linkedAppointments = linkedAppointments;
    }

    public boolean isCancelReasonRequired()
    {
        return cancelReasonRequired;
    }

    public void setCancelReasonRequired(boolean cancelReasonRequired)
    {
        this.cancelReasonRequired = cancelReasonRequired;
    }

    public ObjectList<CancelReason> getCancelReasons()
    {
        return cancelReasons;
    }

    public void setCancelReasons(ParcelableList<CancelReason> cancelReasons)
    {
        this.cancelReasons = cancelReasons;
    }

    @Override
    public void parse(XmlPullParser xppInput, String node) throws XmlPullParserException, IOException
    {
        // Reads events until XmlUtil.checkParseLoop reports the end of the element named by node;
        // start tags other than the four below are passed over.
        int eventType = xppInput.next();
        while (XmlUtil.checkParseLoop(xppInput, eventType, node))
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                String name = XmlUtil.getElementNameWithoutNamespace(xppInput);
                if (name.equalsIgnoreCase("AllowComments"))
                {
                    // Boolean.parseBoolean gives true only for the text "true" in any letter case,
                    // so empty or other text sets false.
                    setAllowComments(Boolean.parseBoolean(xppInput.nextText()));
                }
                else if (name.equalsIgnoreCase("Appointments"))
                {
                    linkedAppointments = XmlUtil.parseParcelableList(xppInput, "Appointment", "Appointments", Appointment.class);
                }
                else if (name.equalsIgnoreCase("CancelReasonRequired"))
                {
                    setCancelReasonRequired(Boolean.parseBoolean(xppInput.nextText()));
                }
                else if (name.equalsIgnoreCase("CancelReasons"))
                {
                    // Cancel reasons arrive as "WPObject" children of "CancelReasons", unlike
                    // appointments, which are "Appointment" children.
                    cancelReasons = XmlUtil.parseParcelableList(xppInput, "WPObject", "CancelReasons", CancelReason.class);
                }
            }
            eventType = xppInput.next();
        }
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags)
    {
        boolean[] boolArr = {allowComments, cancelReasonRequired};
        dest.writeBooleanArray(boolArr);
        // Both lists are dereferenced here, so they must have been set by parse, the Parcel
        // constructor or a setter before writing.
        dest.writeBundle(linkedAppointments.toBundle());
        dest.writeBundle(cancelReasons.toBundle());
    }

    /**
     * Writes the instant into the "Dat" element and adds IsExternal and OrganizationId only when
     * organizationInfo is non-null; with null the request carries the instant alone.
     */
    public static String GetLinkedAppointmentsRequestXML(String instantUTC, OrganizationInfo organizationInfo) throws IOException
    {
        //Start tags.
        CustomXmlSerializer xmlSerializer = new CustomXmlSerializer(CustomAsyncTask.Namespace.MyChart_2018_Service);
        xmlSerializer.startDocument();
        xmlSerializer.startTag("GetLinkedAppointmentsRequest");

        xmlSerializer.writeTag("Dat", instantUTC);

        if (organizationInfo != null)
        {
            xmlSerializer.writeTag("IsExternal", String.valueOf(organizationInfo.isExternal()));
            xmlSerializer.writeTag("OrganizationId", organizationInfo.getOrganizationID());
        }

        //End tags.
        xmlSerializer.endTag("GetLinkedAppointmentsRequest");
        xmlSerializer.endDocument();

        return xmlSerializer.toString();
    }
}
