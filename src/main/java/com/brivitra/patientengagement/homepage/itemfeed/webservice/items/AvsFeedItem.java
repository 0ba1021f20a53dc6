/*
 * Feed item that pairs a feature name string with a nested VisitDisplayDetails object, both bound
 * from JSON, and returns its own layout resource.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.brivitra.patientengagement.homepage.R;
import com.google.gson.annotations.SerializedName;

public class AvsFeedItem extends FeedItem {

    @SerializedName(value = "FeatureNameDisplayText")
    private String _featureNameDisplayText;

    /**
     * Null unless set, so callers should check it before use.
     */
    @SerializedName(value = "VisitDetails")
    private VisitDisplayDetails _visitDetails;

    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_avs;
    }

    public String getFeatureNameDisplayText() { return _featureNameDisplayText; }

    public VisitDisplayDetails getVisitDetails() { return _visitDetails; }
}
