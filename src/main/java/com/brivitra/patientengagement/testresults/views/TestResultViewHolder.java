/*
 * Holds one test result row and fills it from a TestResult on each bind. setViewData derives read,
 * abnormal and external state from the model and asks the component API provider whether the
 * patient may see details. From those it decides the styling, which optional views appear and the
 * spoken content description. Every view is set in both branches of each condition because
 * RecyclerView reuses a holder for different results.
 */
package com.brivitra.patientengagement.testresults.views;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.ITestResultDetailComponentAPI;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.ui.ProviderImageView;
import com.brivitra.patientengagement.core.ui.UnreadIndicatorView;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.UiUtil;
import com.brivitra.patientengagement.testresults.R;
import com.brivitra.patientengagement.testresults.interfaces.IOnTestResultsListEventListener;
import com.brivitra.patientengagement.testresults.models.TestResult;

/**
 * Child views are looked up once in the constructor from the list item layout; _rootView is the
 * item view itself and receives the content description.
 */
public class TestResultViewHolder extends RecyclerView.ViewHolder {
    private final TextView _testResultTitleTextView;
    private final ImageView _testResultAbnormalIndicator;
    private final TextView _testResultSubtitleTextView;
    private final TextView _testResultDateTextView;
    private final ImageView _testResultExternalDataIcon;
    private final View _testResultListItemSeparator;
    private final UnreadIndicatorView _testResultUnreadIndicator;
    private final TextView _testResultPreviewBodyTextView;
    private final ProviderImageView _testResultProviderPhoto;
    private final View _rootView;

    public TestResultViewHolder(View view) {
        super(view);

        _rootView = view;

        _testResultListItemSeparator = view.findViewById(R.id.wp_testresultslistitem_separator);
        _testResultUnreadIndicator = (UnreadIndicatorView) view.findViewById(R.id.wp_testresultslistitem_unread_indicator);
        _testResultTitleTextView = (TextView) view.findViewById(R.id.wp_testresultslistitem_title);
        _testResultAbnormalIndicator = (ImageView) view.findViewById(R.id.wp_testresultslistitem_abnormal_indicator);
        _testResultExternalDataIcon = (ImageView) view.findViewById(R.id.wp_external_data_icon);
        _testResultSubtitleTextView = (TextView) view.findViewById(R.id.wp_testresultslistitem_subtitle);
        _testResultDateTextView = (TextView) view.findViewById(R.id.wp_testresultslistitem_date);
        _testResultProviderPhoto = (ProviderImageView) view.findViewById(R.id.wp_testresultslistitem_photo);
        _testResultPreviewBodyTextView = (TextView) view.findViewById(R.id.wp_testresultslistitem_previewbody);
    }

