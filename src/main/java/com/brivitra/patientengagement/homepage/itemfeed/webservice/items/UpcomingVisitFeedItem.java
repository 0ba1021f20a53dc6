/*
 * Holds an upcoming visit card shown with the wp_hmp_feed_upcoming_appointment layout. Gson fills
 * a visit type, an ID string, monitoring and check-in text, and a nested details object. Date,
 * time, place and provider text come from that nested VisitDisplayDetails and not from this class.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.brivitra.patientengagement.homepage.R;
import com.google.gson.annotations.SerializedName;

public class UpcomingVisitFeedItem extends FeedItem{
    @SerializedName("VisitTypeDisplayText")
    private String _visitTypeDisplayText;

    @SerializedName("Csn")
    private String _csn;

    /**
     * Gson parses the nested "VisitDetails" JSON object into VisitDisplayDetails. This field is
     * null if the object is absent.
     */
    @SerializedName("VisitDetails")
    private VisitDisplayDetails _visitDetails;

    @SerializedName("VisitBeingMonitoredDisplayText")
    private String _visitBeingMonitoredDisplayText;

    @SerializedName("ECheckInStatusDisplayText")
    private String _eCheckInStatusDisplayText;



    public UpcomingVisitFeedItem() {
    }

    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_upcoming_appointment;
    }

    public String getVisitTypeDisplayText() {
        return _visitTypeDisplayText;
    }

    public VisitDisplayDetails getVisitDetails() {
        return _visitDetails;
    }

    public String getCsn() {
        return _csn;
    }

    public String getVisitBeingMonitoredDisplayText() {
        return _visitBeingMonitoredDisplayText;
    }
}
