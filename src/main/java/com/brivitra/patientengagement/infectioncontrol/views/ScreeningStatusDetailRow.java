/*
 * Fills the expandable screening row of the COVID status view from a CovidStatus. bind applies the
 * theme and then branches on the screening status. Scored results and the not-screened fallback
 * are bound directly, while unscored results go to handleNonScoredStatus, which makes its own
 * parent bind call. Every result except not-screened gets a suffix from getHoursAgoText saying how
 * long ago the questionnaire was answered, and high-risk, positive-test and error results are
 * tinted red. The checked-clipboard icon marks every screened result, and the plain clipboard is
 * used only for the fallback.
 */
package com.brivitra.patientengagement.infectioncontrol.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.models.CovidQuestionnaireScreenStatusNoScore;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;

public class ScreeningStatusDetailRow extends StatusDetailRow {
    /**
     * Icon for any screened outcome; the not-screened fallback swaps in _notScreenedIconId.
     */
    private int _screenedIconId = R.drawable.clipboard_with_check;
    private int _notScreenedIconId = R.drawable.clipboard;

    public ScreeningStatusDetailRow(Context context) {
        super(context);
    }

    public ScreeningStatusDetailRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScreeningStatusDetailRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bind(@NonNull CovidStatus status, IPETheme theme) {
        // The theme is set first because setTheme tints the expand toggle and dereferences theme
        // at once, so a null theme throws here.
        super.setTheme(theme);

        String primaryText;
        Integer primaryTextColor = null;
        String subtext;
        int iconId = _screenedIconId;
        switch (status.getScreeningStatus()) {
            // handleNonScoredStatus binds the row itself, so this branch returns instead of
            // reaching the parent bind below.
            case ScreenedNoScore:
                handleNonScoredStatus(
                        status.getNonScoredScreeningStatus(),
                        status.getScreeningAnswerHoursAgo(),
                        status.getEmergencyPhoneNumber());
                return;

            // Although this default sits before the other cases, it still catches only statuses
            // not listed in this switch; it binds the not-screened text and the plain clipboard
            // icon with no hours-ago suffix.
            default:
                primaryText = getContext().getString(R.string.wp_infection_control_covid_screening_status_not_screened);
                subtext = getContext().getString(R.string.wp_infection_control_covid_screening_status_not_screened_subtext);
                iconId = _notScreenedIconId;
                break;
            case ScreenedLowRisk:
                // The label and the hours-ago text are joined with one space, for example the
                // low-risk label followed by the text for 3 hours; the subtext is the status's own
                // description, and no tint is set.
                primaryText = TextUtils.join(" ",
                        new String[] {
                                getResources().getString(R.string.wp_infection_control_covid_screening_status_screened_low_risk),
                                getHoursAgoText(status.getScreeningAnswerHoursAgo()) });
                subtext = status.getScreeningStatusDescription();
                break;
            // Medium risk shares the high-risk label, description subtext and red tint.
            case ScreenedMediumRisk:
            case ScreenedHighRisk:
                primaryText = TextUtils.join(" ",
                        new String[] {
                                getResources().getString(R.string.wp_infection_control_covid_screening_status_screened_high_risk),
                                getHoursAgoText(status.getScreeningAnswerHoursAgo()) });
                subtext = status.getScreeningStatusDescription();
                primaryTextColor = HIGH_CONTRAST_RED;
                break;
            case ScreenedPositiveTest:
                primaryText = TextUtils.join(" ",
                        new String[] {
                                getResources().getString(R.string.wp_infection_control_covid_screening_status_screened_positive_test),
                                getHoursAgoText(status.getScreeningAnswerHoursAgo()) });
                // A positive test uses a fixed subtext resource instead of the status description.
                subtext = getResources().getString(R.string.wp_infection_control_covid_screening_status_screened_positive_test_subtext);
                primaryTextColor = HIGH_CONTRAST_RED;
                break;
        }

        super.bind(primaryText, subtext, iconId, primaryTextColor);
    }

