/*
 * Holds a book response body, in which Gson maps the PatientEducationList object to an
 * EducationElementList.
 */
package com.brivitra.patientengagement.education.models;

import com.google.gson.annotations.SerializedName;

/**
 * GetBookResponse
 *
 * A JSON response data container.
 */

public class GetBookResponse {
    @SerializedName("PatientEducationList")
    private EducationElementList _educationElementList;

    public EducationElementList getEducationElementList(){
        return _educationElementList;
    }
}
