package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.brivitra.patientengagement.homepage.R;

/**
 * An empty row of a given height, used above and below the feed's items.
 */
public class SpacerFeedItem extends AbstractFeedItem {

    private int _height;

    public SpacerFeedItem() {
    }

    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_spacer;
    }

    @Override
    public boolean shouldShowSideBar() {
        return false;
    }

    public int getHeight() {
        return _height;
    }

    public void setHeight(int height) {
        _height = height;
    }
}
