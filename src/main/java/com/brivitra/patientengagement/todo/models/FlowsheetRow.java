/*
 * Holds one flowsheet row's id, identifier, threshold value and unit as strings that Gson maps
 * from JSON. It has setters for each value and Parcelable support for passing it between Android
 * components.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FlowsheetRow implements Parcelable
{
    @SerializedName("FloId")
    private String _floID;

    @SerializedName("FloIdentifier")
    private String _floIdentifier;

    @SerializedName("ThresholdValue")
    private String _thresholdValue;

    @SerializedName("Unit")
    private String _unit;

    /**
     * Reads the four strings in the order writeToParcel writes them: id, identifier, threshold
     * value, unit. Reordering either side swaps values between fields without raising any error.
     */
    public FlowsheetRow(Parcel in)
    {
        _floID = in.readString();
        _floIdentifier = in.readString();
        _thresholdValue = in.readString();
        _unit = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_floID);
        dest.writeString(_floIdentifier);
        dest.writeString(_thresholdValue);
        dest.writeString(_unit);
    }

    /**
     * Android finds the static field named CREATOR when unparcelling; each call hands off to the
     * parcel constructor.
     */
    public static final Parcelable.Creator<FlowsheetRow> CREATOR = new Parcelable.Creator<FlowsheetRow>() {

        @Override
        public FlowsheetRow createFromParcel(Parcel source) {
            return new FlowsheetRow(source);
        }

        @Override
        public FlowsheetRow[] newArray(int size) {
            return new FlowsheetRow[size];
        }
    };

    public String getFloID() {
        return _floID;
    }

    public String getFloIdentifier() {
        return _floIdentifier;
    }

    public String getThresholdValue() {
        return _thresholdValue;
    }

    public String getUnit() {
        return _unit;
    }

    public void setFloID(String floID) {
        this._floID = floID;
    }

    public void setFloIdentifier(String floIdentifier) {
        this._floIdentifier = floIdentifier;
    }

    public void setThresholdValue(String thresholdValue) {
        this._thresholdValue = thresholdValue;
    }

    public void setUnit(String unit) {
        this._unit = unit;
    }
}
