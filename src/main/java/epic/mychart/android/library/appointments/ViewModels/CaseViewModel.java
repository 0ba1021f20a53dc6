/*
 * Turns one surgical case into a header, a list of per-procedure view models and optional patient
 * instructions. The header is a generated string computed when the view supplies a Context. It
 * formats the case date, then picks a plural resource keyed on the procedure count and on how the
 * time is known: a fuzzy AM/PM time of day, an exact surgery time, or none. It may then append a
 * short time-zone label. Procedures and instructions are built eagerly in the constructor.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;
import android.text.format.DateFormat;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.SurgicalCase;
import epic.mychart.android.library.appointments.Models.SurgicalProcedure;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.customobjects.StringBox;
import epic.mychart.android.library.shared.ViewModels.SectionHeaderViewModel;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * View model for cases for surgical procedures with a specific date and time.
 */

public class CaseViewModel {

    // region Members

    private SectionHeaderViewModel _headerViewModel;
    private List<CaseProcedureViewModel> _procedureViewModels;
    private PatientInstructionViewModel _instructionsViewModel;

    // endregion

    // region Constructor

    /**
     * Creates a new {@link CaseViewModel} for the given {@code surgicalCase}
     * formatted using the given {@code displayTimezone}.
     * @param surgicalCase The {@link SurgicalCase} model to use for the view model.
     * @param displayTimezone The {@link TimeZone} to use for formatting the case surgery's date
     *                        and time.
     */
    public CaseViewModel(final SurgicalCase surgicalCase, final TimeZone displayTimezone) {
        // Generate the header from the case's date, time and procedure count.
        setHeaderViewModel(new SectionHeaderViewModel(new StringBox.GeneratedStringBox(new StringBox.GeneratedStringBox.IStringGenerator() {
            @Override
            public String generateString(Context context) {
                String timeOfDay = surgicalCase.getTimeOfDay();
                Date dateAndTime = surgicalCase.getDateAndTime();
                String formattedDate = "";
                if (dateAndTime != null) {
                    // The display time zone is applied only when an exact surgery time exists;
                    // with no surgery time, null is passed instead of the zone.
                    formattedDate = DateUtil.dateToString(context, dateAndTime, DateUtil.DateFormatType.FULL_WITHOUT_TIME_OR_YEAR,
                            StringUtil.isNullOrEmpty(surgicalCase.getSurgeryTime()) ? null : displayTimezone);
                    String formattedDateTime = formattedDate;
                    String formattedTime = "";

                    String amPM = "";
                    // A non-empty time of day takes precedence over the exact time: it is
                    // uppercased and reduced to "AM" or "PM", so "am" becomes "AM". Text
                    // containing neither leaves amPM empty.
                    if (!timeOfDay.isEmpty()) {
                        timeOfDay = timeOfDay.toUpperCase();
                        if (timeOfDay.contains("AM"))
                            amPM = "AM";
                        else if (timeOfDay.contains("PM"))
                            amPM = "PM";
                    } else if (!StringUtil.isNullOrEmpty(surgicalCase.getSurgeryTime())) {
                        // The exact-time format follows the device's 24-hour setting.
                        DateUtil.DateFormatType formatType = DateFormat.is24HourFormat(context) ? DateUtil.DateFormatType.TIME_24 : DateUtil.DateFormatType.TIME;
                        formattedTime = DateUtil.dateToString(context, dateAndTime, formatType, displayTimezone);
                        // Here amPM holds the formatted clock time itself, so below, a non-empty
                        // amPM means either a half of the day or an exact time.
                        amPM = formattedTime;
                    }

                    // Plural resources are chosen by this count; a null procedure list counts as
                    // zero.
                    int procedureCount = surgicalCase.getProcedures() == null ? 0 : surgicalCase.getProcedures().size();
                    if (!amPM.isEmpty()) {
                        // An empty time of day means amPM came from the exact surgery time. The
                        // full-time resource then receives the date and that time, for example the
                        // date plus "9:30 AM".
                        if (timeOfDay.isEmpty()) {
                            formattedDateTime = context.getResources().getQuantityString(R.plurals.wp_appointment_surgical_details_title_time_full, procedureCount, formattedDateTime, amPM);
                        } else {
                            // Fuzzy times pick a 24-hour or 12-hour resource pair by the device
                            // setting, and each resource takes only the date as its format
                            // argument.
                            if (DateFormat.is24HourFormat(context)) {
                                if (amPM.equals("AM")) {
                                    formattedDateTime = context.getResources().getQuantityString(R.plurals.wp_appointment_surgical_details_title_time_fuzzy_24Hour_AM, procedureCount, formattedDateTime);
                                } else if (amPM.equals("PM")) {
                                    formattedDateTime = context.getResources().getQuantityString(R.plurals.wp_appointment_surgical_details_title_time_fuzzy_24Hour_PM, procedureCount, formattedDateTime);
                                } else {
                                    formattedDateTime = context.getResources().getQuantityString(R.plurals.wp_appointment_surgical_details_title_time_none, procedureCount, formattedDateTime);
                                }
                            } else {
                                if (amPM.equals("AM")) {
                                    formattedDateTime = context.getResources().getQuantityString(R.plurals.wp_appointment_surgical_details_title_time_fuzzy_12Hour_AM, procedureCount, formattedDateTime);
                                } else if (amPM.equals("PM")) {
                                    formattedDateTime = context.getResources().getQuantityString(R.plurals.wp_appointment_surgical_details_title_time_fuzzy_12Hour_PM, procedureCount, formattedDateTime);
                                } else {
                                    formattedDateTime = context.getResources().getQuantityString(R.plurals.wp_appointment_surgical_details_title_time_none, procedureCount, formattedDateTime);
                                }
                            }
                        }
                    } else {
                        // With no known time, the title carries only the date and the procedure
                        // count.
                        formattedDateTime = context.getResources().getQuantityString(R.plurals.wp_appointment_surgical_details_title_time_none, procedureCount, formattedDateTime);
                    }
                    // A zone label is appended only when some time is shown and the display zone
                    // differs from the device's default zone. An empty short name leaves the title
                    // unchanged.
                    if (!amPM.isEmpty() && !TimeZone.getDefault().equals(displayTimezone)) {
                        String timezone = AppointmentService.getShortTimezone(displayTimezone, dateAndTime);
                        if (!StringUtil.isNullOrEmpty(timezone)) {
                            formattedDateTime = context.getString(R.string.wp_futureappointmenttime_timetimezone, formattedDateTime, timezone);
                        }
                    }
                    return formattedDateTime;
                }
                // A case with no date gets an empty header string.
                return "";
            }
        })));

        // Transform procedures into the view model equivalents.
        List<CaseProcedureViewModel> procedureViewModels = new ArrayList<>();
        // A null procedure list becomes an empty list, so the list set here is not null.
        if (surgicalCase.getProcedures() != null) {
            for (SurgicalProcedure procedure : surgicalCase.getProcedures()) {
                procedureViewModels.add(new CaseProcedureViewModel(procedure));
            }
        }
        setProcedureViewModels(procedureViewModels);

        // Transform the instructions if they exist.
        if (PatientInstructionViewModel.shouldDisplay(surgicalCase)) {
            // Instructions stay null unless PatientInstructionViewModel.shouldDisplay accepts the
            // case, so callers must handle a null getInstructionsViewModel.
            setInstructionsViewModel(new PatientInstructionViewModel(surgicalCase));
        }
    }

    // endregion

    // region Logic

    /**
     * Returns the {@link SectionHeaderViewModel} for the header of this set of procedures.
     */
    public SectionHeaderViewModel getHeaderViewModel() {
        return _headerViewModel;
    }

    public void setHeaderViewModel(SectionHeaderViewModel headerViewModel) {
        _headerViewModel = headerViewModel;
    }

    /**
     * Returns the {@link CaseProcedureViewModel} list of procedure view models for this case.
     */
    public List<CaseProcedureViewModel> getProcedureViewModels() {
        return _procedureViewModels;
    }

    public void setProcedureViewModels(List<CaseProcedureViewModel> procedureViewModels) {
        _procedureViewModels = procedureViewModels;
    }

    /**
     * Returns the {@link PatientInstructionViewModel} view model for the patient instructions
     * for this case.
     */
    public PatientInstructionViewModel getInstructionsViewModel() {
        return _instructionsViewModel;
    }

    public void setInstructionsViewModel(PatientInstructionViewModel instructionsViewModel) {
        _instructionsViewModel = instructionsViewModel;
    }

    // endregion

}
