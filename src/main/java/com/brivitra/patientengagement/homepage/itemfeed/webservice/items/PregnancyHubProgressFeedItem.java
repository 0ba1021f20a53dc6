package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.brivitra.patientengagement.homepage.R;
import com.google.gson.annotations.SerializedName;

/**
 * Represents the pregnancy hub progress feed item.
 */

public class PregnancyHubProgressFeedItem extends FeedItem {

    @SerializedName("GestationAgeDisplayText")
    private String _gestationAgeDisplayText;

    @SerializedName("DueDateFormattedDisplayText")
    private String _dueDateFormattedDisplayText;

    @SerializedName("SizeComparisonDisplayText")
    private String _sizeComparisonDisplayText;

    @SerializedName("SizeComparisonIconKey")
    private String _sizeComparisonIconKey;

    /**
     * A missing key leaves this false.
     */
    @SerializedName("HasSelfEnrolledInCarePlan")
    private boolean _hasSelfEnrolledInCarePlan;

    public PregnancyHubProgressFeedItem() {}

    /**
     * The current gestation age.
     */
    public String getGestationAgeDisplayText() {
        return _gestationAgeDisplayText;
    }

    /**
     * The expected delivery date.
     */
    public String getDueDateFormattedDisplayText() {
        return _dueDateFormattedDisplayText;
    }

    /**
     * The current size comparison at the current gestation age.
     */
    public String getSizeComparisonDisplayText() {
        return _sizeComparisonDisplayText;
    }

    /**
     * The icon for the current size comparison at the current gestation age.
     */
    public String getSizeComparisonIconKey() {
        return _sizeComparisonIconKey;
    }

    /**
     * Returns false when the server omitted HasSelfEnrolledInCarePlan.
     */
    public boolean getHasSelfEnrolledInCarePlan() {
        return _hasSelfEnrolledInCarePlan;
    }

    /**
     * Row layout for the pregnancy progress item.
     */
    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_pregnancy_hub_progress;
    }
}
