/*
 * Holds medication administration details that Gson fills from JSON.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.models;

import com.google.gson.annotations.SerializedName;

public class GetInpatientMedAdminEventDetailsResponse {
    @SerializedName("EventDetails")
    private InpatientMedAdminEventDetails _eventDetails;

    /**
     * Null when the JSON had no EventDetails key.
     */
    public InpatientMedAdminEventDetails getEventDetails() {
        return _eventDetails;
    }
}
