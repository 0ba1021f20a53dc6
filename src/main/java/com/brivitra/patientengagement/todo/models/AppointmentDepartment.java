/*
 * Holds a department's ID, name, display address and time-zone ID for an appointment, decoded from
 * JSON by Gson field names and carried through a Parcel as four strings in a fixed order.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AppointmentDepartment implements Parcelable {
    @SerializedName("ID")
    private String _id;

    @SerializedName("Name")
    private String _name;

    @SerializedName("DisplayAddress")
    private String _address;

    @SerializedName("TimeZone")
    private String _timeZone;

    /**
     * Reads the four strings in the same order writeToParcel writes them.
     */
    public AppointmentDepartment(Parcel in) {
        _id = in.readString();
        _name = in.readString();
        _address = in.readString();
        _timeZone = in.readString();
    }

    /**
     * Defaults every field to an empty string, so the getters on a default department return empty
     * text instead of null. A blank zone here makes Appointment.getFormattingTimeZone move on to
     * its next source.
     */
    public AppointmentDepartment() {
        _id = "";
        _name = "";
        _address = "";
        _timeZone = "";
    }

    public String getName() {
        return _name;
    }

    public String getAddress() {
        return _address;
    }

    public String getTimeZone() {
        return _timeZone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(_name);
        dest.writeString(_address);
        dest.writeString(_timeZone);
    }

    public static final Parcelable.Creator<AppointmentDepartment> CREATOR = new Parcelable.Creator<AppointmentDepartment>() {
        public AppointmentDepartment createFromParcel(Parcel in) {
            return new AppointmentDepartment(in);
        }

        public AppointmentDepartment[] newArray(int size) {
            return new AppointmentDepartment[size];
        }
    };
}
