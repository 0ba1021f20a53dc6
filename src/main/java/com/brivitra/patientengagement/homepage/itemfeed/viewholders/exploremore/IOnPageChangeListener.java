/*
 * Receives the index of the page now centred in a pager.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders.exploremore;

public interface IOnPageChangeListener {
    void onPageChanged(int page);
}
