/*
 * Wraps one page of a test result list response: the results, trackers that record
 * per-organization loading progress, a next-page link and a visibility string. Gson fills the
 * annotated fields from JSON. The failed-organization list and the refreshable-link flag are held
 * only through the IH2GEnabledWebResponse getters and setters. Only the four JSON fields go into a
 * Parcel, so an unparceled copy has null failed organizations and a false flag.
 */
package com.brivitra.patientengagement.testresults.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.webservice.IH2GEnabledWebResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TestResultListResponse implements Parcelable, IH2GEnabledWebResponse<PEOrganizationInfo> {
    @SerializedName("TestList")
    private final TestResult[] _testResults;

    @SerializedName("nextLabMap")
    private final IncrementalLoadingTracker[] _nextLabMap;

    @SerializedName("NextLabLink")
    private final String _nextLabLink;

    @SerializedName("ResultVisibility")
    private final String _resultVisibility;

    /**
     * Null until setFailedOrgs is called, and never written to a Parcel.
     */
    private List<PEOrganizationInfo> _failedOrgs;

    private boolean _hasRefreshableOrganizationLink = false;

    /**
     * Reads in the order writeToParcel writes; createTypedArray gives back null for an array that
     * was written as null.
     */
    private TestResultListResponse(Parcel in) {
        _testResults = in.createTypedArray(TestResult.CREATOR);
        _nextLabMap = in.createTypedArray(IncrementalLoadingTracker.CREATOR);
        _nextLabLink = in.readString();
        _resultVisibility = in.readString();
    }

    /**
     * Leaves the failed-organization list null and the refreshable-link flag false.
     */
    public TestResultListResponse(TestResult[] testResults, IncrementalLoadingTracker[] nextLabMap, String nextLabLink, String resultVisibility) {
        // Set all final members
        _testResults = testResults;
        _nextLabMap = nextLabMap;
        _nextLabLink = nextLabLink;
        _resultVisibility = resultVisibility;
    }

    @Override
    public List<PEOrganizationInfo> getFailedOrgs() {
        return _failedOrgs;
    }

    @Override
    public void setFailedOrgs(List<PEOrganizationInfo> failedOrgs) {
        _failedOrgs = failedOrgs;
    }

    @Override
    public boolean hasRefreshableOrganizationLink() {
        return _hasRefreshableOrganizationLink;
    }

    @Override
    public void setHasRefreshableOrganizationLink(boolean hasRefreshableOrganizationLink) {
        _hasRefreshableOrganizationLink = hasRefreshableOrganizationLink;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // Each element is flattened through its own writeToParcel, so element order and the field
        // order inside TestResult and IncrementalLoadingTracker must match their readers.
        parcel.writeTypedArray(_testResults, flags);
        parcel.writeTypedArray(_nextLabMap, flags);
        parcel.writeString(_nextLabLink);
        parcel.writeString(_resultVisibility);
    }

    public static final Parcelable.Creator<TestResultListResponse> CREATOR = new Parcelable.Creator<TestResultListResponse>() {
        public TestResultListResponse createFromParcel(Parcel in) {
            return new TestResultListResponse(in);
        }

        public TestResultListResponse[] newArray(int size) {
            return new TestResultListResponse[size];
        }
    };

    public TestResult[] getTestResults() {
        return _testResults;
    }

    public IncrementalLoadingTracker[] getNextLabMap() {
        return _nextLabMap;
    }

    public String getNextLabLink() {
        return _nextLabLink;
    }

    public String getResultVisibility(){ return _resultVisibility; }
}
