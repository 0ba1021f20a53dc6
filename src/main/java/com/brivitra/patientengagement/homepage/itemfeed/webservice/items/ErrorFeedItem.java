package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.brivitra.patientengagement.homepage.R;

/**
 * The row shown when the feed could not be loaded. ErrorFeedCell gives it its title and the text
 * of its one action, which reloads the feed.
 */
public class ErrorFeedItem extends FeedItem {

    private static final String RELOAD_URI = "reload";

    public ErrorFeedItem() {
    }

    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_error;
    }

    public void setDisplayText(String displayText) {
        _displayText = displayText;
    }

    public void setErrorAction(String actionText) {
        _primaryAction = new Action(RELOAD_URI, actionText, Action.ActionUriType.RELOAD);
    }
}
