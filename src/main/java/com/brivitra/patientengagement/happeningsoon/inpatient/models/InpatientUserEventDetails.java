package com.brivitra.patientengagement.happeningsoon.inpatient.models;

import com.google.gson.annotations.SerializedName;

/**
 * Class for representing InpatientUserEventDetails objects
 */
public class InpatientUserEventDetails {

    /**
     * Holds only the user-added comments. It is null when the server omits them.
     */
    @SerializedName("Comments")
    private String _comments;

    /**
     * @return the user added comments for this event
     */
    public String getComments(){
        return _comments;
    }
}
