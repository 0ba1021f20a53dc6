package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.brivitra.patientengagement.homepage.R;
import com.google.gson.annotations.SerializedName;

/**
 * A feed item asking the patient to review their notification preferences. Its links are opened
 * with the contact details below appended.
 */
public class NotificationPreferencesFeedItem extends FeedItem {

    @SerializedName("Email")
    private String _email;

    @SerializedName("Phone")
    private String _phone;

    public NotificationPreferencesFeedItem() {
    }

    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_notification_preferences;
    }

    public String getEmail() {
        return _email;
    }

    public String getPhone() {
        return _phone;
    }
}
