package com.brivitra.patientengagement.homepage.menu.quicklink;

import com.brivitra.patientengagement.homepage.IFeatureSelectionListener;

/**
 * An interface for interacting with the Quick Links menu. Listeners will need to respond
 * appropriately to when a feature is selected, and to the user dragging a button which indicates
 * a layout change.
 */

public interface IQuickLinksListener extends IFeatureSelectionListener {

    /**
     * Called when the user is dragging the bottom sheet and changing the layout
     *
     * @param collapse a value in [0.0, 1.0], representing the fraction collapsed the menu is
     *                 from fully open (0.0f) to fully collapsed (1.0f)
     */
    void onLayoutChange(float collapse);
}
