/*
 * Feed item for a message conversation that holds subject, sender, preview and date strings and
 * also acts as the image source for the sender's photo. Its IProviderImageDataSource methods map
 * onto the sender fields and take the organization from FeedItem's CareEverywhereInformation.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.brivitra.patientengagement.core.images.IProviderImageDataSource;
import com.brivitra.patientengagement.core.model.IOrganizationInfo;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.homepage.R;
import com.google.gson.annotations.SerializedName;

public class ConversationFeedItem extends FeedItem implements IProviderImageDataSource {
    /**
     * String fields start as "" so their getters return an empty string rather than null when
     * nothing overwrites them.
     */
    @SerializedName("HthId")
    private String _hthId = "";

    @SerializedName("SubjectDisplayText")
    private String _subjectDisplayText = "";

    @SerializedName("SenderDisplayText")
    private String _senderDisplayText = "";

    @SerializedName("BodyPreviewDisplayText")
    private String _bodyPreviewDisplayText = "";

    @SerializedName("HasNoPreview")
    private boolean _hasNoPreview;

    @SerializedName("SenderSerId")
    private String _senderSerId = "";

    @SerializedName("SenderWprId")
    private String _senderWprId = "";

    @SerializedName("SenderPhotoUrl")
    private String _senderPhotoUrl = "";

    @SerializedName("IsSenderMyChartUser")
    private boolean _isSenderMyChartUser;

    @SerializedName("DateSentDisplayText")
    private String _dateSentDisplayText = "";

    /**
     * Defaults to -1 when no color is supplied, and callers see that raw value through
     * getTabColor.
     */
    @SerializedName("TabColor")
    private int _tabColor = -1;

    @SerializedName("SenderPhotoBlobKey")
    private String _senderPhotoBlobKey = "";

    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_conversation;
    }

    public String getSubjectDisplayText() {
        return _subjectDisplayText;
    }

    public String getSenderDisplayText() {
        return _senderDisplayText;
    }

    public String getBodyPreviewDisplayText() {
        return _bodyPreviewDisplayText;
    }

    public boolean hasNoPreview() {
        return _hasNoPreview;
    }

    private String getSenderSerId() { return _senderSerId; }

    public String getSenderWprId() { return _senderWprId; }

    private String getSenderPhotoUrl() { return _senderPhotoUrl; }

    public boolean getIsSenderMyChartUser() { return _isSenderMyChartUser; }

    public String getDateSentDisplayText() {
        return _dateSentDisplayText;
    }

    public int getTabColor() { return _tabColor; }

    /**
     * True when the blob key has any non-whitespace content. A null, empty or blank key gives
     * false.
     */
    private boolean isBlobPhoto() {
        return !(StringUtils.isNullOrWhiteSpace(_senderPhotoBlobKey));
    }

    @Override
    public String getProviderID() {
        return getSenderSerId();
    }

    /**
     * Always true, so the ID returned by getProviderID is declared as encrypted.
     */
    @Override
    public boolean isProviderIdEncrypted() {
        return true;
    }

    /**
     * Needs both a non-blank blob key and a non-blank sender ID. For example, a blob key paired
     * with a whitespace-only sender ID gives false.
     */
    @Override
    public boolean hasImageOnBlob() {
        return isBlobPhoto() && !StringUtils.isNullOrWhiteSpace(_senderSerId);
    }

    /**
     * May be null, since it returns the inherited CareEverywhereInformation field as is.
     */
    @Override
    public IOrganizationInfo getOrganization() {
        return getCareEverywhereInformation();
    }

    @Override
    public String getImageURL() {
        return this.getSenderPhotoUrl();
    }
}
