/*
 * Holds one visit type name, which Gson reads from the JSON Name field and which is written to and
 * read from a Parcel as a single string.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class VisitType implements Parcelable {
    @SerializedName("Name")
    private String _name;

    /**
     * Starts with an empty name rather than null.
     */
    public VisitType() {
        _name = "";
    }
    /**
     * Reads the only string that writeToParcel writes, so both must change together if a field is
     * added.
     */
    public VisitType(Parcel in) {
        _name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(_name);
    }
    public String getName() {
        return _name;
    }
    public void setName(String name) {
        _name = name;
    }

    public static final Parcelable.Creator<VisitType> CREATOR = new Parcelable.Creator<VisitType>() {
        @Override
        public VisitType createFromParcel(Parcel parcel) {
            return new VisitType(parcel);
        }

        @Override
        public VisitType[] newArray(int size) {
            return new VisitType[size];
        }
    };
}
