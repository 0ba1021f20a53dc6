package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.model.Category;
import com.google.gson.annotations.SerializedName;

/**
 * A class for deserializing json that looks like this:  {"PCPType":{"PCPGeneral":"","Name":"","Value":""},"Relationship":{"Value":"","Name":"","Abbreviation":""}, "Specialty":{"Value":"","Name":"","Abbreviation":""}}
 */

public class RoleInfo implements Parcelable {
    //region Constructor and Parcelable
    public RoleInfo() {
        super();
    }

    //endregion

    //region Constructor and Parcelable
    public RoleInfo(final Parcel in) {
        // Reads the nested objects in the order writeToParcel writes them: relationship, PCP type,
        // then specialty.
        super();
        mRelationship = in.readParcelable(Relationship.class.getClassLoader());
        mPcpType = in.readParcelable(PcpType.class.getClassLoader());
        mSpecialty = in.readParcelable(Category.class.getClassLoader());
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // writeParcelable records each object's class name, and a null field is written as null
        // and read back as null.
        dest.writeParcelable(mRelationship, flags);
        dest.writeParcelable(mPcpType, flags);
        dest.writeParcelable(mSpecialty, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("unused")
    public static final Creator<RoleInfo> CREATOR = new Creator<RoleInfo>() {
        @Override
        public RoleInfo createFromParcel(final Parcel in) {
            return new RoleInfo(in);
        }

        @Override
        public RoleInfo[] newArray(final int size) {
            return new RoleInfo[size];
        }
    };
    //endregion

    //region Getters and Setters

    /**
     * This will return the object for the given user's relationship to the proxied patient
     */
    public Relationship getRelationship() {
        // The fields have no initializers, so any part missing from the JSON comes back as null
        // from its getter.
        return mRelationship;
    }

    /**
     * The setters are private, so only Gson and the parcel constructor fill these fields.
     */
    private void setRelationship(Relationship mRelationship) {
        this.mRelationship = mRelationship;
    }

    /**
     * This will return the object for the PCP type of the selected provider
     */
    public PcpType getPcpType() {
        return mPcpType;
    }

    private void setPcpType(PcpType mPcpType) {
        this.mPcpType = mPcpType;
    }

    /**
     * This will return the object for the specialty of the selected provider
     */
    public Specialty getSpecialty() {
        return mSpecialty;
    }

    private void setSpecialty(Specialty specialty) {
        this.mSpecialty = specialty;
    }


    //endregion

    //region Fields
    @SerializedName("Relationship")
    private Relationship mRelationship;

    @SerializedName("PCPType")
    private PcpType mPcpType;

    @SerializedName("Specialty")
    private Specialty mSpecialty;


    //endregion
}
