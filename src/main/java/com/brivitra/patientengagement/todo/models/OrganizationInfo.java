/*
 * Carries an organization's ID, name and external flag, read from JSON by Gson or copied from an
 * IOrganizationInfo, and passed between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor must keep the same field order: name, ID, then the flag.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.model.IOrganizationInfo;
import com.google.gson.annotations.SerializedName;

/**
 * Information about a specific organization
 */

public class OrganizationInfo implements Parcelable {

    public OrganizationInfo() { }

    /**
     * Copies the three values once at construction, so later changes to the source object are not
     * reflected here; the argument must be non-null.
     */
    public OrganizationInfo(IOrganizationInfo organizationInfo) {
        _external = organizationInfo.isExternal();
        _organizationName = organizationInfo.getOrganizationName();
        _organizationID = organizationInfo.getOrganizationID();
    }


    //region Parcelable
    public OrganizationInfo(final Parcel in) {
        // readBooleanArray fills an existing array whose length matches what was written, so a
        // one-element array receives the single flag.
        boolean[] external = new boolean[1];

        _organizationName = in.readString();
        _organizationID = in.readString();
        in.readBooleanArray(external);
        _external = external[0];

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_organizationName);
        dest.writeString(_organizationID);
        // Wrapping the flag in a one-element array pairs this write with readBooleanArray in the
        // Parcel constructor.
        dest.writeBooleanArray(new boolean[]{_external});
    }

    public final static Parcelable.Creator<OrganizationInfo> CREATOR = new Creator<OrganizationInfo>() {

        public OrganizationInfo createFromParcel(final Parcel in) {
            return new OrganizationInfo(in);
        }

        public OrganizationInfo[] newArray(final int size) {
            return (new OrganizationInfo[size]);
        }

    };

    //endregion

    //region Getters/Setters

    public String getOrganizationID() {
        return _organizationID;
    }

    public void setOrganizationID(String organizationID) {
        _organizationID = organizationID;
    }

    //endregion

    //region Getters/Setters


    public Boolean isExternal() {
        // The primitive field is autoboxed, so the returned Boolean is never null.
        return _external;
    }

    public String getOrganizationName() {
        return _organizationName;
    }

    //endregion

    //region Fields


    @SerializedName("OrganizationID")
    private String _organizationID;

    @SerializedName("IsExternal")
    private boolean _external;

    @SerializedName("OrganizationName")
    private String _organizationName;


    //endregion
}