    /**
     * Zero hours uses a dedicated string. Any other count goes through the plural resource, with
     * hoursAgo as both the quantity and the format argument, so the locale's plural rules choose
     * the wording; in English, 1 selects the singular form and 5 the plural form filled with 5.
     */
    private String getHoursAgoText(int hoursAgo) {
        if (hoursAgo == 0) {
            return getResources().getString(R.string.wp_infection_control_covid_screening_status_screened_zero_hours_ago);
        } else {
            return getResources().getQuantityString(
                    R.plurals.wp_infection_control_covid_screening_status_screened_hours_ago,
                    hoursAgo,
                    hoursAgo);
        }
    }

    private void handleNonScoredStatus(@NonNull CovidQuestionnaireScreenStatusNoScore status,
                                       int hoursAgo,
                                       String emergencyPhoneNumber) {
        String primaryText;
        String subtext;
        Integer primaryTextColor = null;
        int iconId = _screenedIconId;

        // Check if there is an organization-specific phone number to use
        IPEOrganization org = ContextProvider.get().getContext().getOrganization();
        String epicEmergencyNumber = org.getCustomString(
                getContext(),
                IPEOrganization.OrganizationCustomString.EmergencyPhoneNumber);
        // A non-blank organization number overrides the number carried by the status; a null or
        // whitespace value leaves the passed-in number in place.
        if (!StringUtils.isNullOrWhiteSpace(epicEmergencyNumber)) {
            emergencyPhoneNumber = epicEmergencyNumber;
        }

        // Only the symptoms, exposure and combined cases put the emergency number into their
        // subtext.
        switch (status) {
            case ScreenedSymptoms:
                primaryText = getResources().getString(R.string.wp_infection_control_covid_screening_non_scored_symptoms_reported);
                subtext = getResources().getString(R.string.wp_infection_control_covid_screening_non_scored_symptoms_reported_subtext, emergencyPhoneNumber);
                break;
            case ScreenedExposure:
                primaryText = getResources().getString(R.string.wp_infection_control_covid_screening_non_scored_exposure_reported);
                subtext = getResources().getString(R.string.wp_infection_control_covid_screening_non_scored_exposure_reported_subtext, emergencyPhoneNumber);
                break;
            case ScreenedSymptomsAndExposure:
                primaryText = getResources().getString(R.string.wp_infection_control_covid_screening_non_scored_symptoms_and_exposure_reported);
                subtext = getResources().getString(R.string.wp_infection_control_covid_screening_non_scored_symptoms_and_exposure_reported_subtext, emergencyPhoneNumber);
                break;
            case ScreenedNoSymptomsOrExposure:
                primaryText = getResources().getString(R.string.wp_infection_control_covid_screening_non_scored_nothing_reported);
                subtext = getResources().getString(R.string.wp_infection_control_covid_screening_non_scored_nothing_reported_subtext);
                break;
            case ScreenedNoRiskQuestions:
            // Any unlisted secondary status shares the no-risk-questions text, whose subtext is
            // formatted with the links header string.
            default:
                primaryText = getResources().getString(R.string.wp_infection_control_covid_screening_non_scored_no_risk_questions);
                subtext = getResources().getString(R.string.wp_infection_control_covid_screening_non_scored_no_risk_questions_subtext, getResources().getString(R.string.wp_infection_control_covid_links_header));
                break;
            case ScreenedError:
                primaryText = getResources().getString(R.string.wp_infection_control_covid_screening_status_screened_no_score);
                subtext = getResources().getString(R.string.wp_infection_control_covid_screening_status_screened_no_score_subtext);
                primaryTextColor = HIGH_CONTRAST_RED;
                break;
        }

        // Every unscored case, ScreenedError included, gets the hours-ago suffix and the
        // checked-clipboard icon.
        super.bind(TextUtils.join(" ", new String[]{primaryText, getHoursAgoText(hoursAgo)}), subtext, iconId, primaryTextColor);
    }
}
