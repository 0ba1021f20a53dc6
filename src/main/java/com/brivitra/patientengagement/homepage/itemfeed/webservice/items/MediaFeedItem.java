/*
 * Holds a feed item's media link and icon key, which gson reads from the "MediaUrl" and
 * "MediaIconKey" JSON fields. FeedItemAdapter builds this class when an item's __type begins with
 * "MediaFeedItem", and the item is shown with the wp_hmp_feed_media layout.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.brivitra.patientengagement.homepage.R;
import com.google.gson.annotations.SerializedName;

public class MediaFeedItem extends FeedItem {

    @SerializedName("MediaUrl")
    private String _mediaUrl;

    @SerializedName("MediaIconKey")
    private String _mediaIconKey;

    public MediaFeedItem() {}

    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_media;
    }


    public String getMediaUrl() {
        return _mediaUrl;
    }

    public String getMediaIconKey() {
        return _mediaIconKey;
    }
}
