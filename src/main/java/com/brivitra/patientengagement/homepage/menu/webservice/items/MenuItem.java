/*
 * Represents one menu entry, either deserialized by Gson from a web service response or built from
 * an existing feature, and serves it back through the feature interface. isValidApp decides
 * whether the entry belongs to any application in an allowed list, and MenuGroup.filterMenuItems
 * relies on it to drop entries. The icon is resolved on request from the stored descriptor through
 * IconUtil.
 */
package com.brivitra.patientengagement.homepage.menu.webservice.items;

import android.content.Context;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.brivitra.patientengagement.homepage.IconUtil;
import com.brivitra.patientengagement.homepage.menu.IFeature;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Class to represent a MenuItem from a web service reponse
 */

public class MenuItem implements IFeature {

    @SerializedName("Id")
    private String _id;
    @SerializedName("Name")
    private String _displayText;
    @SerializedName("ActivityDescriptor")
    private String _launchUri;
    @SerializedName("Synonyms")
    private String[] _synonyms;
    @SerializedName("IconDescriptor")
    private String _iconDescriptor;
    /**
     * The JSON value is converted to an int by GsonUtil.ColorJsonAdapter; when the key is absent
     * the field stays 0.
     */
    @SerializedName("ColorHex")
    @JsonAdapter(GsonUtil.ColorJsonAdapter.class)
    private int _color;
    @SerializedName("Applications")
    private String[] _applications;

    public MenuItem() {
        // No-Args constructor for gson
    }

    /**
     * The icon descriptor and color stay unset (null and 0), and the application list is fixed to
     * one entry, so the item passes isValidApp only when that entry is allowed.
     */
    public MenuItem(IFeature feature) {
        _id = feature.getId();
        // The feature's text is a CharSequence, so it is converted to String, with null kept as
        // null.
        _displayText = feature.getDisplayText() == null ? null : feature.getDisplayText().toString();
        _launchUri = feature.getLaunchUri();
        _synonyms = feature.getSynonyms();
        _applications = new String[] {"MYCHART"};
    }

    public String getId() {
        return _id;
    }

    public String getDisplayText() {
        return _displayText;
    }

    public IImageDataSource getIcon(Context context) {
        return IconUtil.getImageDataSourceFromImageDescriptor(context, getIconDescriptor());
    }

    public String getLaunchUri() {
        return _launchUri;
    }

    public String[] getSynonyms() {
        return _synonyms;
    }

    public String getIconDescriptor() {
        return _iconDescriptor;
    }

    public int getColor() {
        return _color;
    }

    /**
     * Returns true as soon as any listed application equals any allowed name, ignoring case; for
     * example {"abc"} against ["ABC"] gives true. A null application list gives false, so such
     * entries are always filtered out, and a null element in validApps throws.
     */
    public boolean isValidApp(List<String> validApps){
        if (_applications == null) {
            return false;
        }

        for (String app : _applications) {
            for (String validApp : validApps) {
                if (validApp.equalsIgnoreCase(app)) {
                    return true;
                }
            }
        }
        return false;
    }
}
