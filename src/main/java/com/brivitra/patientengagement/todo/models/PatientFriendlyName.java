/*
 * Holds a caption, a caption type and a text string. Gson fills them from JSON, or the Parcel
 * constructor rebuilds them. With no setters, those two paths are the only way values arrive.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PatientFriendlyName  implements Parcelable {

    /**
     * Leaves all three strings null until Gson fills them.
     */
    public PatientFriendlyName() {
    }

    public String getCaption() {
        return this._caption;
    }

    public String getCaptionType() {
        return this._captionType;
    }

    public String getText() {
        return this._text;
    }

    @SerializedName("Caption")
    private String _caption;

    @SerializedName("CaptionType")
    private String _captionType;

    @SerializedName("Text")
    private String _text;

    /**
     * Reads caption, caption type and text in the order writeToParcel writes them; changing one
     * order without the other swaps the values.
     */
    public PatientFriendlyName(final Parcel in) {
        _caption = in.readString();
        _captionType = in.readString();
        _text = in.readString();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(_caption);
        dest.writeString(_captionType);
        dest.writeString(_text);
    }

    @SuppressWarnings("unused")
    public static final Creator<PatientFriendlyName> CREATOR = new Creator<PatientFriendlyName>() {
        @Override
        public PatientFriendlyName createFromParcel(final Parcel in) {
            return new PatientFriendlyName(in);
        }

        @Override
        public PatientFriendlyName[] newArray(final int size) {
            return new PatientFriendlyName[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
