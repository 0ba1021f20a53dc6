/*
 * Carries an announcement's title, body and image URL strings for the feed, mapped from JSON by
 * @SerializedName, and picks its own layout resource.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.brivitra.patientengagement.homepage.R;
import com.google.gson.annotations.SerializedName;

public class AnnouncementFeedItem extends FeedItem {
    @SerializedName("TitleDisplayText")
    private String _titleDisplayText;

    @SerializedName("BodyDisplayText")
    private String _bodyDisplayText;

    @SerializedName("ImageUrl")
    private String _imageUrl;

    /**
     * Replaces the base feed layout with the announcement layout for this item's view holder.
     */
    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_announcement;
    }

    public String getTitleDisplayText() {
        return _titleDisplayText;
    }

    public String getBodyDisplayText() {
        return _bodyDisplayText;
    }

    public String getImageUrl() {
        return _imageUrl;
    }
}
