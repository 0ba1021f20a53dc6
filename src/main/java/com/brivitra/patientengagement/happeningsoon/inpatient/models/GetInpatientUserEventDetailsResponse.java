/*
 * Holds user event details that Gson fills from a JSON response.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.models;

import com.google.gson.annotations.SerializedName;

public class GetInpatientUserEventDetailsResponse {
    @SerializedName("EventDetails")
    private InpatientUserEventDetails _eventDetails;

    /**
     * Null if EventDetails was absent.
     */
    public InpatientUserEventDetails getEventDetails() {
        return _eventDetails;
    }

}
