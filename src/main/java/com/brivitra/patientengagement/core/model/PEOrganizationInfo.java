/*
 * Holds an organization's ID, name, logo URL, link status, external flag, link type and last
 * refresh date. It can be built from a caret-delimited string, copied from another
 * IOrganizationInfo, or restored from a Parcel. The logo URL also serves as the image source for
 * cached image loading. writeToParcel and the private Parcel constructor must handle the fields in
 * the same order, with -1 written for a missing refresh date. OrganizationLinkType maps the stored
 * int link type to named values.
 */
package com.brivitra.patientengagement.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.images.ICacheableImageDataSource;

import java.util.Date;

/**
 * Contains data about the organization, such as name, ID, etc
 */
public class PEOrganizationInfo implements Parcelable, ICacheableImageDataSource, IOrganizationInfo {

    private String _organizationId;
    private String _organizationName;
    private String _logoUrl;
    private int _linkStatus;

    private boolean _isExternal;

    private int _organizationLinkType;
    /**
     * Null when unknown; it is parceled as -1.
     */
    private Date _refreshDate;

    // ^ + regex char = \^
    private static final String COMMUNITY_LINK_STATUS_FIELD_DELIMITER = "\\^";

    public PEOrganizationInfo() {
        // Gives empty strings, zero link status, not external, link type 0 and no refresh date.
        this("", "", "", 0, false);
    }

    public PEOrganizationInfo(String orgString) {
        // A null string leaves every field at its Java default: null strings, zero ints, false and
        // a null date.
        if (orgString == null) {
            return;
        }

        // The limit of -1 keeps trailing empty fields, so "A^B^1^" splits into four parts with an
        // empty logo URL instead of three parts.
        String[] orgInfoJSONArray = orgString.split(COMMUNITY_LINK_STATUS_FIELD_DELIMITER, -1);
        // A string with any other field count is ignored and leaves the defaults. Only a
        // four-field string marks the organization as external.
        if(orgInfoJSONArray.length == 4) {
            _organizationId = orgInfoJSONArray[0];
            _organizationName = orgInfoJSONArray[1];
            // parseInt throws NumberFormatException if the third field is not an integer; the ID
            // and name are already assigned by then.
            _linkStatus = Integer.parseInt(orgInfoJSONArray[2]);
            _logoUrl = orgInfoJSONArray[3];

            // Link type and refresh date stay at 0 and null on this path.
            _isExternal = true;
        }
    }

    /**
     * Copies through the getters, so oi must not be null.
     */
    public PEOrganizationInfo(IOrganizationInfo oi) {
        this(oi.getOrganizationID(),
                oi.getOrganizationName(),
                oi.getLogoUrl(),
                oi.getLinkStatus(),
                oi.isExternal(),
                oi.getOrganizationLinkType(),
                oi.getLastRefreshDate());
    }

    public PEOrganizationInfo(String organizationID, String organizationName, String logoUrl, int linkStatus, boolean isExternal) {
        this(organizationID, organizationName, logoUrl, linkStatus, isExternal, 0, null);
    }

    public PEOrganizationInfo(String organizationID, String organizationName, String logoUrl, int linkStatus, boolean isExternal, int organizationLinkType, Date refreshDate)
    {
        _organizationId = organizationID;
        _organizationName = organizationName;
        _logoUrl = logoUrl;
        _linkStatus = linkStatus;
        _isExternal = isExternal;
        _organizationLinkType = organizationLinkType;
        _refreshDate = refreshDate;
    }

    @Override
    public String getImageURL() {
        return _logoUrl;
    }

    @Override
    public String getLogoUrl() {
        return _logoUrl;
    }

    @Override
    public int getLinkStatus() {
        return _linkStatus;
    }

    @Override
    public String getOrganizationID()
    {
        return _organizationId;
    }

    @Override
    public String getOrganizationName()
    {
        return _organizationName;
    }

    @Override
    public boolean isExternal()
    {
        return _isExternal;
    }

    @Override
    public int getOrganizationLinkType()
    {
        return _organizationLinkType;
    }

    @Override
    public Date getLastRefreshDate() {
        return _refreshDate;
    }

    private PEOrganizationInfo(Parcel in) {
        _organizationId = in.readString();
        _organizationName = in.readString();
        _logoUrl = in.readString();
        _linkStatus = in.readInt();
        // The flag travels as an int, 1 for true and 0 for false.
        _isExternal = in.readInt() == 1;
        _organizationLinkType = in.readInt();
        long refreshDateTimeInMillis = in.readLong();
        // -1 is the marker writeToParcel uses for a null date.
        if (refreshDateTimeInMillis != -1) {
            _refreshDate = new Date(refreshDateTimeInMillis);
        } else {
            _refreshDate = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor's read order exactly; swapping two
        // writes would shift every later field on read.
        dest.writeString(_organizationId);
        dest.writeString(_organizationName);
        dest.writeString(_logoUrl);
        dest.writeInt(_linkStatus);
        dest.writeInt(_isExternal ? 1 : 0);
        dest.writeInt(_organizationLinkType);
        dest.writeLong(_refreshDate == null ? -1 : _refreshDate.getTime());
    }

    /**
     * Android rebuilds parcels through this CREATOR, so it must stay public, static and named
     * CREATOR.
     */
    public static final Creator<PEOrganizationInfo> CREATOR = new Creator<PEOrganizationInfo>() {
        @Override
        public PEOrganizationInfo createFromParcel(Parcel in) {
            return new PEOrganizationInfo(in);
        }

        @Override
        public PEOrganizationInfo[] newArray(int size) {
            return new PEOrganizationInfo[size];
        }
    };

    public enum OrganizationLinkType {
        Undefined(0),
        MyChart(1),
        Fhir(2),
        Dxr(3);

        private int mValue;

        OrganizationLinkType(int val) {
            mValue = val;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * For example, getEnum(2) returns Fhir. Any unmatched value, such as 7, falls back to
         * Undefined instead of throwing.
         */
        public static OrganizationLinkType getEnum(int value) {
            for (OrganizationLinkType organizationLinkType: values()) {
                if (organizationLinkType.getValue() == value) {
                    return organizationLinkType;
                }
            }
            return Undefined;
        }
    }
}
