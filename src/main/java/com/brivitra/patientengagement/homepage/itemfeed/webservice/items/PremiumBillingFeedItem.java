/*
 * Holds a premium billing card's text as gson reads it from the JSON: account status, invoice,
 * amount due, coverage and due date. The card is shown with the wp_hmp_feed_premium_billing
 * layout. Every value is a string, so nothing is parsed or computed here.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

import com.brivitra.patientengagement.homepage.R;
import com.google.gson.annotations.SerializedName;

public class PremiumBillingFeedItem extends FeedItem {

    @SerializedName("AccountStatusDisplayText")
    private String _accountStatusDisplayText;

    @SerializedName("InvoiceDisplayText")
    private String _invoiceDisplayText;

    @SerializedName("AmountDueDisplayText")
    private String _amountDueDisplayText;

    @SerializedName("CoverageDisplayText")
    private String _coverageDisplayText;

    @SerializedName("DueDateDisplayText")
    private String _dueDateDisplayText;

    public PremiumBillingFeedItem() {
    
    }

    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_premium_billing;
    }

    public String getAccountStatusDisplayText() {
        return _accountStatusDisplayText;
    }

    /**
     * Returned exactly as the server formatted it, with no currency arithmetic. It is null if the
     * JSON lacks AmountDueDisplayText.
     */
    public String getAmountDueDisplayText() {
        return _amountDueDisplayText;
    }

    public String getCoverageDisplayText() {
        return _coverageDisplayText;
    }

    public String getInvoiceDisplayText() {
        return _invoiceDisplayText;
    }

    public String getDueDateDisplayText() {
        return _dueDateDisplayText;
    }
}
