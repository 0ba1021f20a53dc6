/*
 * Holds a to-do summary card: a title, done and total task counts, and per-category task counts,
 * all read by gson and shown with the wp_hmp_feed_todo_summary layout. Any count missing from the
 * JSON stays 0. The only derived value is the completion percentage, computed from the done and
 * total counts.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.brivitra.patientengagement.homepage.R;
import com.google.gson.annotations.SerializedName;

public class ToDoSummaryFeedItem extends FeedItem {
    @SerializedName("TitleDisplayText")
    private String _titleDisplayText;

    @SerializedName("DoneTasks")
    private int _doneTasks;

    @SerializedName("TotalTasks")
    private int _totalTasks;

    @SerializedName("NumMedTasks")
    private int _numMedTasks;

    @SerializedName("NumGenPatTasks")
    private int _numGenPatTasks;

    @SerializedName("NumQuestTasks")
    private int _numQuestTasks;

    @SerializedName("NumEduTasks")
    private int _numEduTasks;

    @SerializedName("NumFlowsheetTasks")
    private int _numFlowsheetTasks;

    public ToDoSummaryFeedItem() {
    
    }

    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_todo_summary;
    }

    public String getTitleDisplayText() {
        return _titleDisplayText;
    }

    public int getDoneTasks() {
        return _doneTasks;
    }

    public int getTotalTasks() {
        return _totalTasks;
    }

    public int getNumMedTasks() {
        return _numMedTasks;
    }

    public int getNumGenPatTasks() {
        return _numGenPatTasks;
    }

    public int getNumQuestTasks() {
        return _numQuestTasks;
    }

    public int getNumEduTasks() {
        return _numEduTasks;
    }

    public int getNumFlowsheetTasks() {
        return _numFlowsheetTasks;
    }

    /**
     * Yields 0 to 100 when done is at most total. With no tasks at all the result is 0.0. A done
     * count with a zero total gives NaN instead of dividing by zero, and done above total goes
     * past 100, so 5 of 4 gives 125.0.
     */
    public float getCompletionPercentage() {
        float result;

        if (_totalTasks == 0 && _doneTasks == 0) {
            result = 0.0f;
        } else if (_totalTasks == 0) {
            result = Float.NaN;
        } else {
            // Casting before the division keeps the fraction: 3 of 4 gives 100 × 0.75 = 75.0,
            // whereas integer 3 / 4 would be 0.
            result = 100.0f * ((float) _doneTasks / _totalTasks);
        }

        return result;
    }
}
