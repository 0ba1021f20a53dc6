/*
 * Wraps a feature as a search result row, pairing it with the group header it belongs to and with
 * the display text, secondary text and icon descriptor chosen by whoever constructs it. Values are
 * stored as given and returned unchanged. Only the icon is computed, by resolving the stored
 * descriptor through IconUtil when asked.
 */
package com.brivitra.patientengagement.homepage.menu.webservice.items;

import android.content.Context;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.homepage.IconUtil;
import com.brivitra.patientengagement.homepage.menu.IFeature;
import com.brivitra.patientengagement.homepage.menu.views.MenuHeaderView;
import com.brivitra.patientengagement.homepage.menu.views.MenuRowView;

/**
 * Class to represent a SearchResult object based on a template item from a web service
 */

public class SearchResult implements MenuRowView.IMenuRow {

    private IFeature _feature;
    private MenuHeaderView.IMenuHeader _group;
    private CharSequence _displayText;
    private String _iconDescriptor;
    private CharSequence _subDisplayText;

    /**
     * Arguments are stored without checks, so any of them may be null and will be returned as
     * null.
     */
    public SearchResult(IFeature feature, MenuHeaderView.IMenuHeader group, CharSequence displayText, CharSequence subDisplayText, String iconDescriptor) {
        this._feature = feature;
        this._group = group;
        this._displayText = displayText;
        this._iconDescriptor = iconDescriptor;
        this._subDisplayText = subDisplayText;
    }
    public MenuHeaderView.IMenuHeader getMenuGroup() {
        return _group;
    }

    public IFeature getFeature() {
        return _feature;
    }

    /**
     * Resolved on each call from the descriptor passed to the constructor, not from the feature's
     * own icon.
     */
    public IImageDataSource getIcon(Context context) {
        return IconUtil.getImageDataSourceFromImageDescriptor(context, _iconDescriptor);
    }

    public CharSequence getDisplayText() {
        return _displayText;
    }

    public CharSequence getSubDisplayText() {
        return _subDisplayText;
    }
}
