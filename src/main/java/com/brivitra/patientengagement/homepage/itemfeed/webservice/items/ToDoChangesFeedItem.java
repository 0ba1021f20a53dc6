/*
 * Holds a card about changes to a to-do list, shown with the wp_hmp_feed_todo_changes layout. Gson
 * reads a title, the added-tasks text and two notification flags from the JSON. Either flag stays
 * false when the JSON omits it.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.brivitra.patientengagement.homepage.R;
import com.google.gson.annotations.SerializedName;

public class ToDoChangesFeedItem extends FeedItem {

    @SerializedName("TitleDisplayText")
    private String _titleDisplayText;

    @SerializedName("HasClinicNotified")
    private boolean _hasClinicNotified;

    @SerializedName("HasPcpNotified")
    private boolean _hasPcpNotified;

    @SerializedName("AddedTasksText")
    private String _addedTasksText;

    public ToDoChangesFeedItem() {
    
    }

    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_todo_changes;
    }

    public String getTitleDisplayText() {
        return _titleDisplayText;
    }

    public String getAddedTasksText() {
        return _addedTasksText;
    }

    /**
     * Reads the HasClinicNotified field: the getter uses "is" where the JSON name uses "Has".
     */
    public boolean isClinicNotified() {
        return _hasClinicNotified;
    }

    public boolean isPcpNotified() {
        return _hasPcpNotified;
    }
}
