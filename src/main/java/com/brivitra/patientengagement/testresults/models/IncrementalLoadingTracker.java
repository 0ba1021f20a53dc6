/*
 * Holds the paging state for one organization's results: the organization, an ID marking where the
 * next load starts, and whether loading has finished. Gson fills the fields from the JSON keys on
 * them, and instances move between Android components through a Parcel. writeToParcel and the
 * private Parcel constructor must write and read the same fields in the same order.
 */
package com.brivitra.patientengagement.testresults.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Contains information about whether or not results from an organization are fully loaded or incrementally loading.
 */
public class IncrementalLoadingTracker implements Parcelable {

    @SerializedName("Organization")
    private final OrganizationInfo _orgInfo;

    @SerializedName("NextItemID")
    private final String _nextItemID;

    @SerializedName("Done")
    private final boolean _done;

    public IncrementalLoadingTracker(OrganizationInfo orgInfo, String nextItemID, boolean done) {
        _orgInfo = orgInfo;
        _nextItemID = nextItemID;
        _done = done;
    }

    private IncrementalLoadingTracker(Parcel in) {
        _orgInfo = in.readParcelable(OrganizationInfo.class.getClassLoader());
        _nextItemID = in.readString();
        // The flag travels as the string "TRUE" or "FALSE"; any other value, including null, reads
        // back as false.
        _done = "TRUE".equals(in.readString());
    }

    public OrganizationInfo getOrganizationInfo() {
        return _orgInfo;
    }

    public String getNextItemID() {
        return _nextItemID;
    }

    public boolean isDone() {
        return _done;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(_orgInfo, flags);
        parcel.writeString(_nextItemID);
        parcel.writeString(_done ? "TRUE" : "FALSE");
    }

    public static final Creator<IncrementalLoadingTracker> CREATOR = new Creator<IncrementalLoadingTracker>() {
        public IncrementalLoadingTracker createFromParcel(Parcel in) {
            return new IncrementalLoadingTracker(in);
        }

        public IncrementalLoadingTracker[] newArray(int size) {
            return new IncrementalLoadingTracker[size];
        }
    };
}
