/*
 * Holds surgery event details that Gson fills from JSON.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.models;

import com.google.gson.annotations.SerializedName;

public class GetInpatientSurgeryEventDetailsResponse {
    @SerializedName("EventDetails")
    private InpatientSurgeryEventDetails _eventDetails;

    /**
     * Null when the JSON had no EventDetails key.
     */
    public InpatientSurgeryEventDetails getEventDetails() {
        return _eventDetails;
    }
}
