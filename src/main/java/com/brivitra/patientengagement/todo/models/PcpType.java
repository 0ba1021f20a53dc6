/*
 * Holds three strings under the JSON keys PCPGeneral, Name and Value, and moves them through a
 * Parcel in that same order. Its setters are private, so values arrive only through Gson or the
 * Parcel constructor.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PcpType implements Parcelable {
////////// Fields ////////////

    @SerializedName("PCPGeneral")
    private String mPcpGeneral = "";

    /**
     * Each field starts as an empty string, so a default-constructed object, or JSON lacking the
     * key, yields "" rather than null.
     */
    @SerializedName("Name")
    private String mName = "";

    @SerializedName("Value")
    private String mValue = "";

////////// Constructors ////////////

    public PcpType(){
    }

    /**
     * Must read in writeToParcel's order: PCPGeneral, Name, Value.
     */
    public PcpType(Parcel in){
        mPcpGeneral = in.readString();
        mName = in.readString();
        mValue = in.readString();
    }

////////// Parcelable Methods ////////////

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPcpGeneral);
        dest.writeString(mName);
        dest.writeString(mValue);
    }

    @SuppressWarnings("unused")
    public static final Creator<PcpType> CREATOR = new Creator<PcpType>() {
        @Override
        public PcpType createFromParcel(Parcel in) {
            return new PcpType(in);
        }

        @Override
        public PcpType[] newArray(int size) {
            return new PcpType[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

////////// Getters and Setters ////////////

    public String getPcpGeneral() {
        return mPcpGeneral;
    }

    private void setPcpGeneral(String mPcpGeneral) {
        this.mPcpGeneral = mPcpGeneral;
    }

    public String getName() {
        return mName;
    }

    private void setName(String mName) {
        this.mName = mName;
    }

    public String getValue() {
        return mValue;
    }

    private void setValue(String mValue) {
        this.mValue = mValue;
    }

}
