/*
 * Renders a blank feed row whose height comes from a SpacerFeedItem. It has no child views, so
 * initViewBindings does nothing and bind only resizes the view.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.SpacerFeedItem;

/**
 * An empty cell with a specific height, as required by the model.
 */
public class SpacerFeedCell extends AbstractFeedCell {

    public SpacerFeedCell(Context context) {
        super(context);
    }

    public SpacerFeedCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpacerFeedCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initViewBindings() {
        // no-op
    }

    /**
     * @param model The {@link SpacerFeedItem} to bind to the view.
     */
    @Override
    public void bind(@NonNull AbstractFeedItem model) {
        super.bind(model);
        if (model instanceof SpacerFeedItem) {
            SpacerFeedItem spacerItem = (SpacerFeedItem) model;
            // Needs layout params already attached to this view. The item's height is written into
            // them and reapplied with setLayoutParams so the change is laid out. For example, an
            // item height of 24 gives a row 24 pixels tall, since LayoutParams heights are in
            // pixels.
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.height = spacerItem.getHeight();
            setLayoutParams(layoutParams);
        }
    }
}
