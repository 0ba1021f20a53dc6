/*
 * Holds a health advisory's pending-update state: whether it can be marked complete, two dates and
 * a pending flag. Gson fills it from JSON or it is read from a parcel, and HealthAdvisory reads
 * its pending flag to report PENDING status.
 */
package com.brivitra.patientengagement.todo.models;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Class that contains the pending status for pending health advisories.
 */
public class HealthAdvisoryUpdateInfo {
    @SerializedName("CanMarkAsComplete")
    private boolean _canMarkAsComplete;

    @SerializedName("EarliestCompletionDateISO")
    private Date _earliestCompletionDateISO;

    @SerializedName("EnteredDateISO")
    private Date _enteredDateISO;

    @SerializedName("IsUpdatePending")
    private boolean _isUpdatePending;

    public boolean canMarkAsComplete() {
        return _canMarkAsComplete;
    }

    public void setMarkAsComplete(boolean markAsComplete) {
        _canMarkAsComplete = markAsComplete;
    }

    public Date getEarliestCompletionDateISO() {
        return _earliestCompletionDateISO;
    }

    public void setEarliestCompletionDateISO(Date earliestCompletionDateISO) {
        _earliestCompletionDateISO = earliestCompletionDateISO;
    }

    public Date getEnteredDateISO() {
        return _enteredDateISO;
    }

    public void setEnteredDateISO(Date enteredDateISO) {
        _enteredDateISO = enteredDateISO;
    }

    public boolean isUpdatePending() {
        return _isUpdatePending;
    }

    public void setUpdatePending(boolean updatePending) {
        _isUpdatePending = updatePending;
    }

    HealthAdvisoryUpdateInfo() {
        // no-op constructor
    }

    /**
     * Reads both flags first as one array, then the two dates. Index 0 is the mark-complete flag
     * and index 1 the pending flag, so the pending value is read before the dates but assigned
     * last.
     */
    HealthAdvisoryUpdateInfo(Parcel in) {
        boolean[] boolVals = new boolean[2];
        in.readBooleanArray(boolVals);
        _canMarkAsComplete = boolVals[0];
        _earliestCompletionDateISO = dateFromParcel(in);
        _enteredDateISO = dateFromParcel(in);
        _isUpdatePending = boolVals[1];
    }

    /**
     * A stored -1 means no date; any other long becomes a Date in epoch milliseconds.
     */
    private Date dateFromParcel(Parcel in) {
        long date = in.readLong();
        return date != -1 ? new Date(date) : null;
    }
}
