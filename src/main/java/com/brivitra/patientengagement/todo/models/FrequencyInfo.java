package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Class to contain the information about the scheduling frequency information of a todo item.
 */

public class FrequencyInfo implements Parcelable
{
    @SerializedName("Type")
    private int _type;

    @SerializedName("CycleLength")
    private int _cycleLength;

    @SerializedName("DueTimeInSeconds")
    private int _dueTimeInSeconds;


    /**
     * Default type is RepeatInDays (value 1) with a cycle length of 1; 43200 is 12 h × 3600 s
     * counted from midnight.
     */
    public FrequencyInfo(){
        _type = FrequencyType.RepeatInDays.getValue();
        _cycleLength = 1;
        _dueTimeInSeconds = 43200; //Defaults to due at 12pm
    }

    /**
     * Reads cycle length, due time, then type, matching writeToParcel but not the declaration
     * order; both methods must change together.
     */
    public FrequencyInfo(Parcel in) {
        _cycleLength = in.readInt();
        _dueTimeInSeconds = in.readInt();
        _type = in.readInt();
    }

    public static final Creator<FrequencyInfo> CREATOR = new Creator<FrequencyInfo>() {
        @Override
        public FrequencyInfo createFromParcel(Parcel in) {
            return new FrequencyInfo(in);
        }

        @Override
        public FrequencyInfo[] newArray(int size) {
            return new FrequencyInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_cycleLength);
        dest.writeInt(_dueTimeInSeconds);
        dest.writeInt(_type);
    }

    public FrequencyType getFrequencyType()
    {
        return FrequencyType.fromId(_type);
    }

    public void setType(int type){
        _type = type;
    }

    public int getCycleLength() {
        return _cycleLength;
    }

    public void setCycleLength(int cycleLength) {
        _cycleLength = cycleLength;
    }

    public int getDueTimeInSeconds() {
        return _dueTimeInSeconds;
    }

    public void setDueTimeInSeconds(int dueTimeInSeconds) {
        _dueTimeInSeconds = dueTimeInSeconds;
    }


    private enum FrequencyType {
        RepeatInDays(1),
        WeeklySameTime(2),
        WeeklyDifferentTime(3),
        UNKNOWN(0);

        private int _value;

        FrequencyType(int value) {
            this._value = value;
        }

        public int getValue() {
            return _value;
        }

        public void setValue(int value) {
            _value = value;
        }

        /**
         * Searches the constants one by one; any id with no match, 0 included, yields UNKNOWN. For
         * example, fromId(2) returns WeeklySameTime and fromId(7) returns UNKNOWN. The int value
         * is widened to long for the comparison.
         */
        public static FrequencyType fromId(long id) {
            FrequencyType recurrenceType = UNKNOWN;
            for(FrequencyType type : values()) {
                if(type.getValue() == id){
                    recurrenceType = type;
                    break;
                }
            }
            return recurrenceType;
        }
    }
}
