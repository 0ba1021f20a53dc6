/*
 * Holds a titles response body, in which Gson maps the PatientEducationList object to an
 * EducationTitlesList.
 */
package com.brivitra.patientengagement.education.models;

import com.google.gson.annotations.SerializedName;

/**
 * GetTitlesResponse
 *
 * A JSON response data container.
 */

public class GetTitlesResponse {
    @SerializedName("PatientEducationList")
    private EducationTitlesList _educationTitlesList;

    public EducationTitlesList getList(){
        return _educationTitlesList;
    }
}
