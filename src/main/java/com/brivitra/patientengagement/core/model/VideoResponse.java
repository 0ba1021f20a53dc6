package com.brivitra.patientengagement.core.model;

import com.google.gson.annotations.SerializedName;

/**
 * The server's answer for a how-to video: where to play it.
 */
public class VideoResponse {

    @SerializedName("VideoURL")
    private String _videoURL;

    public String getVideoURL() {
        return _videoURL;
    }
}
