package com.brivitra.patientengagement.shareeverywhere;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * An object model for a web service response containing a Share Everywhere token.
 */
public class ShareTokenResponse {

    /**
     * Gson maps the JSON keys "ShareEverywhereToken" and "Expiration" onto these fields. How the
     * date is parsed depends on the Gson setup used.
     */
    @SerializedName("ShareEverywhereToken")
    private String _shareEverywhereToken;

    @SerializedName("Expiration")
    private Date _expiration;

    public String getShareEverywhereToken() {
        return _shareEverywhereToken;
    }

    public Date getExpiration() {
        return _expiration;
    }

    /**
     * Lets a caller replace the parsed expiration.
     */
    public void setExpiration(Date expiration) {
        _expiration = expiration;
    }
}
