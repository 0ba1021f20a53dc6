/*
 * Holds task event details that Gson fills from a JSON response.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.models;

import com.google.gson.annotations.SerializedName;

public class GetInpatientTaskEventDetailsResponse {
    @SerializedName("EventDetails")
    private InpatientTaskEventDetails _eventDetails;

    /**
     * Null if EventDetails was absent.
     */
    public InpatientTaskEventDetails getEventDetails() {
        return _eventDetails;
    }
}
