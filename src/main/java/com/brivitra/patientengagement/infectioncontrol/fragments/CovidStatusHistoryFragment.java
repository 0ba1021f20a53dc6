/*
 * Shows a patient's past COVID test results and completed screenings as two lists of tappable
 * rows, and hides either section when there is nothing to show. onCreate reads a PatientContext
 * and a CovidStatus from the arguments bundle, and onViewCreated reads both without a null check,
 * so the fragment relies on being built through newInstance. onViewCreated looks up the views,
 * reads the LABS security point, applies the organization theme, then fills each list in turn. The
 * security flag must be set before setTheme and updateHxTestResultsView, because both read it to
 * decide whether the full-list link appears. Tapping a row or the full-list link opens a deep link
 * through the deep link component API, if one is registered.
 */
package com.brivitra.patientengagement.infectioncontrol.fragments;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.models.CovidPreviousScreening;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;
import com.brivitra.patientengagement.infectioncontrol.models.CovidTestResult;
import com.brivitra.patientengagement.infectioncontrol.models.CovidTestingStatus;
import com.brivitra.patientengagement.infectioncontrol.views.HxScreeningStatusRow;
import com.brivitra.patientengagement.infectioncontrol.views.HxTestStatusRow;

import java.util.HashMap;
import java.util.List;

/**
 * Fragment displaying historical covid test results and screenings
 */
public class CovidStatusHistoryFragment extends Fragment {

    /**
     * Keys into the arguments bundle, written by newInstance and read back by onCreate.
     */
    private static final String KEY_PATIENT_CONTEXT = ".infectioncontrol.CovidStatusHistoryFragment.KEY_PATIENT_CONTEXT";
    private static final String KEY_COVID_STATUS = ".infectioncontrol.CovidStatusHistoryFragment.KEY_COVID_STATUS";
    /**
     * Name of the patient security point that allows the "view all" text and the full-list link.
     */
    private static final String LICENSE_LABS = "LABS";

    private PatientContext _patientContext;
    private CovidStatus _covidStatus;
    /**
     * Cached in onViewCreated from the patient's LABS security point and read later by setTheme
     * and updateHxTestResultsView.
     */
    private boolean _hasLabListSecurity;

    private LinearLayout _hxTestResultsRoot;
    private TextView _hxTestResultsHeader;
    private LinearLayout _hxTestResultsList;
    private TextView _hxTestResultsFullListLink;
    private LinearLayout _hxScreeningsRoot;
    private TextView _hxScreeningsNotice;
    private TextView _hxScreeningsHeader;
    private LinearLayout _hxScreeningsList;

    /**
     * Constructor used by system
     */
    public CovidStatusHistoryFragment() {

    }

