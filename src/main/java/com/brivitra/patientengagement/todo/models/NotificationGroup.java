/*
 * Describes a notification group that Gson fills from JSON and that passes between components as a
 * Parcelable along with its list of tasks. Two groups are the same when their numbers match, and
 * ReleasedGroups maps known numeric ids onto named slots. Only the number, title, abbreviation,
 * tasks and default time are written to the parcel, so the personalised time is null in any copy
 * rebuilt from one.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NotificationGroup
        implements Parcelable
{
    @SuppressWarnings("WeakerAccess")
    @SerializedName("Number")
    private long _number;

    @SuppressWarnings("WeakerAccess")
    public long getNumber()
    {
        return _number;
    }

    @SuppressWarnings("WeakerAccess")
    public void setNumber(long id)
    {
        this._number = id;
    }

    @SuppressWarnings("WeakerAccess")
    @SerializedName("Title")
    private String _title;

    public String getTitle()
    {
        return _title;
    }

    public void setTitle(String _title)
    {
        this._title = _title;
    }

    @SuppressWarnings("WeakerAccess")
    @SerializedName("Abbreviation")
    private String _abbreviation;

    public String getAbbreviation()
    {
        return _abbreviation;
    }

    public void setAbbreviation(String _title)
    {
        this._abbreviation = _title;
    }

    @SuppressWarnings("WeakerAccess")
    @SerializedName("PersonalizedTime")
    private Date _personalizedTime;

    public Date getPersonalizedTime()
    {
        return _personalizedTime;
    }

    public void setPersonalizedTime(Date _personalizedTime)
    {
        this._personalizedTime = _personalizedTime;
    }

    @SerializedName("DefaultTime")
    private Date _defaultTime;

    @SuppressWarnings("WeakerAccess")
    @SerializedName("Tasks")
    private List<Task> _tasks = new ArrayList<>();

    public NotificationGroup() { }

    public NotificationGroup(Parcel source) {
        _number = source.readLong();
        _title = source.readString();
        _abbreviation = source.readString();
        source.readTypedList(_tasks, Task.CREATOR);
        // The default time travels as epoch milliseconds, matching the getTime call in
        // writeToParcel.
        _defaultTime = new Date(source.readLong());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(_number);
        out.writeString(_title);
        out.writeString(_abbreviation);
        out.writeTypedList(_tasks);
        // The default time must be set before parcelling, since getTime is called on it directly
        // and a null value throws.
        out.writeLong(_defaultTime.getTime());
    }

    public Date getDefaultTime()
    {
        return _defaultTime;
    }

    public void setDefaultTime(Date defaultTime)
    {
        this._defaultTime = defaultTime;
    }

    @SuppressWarnings("NullableProblems")
    public static final Parcelable.Creator<NotificationGroup> CREATOR
            = new Parcelable.Creator<NotificationGroup>() {
        public NotificationGroup createFromParcel(Parcel in) {
            return new NotificationGroup(in);
        }

        public NotificationGroup[] newArray(int size) {
            return new NotificationGroup[size];
        }
    };

    public List<Task> getTasks()
    {
        return _tasks;
    }

    public void setTasks(List<Task> tasks)
    {
        this._tasks = tasks;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public boolean equals(Object o)
    {
        if(o == this)
            return true;
        if(!(o instanceof NotificationGroup))
        {
            return false;
        }
        NotificationGroup otherGroup = (NotificationGroup) o;
        // Equality ignores title, tasks and times, and the instanceof test lets a subclass
        // instance with the same number compare equal.
        return this.getNumber() == otherGroup.getNumber();
    }

    @Override
    public int hashCode()
    {
        // Folds the 64-bit number into an int by XORing its high and low halves, the same formula
        // Long.hashCode uses; for number 5 the result is 5.
        return (int) (_number ^ (_number >>> 32));
    }

    public enum ReleasedGroups
    {
        MORNING(1),
        MIDDAY(2),
        AFTERNOON(3),
        EVENING(4),
        BEDTIME(5),
        AS_NEEDED(6),
        ANYTIME(7),
        OTHER(99);

        private final long _id;

        ReleasedGroups(long id)
        {
            this._id = id;
        }

        public long getId()
        {
            return _id;
        }

        /**
         * Scans every constant for a matching id and falls back to OTHER when none matches, so
         * fromId(42) returns OTHER.
         */
        public static ReleasedGroups fromId(long id)
        {
            ReleasedGroups toReturn = OTHER;
            for(ReleasedGroups item : ReleasedGroups.values())
            {
                if(item.getId() == id)
                {
                    toReturn = item;
                    break;
                }
            }
            return toReturn;
        }
    }
}
