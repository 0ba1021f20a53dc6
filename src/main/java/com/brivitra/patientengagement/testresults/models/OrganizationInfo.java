/*
 * Describes an organization that test results come from: its name, ID, logo URL, whether it is
 * external, a link type and the last refresh date. Gson reads it from JSON and it is copied
 * through Parcels. convertToPEOrgInfo turns it into the core PEOrganizationInfo model, passing the
 * link status that this class always reports as 0.
 */
package com.brivitra.patientengagement.testresults.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.model.IOrganizationInfo;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class OrganizationInfo implements Parcelable, IOrganizationInfo {

    @SerializedName("OrganizationName")
    private final String _organizationName;

    @SerializedName("IsExternal")
    private final boolean _external;

    @SerializedName("OrganizationID")
    private final String _organizationID;

    @SerializedName("LogoUrl")
    private final String _logoUrl;

    @SerializedName("OrganizationLinkType")
    private final int _organizationLinkType;

    @SerializedName("LastRefreshDate")
    private final Date _lastRefreshDate;

    @Override
    public boolean isExternal() {
        return _external;
    }

    public String getOrganizationName() {
        return _organizationName;
    }

    public String getOrganizationID() {
        return _organizationID;
    }

    public String getLogoUrl() {
        return _logoUrl;
    }

    public int getOrganizationLinkType(){
        return _organizationLinkType;
    }

    /**
     * Always 0 here, so convertToPEOrgInfo always passes 0 as the link status.
     */
    @Override
    public int getLinkStatus() {
        return 0;
    }

    public Date getLastRefreshDate() { return _lastRefreshDate; }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(_organizationName);
        parcel.writeString(_external ? "TRUE" : "FALSE");
        parcel.writeString(_organizationID);
        parcel.writeString(_logoUrl);
        parcel.writeInt(_organizationLinkType);
        // A missing date is written as -1 so that a long can carry it, and the Parcel constructor
        // turns -1 back into null; a date whose time is exactly -1 ms therefore also reads back as
        // null.
        parcel.writeLong(_lastRefreshDate == null ? -1 : _lastRefreshDate.getTime());
    }

    /**
     * Builds an instance with no link type or refresh date, so those become 0 and null.
     */
    public OrganizationInfo(boolean isExternal, String organizationName, String organizationId, String logoUrl) {
        // Set all final members
        _external = isExternal;
        _organizationName = organizationName;
        _organizationID = organizationId;
        _logoUrl = logoUrl;
        _organizationLinkType = 0;
        _lastRefreshDate = null;
    }

    /**
     * Reads fields in the order writeToParcel writes them; a change to one must be mirrored in the
     * other, or every later field shifts.
     */
    public OrganizationInfo(Parcel in){
        _organizationName = in.readString();
        _external = "TRUE".equals(in.readString());
        _organizationID = in.readString();
        _logoUrl = in.readString();
        _organizationLinkType = in.readInt();
        long lastRefreshDate = in.readLong();
        if(lastRefreshDate != -1) {
            _lastRefreshDate = new Date(lastRefreshDate);
        } else {
            _lastRefreshDate = null;
        }
    }

    public PEOrganizationInfo convertToPEOrgInfo() {
        // The argument order follows the PEOrganizationInfo constructor: ID, name, logo URL, link
        // status, external flag, link type, date.
        return new PEOrganizationInfo(_organizationID, _organizationName, _logoUrl, getLinkStatus(), _external, _organizationLinkType, _lastRefreshDate);
    }

    public int describeContents() {
        return 0;
    }

    public static final Creator<OrganizationInfo> CREATOR = new Creator<OrganizationInfo>() {
        public OrganizationInfo createFromParcel(Parcel in) {
            return new OrganizationInfo(in);
        }

        public OrganizationInfo[] newArray(int size) {
            return new OrganizationInfo[size];
        }
    };
}