    /**
     * Create instance of fragment with required arguments
     *
     * @param patientContext Patient Context
     * @param covidStatus CovidStatus model
     *
     * @return CovidStatusHistoryFragment
     */
    public static CovidStatusHistoryFragment newInstance(PatientContext patientContext, CovidStatus covidStatus) {
        CovidStatusHistoryFragment fragment = new CovidStatusHistoryFragment();
        Bundle arguments = new Bundle();
        // The bundle is attached before it is filled, which still works because the fragment holds
        // the same Bundle object that the puts below change.
        fragment.setArguments(arguments);

        arguments.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        arguments.putParcelable(KEY_COVID_STATUS, covidStatus);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both values are read only when the patient context key exists, so arguments without that
        // key leave both fields null.
        if (getArguments() != null && getArguments().containsKey(KEY_PATIENT_CONTEXT)) {
            _patientContext = getArguments().getParcelable(KEY_PATIENT_CONTEXT);
            _covidStatus = getArguments().getParcelable(KEY_COVID_STATUS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.covid_status_history_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        _hxTestResultsRoot = view.findViewById(R.id.wp_covid_status_hx_results);
        _hxTestResultsHeader = view.findViewById(R.id.wp_covid_status_hx_results_header);
        _hxTestResultsList = view.findViewById(R.id.wp_covid_status_hx_results_list);
        _hxTestResultsFullListLink = view.findViewById(R.id.wp_covid_status_hx_results_full_list_link);

        _hxScreeningsRoot = view.findViewById(R.id.wp_covid_status_hx_screenings);
        _hxScreeningsHeader = view.findViewById(R.id.wp_covid_status_hx_screenings_header);
        _hxScreeningsList = view.findViewById(R.id.wp_covid_status_hx_screenings_list);
        _hxScreeningsNotice = view.findViewById(R.id.wp_covid_status_hx_screenings_notice);

        // Must run before setTheme, which reads this flag while building the link text.
        _hasLabListSecurity = _patientContext.getPatient().hasSecurityPoint(LICENSE_LABS);

        setTheme();

        // Update Historical Test Results (if available)
        if (_covidStatus.hasHistoricalTestResult()) {
            // The list passed here may still hold no rows worth showing, because
            // updateHxTestResultsView filters it by status.
            updateHxTestResultsView(_covidStatus.getSupportingTestResults());
        } else {
            _hxTestResultsRoot.setVisibility(View.GONE);
        }

        // Update Previous Screenings (if available)
        if (_covidStatus.getPreviousScreenings() != null && !_covidStatus.getPreviousScreenings().isEmpty()) {
            // The null and empty checks keep the screenings section from showing with no rows.
            updateHxScreeningsView(_covidStatus.getPreviousScreenings());
        } else {
            _hxScreeningsRoot.setVisibility(View.GONE);
        }
    }

    /**
     * Apply branding theme to fragment
     */
    private void setTheme() {
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        if (theme != null) {
            // Only the background color depends on the root view, so a null view skips that step
            // while the text colors are still applied.
            if (getView() != null) {
                getView().setBackgroundColor(theme.getBrandedColor(getContext(), IPETheme.BrandedColor.BACKGROUND_COLOR));
            }

            int brandedTintColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.TINT_COLOR);

            _hxTestResultsHeader.setTextColor(brandedTintColor);
            // Builds the link text from the results notice and, only with lab security, a space
            // plus the "view all" string drawn in the tint color. Without security it holds the
            // notice alone.
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(getString(R.string.wp_infection_control_covid_hx_results_notice));

            if (_hasLabListSecurity) {
                builder.append(" ");
                SpannableString viewAllString = new SpannableString(getString(R.string.wp_infection_control_covid_hx_results_view_all));
                // The span covers the whole "view all" string, from 0 to its length, so only that
                // part takes the tint while the notice keeps the default color.
                viewAllString.setSpan(new ForegroundColorSpan(brandedTintColor), 0, viewAllString.length(), 0);
                builder.append(viewAllString);
            }
            _hxTestResultsFullListLink.setText(builder);

            _hxScreeningsHeader.setTextColor(brandedTintColor);
        }
    }

    /**
     * Update the view to show the historical test results
     *
     * @param testResults List of test results
     */
    private void updateHxTestResultsView(List<CovidTestResult> testResults) {
        if (testResults.isEmpty()) {
            return;
        }
        // Looked up once and captured by every click listener below. If no provider is registered,
        // the rows still show but taps do nothing.
        final IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);

        for (final CovidTestResult result : testResults) {
            // Only need to show detected and not detected statuses
            if (result.getStatus() != CovidTestingStatus.Detected && result.getStatus() != CovidTestingStatus.NotDetected) {
                continue;
            }

            HxTestStatusRow row = new HxTestStatusRow(getContext());
            row.bind(result);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deepLinkComponentAPI != null) {
                        HashMap<String, String> queryParams = new HashMap<>();
                        // The result id goes in as the order id, and isOrderIdEncrypted "0" marks
                        // it as not encrypted.
                        queryParams.put("orderid", result.getId());
                        queryParams.put("isOrderIdEncrypted", "0");

                        // Builds an HTTP deep link to the test result detail page for this one
                        // order.
                        String httpDeepLinkUrl = deepLinkComponentAPI.constructEpicHttpDeepLinkUrl("testresults/detail", queryParams);
                        deepLinkComponentAPI.launchActivity(getContext(), _patientContext.getPatient(), httpDeepLinkUrl, null);
                    }
                }
            });

            // Rows are appended in list order, so the display keeps the order of the supporting
            // test results.
            _hxTestResultsList.addView(row);
        }

        // The listener is set only when the "view all" text was added in setTheme, so the link is
        // tappable just when it is shown.
        if (_hasLabListSecurity) {
            _hxTestResultsFullListLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deepLinkComponentAPI != null) {
                        // Passes null query parameters because the full results list needs no
                        // order id.
                        String httpDeepLinkUrl = deepLinkComponentAPI.constructEpicHttpDeepLinkUrl("clinical/testresults", null);
                        deepLinkComponentAPI.launchActivity(getContext(), _patientContext.getPatient(), httpDeepLinkUrl, null);
                    }
                }
            });
        }
    }

    /**
     * Update the view to show the historical screenings
     *
     * @param previousScreenings List of previous screenings
     */
    private void updateHxScreeningsView(List<CovidPreviousScreening> previousScreenings) {
        if (previousScreenings.isEmpty()) {
            return;
        }
        final IDeepLinkComponentAPI deepLinkComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);

        for (final CovidPreviousScreening screening : previousScreenings) {
            // Only need to show the screenings that have been completed
            if (screening.getStatus() == null) {
                continue;
            }
            switch (screening.getStatus()) {
                case ScreenedLowRisk:
                case ScreenedMediumRisk:
                case ScreenedHighRisk:
                case ScreenedPositiveTest:
                case ScreenedNoScore:
                    break;
                // Covers NotScreened and any other status not listed above. Here continue moves to
                // the next screening, while a break would only leave the switch and fall through
                // to creating the row.
                default:
                    // continue in for loop
                    continue;
            }

            HxScreeningStatusRow row = new HxScreeningStatusRow(getContext());
            row.bind(screening);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The screening carries its own ready-made link, so it is launched as is only
                    // when that link is not blank. A row with a blank link still shows but does
                    // nothing when tapped.
                    if (deepLinkComponentAPI != null && !StringUtils.isNullOrWhiteSpace(screening.getScreeningEpichttp())) {
                        deepLinkComponentAPI.launchActivity(getContext(), _patientContext.getPatient(), screening.getScreeningEpichttp(), null);
                    }
                }
            });

            // Only screenings with one of the five completed statuses reach this line.
            _hxScreeningsList.addView(row);
        }
    }
}
