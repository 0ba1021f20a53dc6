package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

/**
 * Base of every row of the feed list. FeedRecyclerAdapter creates a throwaway instance of each
 * concrete class through its public no-argument constructor to read the row layout.
 */
public abstract class AbstractFeedItem {

    /**
     * @return The layout inflated for this item's row. Its root view is the item's AbstractFeedCell.
     */
    public abstract int getViewHolderLayoutId();

    /**
     * @return Whether the row shows the coloured side bar of its person when the feed has person headers.
     */
    public abstract boolean shouldShowSideBar();
}
