package com.brivitra.patientengagement.happeningsoon.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.happeningsoon.interfaces.ITimelineEvent;

import java.util.ArrayList;

/**
 * Timeline data, tightly coupled with 'happening soon' UI.
 */
public class TimelineSection implements Parcelable {
    public static final Creator<TimelineSection> CREATOR = new Creator<TimelineSection>() {
        @Override
        public TimelineSection createFromParcel(Parcel in) {
            return new TimelineSection(in);
        }

        @Override
        public TimelineSection[] newArray(int size) {
            return new TimelineSection[size];
        }
    };
    /**
     * The list passed to the constructor is stored as given.
     */
    private ArrayList<? extends ITimelineEvent> _events;
    private String _label;
    private Boolean _isPast;

    public TimelineSection(ArrayList<? extends ITimelineEvent> events, String label, Boolean isPast) {
        _events = events;
        _label = label;
        _isPast = isPast;
    }

    private TimelineSection(Parcel in) {
        // Concrete event classes are resolved through ITimelineEvent's class loader.
        _events = new ArrayList<ITimelineEvent>();
        // The read order must match writeToParcel: events, then label, then the isPast byte.
        in.readList(_events, ITimelineEvent.class.getClassLoader());
        _label = in.readString();
        // isPast always comes back non-null. Writing unboxes _isPast, so a section built with a
        // null isPast throws on writeToParcel.
        _isPast = (in.readByte() != 0);
    }

    /**
     * @return list of timeline events
     */
    public ArrayList<? extends ITimelineEvent> getEvents() {
        return _events;
    }

    /**
     * @return timeline section label (like "Today"...)
     */
    public String getLabel() {
        return _label;
    }

    /**
     * Whether date of section is in past
     *
     * @return true if section is in past, false if in future
     */
    public Boolean getIsPast() {
        return _isPast;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Each event is written as a Parcelable together with its class name, which is read back
        // above.
        parcel.writeList(_events);
        parcel.writeString(_label);
        parcel.writeByte((byte) (_isPast ? 1 : 0));
    }
}
