package com.brivitra.patientengagement.core.mychartweb;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The server's answer to a request for a MyChart page's address within the web session.
 */
public class GetMyChartUrlResponse {

    @SerializedName("RedirectURL")
    private String _redirectURL;

    @SerializedName("AllowedHosts")
    private List<String> _allowedHosts;

    public GetMyChartUrlResponse() {
        // No-args constructor for Gson
    }

    /**
     * @return the address that opens the page, or null/blank when the server has none.
     */
    public String getRedirectURL() {
        return _redirectURL;
    }

    public List<String> getAllowedHosts() {
        return _allowedHosts;
    }
}
