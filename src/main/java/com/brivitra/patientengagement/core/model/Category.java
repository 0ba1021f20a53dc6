/*
 * Holds a server category's number and name, read by Gson from the JSON keys and carried between
 * components as a Parcelable.
 */
package com.brivitra.patientengagement.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A numbered category value the server sends as {"Value": n, "Name": ...}.
 */
public class Category implements Parcelable {

    @SerializedName("Value")
    private int _value;

    @SerializedName("Name")
    private String _name;

    public Category() {
    }

    /**
     * Reads the int and then the string, the order writeToParcel writes them; changing one without
     * the other mixes up the fields.
     */
    protected Category(Parcel in) {
        _value = in.readInt();
        _name = in.readString();
    }

    public int getValue() {
        return _value;
    }

    public void setValue(int value) {
        _value = value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_value);
        dest.writeString(_name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by Parcelable to rebuild instances through the protected constructor.
     */
    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
