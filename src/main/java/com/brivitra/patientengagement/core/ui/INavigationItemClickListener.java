package com.brivitra.patientengagement.core.ui;

/**
 * Told which item of a {@link BottomNavigationView} was tapped.
 */
public interface INavigationItemClickListener {
    void onNavItemClicked(int identifier);
}
