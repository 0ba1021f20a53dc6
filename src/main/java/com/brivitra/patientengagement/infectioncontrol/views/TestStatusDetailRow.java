/*
 * Fills the expandable test-result row of the COVID status view. The public bind applies the theme
 * and reads the first supporting test result, if there is one. The private bind then builds the
 * text from the overall testing status, plus that result's ordering provider, formatted date and
 * day count. Detected results are tinted red and every other case black, all with the test-result
 * icon and the divider setting the caller chose.
 */
package com.brivitra.patientengagement.infectioncontrol.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;
import com.brivitra.patientengagement.infectioncontrol.models.CovidTestResult;
import com.brivitra.patientengagement.infectioncontrol.models.CovidTestingStatus;

public class TestStatusDetailRow extends StatusDetailRow {
    private int _iconId = R.drawable.status_test_result;

    public TestStatusDetailRow(Context context) {
        super(context);
    }

    public TestStatusDetailRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TestStatusDetailRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bind(@NonNull CovidStatus covidStatus, boolean showTestResultDivider, IPETheme theme) {
        super.setTheme(theme);
        CovidTestResult testResult = null;
        // An empty result list leaves testResult null; the testing status below still comes from
        // covidStatus, not from the result.
        if (!covidStatus.getSupportingTestResults().isEmpty()) {
            testResult = covidStatus.getSupportingTestResults().get(0); // only the first result is shown
        }
        bind(covidStatus.getTestingStatus(), testResult, covidStatus.getOrganizationName(), showTestResultDivider);
    }

    private void bind(CovidTestingStatus testingStatus,
                      @Nullable CovidTestResult testResult,
                      String organizationName,
                      boolean showDivider) {
        String primaryText;
        String subtext;
        Integer primaryTextColor = null;

        // Without a result, the provider and date become empty strings and the day count becomes
        // 0, so every format string still receives all its arguments.
        String providerName = testResult != null ? testResult.getOrderingProviderName() : "";
        String resultDate = testResult != null ? DateUtil.getDateString(testResult.getResultDate(), DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR) : "";
        int daysSinceResult = testResult != null ? DateUtil.getDaysSinceDate(testResult.getResultDate()) : 0;
        daysSinceResult = daysSinceResult < 0 ? 0 : daysSinceResult; // a result date in the future would give a negative day count

        // Set primary and supplemental text based on testing status
        switch (testingStatus) {
            case Pending:
                primaryText = getContext().getString(R.string.wp_infection_control_covid_test_status_pending);
                subtext = getContext().getString(R.string.wp_infection_control_covid_test_status_pending_subtext, providerName, organizationName, resultDate);
                // The pending subtext is formatted with provider, organization and date, in that
                // order; black is set explicitly, which also tints the icon black.
                primaryTextColor = Color.BLACK;
                break;
            case NotDetected:
                // Two lines joined by a newline: the outcome label, then the plural days-ago text
                // with daysSinceResult as both quantity and argument, for example 0 when there is
                // no result.
                primaryText = TextUtils.join("\n", new String[]{
                                getResources().getString(R.string.wp_infection_control_covid_test_status_not_detected),
                                getResources().getQuantityString(R.plurals.wp_infection_control_covid_test_status_daysago, daysSinceResult, daysSinceResult)});
                subtext = getContext().getString(R.string.wp_infection_control_covid_test_status_not_detected_subtext, organizationName, resultDate);
                primaryTextColor = Color.BLACK;
                break;
            case Detected:
                primaryText = TextUtils.join("\n", new String[]{
                                getResources().getString(R.string.wp_infection_control_covid_test_status_detected),
                                getResources().getQuantityString(R.plurals.wp_infection_control_covid_test_status_daysago, daysSinceResult, daysSinceResult)});
                subtext = getContext().getString(R.string.wp_infection_control_covid_test_status_detected_subtext, organizationName, resultDate);
                // Only a detected result is tinted red.
                primaryTextColor = HIGH_CONTRAST_RED;
                break;
            // Any other testing status shows the unknown text with an unformatted subtext.
            default:
                primaryText = getContext().getString(R.string.wp_infection_control_covid_test_status_unknown);
                subtext = getContext().getString(R.string.wp_infection_control_covid_test_status_unknown_subtext);
                primaryTextColor = Color.BLACK;
                break;
        }
        // Calls the five-argument parent bind, so no secondary text is shown.
        super.bind(primaryText, subtext, _iconId, primaryTextColor, showDivider);
    }
}
