/*
 * Holds appointment event details that Gson fills from a JSON response.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.models;

import com.google.gson.annotations.SerializedName;

public class GetInpatientAppointmentEventDetailsResponse {
    @SerializedName("EventDetails")
    private InpatientAppointmentEventDetails _eventDetails;

    /**
     * Null when the JSON had no EventDetails key.
     */
    public InpatientAppointmentEventDetails getEventDetails() {
        return _eventDetails;
    }
}
