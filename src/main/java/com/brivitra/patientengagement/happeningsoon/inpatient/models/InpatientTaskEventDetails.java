package com.brivitra.patientengagement.happeningsoon.inpatient.models;

import android.content.Context;

import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.happeningsoon.R;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Class for representing InpatientTaskEventDetails objects
 */
public class InpatientTaskEventDetails {
    @SerializedName("Status")
    private Status _status;

    @SerializedName("Comments")
    private String _comments;

    @SerializedName("IsComplete")
    private Boolean _isComplete;

    @SerializedName("CompletedInstant")
    private Date _completedAt;

    @SerializedName("CompletedInstantISO")
    private String _completedInstantISO;

    @SerializedName("CompletedByProvider")
    private InpatientEventDetailsProvider _completedByProvider;

    @SerializedName("Frequency")
    private String _frequency;

    /**
     * @return the comments for this task, if they're available
     */
    public String getComments() {
        return _comments;
    }

    /**
     * @return the string explaining when or if this event is completed, canceled or skipped
     * Will return an empty string if none applies
     */
    public String getCompletedText(Context context) {
        // Canceled and skipped tasks also arrive as complete, and their text takes priority over
        // the completion time. A complete task with any other status and no completion time gives
        // "".
        if (_isComplete) {
            if (_status == Status.CANCELED){
                return context.getString(R.string.wp_happening_soon_task_details_canceled);
            }

            if (_status == Status.SKIPPED){
                return context.getString(R.string.wp_happening_soon_task_details_skipped);
            }

            // The plain completed time must be present even when the ISO string would parse.
            if (_completedAt != null) {
                // use the iso completed time when possible, so we have the time zone
                Date completedAt = DateUtil.getDateTimeWithTimeZoneFromServerDateFormat(_completedInstantISO);
                if (completedAt == null){
                    // fallback, use the non-ISO completed time
                    completedAt = _completedAt;
                }

                return context.getString(R.string.wp_happening_soon_task_details_completed, DateUtil.getDateString(completedAt, DateUtil.DateFormatStyle.SHORT_HOURS_MINUTES));
            }
        }

        return "";
    }

    /**
     * @return Returns whether or not the task is complete
     */
    public Boolean getIsComplete() {
        return _isComplete;
    }

    /**
     * @return the provider that completed this task
     */
    public InpatientEventDetailsProvider getCompletedByProvider() {
        return _completedByProvider;
    }

    /**
     * @return the id of icon drawable based the task status
     */
    public int getStatusIcon() {
        // Only COMPLETED gets the complete icon. Other finished statuses get the incomplete icon,
        // and unfinished tasks get -1 for no icon.
        if (_isComplete) {
            if (_status == Status.COMPLETED) {
                return R.drawable.complete_task_or_med;
            }
            return R.drawable.incomplete_task_or_med;
        }
        else {
            return -1;
        }
    }

    /**
     * @return the Status of this task, if available
     **/
    public Status getStatus() {
        return _status;
    }

    /**
     * @return String with frequency worded, or empty if not available
     */
    public String getFrequencyDescription(Context context){
        if (!StringUtils.isNullOrWhiteSpace(_frequency)){
            // The frequency is lowercased to fit inside the sentence, e.g. "Daily" becomes
            // "daily".
            return context.getString(R.string.wp_happening_soon_task_details_frequency, _frequency.toLowerCase());
        }

        return "";
    }

    /**
     * Represents possible statuses
     */
    public enum Status {
        /**
         * A code with no matching constant deserializes to null, which matches none of the status
         * checks.
         */
        @SerializedName("0") INCOMPLETE,    // Incomplete
        @SerializedName("1") COMPLETED,     // Completed
        @SerializedName("2") CANCELED,      // Canceled
        @SerializedName("3") REMOVED,       // Removed
        @SerializedName("4") FORWARDED,     // Forwarded
        @SerializedName("5") SKIPPED        // Skipped
    }
}
