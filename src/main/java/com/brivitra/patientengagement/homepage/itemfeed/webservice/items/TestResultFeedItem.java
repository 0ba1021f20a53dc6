/*
 * Models a test result card, with the comment preview, provider and result text filled by gson and
 * shown with the wp_hmp_feed_test_result layout. It also acts as an IProviderImageDataSource for
 * the provider's picture. Unlike MessageFeedItem, it hands out the provider ID only after
 * URL-decoding the stored value.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.brivitra.patientengagement.core.images.IProviderImageDataSource;
import com.brivitra.patientengagement.core.model.IOrganizationInfo;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.homepage.R;
import com.google.gson.annotations.SerializedName;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Represents the test result feed item.
 */

public class TestResultFeedItem extends FeedItem implements IProviderImageDataSource{

    @SerializedName("CommentPreviewDisplayText")
    private String _commentPreviewDisplayText;

    @SerializedName("ProviderDisplayText")
    private String _providerDisplayText;

    @SerializedName("ProviderPhotoUrl")
    private String _providerPhotoUrl;

    @SerializedName("ProviderSerId")
    private String _providerSerId;

    @SerializedName("ProviderPhotoBlobKey")
    private String _providerPhotoBlobKey;

    @SerializedName("ResultDetailsDisplayText")
    private String _resultDetailsDisplayText;

    public TestResultFeedItem() {}

    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_test_result;
    }

    public String getCommentPreviewDisplayText() {
        return _commentPreviewDisplayText;
    }

    /**
     * Comment text made only of whitespace counts as no comment.
     */
    public boolean hasComment() {
        return !StringUtils.isNullOrWhiteSpace(getCommentPreviewDisplayText());
    }

    public String getProviderDisplayText() {
        return _providerDisplayText;
    }

    private String getProviderPhotoUrl() {
        return _providerPhotoUrl;
    }

    /**
     * URLDecoder turns "%XX" escapes into characters and "+" into a space, so "ab%3D%3D" becomes
     * "ab==". UTF-8 is a charset every Java platform must support, so the catch branch only guards
     * the checked exception.
     */
    private String getProviderSerId() {
        try {
            return URLDecoder.decode(_providerSerId, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Both the blob key and the stored ID must be non-blank. The ID is tested here in its raw
     * form, before URL decoding.
     */
    private boolean isBlobPhoto(){
        return !StringUtils.isNullOrWhiteSpace(_providerPhotoBlobKey) && !StringUtils.isNullOrWhiteSpace(_providerSerId);
    }

    public String getResultDetailsDisplayText() {
        return _resultDetailsDisplayText;
    }

    /// <group name="IProviderImageDataSource">

    @Override
    public String getProviderID() { return getProviderSerId(); }

    @Override
    public boolean hasImageOnBlob() { return isBlobPhoto(); }

    @Override
    public IOrganizationInfo getOrganization() {
        return getCareEverywhereInformation();
    }

    @Override
    public String getImageURL() {
        return getProviderPhotoUrl();
    }

    /**
     * Every test result item reports the provider ID as encrypted, as MessageFeedItem does.
     */
    @Override
    public boolean isProviderIdEncrypted() {
        return true;
    }

    /// </group>
}
