/*
 * Holds an organization's ID, external flag, name and logo URL as read from JSON or a Parcel, and
 * exposes them through IOrganizationInfo. The string getters return "" in place of null, while
 * link type, link status and refresh date are fixed values here. The parcel constructor and
 * writeToParcel use the same field order.
 */
package com.brivitra.patientengagement.careteam.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.model.IOrganizationInfo;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class OrganizationInfo implements Parcelable, IOrganizationInfo {


    @SerializedName("OrganizationID")
    private final String _organizationID;

    @SerializedName("IsExternal")
    private final boolean _isExternal;

    @SerializedName("OrganizationName")
    private final String _organizationName;

    @SerializedName("LogoUrl")
    private final String _logoURL;

    /**
     * The no-argument constructor starts every string as empty and the flag as false.
     */
    public OrganizationInfo() {
        _organizationID = "";
        _isExternal = false;
        _organizationName = "";
        _logoURL = "";
    }

    /**
     * Falls back to "" so callers need no null check, for example when the parcel held a null
     * string.
     */
    public String getOrganizationID() {
        return _organizationID != null ? _organizationID : "";
    }

    public boolean isExternal() {
        return _isExternal;
    }

    public String getOrganizationName() {
        return _organizationName != null ? _organizationName : "";
    }

    public String getLogoUrl() {
        return _logoURL != null ? _logoURL : "";
    }

    /**
     * This model always reports 0 for link type and link status and null for the last refresh
     * date.
     */
    public int getOrganizationLinkType() {
        return 0;
    }

    public int getLinkStatus() {
        return 0;
    }

    public Date getLastRefreshDate() {
        return null;
    }

    public int describeContents() {
        return 0;
    }

    private OrganizationInfo(Parcel in) {
        _organizationID = in.readString();
        _isExternal = in.readByte() != 0;
        _organizationName = in.readString();
        _logoURL = in.readString();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_organizationID);
        // The boolean is written as one byte, 1 for true and 0 for false, which the parcel
        // constructor reads back as non-zero.
        dest.writeByte((byte) (_isExternal ? 1 : 0));
        dest.writeString(_organizationName);
        dest.writeString(_logoURL);
    }

    public static final Creator<OrganizationInfo> CREATOR = new Creator<OrganizationInfo>() {
        @Override
        public OrganizationInfo createFromParcel(Parcel in) {
            return new OrganizationInfo(in);
        }

        @Override
        public OrganizationInfo[] newArray(int size) {
            return new OrganizationInfo[size];
        }
    };
}
