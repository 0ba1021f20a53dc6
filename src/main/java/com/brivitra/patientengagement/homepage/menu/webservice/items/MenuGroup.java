/*
 * Holds one menu group that Gson fills from a web service response: a display name, an id and an
 * array of menu items, exposed as a menu header. Filtering keeps only the items whose application
 * list matches an allowed list, and the instance method replaces the stored array with the result.
 * The static factory builds a fixed group holding a single item that wraps a home page feature.
 */
package com.brivitra.patientengagement.homepage.menu.webservice.items;

import com.brivitra.patientengagement.homepage.HomePageFeatures;
import com.brivitra.patientengagement.homepage.menu.views.MenuHeaderView;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to represent a MenuGroup object from a web service response
 */

public class MenuGroup implements MenuHeaderView.IMenuHeader {

    @SerializedName("Name")
    private String _displayText;
    @SerializedName("Items")
    private MenuItem[] _items;
    @SerializedName("Id")
    private String _id;

    /**
     * Leaves every field null until Gson or the factory below assigns it.
     */
    public MenuGroup() {}

    public MenuGroup(String id) {
        this._id = id;
    }

    public MenuItem[] getMenuItems() {
        return _items;
    }

    public CharSequence getDisplayText() {
        return _displayText;
    }

    /**
     * Replaces _items with the filtered copy, so later getMenuItems calls see only matching items;
     * a null _items throws here, because the static overload loops over it.
     */
    public void filterMenuItems(List<String> validApps){
        _items = filterMenuItems(validApps, _items);
    }

    /**
     * Copies each non-null item whose isValidApp check passes and keeps their order; for example
     * [A, null, B] with only B matching yields [B], and an empty input yields an empty array.
     */
    public static MenuItem[] filterMenuItems(List<String> validApps, MenuItem[] itemsParam) {
        List<MenuItem> items = new ArrayList<>();

        for (MenuItem item : itemsParam) {
            if (item != null && item.isValidApp(validApps)) {
                items.add(item);
            }
        }

        MenuItem[] itemArray = new MenuItem[items.size()];

        for (int i=0; i<items.size(); i++) {
            itemArray[i] = items.get(i);
        }

        return itemArray;
    }

    //Used for creating the internal tools menu group
    public static MenuGroup getMenuForInternalBuilds() {
        MenuGroup menuGroup = new MenuGroup();
        menuGroup._id = "internal";
        menuGroup._displayText = "Epic Internal Tools";
        // The wrapped item takes its id, text, launch URI and synonyms from the feature, and its
        // constructor assigns a one-entry application list.
        menuGroup._items = new MenuItem[] {new MenuItem(HomePageFeatures.getTestAppointmentMonitoringFeature())};
        return menuGroup;
    }

    public String getId(){
        return _id;
    }
}
