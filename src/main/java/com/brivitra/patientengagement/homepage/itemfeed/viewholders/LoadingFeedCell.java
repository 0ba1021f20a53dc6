/*
 * Placeholder cell with no child views to look up, so initViewBindings is empty and binding is
 * left to the inherited bind.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A simple extension of AbstractFeedCell that binds no views.
 */

public class LoadingFeedCell extends AbstractFeedCell {

    public LoadingFeedCell(Context context) {
        super(context);
    }

    public LoadingFeedCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingFeedCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initViewBindings() {
    }
}
