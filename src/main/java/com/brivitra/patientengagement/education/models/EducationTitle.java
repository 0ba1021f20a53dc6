package com.brivitra.patientengagement.education.models;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.Date;

//
// EducationTitle
//
// An object that represents the general info of any title (Topic/Chapter), without content.
//

public class EducationTitle {
    @SerializedName("ElementId")
    private String elementId = "";

    @SerializedName("DisplayName")
    private String displayName = "";

    @SerializedName("TitleAssignedAt")
    private Date titleAssignedAt;

    @SerializedName("IsTitleComplete")
    private boolean isTitleComplete;

    @SerializedName("TitleCompletedAt") //could be null
    private Date titleCompletedAt;

    /**
     * A value of -1 means no page has been recorded yet.
     */
    private int lastSeenPage = -1;

    public String getElementId() {
        return elementId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isTitleComplete() {
        return isTitleComplete;
    }

    /**
     * Completing a title stamps the current time as its completion date. Clearing the flag removes
     * the date, so sorting falls back to the assigned date.
     */
    public void setIsTitleComplete(boolean b) {
        this.isTitleComplete = b;

        if (isTitleComplete) {
            this.titleCompletedAt = Calendar.getInstance().getTime();
        }
        else {
            this.titleCompletedAt = null;
        }
    }

    public Date getTitleAssignedAt(){
        return this.titleAssignedAt;
    }

    public Date getTitleCompletedAt() {
        return titleCompletedAt;
    }

    /// Get the date that should be used solely for sorting the list of EducationTitle objects.
    /// The date is the date that the topic was completed at if it is completed, otherwise it
    /// is the date that the topic was assigned to the patient.
    public Date getTitleSortDate(){

        // A complete title with no completion date still sorts by its assigned date. If that date
        // is also missing, the result is null.
        return (isTitleComplete() && getTitleCompletedAt() != null) ? getTitleCompletedAt() : getTitleAssignedAt();
    }

    public int getLastSeenPage(){
        return lastSeenPage;
    }

    public void setLastSeenPage(int page){
        this.lastSeenPage = page;
    }
}
