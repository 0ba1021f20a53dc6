package com.brivitra.patientengagement.homepage.menu;

import com.brivitra.patientengagement.homepage.IFeatureSelectionListener;

/**
 * Provides a mechanism for selections to propagate back up on a menu.
 */
public interface IMenuListener extends IFeatureSelectionListener {
    /**
     * Interface used to listen to requests for closing the menu.
     */
    void dismissMenu();
}
