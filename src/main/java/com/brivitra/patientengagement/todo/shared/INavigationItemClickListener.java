package com.brivitra.patientengagement.todo.shared;

/**
 * Receives the id of a clicked navigation menu item.
 */
public interface INavigationItemClickListener {

    /**
     * Listener function for the click of a navigation menu item
     * @param menuItemId the id of the item that was clicked
     */
    void onNavItemClicked(int menuItemId);

}
