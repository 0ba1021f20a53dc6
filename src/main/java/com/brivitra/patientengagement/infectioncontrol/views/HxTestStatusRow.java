/*
 * Turns a COVID test result into a patient-history row built on HxStatusRow. Pending and unknown
 * results hide the row, a not-detected result shows an untinted label and a detected result shows
 * a red one, each with the formatted result date as subtext and the test-result icon.
 */
package com.brivitra.patientengagement.infectioncontrol.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.models.CovidTestResult;

public class HxTestStatusRow extends HxStatusRow {

    public HxTestStatusRow(Context context) {
        super(context);
    }

    public HxTestStatusRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HxTestStatusRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bind(@NonNull CovidTestResult testStatus) {
        String primaryText = null;
        Integer colorFilter = null;
        int iconId = R.drawable.status_test_result;

        switch (testStatus.getStatus()) {
            case Pending:
            // Returns before the parent bind, so a result without an outcome leaves the row hidden
            // and unbound.
            case Unknown:
                setVisibility(View.GONE);
                return;
            case NotDetected:
                primaryText = getResources().getString(R.string.wp_infection_control_covid_hx_test_not_detected);
                break;
            case Detected:
                primaryText = getResources().getString(R.string.wp_infection_control_covid_hx_test_detected);
                colorFilter = HIGH_CONTRAST_RED;
                break;
        }

        // Formatted as medium month, day and year; HxStatusRow.bind hides the subtext when this
        // comes back null or blank.
        String date = DateUtil.getDateString(
                testStatus.getResultDate(),
                DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR);

        super.bind(primaryText, date, iconId, colorFilter);
    }
}
