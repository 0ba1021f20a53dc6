/*
 * Shows an error feed item by writing the reload action label and the error title from string
 * resources onto the item, then letting the parent bind display it. This cell adds no views of its
 * own and relies on the parent's initViewBindings.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.content.Context;
import android.util.AttributeSet;

import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.ErrorFeedItem;

/**
 * Used to display error feed items
 */
public class ErrorFeedCell extends FeedCell {

    public ErrorFeedCell(Context context){ super(context); }

    public ErrorFeedCell(Context context, AttributeSet attrs){ super(context, attrs); }

    public ErrorFeedCell(Context context, AttributeSet attrs, int defStyleAttr){ super(context, attrs, defStyleAttr); }

    @Override
    public void bind(AbstractFeedItem item) {
        // The values go onto the item before super.bind runs, so the parent bind sees the reload
        // label and error title already set. Any other item type goes straight to super.bind
        // unchanged.
        if(item instanceof ErrorFeedItem){
            final ErrorFeedItem errorFeedItem = (ErrorFeedItem)item;
            errorFeedItem.setErrorAction(getContext().getString(R.string.wp_home_feed_button_reload));
            errorFeedItem.setDisplayText(getContext().getString(R.string.wp_home_feed_error_title));
        }
        super.bind(item);
    }
}
