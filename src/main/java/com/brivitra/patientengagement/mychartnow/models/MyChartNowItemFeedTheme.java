/*
 * Provides the item-feed theme interface by resolving a context ID string once, in the
 * constructor, and forwarding every getter to the matching NowContextID constant. That enum
 * decides all drawables, colours and icons. The header colour, text colour and header image
 * getters pass the caller's Context through, and the other getters need none. Nothing here changes
 * after construction.
 */
package com.brivitra.patientengagement.mychartnow.models;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;

public class MyChartNowItemFeedTheme implements IMyChartNowComponentAPI.IMyChartNowItemFeedTheme {

    private final NowContextID _nowContextId;

    /**
     * The string is matched against the constants' serialized names, so "1" selects Inpatient. A
     * null, whitespace or unknown string falls back to None. None overrides none of the item-feed
     * getters, so it makes every getter here return 0 or null.
     */
    public MyChartNowItemFeedTheme(String nowContextID) {
        NowContextID nowContextIDFromString = NowContextID.getValueFromString(nowContextID);
        this._nowContextId = nowContextIDFromString == null ? NowContextID.None : nowContextIDFromString;
    }

    @Override
    public int getStartBackgroundImage() {
        return this._nowContextId.getItemFeedStartBackgroundImage();
    }

    @Override
    public int getEndBackgroundImage() {
        return this._nowContextId.getItemFeedEndBackgroundImage();
    }

    @Override
    public int getHeaderBackgroundColor(Context context) {
        return this._nowContextId.getHeaderBackgroundColor(context);
    }

    @Override
    public int getHeaderTextColor(Context context) {
        return this._nowContextId.getItemFeedHeaderTextColor(context);
    }

    @Override
    public int getStartDateIcon() {
        return this._nowContextId.getStartDateIcon();
    }

    @Override
    public int getLocationIcon() {
        return this._nowContextId.getItemFeedLocationIcon();
    }

    @Override
    public int getEndDateIcon() {
        return this._nowContextId.getEndDateIcon();
    }

    @Override
    public Drawable getHeaderBackgroundImage(Context context) {
        return this._nowContextId.getItemFeedHeaderBackgroundImage(context);
    }

}
