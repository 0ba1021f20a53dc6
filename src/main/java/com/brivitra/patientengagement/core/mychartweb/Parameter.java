/*
 * Holds a name and value pair that Android can parcel: writeToParcel writes the name and then the
 * value, and the Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package com.brivitra.patientengagement.core.mychartweb;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A name-value pair sent with a MyChart web page request.
 */
public class Parameter implements Parcelable {

    protected String _name;
    protected String _value;

    public Parameter(String name, String value) {
        _name = name;
        _value = value;
    }

    /**
     * These reads must match the order writeToParcel writes in; swapping either side would swap
     * the name and value.
     */
    protected Parameter(Parcel in) {
        _name = in.readString();
        _value = in.readString();
    }

    public String getName() {
        return _name;
    }

    public String getValue() {
        return _value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_name);
        dest.writeString(_value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Parameter> CREATOR = new Creator<Parameter>() {
        @Override
        public Parameter createFromParcel(Parcel in) {
            return new Parameter(in);
        }

        @Override
        public Parameter[] newArray(int size) {
            return new Parameter[size];
        }
    };
}
