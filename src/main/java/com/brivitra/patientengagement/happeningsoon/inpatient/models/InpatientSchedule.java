package com.brivitra.patientengagement.happeningsoon.inpatient.models;

import android.content.Context;

import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.models.TimelineSection;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Class for representing InpatientSchedule objects
 */

public class InpatientSchedule {

    @SerializedName("Events")
    private ArrayList<InpatientEvent> _events;

    /**
     * converts the events to timeline sections
     *
     * @return the TimelineSections
     */
    public ArrayList<TimelineSection> toSections(Context context) {
        // Without a context no headers can be loaded, so no sections are returned.
        if (context == null) {
            return new ArrayList<>();
        }

        ArrayList<InpatientEvent> yesterdaysEvents = new ArrayList<>();
        ArrayList<InpatientEvent> todaysEventsEarlier = new ArrayList<>();
        ArrayList<InpatientEvent> todaysEventsLater = new ArrayList<>();
        ArrayList<InpatientEvent> tomorrowEvents = new ArrayList<>();

        // Captured once so every event in this pass is compared against the same moment.
        Date currentDate = new Date();

        // get the events for each date bucket; events outside yesterday, today and tomorrow are not shown
        for (InpatientEvent event : _events) {
            // The ISO string is tried first for the time zone, then the plain Date. Events with
            // neither start are dropped.
            Date currentEventStartDateTime = DateUtil.getDateTimeWithTimeZoneFromServerDateFormat(event.getStartISOTime());
            if (currentEventStartDateTime == null){
                currentEventStartDateTime = event.getStart();
            }
            if (currentEventStartDateTime == null) {
                continue;
            }

            // end can be null - in that case default to the start date
            Date currentEventEndDateTime = DateUtil.getDateTimeWithTimeZoneFromServerDateFormat(event.getEndISOTime());
            if (currentEventEndDateTime == null){
                currentEventEndDateTime = event.getEnd();
            }
            if (currentEventEndDateTime == null){
                // With no end, a today event moves to earlier today once its start has passed.
                currentEventEndDateTime = currentEventStartDateTime;
            }

            // Today's events are split by end time. An event from 9:00 to 11:00 is in later today
            // at 10:00 and moves to earlier today after 11:00. An end equal to now still counts as
            // later.
            if (DateUtil.isDateYesterday(currentEventStartDateTime)){
                // yesterdays events bucketed by start date
                yesterdaysEvents.add(event);
            } else if (DateUtil.isDateToday(currentEventStartDateTime)){
                // todays events bucketed by the end date
                if (currentEventEndDateTime.before(currentDate)){
                    // this event has ended
                    todaysEventsEarlier.add(event);
                } else {
                    // the event hasn't ended yet
                    todaysEventsLater.add(event);
                }
            } else if (DateUtil.isDateTomorrow(currentEventStartDateTime)) {
                // tomorrows events bucketed by start date
                tomorrowEvents.add(event);
            }
        }

        // Sections are added in fixed order: yesterday, earlier today, later today, tomorrow. An
        // empty bucket adds no section.
        ArrayList<TimelineSection> listTimelineSections = new ArrayList<>();

        // sort events for this date (bucket) - add them as a section
        if (yesterdaysEvents.size() > 0) {
            sortEvents(yesterdaysEvents);

            // section header
            String headerTxt = context.getString(R.string.wp_happening_soon_section_name_yesterday);

            // add section
            listTimelineSections.add(new TimelineSection(yesterdaysEvents,
                    headerTxt,
                    true // any day before today can be considered "past"
            ));
        }

        // sort events for this date (bucket) - add them as a section
        if (todaysEventsEarlier.size() > 0) {
            sortEvents(todaysEventsEarlier);

            // section header
            String headerTxt = context.getString(R.string.wp_happening_soon_section_name_earlier_today);

            // add section
            listTimelineSections.add(new TimelineSection(todaysEventsEarlier,
                    headerTxt,
                    true // these events have ended earlier today, so consider them "past"
            ));
        }

        // sort events for this date (bucket) - add them as a section
        if (todaysEventsLater.size() > 0) {
            sortEvents(todaysEventsLater);

            // section header
            String headerTxt = context.getString(R.string.wp_happening_soon_section_name_later_today);

            // add section
            listTimelineSections.add(new TimelineSection(todaysEventsLater,
                    headerTxt,
                    false // these events are not past
            ));
        }

        // sort events for this date (bucket) - add them as a section
        if (tomorrowEvents.size() > 0) {
            sortEvents(tomorrowEvents);

            // section header
            String headerTxt = context.getString(R.string.wp_happening_soon_section_name_tomorrow);

            // add section
            listTimelineSections.add(new TimelineSection(tomorrowEvents,
                    headerTxt,
                    false // these events are not past
            ));
        }

        return listTimelineSections;
    }

    /**
     * sort events by start time, or just raw start datetime comparison
     *
     * @param events the current section events to sort
     */
    private void sortEvents(ArrayList<InpatientEvent> events) {
        // Sorts ascending by start. Each event uses its ISO time when it parses, otherwise its
        // plain start Date.
        Collections.sort(events, new Comparator<InpatientEvent>() {
            @Override
            public int compare(InpatientEvent event, InpatientEvent otherEvent) {
                // compare start times when possible - use the iso time to include time zones
                Date startDateTime = DateUtil.getDateTimeWithTimeZoneFromServerDateFormat(event.getStartISOTime());
                Date otherStartDateTime = DateUtil.getDateTimeWithTimeZoneFromServerDateFormat(otherEvent.getStartISOTime());

                // fallback, use the raw date times per event
                if (startDateTime == null){
                    startDateTime = event.getStart();
                }
                if (otherStartDateTime == null){
                    otherStartDateTime = otherEvent.getStart();
                }

                return startDateTime.compareTo(otherStartDateTime);
            }

            // Collections.sort uses only compare, so this override does not affect ordering.
            @Override
            public boolean equals(Object obj) {
                // comparators are never considered equal
                return false;
            }
        });
    }
}
