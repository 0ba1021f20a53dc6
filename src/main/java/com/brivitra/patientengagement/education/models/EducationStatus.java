/*
 * Holds one entry of an element's StatusList, the status under "Status" and its time under
 * "EnteredAt"; EducationElement reads the last entry as current.
 */
package com.brivitra.patientengagement.education.models;

import com.brivitra.patientengagement.education.enums.EducationStatusEnum;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class EducationStatus {

    @SerializedName("Status")
    private EducationStatusEnum _status;

    @SerializedName("EnteredAt")
    private Date _enteredAt;

    public EducationStatus(EducationStatusEnum status, Date enteredAt){
        this._status = status;
        this._enteredAt = enteredAt;
    }

    public EducationStatusEnum getStatus(){
        return this._status;
    }
}
