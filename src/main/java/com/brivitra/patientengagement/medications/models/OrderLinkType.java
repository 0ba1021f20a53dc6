package com.brivitra.patientengagement.medications.models;

import com.google.gson.annotations.SerializedName;

/**
 * How the medications of a linked group relate. Gson maps the server's numeric link codes through
 * these names; BLANK is the group's default when the server sends none.
 */
public enum OrderLinkType {
    @SerializedName("0") BLANK,         // No link
    @SerializedName("1") FOLLOWED_BY,   // Followed By
    @SerializedName("2") OR,            // Or
    @SerializedName("4") AND            // And
}
