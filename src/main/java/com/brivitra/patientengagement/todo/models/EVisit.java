/*
 * Holds the reason and response flags of an e-visit and derives a display status from them. Values
 * come from JSON by Gson field names or through the setters. They travel through a Parcel as two
 * strings followed by five flags packed in one boolean array. getEVisitStatus is the only derived
 * value, and the caller supplies whether the e-visit was submitted because no field records that.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class EVisit implements Parcelable {
    /**
     * Display states returned by getEVisitStatus; the priority between them is set by that method,
     * not by declaration order.
     */
    public enum EVisitStatus {
        NOT_YET_SUBMITTED,
        SUBMITTED,
        UNDER_REVIEW,
        NEW_MESSAGE,
        READ_MESSAGE,
        DELETED_RESPONSE
    }

    @SerializedName("ReasonForVisitId")
    private String _reasonForVisitId;

    @SerializedName("ReasonForVisit")
    private String _reasonForVisit;

    @SerializedName("HasUnreadResponse")
    private boolean _hasUnreadResponse;

    @SerializedName("HasResponsibleProvider")
    private boolean _hasResponsibleProvider;

    @SerializedName("HasAnyResponse")
    private boolean _hasAnyResponse;

    @SerializedName("HasDeletedResponse")
    private boolean _hasDeletedResponse;

    @SerializedName("IsProviderInitiated")
    private boolean _isProviderInitiated;

    public EVisit () { }

    public String getReasonForVisitId() { return _reasonForVisitId; }

    public void setReasonForVisitId(String _reasonForVisitId) { this._reasonForVisitId = _reasonForVisitId; }

    public String getReasonForVisit() { return _reasonForVisit; }

    public void setReasonForVisit(String _reasonForVisit) { this._reasonForVisit = _reasonForVisit; }

    /**
     * The getters box primitive fields, so they never return null; the setters unbox, so passing
     * null throws NullPointerException.
     */
    public Boolean hasUnreadResponse() { return _hasUnreadResponse; }

    public void setHasUnreadResponse(Boolean _hasUnreadResponse) { this._hasUnreadResponse = _hasUnreadResponse; }

    public Boolean hasAnyResponse() { return _hasAnyResponse; }

    public void setHasAnyResponse(Boolean _hasAnyResponse) { this._hasAnyResponse = _hasAnyResponse; }

    public Boolean hasResponsibleProvider() { return _hasResponsibleProvider; }

    public void setHasResponsibleProvider(Boolean _hasResponsibleProvider) { this._hasResponsibleProvider = _hasResponsibleProvider; }

    public Boolean hasDeletedResponse() { return _hasDeletedResponse; }

    public void setHasDeletedResponse(Boolean _hasDeletedResponse) { this._hasDeletedResponse = _hasDeletedResponse; }

    public Boolean isProviderInitiated() { return _isProviderInitiated; }

    public void setIsProviderInitiated(Boolean _isProviderInitiated) { this._isProviderInitiated = _isProviderInitiated; }

    /**
     * Checks the flags in a fixed priority: unread response, any response, deleted response,
     * responsible provider, then the caller's isSubmitted argument. The first true one decides, so
     * with both HasAnyResponse and HasDeletedResponse set the result is READ_MESSAGE. With every
     * flag false and isSubmitted false, the result is NOT_YET_SUBMITTED.
     */
    public EVisitStatus getEVisitStatus(boolean isSubmitted) {
        if (_hasUnreadResponse) {
            return EVisitStatus.NEW_MESSAGE;
        } else if (_hasAnyResponse) {
            return EVisitStatus.READ_MESSAGE;
        } else if(_hasDeletedResponse) {
            return EVisitStatus.DELETED_RESPONSE;
        } else if (_hasResponsibleProvider) {
            return EVisitStatus.UNDER_REVIEW;
        } else if (isSubmitted) {
            return EVisitStatus.SUBMITTED;
        }

        return EVisitStatus.NOT_YET_SUBMITTED;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_reasonForVisitId);
        dest.writeString(_reasonForVisit);

        // The index order here defines the parcel layout and must match the Parcel constructor.
        boolean[] booleans = new boolean[5];
        booleans[0] = _hasUnreadResponse;
        booleans[1] = _hasResponsibleProvider;
        booleans[2] = _hasAnyResponse;
        booleans[3] = _hasDeletedResponse;
        booleans[4] = _isProviderInitiated;
        dest.writeBooleanArray(booleans);
    }

    public static final Parcelable.Creator<EVisit> CREATOR = new Parcelable.Creator<EVisit>() {
        @Override
        public EVisit createFromParcel(Parcel source) {
            return new EVisit(source);
        }

        @Override
        public EVisit[] newArray(int size) {
            return new EVisit[size];
        }
    };

    /**
     * Reads back the two strings and the five-flag array using the same indices that writeToParcel
     * used.
     */
    public EVisit(Parcel in){
        boolean[] booleans = new boolean[5];

        _reasonForVisitId = in.readString();
        _reasonForVisit = in.readString();
        in.readBooleanArray(booleans);
        _hasUnreadResponse = booleans[0];
        _hasResponsibleProvider = booleans[1];
        _hasAnyResponse = booleans[2];
        _hasDeletedResponse = booleans[3];
        _isProviderInitiated = booleans[4];
    }
}
