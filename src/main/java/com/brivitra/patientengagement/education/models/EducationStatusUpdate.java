package com.brivitra.patientengagement.education.models;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the UpdateEducationStatus request: the element's key and its new status code.
 */
public class EducationStatusUpdate {

    @SerializedName("ElementKey")
    private String _elementKey;

    @SerializedName("Status")
    private String _status;

    public EducationStatusUpdate(String elementKey, String status) {
        _elementKey = elementKey;
        _status = status;
    }
}
