/*
 * Turns a prior COVID screening record into a compact patient-history row built on HxStatusRow.
 * bind picks a label and an optional red tint from the screening status, formats the answer date
 * as the subtext, and hands the text, date, checked-clipboard icon and tint to HxStatusRow.bind; a
 * record that was never screened hides the row instead.
 */
package com.brivitra.patientengagement.infectioncontrol.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.models.CovidPreviousScreening;

public class HxScreeningStatusRow extends HxStatusRow {

    public HxScreeningStatusRow(Context context) {
        super(context);
    }

    public HxScreeningStatusRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HxScreeningStatusRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Set up the Covid Screening status row for use in Patient History
     */
    public void bind(@NonNull CovidPreviousScreening screeningStatus) {
        String primaryText = null;
        Integer colorFilter = null;
        int iconId = R.drawable.clipboard_with_check;
        // Every handled status keeps the checked-clipboard icon and only the text and tint vary;
        // colorFilter stays null, so HxStatusRow.bind applies no tint, unless a case sets red.
        switch (screeningStatus.getStatus()) {
            case NotScreened:
                // Hides the whole row and returns before the parent bind, so no text, date or icon
                // is set for an unscreened patient.
                setVisibility(View.GONE);
                return;
            case ScreenedLowRisk:
                primaryText = getResources().getString(R.string.wp_infection_control_covid_hx_screening_low_risk);
                break;
            case ScreenedMediumRisk:
            // Medium and high risk fall through to one shared high-risk label, and both are tinted
            // red.
            case ScreenedHighRisk:
                primaryText = getResources().getString(R.string.wp_infection_control_covid_hx_screening_high_risk);
                colorFilter = HIGH_CONTRAST_RED;
                break;
            case ScreenedPositiveTest:
                primaryText = getResources().getString(R.string.wp_infection_control_covid_hx_screening_positive_test);
                colorFilter = HIGH_CONTRAST_RED;
                break;
            case ScreenedNoScore:
                // Unscored screenings take their text from the secondary status, and only
                // ScreenedError is tinted red; a secondary status not listed here leaves
                // primaryText null.
                switch (screeningStatus.getNonScoredStatus()) {
                    case ScreenedSymptoms:
                        primaryText = getResources().getString(R.string.wp_infection_control_covid_hx_screening_non_scored_symptoms_reported);
                        break;
                    case ScreenedExposure:
                        primaryText = getResources().getString(R.string.wp_infection_control_covid_hx_screening_non_scored_exposure_reported);
                        break;
                    case ScreenedSymptomsAndExposure:
                        primaryText = getResources().getString(R.string.wp_infection_control_covid_hx_screening_non_scored_symptoms_and_exposure_reported);
                        break;
                    case ScreenedNoSymptomsOrExposure:
                        primaryText = getResources().getString(R.string.wp_infection_control_covid_hx_screening_non_scored_nothing_reported);
                        break;
                    case ScreenedNoRiskQuestions:
                        primaryText = getResources().getString(R.string.wp_infection_control_covid_hx_screening_non_scored_no_risk_questions);
                        break;
                    case ScreenedError:
                        primaryText = getResources().getString(R.string.wp_infection_control_covid_hx_screening_no_score);
                        colorFilter = HIGH_CONTRAST_RED;
                        break;
                }
                break;
        }

        // The answer date, formatted as medium month, day and year, becomes the subtext;
        // HxStatusRow.bind hides the subtext line when this string is null or blank.
        String date = DateUtil.getDateString(
                screeningStatus.getAnswerDate(),
                DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR);

        super.bind(primaryText, date, iconId, colorFilter);
    }
}
