/*
 * Shows a premium billing feed item: initViewBindings looks up five child views once, and bind
 * fills them from a PremiumBillingFeedItem after the superclass has handled its part. The account
 * status goes into the inherited display-text control in semi-bold, and the amount and coverage
 * are written on every bind. The due date, the invoice and the watermark are each shown or hidden
 * per item. The view fields are set only in initViewBindings, so it must run before bind.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.PremiumBillingFeedItem;

/**
 * Feed cell for premium billing information
 */
public class PremiumBillingFeedCell extends FeedCell {
    private TextView _amountText;
    private TextView _coverageText;
    private TextView _invoiceText;
    private TextView _dueDateText;
    private ImageView _waterMarkImage;


    public PremiumBillingFeedCell(Context context) {
        super(context);
    }

    public PremiumBillingFeedCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PremiumBillingFeedCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initViewBindings() {
        super.initViewBindings();
        // Each lookup casts to the widget type the layout is expected to hold under that ID. A
        // different widget type there fails here with a ClassCastException.
        _amountText = (TextView) findViewById(R.id.wp_premium_amount);
        _coverageText = (TextView) findViewById(R.id.wp_coverage);
        _invoiceText = (TextView) findViewById(R.id.wp_invoice);
        _dueDateText = (TextView) findViewById(R.id.wp_due_date);
        _waterMarkImage = (ImageView) findViewById(R.id.wp_watermark);
    }

    /**
     * @param model The {@link PremiumBillingFeedItem} to be bound to the view.
     */
    @Override
    public void bind(@NonNull AbstractFeedItem model) {
        super.bind(model);
        // Any other item type gets only the superclass binding and leaves these views as they
        // were.
        if (model instanceof PremiumBillingFeedItem) {
            PremiumBillingFeedItem premiumBillingFeedItem = (PremiumBillingFeedItem) model;
            _displayTextControl.setSemiBoldText(premiumBillingFeedItem.getAccountStatusDisplayText());
            _amountText.setText(premiumBillingFeedItem.getAmountDueDisplayText());
            // A null, empty or whitespace-only due date hides the row; otherwise the row is shown
            // and filled. Both branches set visibility, so a rebound cell never keeps an earlier
            // item's state.
            if (StringUtils.isNullOrWhiteSpace(premiumBillingFeedItem.getDueDateDisplayText())) {
                _dueDateText.setVisibility(GONE);
            } else {
                _dueDateText.setVisibility(VISIBLE);
                _dueDateText.setText(premiumBillingFeedItem.getDueDateDisplayText());
            }
            _coverageText.setText(premiumBillingFeedItem.getCoverageDisplayText());
            // Same rule as the due date: blank invoice text hides the view rather than showing an
            // empty line.
            if (StringUtils.isNullOrWhiteSpace(premiumBillingFeedItem.getInvoiceDisplayText())) {
                _invoiceText.setVisibility(GONE);
            } else {
                _invoiceText.setVisibility(VISIBLE);
                _invoiceText.setText(premiumBillingFeedItem.getInvoiceDisplayText());
            }
            if (!premiumBillingFeedItem.shouldShowWatermark()) {
                _waterMarkImage.setVisibility(GONE);
            } else {
                _waterMarkImage.setVisibility(VISIBLE);
            }
        }
    }
}
