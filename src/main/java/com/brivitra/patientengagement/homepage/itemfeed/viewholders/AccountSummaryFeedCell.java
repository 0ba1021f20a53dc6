/*
 * Shows an account summary feed item: the account status as the semi-bold headline, then the
 * amount due, service area, optional billing system, guarantor line, a service area logo and an
 * optional watermark. initViewBindings looks up the child views once, and bind fills them from an
 * AccountSummaryFeedItem. Items of any other type only go through super.bind. The logo is either
 * loaded from a URL and drawn as a circle, or resolved from an icon key by IconUtil and tinted
 * with the organization's branded tint color.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.brivitra.patientengagement.core.images.ICacheableImageDataSource;
import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.homepage.IconUtil;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AccountSummaryFeedItem;

public class AccountSummaryFeedCell extends FeedCell {

    /**
     * All seven views stay null until initViewBindings has run, which happens on the first bind,
     * so nothing may touch them before that.
     */
    private TextView _amountText;
    private TextView _newStatementText;
    private TextView _serviceArea;
    private TextView _billingSystem;
    private TextView _guarantorAccount;
    private ImageLoaderImageView _serviceAreaIcon;
    private ImageView _waterMarkImage;

    public AccountSummaryFeedCell(Context context){ super(context); }

    public AccountSummaryFeedCell(Context context, AttributeSet attrs){ super(context, attrs); }

    public AccountSummaryFeedCell(Context context, AttributeSet attrs, int defStyleAttr){ super(context, attrs, defStyleAttr); }


    @Override
    public void initViewBindings() {
        // The parent's bindings run first; _displayTextControl, which bind uses for the headline,
        // is not looked up here.
        super.initViewBindings();
        _amountText = findViewById(R.id.wp_amount);
        _newStatementText = findViewById(R.id.wp_new_statement_available);
        _serviceArea = findViewById(R.id.wp_service_area_name);
        _billingSystem = findViewById(R.id.wp_billing_system);
        _guarantorAccount = findViewById(R.id.wp_guarantor_number);
        _serviceAreaIcon = findViewById(R.id.wp_service_area_icon);
        _waterMarkImage = findViewById(R.id.wp_watermark);
    }

    @Override
    public void bind(final AbstractFeedItem item) {
        // super.bind comes before any field is read, because the view lookups happen on the first
        // bind.
        super.bind(item);

        if (item instanceof AccountSummaryFeedItem) {

            final AccountSummaryFeedItem accountSummaryItem = ((AccountSummaryFeedItem) item);

            IImageDataSource serviceAreaLogoDataSource;
            ImageLoaderImageView.IImageProcessor imageProcessor;

            _displayTextControl.setSemiBoldText(accountSummaryItem.getAccountStatusDisplayText());
            _amountText.setText(accountSummaryItem.getAmountDueDisplayText());

            // Null or whitespace text hides the line with GONE so it takes no space. The else
            // branch sets VISIBLE again because the same cell can be bound more than once, and an
            // earlier item may have hidden it.
            if (StringUtils.isNullOrWhiteSpace(accountSummaryItem.getNewStatementDisplayText())) {
                _newStatementText.setVisibility(View.GONE);
            } else {
                _newStatementText.setVisibility(View.VISIBLE);
                _newStatementText.setText(accountSummaryItem.getNewStatementDisplayText());
            }

            _serviceArea.setText(accountSummaryItem.getServiceAreaDisplayText());

            // The same hide-or-show rule as the new statement line, and for the same reason.
            if (StringUtils.isNullOrWhiteSpace(accountSummaryItem.getBillingSystemDisplayText())) {
                _billingSystem.setVisibility(View.GONE);
            } else {
                _billingSystem.setVisibility(View.VISIBLE);
                _billingSystem.setText(accountSummaryItem.getBillingSystemDisplayText());
            }

            _guarantorAccount.setText(accountSummaryItem.getGuarantorDisplayText());

            // A null or whitespace logo URL takes this branch and builds the image from the item's
            // icon key instead. Any non-blank URL takes the else branch, which loads the URL and
            // skips the tint.
            if (StringUtils.isNullOrWhiteSpace(accountSummaryItem.getServiceAreaLogoUrl())) {
                serviceAreaLogoDataSource = IconUtil.getImageDataSourceFromImageDescriptor(getContext(),
                        accountSummaryItem.getServiceAreaLogoIconKey());
                //Color the service area logo with the org's branded tint color
                imageProcessor = new ImageLoaderImageView.IImageProcessor() {
                    @Override
                    public Drawable processImage(BitmapDrawable originalDrawable) {
                        // The tint color is read from the current session's organization theme
                        // each time an image is processed. The same drawable that was passed in is
                        // returned.
                        UiUtil.colorifyDrawable(originalDrawable,
                                ContextProvider.get().getContext().getOrganization().getTheme()
                                        .getBrandedColor(getContext(),
                                                IPETheme.BrandedColor.TINT_COLOR));
                        return originalDrawable;
                    }
                };
            } else {
                //Set the service area logo
                serviceAreaLogoDataSource = new ICacheableImageDataSource() {
                    @Override
                    public String getImageURL() {
                        return accountSummaryItem.getServiceAreaLogoUrl();
                    }
                };
                //Make the service area logo circular
                imageProcessor = new ImageLoaderImageView.IImageProcessor() {
                    @Override
                    public Drawable processImage(BitmapDrawable originalDrawable) {
                        // Wraps the loaded bitmap in a RoundedBitmapDrawable; setCircular clips it
                        // to a circle.
                        RoundedBitmapDrawable circleDrawable =
                                RoundedBitmapDrawableFactory.create(getContext().getResources(),
                                        originalDrawable.getBitmap());
                        circleDrawable.setCircular(true);
                        return circleDrawable;
                    }
                };
            }

            //Set the image into the control
            _serviceAreaIcon.setImage(serviceAreaLogoDataSource, null, null, null, imageProcessor);


            // Visibility is set in both cases so that a rebound cell does not keep the previous
            // item's watermark state.
            if (accountSummaryItem.shouldShowWatermark()) {
                _waterMarkImage.setVisibility(View.VISIBLE);
            } else {
                _waterMarkImage.setVisibility(View.GONE);
            }

        }

    }
}
