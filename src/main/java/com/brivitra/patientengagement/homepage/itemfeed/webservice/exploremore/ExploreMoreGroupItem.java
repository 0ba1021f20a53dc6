/*
 * Models one Explore More group in the home-page feed, with fields filled by Gson from the JSON
 * keys HeaderIconKey, HeaderDisplayText and ExploreMoreItems. It tells the feed which layout to
 * inflate for the group and asks it to hide the side bar.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.exploremore;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ExploreMoreGroupItem extends AbstractFeedItem {
    @SerializedName("HeaderIconKey")
    private String _headerIconKey;
    @SerializedName("HeaderDisplayText")
    private String _headerDisplayText;
    @SerializedName("ExploreMoreItems")
    private List<ExploreMoreItem> _exploreMoreItems;

    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_explore_more_group;
    }

    public String getHeaderDisplayText() {
        // The header text goes through StringUtils.removeHtml on every call, while the stored
        // field keeps the raw markup.
        return StringUtils.removeHtml(_headerDisplayText);
    }

    public String getHeaderIconKey() {
        return _headerIconKey;
    }

    public List<ExploreMoreItem> getExploreMoreItems() {
        // A missing ExploreMoreItems key leaves the field null. In that case a new empty list is
        // returned, so anything added to it never reaches this item. A parsed list is returned as
        // the same object.
        if (_exploreMoreItems == null) {
            return new ArrayList<>();
        }
        return _exploreMoreItems;
    }

    @Override
    public boolean shouldShowSideBar() {
        return false;
    }
}
