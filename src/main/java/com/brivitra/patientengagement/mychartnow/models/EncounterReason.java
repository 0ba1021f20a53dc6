/*
 * Carries one encounter reason: a name and a principal flag. Gson fills both from "Name" and
 * "IsPrincipal", and CREATOR rebuilds instances from a Parcel.
 */
package com.brivitra.patientengagement.mychartnow.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class EncounterReason implements Parcelable {
    @SerializedName("Name")
    private String _name;

    @SerializedName("IsPrincipal")
    private boolean _principal;

    EncounterReason() {}

    public boolean isPrincipal() {
        return _principal;
    }

    public String getName() {
        return _name;
    }

    /**
     * Reads fields in the same order writeToParcel writes them; changing one order without the
     * other misreads the parcel.
     */
    private EncounterReason(Parcel p) {
        _name = p.readString();
        _principal = (p.readByte() != 0);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_name);
        // The flag travels as a byte, 1 or 0, and the reader treats any nonzero byte as true.
        dest.writeByte((byte)(_principal ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EncounterReason> CREATOR = new Creator<EncounterReason>() {
        @Override
        public EncounterReason createFromParcel(Parcel p) {
            return new EncounterReason(p);
        }

        @Override
        public EncounterReason[] newArray(int size) {
            return new EncounterReason[size];
        }
    };

    /**
     * Returns only the name, which may be null, so text display of a reason shows its name.
     */
    @Override
    public String toString() {
        return _name;
    }
}
