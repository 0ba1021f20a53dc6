/*
 * Placeholder row shown while the feed loads. It holds no data, only names its layout, and keeps
 * the person side bar hidden.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.brivitra.patientengagement.homepage.R;

/**
 * The row shown while the feed is loading.
 */
public class LoadingFeedItem extends AbstractFeedItem {

    public LoadingFeedItem() {
    }

    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_loading;
    }

    @Override
    public boolean shouldShowSideBar() {
        return false;
    }
}
