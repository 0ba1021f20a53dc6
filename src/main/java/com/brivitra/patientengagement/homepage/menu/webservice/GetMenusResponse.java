/*
 * Gson model for the menus response. Each of its three JSON fields is turned into a map by
 * ListToMapAdapter. MenusLiveModel reads those maps as keyed by person identifier. A field absent
 * from the JSON stays null, and MenusLiveModel replaces a null menus or shortcuts map with an
 * empty one.
 */
package com.brivitra.patientengagement.homepage.menu.webservice;

import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuGroup;
import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuItem;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class GetMenusResponse {

    /**
     * Per person, an array of menu groups, each holding its own menu items.
     */
    @JsonAdapter(GsonUtil.ListToMapAdapter.class)
    @SerializedName("Menus")
    private Map<String, MenuGroup[]> _keyedMenus;

    /**
     * Per person, a flat array of shortcut items with no grouping.
     */
    @SerializedName("Shortcuts")
    @JsonAdapter(GsonUtil.ListToMapAdapter.class)
    private Map<String, MenuItem[]> _keyedQuickLinkMenus;

    @SerializedName("MenuTitlesDisplayText")
    @JsonAdapter(GsonUtil.ListToMapAdapter.class)
    private Map<String, String> _keyedMenuTitles;

    public Map<String, MenuGroup[]> getKeyedMenus() {
        return this._keyedMenus;
    }

    public Map<String, MenuItem[]> getKeyedQuickLinkMenus() {
        return this._keyedQuickLinkMenus;
    }

    public Map<String, String> getKeyedMenuTitles() {
        return this._keyedMenuTitles;
    }
}