    /**
     * position is the adapter position, which counts a pretext entry, so with pretext the first
     * result is at 1 and shows its separator. listener may be null, in which case external icon
     * taps do nothing.
     */
    public void setViewData(final TestResult viewData, PatientContext patientContext, int position, final IOnTestResultsListEventListener listener) {

        Context context = _rootView.getContext();

        // A result without an organization is treated as internal.
        final boolean isExternalResult = viewData.getOrganization() == null ? false : viewData.getOrganization().isExternal();

        // Both colors come from the current theme's text color attributes; unread rows use the
        // primary one and read rows the secondary.
        final int primaryTextColor = UiUtil.getColorFromAttribute(context, android.R.attr.textColorPrimary);
        final int secondaryTextColor = UiUtil.getColorFromAttribute(context, android.R.attr.textColorSecondary);

        // Toggle visibility of separator
        _testResultListItemSeparator.setVisibility(position > 0 ? View.VISIBLE : View.GONE);

        // Set test result Name and status
        _testResultTitleTextView.setText(viewData.getName());

        // Unread results get bold title, date and subtitle, alongside the unread indicator below.
        if (viewData.isRead()) {
            _testResultTitleTextView.setTypeface(null, Typeface.NORMAL);
        } else {
            _testResultTitleTextView.setTypeface(null, Typeface.BOLD);
        }

        // Set test result date
        _testResultDateTextView.setText(DateUtil.getDateString(viewData.getResultDate(), DateUtil.DateFormatStyle.SHORT_MONTH_DATE_YEAR));
        if (viewData.isRead()) {
            _testResultDateTextView.setTextColor(secondaryTextColor);
            _testResultDateTextView.setTypeface(null, Typeface.NORMAL);
        } else {
            _testResultDateTextView.setTextColor(primaryTextColor);
            _testResultDateTextView.setTypeface(null, Typeface.BOLD);
        }

        // Set test ordered by
        if (!StringUtils.isNullOrWhiteSpace(viewData.getOrderedBy())) {
            _testResultSubtitleTextView.setText(viewData.getOrderedBy());
        } else {
            _testResultSubtitleTextView.setText(R.string.wp_test_results_no_ordering_provider);
        }

        if (viewData.isRead()) {
            _testResultSubtitleTextView.setTextColor(secondaryTextColor);
            _testResultSubtitleTextView.setTypeface(null, Typeface.NORMAL);
        } else {
            _testResultSubtitleTextView.setTextColor(primaryTextColor);
            _testResultSubtitleTextView.setTypeface(null, Typeface.BOLD);
        }

        // Set unread indicator
        _testResultUnreadIndicator.setUnread(!viewData.isRead());
        // Without a result type the indicator falls back to the lab result style.
        if (viewData.getResultType() != null) {
            _testResultUnreadIndicator.setStyle(viewData.getResultType().getUnreadIndicatorStyle());
        } else {
            _testResultUnreadIndicator.setStyle(UnreadIndicatorView.UnreadIndicatorStyle.LAB_RESULT);
        }

        // Set abnormal indicator
        _testResultAbnormalIndicator.setVisibility(viewData.getIsAbnormal() ? View.VISIBLE : View.INVISIBLE);

        // Show external data icon if applicable
        if (isExternalResult) {
            // The click listener captures this bind's result, so a recycled row reports the result
            // currently bound to it.
            _testResultExternalDataIcon.setVisibility(View.VISIBLE);
            _testResultExternalDataIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onExternalIconTapped(viewData);
                    }
                }
            });
        } else {
            // GONE removes the external icon's space from the layout, whereas INVISIBLE keeps the
            // abnormal indicator's space even when hidden.
            _testResultExternalDataIcon.setVisibility(View.GONE);
        }

        // Determine if user has access to test result details
        ITestResultDetailComponentAPI testResultDetailComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.TestResultDetail, ITestResultDetailComponentAPI.class);
        // Access counts only when a detail component exists and reports ACCESS_ALLOWED for this
        // patient and organization; any other outcome hides the preview.
        boolean hasAccessToTestResultDetail = testResultDetailComponentAPI != null && testResultDetailComponentAPI.hasAccessToTestResultDetails(patientContext, viewData.getOrganization()) == ComponentAccessResult.ACCESS_ALLOWED;

        // Show provider photo and preview body if applicable
        final boolean previewTextAndPhotoIsVisible = !viewData.isRead() && !StringUtils.isNullOrWhiteSpace(viewData.getPreviewBody()) && hasAccessToTestResultDetail && !viewData.getHideDetails() && !isExternalResult;

        // Set accessibility text for this list item
        String accessibilityLabel = context.getString(
                R.string.wp_test_results_accessibility_name_date,
                viewData.getName(),
                DateUtil.getDateString(viewData.getResultDate(), DateUtil.DateFormatStyle.SHORT_MONTH_DATE_YEAR)
        );

        // Each step wraps the label built so far in a format string, so the order of these steps
        // sets the spoken order. For an unread abnormal result, name and date pass through the
        // abnormal format, then the unread format, then the optional ordering provider, external
        // organization and preview formats.
        if (viewData.getIsAbnormal()) {
            accessibilityLabel = context.getString(R.string.wp_test_results_accessibility_abnormal, accessibilityLabel);
        }

        if (!viewData.isRead()) {
            accessibilityLabel = context.getString(R.string.wp_test_results_accessibility_unread, accessibilityLabel);
        }

        if (!StringUtils.isNullOrWhiteSpace(viewData.getOrderedBy())) {
            accessibilityLabel = context.getString(R.string.wp_test_results_accessibility_ordering_provider, accessibilityLabel, viewData.getOrderedBy());
        }

        if (isExternalResult) {
            // getOrganization is non-null here because isExternalResult is true only when an
            // organization exists.
            accessibilityLabel = context.getString(R.string.wp_test_results_accessibility_cell_external, accessibilityLabel, viewData.getOrganization().getOrganizationName());
        }

        if (previewTextAndPhotoIsVisible) {
            accessibilityLabel = context.getString(R.string.wp_test_results_accessibility_preview_text, accessibilityLabel, viewData.getPreviewBody());
        }

        // The finished label becomes the content description for the whole row.
        _rootView.setContentDescription(accessibilityLabel);

        // Populate preview text view
        if (previewTextAndPhotoIsVisible) {
            _testResultPreviewBodyTextView.setText(viewData.getPreviewBody());
            _testResultPreviewBodyTextView.setVisibility(View.VISIBLE);
        } else {
            // The text is cleared as well as hidden so a reused row carries no earlier preview.
            _testResultPreviewBodyTextView.setText("");
            _testResultPreviewBodyTextView.setVisibility(View.GONE);
        }

        // Populate provider photo
        if (previewTextAndPhotoIsVisible && !StringUtils.isNullOrWhiteSpace(viewData.getPreviewName())) {
            _testResultProviderPhoto.setVisibility(View.VISIBLE);
            _testResultProviderPhoto.setProviderImage(viewData, viewData.getPreviewName(), patientContext);
        } else {
            _testResultProviderPhoto.setVisibility(View.GONE);
        }
    }
}
