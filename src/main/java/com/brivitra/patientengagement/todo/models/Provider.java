/*
 * A provider that Gson reads from the to-do response and that screens pass to each other as a
 * Parcelable. The parcel constructor and writeToParcel handle the same three fields, id, name and
 * department, in the same order.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A provider of an appointment on the to-do list.
 */
public class Provider implements Parcelable {

    @SerializedName("ID")
    private String _id;

    @SerializedName("Name")
    private String _name;

    @SerializedName("Department")
    private Department _department;

    public Provider() {
    }

    /**
     * The read order must match writeToParcel exactly, because reordering either side shifts every
     * later value. Department's class loader is passed so the nested Parcelable can be rebuilt.
     */
    public Provider(Parcel in) {
        _id = in.readString();
        _name = in.readString();
        _department = in.readParcelable(Department.class.getClassLoader());
    }

    public String getName() {
        return _name;
    }

    public Department getDepartment() {
        return _department;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(_name);
        dest.writeParcelable(_department, flags);
    }

    /**
     * Android finds the CREATOR field by this name to rebuild providers from a parcel.
     */
    public static final Parcelable.Creator<Provider> CREATOR = new Parcelable.Creator<Provider>() {
        public Provider createFromParcel(Parcel in) {
            return new Provider(in);
        }

        public Provider[] newArray(int size) {
            return new Provider[size];
        }
    };
}
