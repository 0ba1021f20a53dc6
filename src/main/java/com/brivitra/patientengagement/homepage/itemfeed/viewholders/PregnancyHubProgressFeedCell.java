/*
 * Shows pregnancy progress in a feed cell: the gestation age, the formatted due date, and a size
 * comparison text and icon. The gestation age takes the organization's header text color when a
 * theme exists. bind also records whether the patient self-enrolled in a care plan. A feature
 * whose launch URI contains the unenroll command waits behind a confirmation dialog whose message
 * depends on that flag, and only a positive answer passes it to the base handling. Any other
 * feature goes to the base handling at once.
 */
package com.brivitra.patientengagement.homepage.itemfeed.viewholders;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView;
import com.brivitra.patientengagement.homepage.IconUtil;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.AbstractFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.PregnancyHubProgressFeedItem;
import com.brivitra.patientengagement.homepage.menu.IFeature;

public class PregnancyHubProgressFeedCell extends FeedCell {
    /**
     * Set by bind and read when the unenroll dialog is built, so the dialog message reflects the
     * item most recently bound.
     */
    private boolean _hasSelfEnrolledInCarePlan;
    private ImageLoaderImageView _sizeComparisonIcon;
    private TextView _gestationAgeDisplayText;
    private TextView _dueDateFormattedDisplayText;

    /**
     * Matched as a substring of the launch URI, not compared as an exact value.
     */
    private static final String UnenrollCommand = "UnenrollFromPregnancyHub";

    public PregnancyHubProgressFeedCell(Context context) {
        super(context);
    }

    public PregnancyHubProgressFeedCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PregnancyHubProgressFeedCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initViewBindings() {
        // Base bindings run first so that the inherited _displayTextControl used in bind is
        // available.
        super.initViewBindings();

        this._sizeComparisonIcon = this.findViewById(R.id.wp_pregnancy_hub_progress_size_icon);
        this._gestationAgeDisplayText = this.findViewById(R.id.wp_pregnancy_hub_progress_gestation_age);
        this._dueDateFormattedDisplayText = this.findViewById(R.id.wp_pregnancy_hub_progress_due_date_formatted);
    }

    @Override
    public void bind(AbstractFeedItem feedItem) {
        super.bind(feedItem);

        if( feedItem instanceof PregnancyHubProgressFeedItem) {
            PregnancyHubProgressFeedItem pregnancyHubProgressFeedItem = (PregnancyHubProgressFeedItem) feedItem;

            this._gestationAgeDisplayText.setText(pregnancyHubProgressFeedItem.getGestationAgeDisplayText());

            // Without an organization or a theme the text color is left unchanged, so a recycled
            // cell keeps its previous color.
            OrganizationContext currentContext = ContextProvider.get().getContext();
            if(currentContext.getOrganization() != null && currentContext.getOrganization().getTheme() != null) {
                _gestationAgeDisplayText.setTextColor(currentContext.getOrganization().getTheme()
                        .getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_TEXT_COLOR));

            }

            this._dueDateFormattedDisplayText.setText(pregnancyHubProgressFeedItem.getDueDateFormattedDisplayText());
            // Here the inherited display text control carries the size comparison text.
            this._displayTextControl.setDisplayText(pregnancyHubProgressFeedItem.getSizeComparisonDisplayText());

            // The icon key is resolved to an image source through IconUtil; the four null
            // arguments to setImage are passed as they stand.
            IImageDataSource sizeComparisonIcon = IconUtil.getImageDataSourceFromImageDescriptor(getContext(),
                    pregnancyHubProgressFeedItem.getSizeComparisonIconKey());
            this._sizeComparisonIcon.setImage(sizeComparisonIcon, null, null, null, null);

            _hasSelfEnrolledInCarePlan = pregnancyHubProgressFeedItem.getHasSelfEnrolledInCarePlan();
        }
    }

    @Override
    public void onFeatureSelected(Context context, final IPEPerson person, final IFeature feature) {
        // Show an alert for the unenroll option
        if (feature.getLaunchUri().contains(UnenrollCommand)) {
            // The dialog is built with the cell's own context, not the context argument.
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(_hasSelfEnrolledInCarePlan ? R.string.wp_home_feed_pregnancyhub_stopalert_msg : R.string.wp_home_feed_pregnancyhub_stopalert_msg_nocareplan);
            // Only the positive button forwards the feature to the base handling; the cancel
            // button has a null listener, so it just closes the dialog.
            builder.setPositiveButton(R.string.wp_home_feed_pregnancyhub_stopalert_confirm, (dialog, which) -> superOnFeatureSelected(context, person, feature));
            builder.setNegativeButton(R.string.wp_home_feed_pregnancyhub_stopalert_cancel, null);
            builder.create().show();
        }

        // If the feature is not the unenroll option, handle it regularly
        else {
            super.onFeatureSelected(context, person, feature);
        }
    }

    /**
     * Gives the dialog callback a route to the base class's onFeatureSelected that skips this
     * override's unenroll check, so the confirmed feature is not held behind the dialog a second
     * time.
     */
    private void superOnFeatureSelected(Context context, final IPEPerson person, final IFeature feature) {
        super.onFeatureSelected(context, person, feature);
    }
}
