/*
 * Holds a specialty's value, name and abbreviation under the JSON keys Value, Name and
 * Abbreviation, sending them through a Parcel in that order. The value is kept as text and
 * converted at the int getter and setter.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Specialty implements Parcelable {
////////// Fields ////////////

    @SerializedName("Value")
    private String value;

    /**
     * The JSON key Name is stored in title and exposed by getTitle.
     */
    @SerializedName("Name")
    private String title;

    @SerializedName("Abbreviation")
    private String abbr;

////////// Constructors ////////////

    public Specialty(){
    }

    /**
     * Reads value, name and abbreviation in the same order writeToParcel writes them.
     */
    public Specialty(Parcel in){
        value = in.readString();
        title = in.readString();
        abbr = in.readString();
    }

////////// Parcelable Methods ////////////

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value);
        dest.writeString(title);
        dest.writeString(abbr);
    }

    @SuppressWarnings("unused")
    public static final Creator<Specialty> CREATOR = new Creator<Specialty>() {
        @Override
        public Specialty createFromParcel(Parcel in) {
            return new Specialty(in);
        }

        @Override
        public Specialty[] newArray(int size) {
            return new Specialty[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

////////// Getters and Setters ////////////

    public int getValue() {
        // Parses on each call, so "12" yields 12, and null, empty or non-numeric text throws
        // NumberFormatException.
        return Integer.parseInt(value);
    }

    public String getTitle() {
        return title;
    }

    public String getAbbr() {
        return abbr;
    }

    public void setValue(int value) {
        // Writes the int as decimal text, which getValue parses back to the same number.
        this.value = String.valueOf(value);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAbbr(String abbr) {
        this.abbr = abbr;
    }
}
