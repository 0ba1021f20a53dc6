/*
 * Fills the observables behind the header of the future-appointment details screen from the
 * appointment carried by the populator. populate sets the visit name, a date string built on
 * demand, the external flag, and the organization name and logo. The section takes no delegate and
 * is always shown. The date text is null for on-demand video visits, e-visits or a missing date,
 * and an upcoming ED visit shows only an expected date. Other visits show the full date, with the
 * time added for an inpatient visit whose time is known and not fuzzy. An AM/PM label is added
 * from the surgery time of day, and a short time-zone name is appended when the zone differs from
 * the device's.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.content.Context;
import android.text.format.DateFormat;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.customobjects.StringBox;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.StringUtil;

import java.util.Date;
import java.util.TimeZone;

/**
 * View model for displaying a header on the future appointment details screen.
 */
@SuppressWarnings("FieldCanBeLocal")
public class FutureDetailsHeaderViewModel implements IFutureDetailsSectionViewModel {
    /**
     * This method is empty, so the header never calls back into a delegate.
     */
    @Override
    public void setSectionDelegate(Object delegate) {
        // No interaction on this section.
    }

    public final PEChangeObservable<StringBox> _visitNameInfoObservable = new PEChangeObservable<>(null);
    public final PEChangeObservable<StringBox> _dateStringInfoObservable = new PEChangeObservable<>(null);
    public final PEChangeObservable<StringBox> _organizationNameInfoObservable = new PEChangeObservable<>(null);
    public final PEChangeObservable<Boolean> _showExternalIconObservable = new PEChangeObservable<>(false);
    public final PEChangeObservable<OrganizationInfo> _organizationLogoObservable = new PEChangeObservable<>(null);

    @Override
    public void populate(FutureDetailsSectionViewModelPopulator populator) {
        // The appointment is held final so the date generator can read it when the view later asks
        // for the string.
        final Appointment appointment = populator._appointment;

        _visitNameInfoObservable.setValue(appointment.getVisitTypeNameStringInfo());
        _dateStringInfoObservable.setValue(new StringBox.GeneratedStringBox(new StringBox.GeneratedStringBox.IStringGenerator() {
            @Override
            public String generateString(Context context) {
                // Returning null gives these visit types no date line.
                if (appointment.isOnDemandVideoVisit() || appointment.isEVisit()){
                    return null;
                }
                
                Date appointmentDate = appointment.getDate();
                if (appointmentDate == null) {
                    return null;
                }

                TimeZone appointmentTimeZone = appointment.getFormattingTimeZone();
                String dateString;
                if (appointment.isUpcomingED()) {
                    // For upcoming ED appointments, show only the expected date.
                    return context.getString(R.string.wp_ed_visit_expected_date, DateUtil.dateToString(context, appointmentDate,
                            DateUtil.DateFormatType.DAY_IN_WEEK_AND_FULL_MONTH, appointmentTimeZone));

                } else {
                    // Time appears only for an inpatient visit with a known time. A fuzzy time
                    // still drops to the FULL date format, but the time-zone suffix below checks
                    // only shouldShowTime.
                    boolean shouldShowTime = !appointment.isTimeTbd() && appointment.isInpatientContext();
                    dateString = DateUtil.dateToString(context, appointmentDate, shouldShowTime && !appointment.isTimeFuzzy()
                            ? DateUtil.DateFormatType.FULL_DATE_AND_TIME : DateUtil.DateFormatType.FULL, appointmentTimeZone);

                    // Add an AM/PM label based on the surgery time of day
                    String surgeryTimeOfDay = appointment.getSurgeryTimeOfDay().toLowerCase();
                    // The AM/PM wrapper uses a different string resource depending on whether the
                    // device uses a 24-hour clock.
                    if (DateFormat.is24HourFormat(context)) {
                        if (surgeryTimeOfDay.contains("am")) {
                            dateString = context.getString(R.string.wp_appointment_date_label_fuzzy_24Hour_AM, dateString);
                        } else if (surgeryTimeOfDay.contains("pm")) {
                            dateString = context.getString(R.string.wp_appointment_date_label_fuzzy_24Hour_PM, dateString);
                        }
                    } else {
                        if (surgeryTimeOfDay.contains("am")) {
                            dateString = context.getString(R.string.wp_appointment_date_label_fuzzy_12Hour_AM, dateString);
                        } else if (surgeryTimeOfDay.contains("pm")) {
                            dateString = context.getString(R.string.wp_appointment_date_label_fuzzy_12Hour_PM, dateString);
                        }
                    }

                    if (shouldShowTime) {
                        TimeZone formattingTimeZone = appointment.getFormattingTimeZone();
                        // The zone suffix is added only when the appointment's zone differs from
                        // the device default and a non-empty short name comes back.
                        if (!TimeZone.getDefault().equals(formattingTimeZone)) {
                            String timezoneDisplay = AppointmentService.getShortTimezone(formattingTimeZone, appointmentDate);

                            if(!StringUtil.isNullOrEmpty(timezoneDisplay)) {
                                dateString = context.getString(R.string.wp_futureappointmenttime_timetimezone, dateString, timezoneDisplay);
                            }
                        }
                    }
                    return dateString;
                }
            }
        }));
        _showExternalIconObservable.setValue(appointment.isExternal());

        OrganizationInfo organizationInfo = appointment.getOrganizationInfo();
        // The name and logo are both set, or both cleared to null, so populating again cannot
        // leave values from an earlier appointment.
        if (organizationInfo != null) {
            _organizationNameInfoObservable.setValue(new StringBox.ConcreteStringBox(organizationInfo.getOrganizationName()));
            _organizationLogoObservable.setValue(organizationInfo);
        } else {
            _organizationNameInfoObservable.setValue(null);
            _organizationLogoObservable.setValue(null);
        }
    }

    /**
     * This always returns true, whatever the populator holds.
     */
    public static boolean shouldDisplaySection(FutureDetailsSectionViewModelPopulator populator) {
        return true;
    }
}
