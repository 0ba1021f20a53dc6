/*
 * Holds the inpatient schedule that Gson fills from a JSON response.
 */
package com.brivitra.patientengagement.happeningsoon.inpatient.models;

import com.google.gson.annotations.SerializedName;

public class GetInpatientScheduleResponse {
    @SerializedName("Schedule")
    private InpatientSchedule _schedule;

    /**
     * Null if the JSON had no Schedule key.
     */
    public InpatientSchedule getSchedule() {
        return _schedule;
    }
}
