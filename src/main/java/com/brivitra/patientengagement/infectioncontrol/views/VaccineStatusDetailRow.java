/*
 * Fills a status row for a patient's vaccine state, choosing its heading, secondary line, subtext,
 * icon and optional info bubble from the CovidStatus vaccine status, then handing them to the
 * inherited StatusDetailRow bind. In-progress and completed states list each administered dose as
 * a vertical stack of VaccineDoseSubtext rows. A completed status with the green light turns the
 * primary text green and swaps the icon. The earlier text colors are kept in a field and restored
 * at the start of the next bind, so the same row can be rebound to another status.
 */
package com.brivitra.patientengagement.infectioncontrol.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.utilities.DateUtil;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.models.CovidAdministeredVaccine;
import com.brivitra.patientengagement.infectioncontrol.models.CovidStatus;

import java.util.Date;
import java.util.List;

/**
 * Row for displaying the user's status for a specific vaccine on the vaccine status detail fragment.
 */

public class VaccineStatusDetailRow extends StatusDetailRow {
    /**
     * Replaced only in the Completed branch and reset to the syringe at the start of each bind.
     */
    private int _vaccineIcon = R.drawable.syringe;

    /**
     * Primary text colors in place before the green light was applied, restored on the next bind.
     */
    private ColorStateList _colorsBeforeGreenLight;

    public VaccineStatusDetailRow(Context context) {
        super(context);
    }

    public VaccineStatusDetailRow(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VaccineStatusDetailRow(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Resets per-bind state first, then builds texts by status. super.bind is reached for the four
     * named statuses; any other value hides the row and returns before it.
     */
    public void bind(CovidStatus covidStatus, boolean showBottomDivider, IPETheme theme) {
        _vaccineIcon = R.drawable.syringe;
        // Undoing a green light left by an earlier bind keeps a rebound row from showing a
        // non-completed status in green. Clearing the field makes the restore happen only once.
        if (_colorsBeforeGreenLight != null) {
            _primaryText.setTextColor(_colorsBeforeGreenLight);
            _colorsBeforeGreenLight = null;
        }
        // The theme is applied on every bind, before any branch changes the primary text color.
        super.setTheme(theme);

        String primaryText = null;
        String secondaryText = null;
        String subtext = null;

        // The counts are turned into strings once, for the format arguments of the InProgress and
        // Completed headings.
        String dosesAdministered = String.valueOf(covidStatus.getVaccineDosesAdministered());
        String dosesRequired = String.valueOf(covidStatus.getVaccineDosesRequired());

        switch (covidStatus.getVaccineStatus()) {
            case NotStarted:
                primaryText = getContext().getString(R.string.wp_infection_control_covid_vaccine_status_not_started);
                subtext = getContext().getString(R.string.wp_infection_control_covid_vaccine_status_not_started_subtext);
                break;
            case InProgress:
                // With a positive required count the heading shows both numbers, for example 1 and
                // 2. A required count of zero or below switches to a plural resource chosen and
                // filled by the administered count alone.
                if (covidStatus.getVaccineDosesRequired() > 0) {
                    primaryText = getResources().getString(R.string.wp_infection_control_covid_vaccine_status_in_progress, dosesAdministered, dosesRequired);
                } else {
                    primaryText = getResources().getQuantityString(R.plurals.wp_infection_control_covid_vaccine_status_in_progress_no_req_doses,
                            covidStatus.getVaccineDosesAdministered(), covidStatus.getVaccineDosesAdministered());
                }

                // The secondary line appears only when a next due date exists; otherwise it stays
                // null.
                if (covidStatus.getNextVaccineDueDate() != null) {
                    secondaryText = getNextDoseSecondaryText(covidStatus.getNextVaccineDueDate(), covidStatus.getVaccineDosesAdministered(), covidStatus.getVaccineDosesRequired());
                }

                setVaccineSubtext(covidStatus.getAdministeredVaccines());
                break;
            case Completed:
                primaryText = getResources().getString(R.string.wp_infection_control_covid_vaccine_status_completed, dosesAdministered, dosesRequired);
                setVaccineSubtext(covidStatus.getAdministeredVaccines());

                // The current colors are saved before green is set, so the next bind can restore
                // them.
                if (covidStatus.showVaccineGreenLight()) {
                    _colorsBeforeGreenLight = _primaryText.getTextColors();
                    _primaryText.setTextColor(HIGH_CONTRAST_GREEN);
                    _vaccineIcon = R.drawable.circle_check_icon;
                }
                break;
            case Unknown:
                primaryText = getResources().getString(R.string.wp_infection_control_covid_vaccine_status_unknown);
                subtext = getResources().getString(R.string.wp_infection_control_covid_vaccine_status_unknown_subtext);

                // An unknown status also shows an info bubble with the incomplete-record banner
                // text, passing true to the inherited showInfoBubble.
                String bannerText = getResources().getString(R.string.wp_infection_control_covid_vaccine_status_incomplete_banner_text);
                super.showInfoBubble(bannerText, true);
                break;
            // Any other status value hides the whole row and skips super.bind, so no text or icon
            // is set.
            default:
                setVisibility(GONE);
                return;
        }

        // The icon field carries either the syringe from the reset or the check icon chosen in the
        // Completed branch. The null argument is passed unchanged to the inherited bind.
        super.bind(primaryText, secondaryText, subtext, _vaccineIcon, null, showBottomDivider);
    }

    private String getNextDoseSecondaryText(Date date, int dosesAdministered, int dosesRequired) {
        String nextDoseFormattedDate = DateUtil.getDateString(date, DateUtil.DateFormatStyle.MEDIUM_MONTH_DATE_YEAR);

        // Only exactly two required with one administered uses this wording, which takes the date
        // alone.
        if (dosesRequired == 2 && dosesAdministered == 1) {
            // The second of two doses has its own wording

            return getResources().getString(R.string.wp_infection_control_covid_vaccine_status_in_progress_subtitle_two_doses,
                    nextDoseFormattedDate);
        } else {
            // Otherwise the next dose number is the administered count plus one. With 2 of 3
            // given, the text names dose 3 and the date. This branch also applies when the
            // required count is zero.
            int dose = dosesAdministered + 1;
            return getResources().getString(R.string.wp_infection_control_covid_vaccine_status_in_progress_subtitle,
                    String.valueOf(dose), nextDoseFormattedDate);
        }
    }

    private void setVaccineSubtext(List<CovidAdministeredVaccine> administeredVaccines) {
        // A null or empty list adds nothing and leaves the custom subtext as it was.
        if (administeredVaccines == null || administeredVaccines.isEmpty()) {
            return;
        }

        // A vertical container stacks one dose row per list entry, in list order. A null entry
        // gives a row that hides itself in its own bind.
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);

        for (CovidAdministeredVaccine administeredVaccine : administeredVaccines) {
            VaccineDoseSubtext vaccineDoseSubtext = new VaccineDoseSubtext(getContext());
            vaccineDoseSubtext.bind(administeredVaccine);
            layout.addView(vaccineDoseSubtext);
        }

        // The whole stack is handed to the inherited row as a single custom subtext view.
        super.setCustomSubtext(layout);
    }
}
