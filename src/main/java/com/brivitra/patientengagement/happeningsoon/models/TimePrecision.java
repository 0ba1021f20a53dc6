package com.brivitra.patientengagement.happeningsoon.models;

import com.google.gson.annotations.SerializedName;

/**
 * How precisely an event's time may be shown. Gson maps the server's numeric codes through these
 * names; a code with no matching constant deserializes to null.
 */
public enum TimePrecision {
    @SerializedName("1") EXACT,         // The exact clock time
    @SerializedName("2") NEARBY,        // Rounded to the nearest hour
    @SerializedName("3") TIME_OF_DAY,   // Morning, afternoon, evening or night
    @SerializedName("4") DAY_ONLY       // The day alone
}
