/*
 * Base model for home page feed entries. It holds the fields that every item kind shown here
 * shares, and subclasses add their own fields and override the layout ID. Gson routes FeedItem
 * through FeedItemAdapter via @JsonAdapter, and the three Action fields back the action-button
 * model interface. A local hidden flag, set through setHidden, decides whether the side bar shows.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import android.content.Context;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.utilities.GsonUtil;
import com.brivitra.patientengagement.homepage.IconUtil;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.views.FeedActionButtonsControl;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

@JsonAdapter(FeedItemAdapter.class)
@SuppressWarnings("unused")
public class FeedItem extends AbstractFeedItem implements FeedActionButtonsControl.IActionButtonModel {
    @SerializedName("Identifier")
    private String _identifier;

    /**
     * Protected, like the display text and actions, so subclasses can read them directly. The icon
     * keys become image sources only when getIcon or getSubicon is called with a Context.
     */
    @SerializedName("IconKey")
    protected String _iconKey;

    @SerializedName("SubiconKey")
    private String _subiconKey;

    @SerializedName("DisplayText")
    protected String _displayText;

    @SerializedName("PrimaryAction")
    protected Action _primaryAction;

    @SerializedName("SecondaryAction")
    protected Action _secondaryAction;

    @SerializedName("TertiaryAction")
    protected Action _tertiaryAction;

    @SerializedName("CareEverywhereInformation")
    private CareEverywhereInformation _careEverywhereInformation;

    @SerializedName("ActionAuditId")
    private String _actionAuditId;

    /**
     * This field-level adapter overrides Gson's default for the map, so the JSON form here is
     * whatever ListToMapAdapter reads rather than a plain object.
     */
    @SerializedName("ActionAuditExtras")
    @JsonAdapter(GsonUtil.ListToMapAdapter.class)
    private Map<String, String> _actionAuditExtras;

    /**
     * Defaults to true, so the watermark shows unless a value of false is set.
     */
    @SerializedName("ShouldShowWatermark")
    private boolean _shouldShowWatermark = true;

    @SerializedName("TopicId")
    private int _topicId;

    @SerializedName("Priority")
    private double _priority;

    private boolean _isHidden;

    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_base;
    }

    @Override
    public boolean shouldShowSideBar() {
        return !_isHidden;
    }
    
    public String getDisplayText() {
        return _displayText;
    }

    public IImageDataSource getIcon(Context context) {
        return IconUtil.getImageDataSourceFromImageDescriptor(context, _iconKey);
    }

    public IImageDataSource getSubicon(Context context) { return IconUtil.getImageDataSourceFromImageDescriptor(context, _subiconKey); }

    public CareEverywhereInformation getCareEverywhereInformation() {
        return _careEverywhereInformation;
    }

    public int getTopicId() {
        return _topicId;
    }

    public boolean isHidden() {
        return _isHidden;
    }

    public void setHidden(boolean hidden) {
        _isHidden = hidden;
    }

    @Override
    public Action getPrimaryAction() {
        return _primaryAction;
    }

    @Override
    public Action getSecondaryAction() {
        return _secondaryAction;
    }

    @Override
    public Action getTertiaryAction() {
        return _tertiaryAction;
    }

    public String getIdentifier() {
        return _identifier;
    }

    public String getActionAuditId() {
        return _actionAuditId;
    }

    public Map<String, String> getActionAuditExtras() {
        return _actionAuditExtras;
    }

    public boolean shouldShowWatermark() {
        return _shouldShowWatermark;
    }
}
