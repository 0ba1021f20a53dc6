package com.brivitra.patientengagement.happeningsoon.inpatient.models;

import com.google.gson.annotations.SerializedName;

/**
 * The kind of an inpatient schedule event, which picks its icon and its details popup. Gson maps
 * the server's numeric codes through these names; a code with no matching constant deserializes
 * to null.
 */
public enum InpatientEventType {
    @SerializedName("1") APPOINTMENT,
    @SerializedName("2") SURGERY,
    @SerializedName("3") USER_EVENT,
    @SerializedName("4") NURSING_TASK,
    @SerializedName("5") HOV_APPOINTMENT,
    @SerializedName("6") MEDICATION_ADMINISTRATION
}
