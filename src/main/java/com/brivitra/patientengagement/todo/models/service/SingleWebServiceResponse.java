package com.brivitra.patientengagement.todo.models.service;

import com.google.gson.annotations.SerializedName;

/**
 * The reply of the to-do services that only report whether they succeeded.
 */
public class SingleWebServiceResponse {

    /**
     * A primitive field, so an absent Success key reads as a failure.
     */
    @SerializedName("Success")
    private boolean _success;

    public boolean isSuccess() {
        return _success;
    }
}
