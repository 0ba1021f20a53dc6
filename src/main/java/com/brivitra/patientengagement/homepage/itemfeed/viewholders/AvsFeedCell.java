/*
 * Shows a feed item with AVS information: the feature name as the semi-bold headline and the visit
 * details in a FeedVisitDetailsControl. The control is found in initViewBindings and filled in
 * bind. Items that are not AvsFeedItem only go through super.bind.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.content.Context;
import android.util.AttributeSet;

import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.views.FeedVisitDetailsControl;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AvsFeedItem;

/**
 * Used to display a feed item containing AVS information
 */
public class AvsFeedCell extends FeedCell {

    private FeedVisitDetailsControl _feedVisitDetailsControl;

    public AvsFeedCell(Context context){ super(context); }

    public AvsFeedCell(Context context, AttributeSet attrs){ super(context, attrs); }

    public AvsFeedCell(Context context, AttributeSet attrs, int defStyleAttr){ super(context, attrs, defStyleAttr); }

    @Override
    public void initViewBindings() {
        super.initViewBindings();
        _feedVisitDetailsControl = findViewById(R.id.wp_hmp_visit_display);
    }

    @Override
    public void bind(AbstractFeedItem item) {
        // super.bind must run first, since it is where the visit details control gets looked up on
        // the first bind.
        super.bind(item);
        if (item instanceof AvsFeedItem) {
            final AvsFeedItem avsFeedItem = (AvsFeedItem)item;

            _displayTextControl.setSemiBoldText(avsFeedItem.getFeatureNameDisplayText());

            // The whole visit details object is handed to the control, which lays it out itself.
            _feedVisitDetailsControl.bind(avsFeedItem.getVisitDetails());
        }
    }
}
