package com.brivitra.patientengagement.happeningsoon.inpatient.models;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.content.ContextCompat;

import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.interfaces.ITimelineEvent;
import com.brivitra.patientengagement.happeningsoon.models.TimePrecision;
import com.brivitra.patientengagement.happeningsoon.utilities.TimeDisplayFormatter;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Represents an inpatient upcoming activity, consisting of a single task, appointment, etc.
 */
public class InpatientEvent implements Parcelable, ITimelineEvent {

    @SerializedName("EventId")
    private String _ID;

    @SerializedName("DisplayName")
    private String _displayName;

    @SerializedName("StartInstant")
    private Date _start;

    @SerializedName("EndInstant")
    private Date _end;

    @SerializedName("Precision")
    private TimePrecision _precision;

    @SerializedName("Type")
    private InpatientEventType _type;

    @SerializedName("StartISOTime")
    private String _startISOTime;

    @SerializedName("EndISOTime")
    private String _endISOTime;

    /**
     * ISO time strings stay null here, so the display methods fall back to the Date fields.
     */
    private InpatientEvent(String ID, String displayName, Date eventStart, Date eventEnd, TimePrecision precision, InpatientEventType type) {
        _ID = ID;
        _displayName = displayName;
        _start = eventStart;
        _end = eventEnd;
        _precision = precision;
        _type = type;
    }

    /**
     * Makes an inpatient event from a parcel (packed container of data used in Android's IPC mechanism).
     * An end time of 0 in the parcel means the event has no end.
     * @param in The parcel that holds serialized event data.
     */
    private InpatientEvent(Parcel in) {
        _ID = in.readString();
        _displayName = in.readString();
        // The read order must match writeToParcel field for field, or values land in the wrong
        // fields.
        _start = new Date(in.readLong());
        _end = new Date(in.readLong());
        // A written 0 marks a missing end, so an end exactly at the epoch also comes back as null.
        if (_end.getTime() == 0) {
            _end = null;
        }
        // valueOf takes the enum name written by writeToParcel and throws on any other text.
        _precision = TimePrecision.valueOf(in.readString());
        _type = InpatientEventType.valueOf(in.readString());
        _startISOTime = in.readString();
        _endISOTime = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_ID);
        dest.writeString(_displayName);
        // The start must be set before parceling; only the end has a null marker.
        dest.writeLong(_start.getTime());
        if (_end != null) {
            dest.writeLong(_end.getTime());
        } else {
            dest.writeLong(0);
        }
        // Written with toString and read back with valueOf, so these enums' toString must return
        // the constant name.
        dest.writeString(_precision.toString());
        dest.writeString(_type.toString());
        dest.writeString(_startISOTime);
        dest.writeString(_endISOTime);
    }

    @Override
    public Drawable getIcon(Context context) {
        int iconID = 0;

        // Types not listed leave iconID at 0, which makes the method return null instead of a
        // drawable.
        switch(_type) {
            case USER_EVENT:
                iconID = R.drawable.event_user;
                break;
            case NURSING_TASK:
                iconID = R.drawable.event_nursing;
                break;
            case APPOINTMENT:
            case HOV_APPOINTMENT:
                iconID = R.drawable.event_schedule;
                break;
            case SURGERY:
                iconID = R.drawable.event_surgery;
                break;
            case MEDICATION_ADMINISTRATION:
                iconID = R.drawable.event_medication;
                break;
            default:
                break;
        }

        return (iconID > 0 ? ContextCompat.getDrawable(context, iconID) : null);
    }

    @Override
    public String getName(Context context) {
        // Every type except medication administration shows the server display name.
        String res = getDisplayName();

        // For medications, we always display the localized string "Medications".
        if (_type == InpatientEventType.MEDICATION_ADMINISTRATION) {
            res = context.getString(R.string.wp_happening_soon_medications);
        }

        return res;
    }

    @Override
    public String getShortDisplayTime(Context context) {
        // Process the precise timestamps
        Date start = DateUtil.getDateTimeWithTimeZoneFromServerDateFormat(_startISOTime);

        // The time-zone-aware ISO time wins; the plain Date is used only when parsing returns
        // null.
        if (start == null) {
            start = _start;
        }

        return TimeDisplayFormatter.formatEventTime(start, _precision, context);
    }

    @Override
    public String getLongDisplayTime(Context context) {
        // Process the precise timestamps
        Date start = DateUtil.getDateTimeWithTimeZoneFromServerDateFormat(_startISOTime);
        Date end = DateUtil.getDateTimeWithTimeZoneFromServerDateFormat(_endISOTime);

        if (start == null) {
            start = _start;
        }
        if (end == null) {
            end = _end;
        }

        // A duration is shown only when the end is strictly after the start; an equal or earlier
        // end shows the start time alone.
        if (end != null && (end.after(start))) {
            return TimeDisplayFormatter.formatEventTimeAndDuration(start, end, _precision, context);
        } else {
            return TimeDisplayFormatter.formatEventTime(start, _precision, context);
        }

    }

    @Override
    public String getDisplayDay(Context context) {
        // Process the precise timestamps
        Date start = DateUtil.getDateTimeWithTimeZoneFromServerDateFormat(_startISOTime);
        if (start == null) {
            start = _start;
        }

        return TimeDisplayFormatter.formatDayDisplayString(start, context);
    }

    /**
     * Gets the ID of the event.
     * @return A string representation of the ID of the event.
     */
    public String getID() {
        return _ID;
    }

    /**
     * Gets the display Name of the event.
     * @return A string representation of the display name of the event.
     */
    public String getDisplayName() {
        return _displayName;
    }

    /**
     * Gets the actual precise start time of the event.
     * @return A Date representation of the actual precise start time of the event.
     */
    public Date getStart() {
        return _start;
    }

    /**
     * Gets the actual precise end time of the event.
     * @return A Date representation of the actual precise end time of the event.
     */
    public Date getEnd() {
        return _end;
    }

    /**
     * Gets the actual precise start time of the event in ISO format.
     * @return A string representation of the actual precise start time of the event.
     */
    public String getStartISOTime() {
        return _startISOTime;
    }

    /**
     * Gets the actual precise end time of the event in ISO format.
     * @return A string representation of the actual precise end time of the event.
     */
    public String getEndISOTime() {
        return _endISOTime;
    }

    public InpatientEventType getType() {
        return _type;
    }


    // Required parcelable interface method for de-serializing an InpatientEvent
    public static final Parcelable.Creator<InpatientEvent> CREATOR = new Parcelable.Creator<InpatientEvent>() {
        public InpatientEvent createFromParcel(Parcel in) {
            return new InpatientEvent(in);
        }

        public InpatientEvent[] newArray(int size) {
            return new InpatientEvent[size];
        }
    };
}
