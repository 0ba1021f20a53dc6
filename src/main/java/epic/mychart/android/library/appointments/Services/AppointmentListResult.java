/*
 * Parses an appointment-list response from an XML pull parser into three lists: appointments,
 * wait-list entries and incremental-loading trackers, which callers then read through the getters.
 * parse moves past the current event first, then checks each start tag's lowercased local name and
 * hands that subtree to XmlUtil.parseList with the matching item name and closing tag name.
 * Appointments and entries build up across repeated sections, but the tracker list is replaced
 * each time its section appears.
 */
package epic.mychart.android.library.appointments.Services;

import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.custominterfaces.IObject;
import epic.mychart.android.library.sharedmodel.IncrementalLoadingTracker;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The top level IObject for an AppointmentList response of Appointment and WaitListEntry.
 */
public class AppointmentListResult implements IObject
{
    //region Members Variables
    private final ArrayList<Appointment> appointments = new ArrayList<>(0);
    private final ArrayList<WaitListEntry> entries = new ArrayList<>(0);
    /**
     * Replaced, not appended to, on each nextAppointmentMap section, so it holds only the last one
     * parsed.
     */
    private final List<IncrementalLoadingTracker> nextAppointmentsMap = new ArrayList<>();
    //endregion

    @Override
    public void parse(XmlPullParser xpp, String endTag) throws IOException, XmlPullParserException
    {
        // Starts with next() so the event for the element that opens this object is skipped, and
        // the loop runs until XmlUtil.checkParseLoop, given endTag, stops it.
        int eventType = xpp.next();
        while (XmlUtil.checkParseLoop(xpp, eventType, endTag))
        {
            switch (eventType)
            {
                case XmlPullParser.START_TAG:
                {
                    String tag = XmlUtil.getElementNameWithoutNamespace(xpp).toLowerCase(Locale.US);

                    // Both spellings fill the same list, and the closing tag passed to parseList
                    // follows the spelling found, so an AppointmentList section is read until
                    // "AppointmentList" and an Appointments section until "Appointments".
                    if (tag.equals("appointments") || tag.equals("appointmentlist"))
                    {
                        this.appointments.addAll(XmlUtil.parseList(xpp,
                                "Appointment", tag.equals("appointmentlist") ? "AppointmentList" : "Appointments",
                                Appointment.class).getObjectList());
                    }
                    else if (tag.equals("waitlistentries"))
                    {
                        this.entries.addAll(XmlUtil.parseList(xpp, "WaitListEntry", "WaitListEntries", WaitListEntry.class).getObjectList());
                    }
                    else if (tag.equals("nextappointmentmap"))
                    {
                        // Clearing first means a second nextAppointmentMap section overwrites the
                        // first rather than adding to it, unlike the appointment and entry lists
                        // above.
                        this.nextAppointmentsMap.clear();
                        nextAppointmentsMap.addAll(XmlUtil.parseList(xpp,
                                "IncrementalLoadingTracker", "nextAppointmentMap", IncrementalLoadingTracker.class).getObjectList());
                    }
                }
            }
            eventType = xpp.next();
        }
    }

    //region Getters and setters

    /**
     * Gets the appointments list.
     */
    public ArrayList<Appointment> getAppointments()
    {
        // Returns the list object this result owns, so changes made by a caller show up in later
        // calls.
        return this.appointments;
    }

    /**
     * Gets the wait list entries list.
     */
    public ArrayList<WaitListEntry> getEntries()
    {
        return this.entries;
    }

    /**
     * Gets the trackers for incremental loading of this appointment list
     */
    public List<IncrementalLoadingTracker> getNextAppointmentsMap()
    {
        return this.nextAppointmentsMap;
    }

    //endregion
}
