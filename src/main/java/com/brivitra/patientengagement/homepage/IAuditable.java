package com.brivitra.patientengagement.homepage;

import com.brivitra.patientengagement.homepage.itemfeed.views.FeedActionButtonsControl;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.Action;

/**
 * Represents a UI element with actions that can be audited.
 */
public interface IAuditable {
    /**
     * Called when an action occurs on the element. Does nothing by default.
     */
    default void auditAction(FeedActionButtonsControl.IActionButtonModel actionButton, Action action) {
    }
}
