/*
 * Pairs a specialty with a time-zone ID, decoded by Gson field names and carried through a Parcel,
 * with the nested Specialty written before the zone string.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Department implements Parcelable {

    @SerializedName("Specialty")
    private Specialty _specialty;

    @SerializedName("TimeZone")
    private String _timezone;

    public Specialty getSpecialty() {
        return _specialty;
    }

    public String getTimeZone(){
        return _timezone;
    }

    /**
     * The reading order must match writeToParcel: the nested Specialty first, then the zone
     * string.
     */
    public Department(Parcel in) {
        _specialty = in.readParcelable(Specialty.class.getClassLoader());
        _timezone = in.readString();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(_specialty, flags);
        dest.writeString(_timezone);
    }

    public static final Parcelable.Creator<Department> CREATOR = new Parcelable.Creator<Department>() {
        public Department createFromParcel(Parcel in) {
            return new Department(in);
        }

        public Department[] newArray(int size) {
            return new Department[size];
        }
    };
}
