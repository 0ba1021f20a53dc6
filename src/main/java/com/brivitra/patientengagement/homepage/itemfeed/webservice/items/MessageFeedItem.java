/*
 * Models a message entry in the feed, with sender, subject and preview text filled by gson from
 * the JSON. It rewrites the primary action's URI so message links open a "legacymessagedetail"
 * route. It also serves as an IProviderImageDataSource, so the sender's picture can be found by
 * sender ID, blob key or photo URL. getPrimaryAction builds a new Action on each call and leaves
 * the stored _primaryAction unchanged.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.brivitra.patientengagement.core.images.IProviderImageDataSource;
import com.brivitra.patientengagement.core.model.IOrganizationInfo;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.homepage.R;
import com.google.gson.annotations.SerializedName;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Represents the message feed item.
 */

public class MessageFeedItem extends FeedItem implements IProviderImageDataSource {

    @SerializedName("BodyPreviewDisplayText")
    private String _bodyPreviewDisplayText;

    /**
     * Gson leaves this false when the JSON has no HasNoPreview field.
     */
    @SerializedName("HasNoPreview")
    private boolean _hasNoPreview;

    @SerializedName("SenderDisplayText")
    private String senderDisplayText;

    @SerializedName("SenderPhotoUrl")
    private String senderPhotoUrl;

    @SerializedName("SubjectDisplayText")
    private String subjectDisplayText;

    @SerializedName("SenderSerId")
    private String senderSerId;

    @SerializedName("SenderPhotoBlobKey")
    private String senderPhotoBlobKey;

    public MessageFeedItem() {}

    @Override
    public Action getPrimaryAction() {
        // The URI starts out empty, so the returned Action has an empty URI if the stored URI is
        // null or matches neither pattern. Its display text, type and icon key are still copied.
        String uri = "";
        Action action = _primaryAction;
        if (action == null) {
            return null;
        }
        String oldUri = action.getUri();
        if (oldUri != null) {
            // Pattern.quote makes the slash literal, and CASE_INSENSITIVE lets any letter case
            // match. The replaceAll with "(?i)" then replaces every occurrence, so
            // "app/Messaging/Review?id=5" becomes "app/legacymessagedetail?id=5".
            Pattern messagingReviewPattern = Pattern.compile(Pattern.quote("Messaging/Review"), Pattern.CASE_INSENSITIVE);
            Matcher messagingReviewMatcher = messagingReviewPattern.matcher(oldUri);
            if(messagingReviewMatcher.find()){
                uri = oldUri.replaceAll("(?i)" + Pattern.quote("Messaging/Review"), "legacymessagedetail");
            }else{
                // This is tried only when "Messaging/Review" is absent. For example,
                // "x/MessageDetail/1" becomes "x/legacymessagedetail/1".
                Pattern messagedetailPattern = Pattern.compile(Pattern.quote("messagedetail"), Pattern.CASE_INSENSITIVE);
                Matcher messagedetailMatcher = messagedetailPattern.matcher(oldUri);
                if(messagedetailMatcher.find()){
                    uri =  oldUri.replaceAll("(?i)" + Pattern.quote("messagedetail"), "legacymessagedetail");
                }
            }
        }
        return new Action(uri, action.getDisplayText(), action.getType(), action.getIconKey());
    }


    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_message;
    }

    public String getBodyPreviewDisplayText() {
        return _bodyPreviewDisplayText;
    }

    public boolean hasNoPreview() {
        return _hasNoPreview;
    }

    public String getSenderDisplayText() {
        return senderDisplayText;
    }

    private String getSenderPhotoUrl() {
        return senderPhotoUrl;
    }

    public String getSubjectDisplayText() {
        return subjectDisplayText;
    }

    private String getSenderSerId() {
        return senderSerId;
    }

    /**
     * A blob photo needs both the blob key and the sender ID to be non-blank. The blob key is
     * checked here but is never handed out.
     */
    private boolean isBlobPhoto(){
        return !StringUtils.isNullOrWhiteSpace(senderPhotoBlobKey) && !StringUtils.isNullOrWhiteSpace(senderSerId);
    }

    /// <group name="IProviderImageDataSource">

    @Override
    public String getProviderID() { return getSenderSerId(); }

    @Override
    public boolean hasImageOnBlob() { return isBlobPhoto(); }

    @Override
    public IOrganizationInfo getOrganization() {
        return getCareEverywhereInformation();
    }

    @Override
    public String getImageURL() {
        return getSenderPhotoUrl();
    }

    /**
     * Every message item reports its sender ID as encrypted, whatever the ID's content.
     */
    @Override
    public boolean isProviderIdEncrypted() {
        return true;
    }

    /// </group>
}
