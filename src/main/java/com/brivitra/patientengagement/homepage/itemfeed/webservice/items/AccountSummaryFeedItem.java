/*
 * Holds the display strings of an account summary entry in the home page feed, bound from JSON
 * keys by Gson's @SerializedName and read back through plain getters. It adds no logic beyond
 * choosing its layout resource, and every field is a String that stays null when nothing sets it.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.brivitra.patientengagement.homepage.R;
import com.google.gson.annotations.SerializedName;

public class AccountSummaryFeedItem extends FeedItem {
    @SerializedName("BillingSystemDisplayText")
    private String _billingSystemDisplayText;

    @SerializedName("GuarantorDisplayText")
    private String _guarantorDisplayText;

    @SerializedName("AccountStatusDisplayText")
    private String _accountStatusDisplayText;

    @SerializedName("AmountDueDisplayText")
    private String _amountDueDisplayText;

    /**
     * Stored apart from the icon key below, and neither getter falls back to the other.
     */
    @SerializedName("ServiceAreaLogoUrl")
    private String _serviceAreaLogoUrl;

    @SerializedName("ServiceAreaDisplayText")
    private String _serviceAreaDisplayText;

    @SerializedName("ServiceAreaLogoIconKey")
    private String _serviceAreaLogoIconKey;

    @SerializedName("NewStatementDisplayText")
    private String _newStatementDisplayText;

    /**
     * Overrides the base layout choice so this item uses its own account summary layout instead of
     * the generic feed layout.
     */
    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_account_summary;
    }

    public String getAccountStatusDisplayText() {
        return _accountStatusDisplayText;
    }

    public String getAmountDueDisplayText() {
        return _amountDueDisplayText;
    }

    public String getBillingSystemDisplayText() {
        return _billingSystemDisplayText;
    }

    public String getGuarantorDisplayText() {
        return _guarantorDisplayText;
    }

    public String getNewStatementDisplayText() {
        return _newStatementDisplayText;
    }

    public String getServiceAreaLogoUrl() {
        return _serviceAreaLogoUrl;
    }

    public String getServiceAreaDisplayText() {
        return _serviceAreaDisplayText;
    }

    public String getServiceAreaLogoIconKey() {
        return _serviceAreaLogoIconKey;
    }
}
