/*
 * Holds the badge count Gson reads from the "BadgeCount" key; it stays zero when absent.
 */
package com.brivitra.patientengagement.mychartnow.models;

import com.google.gson.annotations.SerializedName;

public class BadgeCountResponse {
    @SerializedName("BadgeCount")
    private int _badgeCount;

    public int getBadgeCount() {
        return _badgeCount;
    }
}
