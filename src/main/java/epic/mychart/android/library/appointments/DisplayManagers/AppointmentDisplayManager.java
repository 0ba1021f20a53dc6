package epic.mychart.android.library.appointments.DisplayManagers;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.AutoWaitListAppointment;
import epic.mychart.android.library.appointments.Models.ECheckInStep;
import epic.mychart.android.library.appointments.Models.Offer;
import epic.mychart.android.library.appointments.Models.RespondingMyChartUser;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.customobjects.GenericAlertInfo;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.customobjects.StringBox;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.sharedmodel.Department;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.telemedicine.TelemedicineUtil;
import epic.mychart.android.library.telemedicine.VideoVendor;
import epic.mychart.android.library.utilities.AndroidApi;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.UiUtil;
import epic.mychart.android.library.webapp.WebPageService;

import java.util.Date;
import java.util.TimeZone;

/**
 * Stateless set of display rules for appointments. Every member is static, so the private
 * constructor below keeps the class from being instantiated.
 */
public final class AppointmentDisplayManager {

    private AppointmentDisplayManager() {
    }

    // region E-Check-In  display logic

    public static String getEcheckinName(Context context, @NonNull Appointment appt) {
        // The E-Visit check comes first, so an E-Visit in an inpatient context still gets the
        // E-Visit title.
        if (appt.isEVisit()) {
            return CustomStrings.get(context, CustomStrings.StringType.EVisitTitle);
        }

        if (appt.isInpatientContext()) {
            return CustomStrings.get(context, CustomStrings.StringType.ECheckInForInpatient);
        }

        return CustomStrings.get(context, CustomStrings.StringType.ECheckIn);
    }

    /**
     * E-Visits report their review or response state instead of the generic completion text.
     */
    public static String getEcheckinCompletedString(Context context, @NonNull Appointment appt) {
        if (appt.isEVisit()) {
            return getEVisitCompletedString(context, appt);
        }

        return CustomStrings.get(context, CustomStrings.StringType.ECheckInComplete);
    }

    public static String getECheckinCompletedDetailsString(Context context, @NonNull Appointment appt) {
        String customString = CustomStrings.get(context, CustomStrings.StringType.ECheckInCompleteDetails);

        // The formatted resource is used when the custom string is blank, and always for external
        // appointments. It embeds the name chosen by getEcheckinName.
        if (StringUtils.isNullOrWhiteSpace(customString) || appt.isExternal()) {
            return context.getString(R.string.wp_future_appointment_echeckin_complete_details_message, getEcheckinName(context, appt));
        }

        return customString;
    }

    /**
     * Precedence runs from an unread response, to any response, to an assigned provider, and
     * finally to plain submitted. getEVisit() is dereferenced, so it must be non-null.
     */
    public static String getEVisitCompletedString(Context context, @NonNull Appointment appt) {
        // Each text takes the custom eVisit title, as in the eVisit's detail header.
        String eVisitTitle = CustomStrings.get(context, CustomStrings.StringType.EVisitTitle);
        if (appt.getEVisit().hasUnreadResponse()) {
            return context.getString(R.string.wp_appointment_new_evisit_message_section_title, eVisitTitle);
        }

        if (appt.getEVisit().hasAnyResponse()) {
            return context.getString(R.string.wp_appointment_evisit_has_read_response, eVisitTitle);
        }

        if (appt.getEVisit().hasResponsibleProvider()) {
            return context.getString(R.string.wp_appointment_evisit_under_review_section_title, eVisitTitle);
        }

        return context.getString(R.string.wp_appointment_evisit_submitted_section_title, eVisitTitle);
    }

    /**
     * Returns true if an appointment is eligible to "eCheckIn", either manually or by scanning barcode.
     *
     * @param appointment The appointment to check.
     * @return A boolean indicating whether the appointment is eligible for eCheckIn
     */
    public static boolean isEcheckinAvailableForAppointment(@NonNull Appointment appointment) {
        // Composites are eligible when any component is. Single appointments are checked directly.
        if (appointment.isCompositeAppointment()) {
            return isEcheckinAvailableForCompositeAppointment(appointment);
        }

        return isECheckInAvailableForSingleAppointment(appointment);
    }

    /**
     * Returns true if an appointment is eligible to "eCheckIn" for a non-composite appointment, either manually or by scanning barcode.
     *
     * @param appointment The appointment to check.
     * @return A boolean indicating whether the appointment is eligible for eCheckIn
     */
    public static boolean isECheckInAvailableForSingleAppointment(@NonNull Appointment appointment) {
        // Gates run in order. External appointments need MO_HAPPYTOGETHER, every appointment needs
        // the mobile-optimized feature, and non-external appointments need ECHECKIN. An external
        // appointment does not depend on ECHECKIN.
        if (appointment.isExternal() && !Session.isFeatureAvailable2018(AuthenticateResponse.Available2018Features.MO_HAPPYTOGETHER)) {
            return false;
        }

        if (!WebPageService.isMobileOptimizedFeatureAvailable()) {
            return false;
        }

        if (!appointment.isExternal() && !Session.isFeatureEnabled("ECHECKIN")) {
            return false;
        }

        // eCheckIn is available for appointments that are not started, in progress or completed
        switch (appointment.getECheckInStatus()) {
            // Any status not listed here falls through to false.
            case NotStarted:
            case InProgress:
            case Completed:
                return true;
        }

        return false;
    }

    /**
     * Returns true if the appointment has eCheckIn steps and none of them is a questionnaire step.
     * If no eCheckIn steps are present, returns false.
     */
    public static boolean hasECheckInStepsAndNoQuestionnaires(@NonNull Appointment appointment) {
        // A null or empty step list returns false, so missing steps are never reported as "no
        // questionnaires".
        if (appointment.getECheckInSteps() == null || appointment.getECheckInSteps().isEmpty()) {
            return false;
        }

        // The id is compared as a string ignoring case, and the first match ends the scan.
        for (ECheckInStep step : appointment.getECheckInSteps()) {
            if (step.getId().equalsIgnoreCase("7")) //Questionnaire step
            {
                return false;
            }
        }

        // No questionnaire step was found.
        return true;
    }

    /**
     * Returns true if an appointment is eligible to "eCheckIn" for a composite appointment, either manually or by scanning barcode.
     *
     * @param appointment The appointment to check.  MUST BE A COMPOSITE APPOINTMENT
     * @return A boolean indicating whether the appointment is eligible for eCheckIn
     * @see #isECheckInAvailableForSingleAppointment(Appointment)
     */
    public static boolean isEcheckinAvailableForCompositeAppointment(@NonNull Appointment appointment) {
        // True as soon as one component qualifies. An empty component list gives false.
        for (Appointment compAppt : appointment.getComponentAppointments()) {
            if (isECheckInAvailableForSingleAppointment(compAppt)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true if a composite appointment can be eChecked into, and at least one of the composite appointment components
     * isn't fully eChecked into.
     *
     * @param appointment The appointment to check.  MUST BE A COMPOSITE APPOINTMENT
     * @return A boolean indicating whether there are component appointments to eCheckIn into that aren't completed
     * @see #isEcheckinAvailableForCompositeAppointment(Appointment)
     */
    public static boolean hasIncompleteEcheckinsAvailableInCompositeAppointment(@NonNull Appointment appointment) {
        // A component must both qualify and not be Completed. A composite whose qualifying
        // components are all completed gives false.
        for (Appointment compAppt : appointment.getComponentAppointments()) {
            if (isECheckInAvailableForSingleAppointment(compAppt) &&
                    compAppt.getECheckInStatus() != Appointment.ECheckInStatus.Completed) {
                return true;
            }
        }

        return false;
    }
    // endregion

    // region video-related display logic

    /**
     * Returns {@code true} if video is supported for the appointment and the appointment allows joining the video visit.
     *
     * @param appointment The appointment that we need to inspect for video visit eligibility
     * @return {@code true} if the appointment supports a video visit that can be joined, {@code false} otherwise
     */
    public static boolean userCanJoinVideoVisit(@NonNull Appointment appointment) {
        // Support is checked first, so canJoinVideoVisit only decides for appointments that really
        // are video visits.
        if (!videoSupportedForAppointment(appointment)) {
            return false;
        }

        return appointment.canJoinVideoVisit();
    }

    /**
     * Returns {@code true} if the appointment is a video appointment type.
     *
     * @param appointment The appointment that we need to inspect for video visit eligibility
     * @return {@code true} if the appointment type of this appointment corresponds to video visits, {@code false otherwise}
     */
    public static boolean videoSupportedForAppointment(@NonNull Appointment appointment) {
        // Order matters: only telemedicine qualifies, and an external appointment also needs the
        // cross-organization feature before anything else is checked.
        if (!appointment.isTelemedicine()) {
            return false;
        }

        if (appointment.isExternal() && !TelemedicineUtil.isXorgFeatureAvailable()) {
            return false;
        }

        // Any non-empty FDI id returns true before the device and vendor checks, so those
        // appointments skip isVideoSupported and the vendor test. getFdiID() is dereferenced, so
        // it must not be null.
        if (!appointment.getFdiID().equals("")) {
            return true;
        }

        if (!MyChartManager.isVideoSupported()) {
            return false;
        }

        // Without an FDI id, only mobile deep-integrated vendors qualify.
        return VideoVendor.isMobileDeepIntegratedVendor(appointment.getVendorID());
    }

    // endregion

    // region Barcode-related display logic

    /**
     * Returns a boolean determining if we should show the barcode for an appointment, regardless of whether it's a single or composite appointment.
     *
     * @param appointment The appointment we need to inspect
     * @return Whether the main appointment cell should show the barcode, given it supports it.
     * @see #shouldShowBarcodeForSingleAppointment(Appointment)
     */
    public static boolean shouldShowBarcodeForAppointment(@NonNull Appointment appointment) {
        // Telemedicine, E-Visit and upcoming ED appointments are excluded before any component is
        // examined.
        if (appointment.isTelemedicine() || appointment.isEVisit()) {
            return false;
        }

        if (appointment.isUpcomingED()) {
            return false;
        }

        if (appointment.isCompositeAppointment()) {
            // One component with a barcode is enough.
            for (Appointment component : appointment.getComponentAppointments()) {
                if (shouldShowBarcodeForSingleAppointment(component)) {
                    return true;
                }
            }

            return false;
        }

        return shouldShowBarcodeForSingleAppointment(appointment);
    }

    /**
     * Returns a boolean determining if we should show the barcode for a single appointment,
     * not a composite one. Use {@link #shouldShowBarcodeForAppointment(Appointment)} to be more generic.
     *
     * @param appointment The appointment to show the barcode for.  MUST NOT BE A COMPOSITE APPOINTMENT!
     * @return Whether the main appointment cell should show the barcode, given it supports it.
     */
    public static boolean shouldShowBarcodeForSingleAppointment(@NonNull Appointment appointment) {
        // The same exclusions are repeated so they still hold when this is called directly.
        if (appointment.isTelemedicine() || appointment.isEVisit()) {
            return false;
        }

        if (appointment.isUpcomingED()) {
            return false;
        }

        // A barcode appears only after eCheckIn is Completed and a non-blank key exists.
        if (appointment.getECheckInStatus() != Appointment.ECheckInStatus.Completed) {
            return false;
        }

        return !StringUtils.isNullOrWhiteSpace(appointment.getBarcodeKey());
    }

    // endregion

    // region General display logic

    /**
     * Returns the formatted string for an arrival status appointment on it's "Arrive by" time.  This will return {@code null} if no
     * arrival time exists.
     *
     * @param context     An Android {@link Context}
     * @param appointment The appointment that we need to check the arrival time for
     * @return The formatted arrival time string in 12 or 24 hour format (if available), or {@code null} if no arrival time exists for the appointment.
     */
    @Nullable
    public static String getArrivalByString(@NonNull Context context, @NonNull Appointment appointment) {
        // Passing this check guarantees a non-null arrival date below.
        if (!shouldDisplayArrivalTime(appointment)) {
            return null;
        }

        Date arrivalDate = appointment.getArrivalDateTime();
        // The formatting zone drives both the text and the suffix decision below.
        TimeZone timeZone = appointment.getFormattingTimeZone();
        DateUtil.DateFormatType timeFormat;
        // Follows the device's 12/24-hour setting.
        if (android.text.format.DateFormat.is24HourFormat(context)) {
            timeFormat = DateUtil.DateFormatType.TIME_24;
        } else {
            timeFormat = DateUtil.DateFormatType.TIME;
        }
        String arrivalTime = DateUtil.dateToString(context, arrivalDate, timeFormat, timeZone);

        //If device time and provider time are the same don't display the time zone
        boolean sameTimeZone = TimeZone.getDefault().equals(timeZone);
        if (!sameTimeZone) {
            String timezoneDisplay = AppointmentService.getShortTimezone(timeZone, arrivalDate);
            // The suffix is added only when a short zone name exists.
            if (!StringUtil.isNullOrEmpty(timezoneDisplay)) {
                arrivalTime = context.getString(R.string.wp_futureappointmenttime_timetimezone, arrivalTime, timezoneDisplay);
            }
        }

        // Telemedicine uses the join wording instead of arrival wording.
        return context.getString(appointment.isTelemedicine() ? R.string.wp_futureappointment_jointime : R.string.wp_futureappointment_arrivaltime, arrivalTime);
    }

    public static CharSequence getTimeTextForFutureAppointment(@NonNull Context context, @NonNull Appointment appointment) {
        // An empty zone part returns the bare time. Otherwise time and zone are combined with the
        // time-and-zone format.
        Pair<String, String> timeAndTimezoneText = getTimeAndTimezoneTextForFutureAppointment(context, appointment);
        return timeAndTimezoneText.second.length() == 0 ? timeAndTimezoneText.first :
                context.getString(R.string.wp_futureappointmenttime_timetimezone, timeAndTimezoneText.first, timeAndTimezoneText.second);
    }

    /**
     * Precedence is on-demand, then E-Visit, then TBD, then surgery, then a timed appointment.
     * Both parts start empty. A surgery time of day that contains neither lowercase "am" nor "pm"
     * leaves the time text empty.
     */
    public static Pair<String, String> getTimeAndTimezoneTextForFutureAppointment(@NonNull Context context, @NonNull Appointment appointment) {
        String timeText = "";
        String timezoneText = "";
        if (appointment.isOnDemandVideoVisit()) {
            timeText = context.getString(R.string.wp_futureappointment_time_ondemand);
        } else if (appointment.isEVisit()) {
            timeText = context.getString(R.string.wp_futureappointment_time_evisit, CustomStrings.get(context, CustomStrings.StringType.EVisitTitle));
        } else if (appointment.isTimeTbd()) {
            timeText = context.getString(R.string.wp_futureappointment_time_tbd);
        } else if (appointment.isSurgery()) {
            String text = appointment.getSurgeryTimeOfDay();
            if (!StringUtil.isNullOrEmpty(text)) {
                if (text.contains("am")) {
                    timeText = context.getString(R.string.wp_futureappointment_amappointment);
                } else if (text.contains("pm")) {
                    timeText = context.getString(R.string.wp_futureappointment_pmappointment);
                }
            }
        } else {
            DateUtil.DateFormatType timeFormat;
            Date dateToUse = appointment.getDate();
            TimeZone timeZone = appointment.getTimeZone();

            if (android.text.format.DateFormat.is24HourFormat(context)) {
                timeFormat = DateUtil.DateFormatType.TIME_24;
            } else {
                timeFormat = DateUtil.DateFormatType.TIME;
            }
            // With a time zone, the text is formatted in the formatting zone, and the zone suffix
            // is added only when the device zone differs from getTimeZone(). Without a zone, the
            // time is formatted in the device zone with no suffix.
            if (timeZone != null) {
                TimeZone formattingTimeZone = appointment.getFormattingTimeZone();
                timeText = DateUtil.dateToString(context, dateToUse, timeFormat, formattingTimeZone);
                if (!TimeZone.getDefault().equals(timeZone)) {
                    timezoneText = AppointmentService.getShortTimezone(formattingTimeZone, dateToUse);
                }
            } else {
                timeText = DateUtil.dateToString(context, dateToUse, timeFormat);
            }
        }
        return new Pair<>(timeText, timezoneText);
    }

    /**
     * Null-safe. The arrival date is null-checked before equals runs. An arrival equal to the
     * start time is hidden unless the appointment shows only its arrival time.
     */
    public static boolean shouldDisplayArrivalTime(@Nullable Appointment appointment) {
        return appointment != null &&
                appointment.getArrivalDateTime() != null &&
                !appointment.isSurgery() &&
                !appointment.isTimeTbd() &&
                !appointment.isOnDemandVideoVisit() &&
                !appointment.isEVisit() &&
                !appointment.isInpatientContext() &&
                appointment.getVisitCategory() != Appointment.VisitCategory.UpcomingED
                && ((appointment.isShowOnlyArrivalTime()) || (!appointment.getArrivalDateTime().equals(appointment.getDate())));
    }

    /**
     * Composite appointments are never offered add-to-calendar.
     */
    public static boolean shouldDisplayAddToCalendar(@Nullable Appointment appointment) {
        return appointment != null &&
                !appointment.isOnDemandVideoVisit() &&
                !appointment.isCompositeAppointment() &&
                appointment.getVisitCategory() != Appointment.VisitCategory.UpcomingED &&
                !appointment.isEVisit();
    }

    public static boolean shouldDisplayDate(@Nullable Appointment appointment) {
        return appointment != null &&
                !appointment.isOnDemandVideoVisit() &&
                !appointment.isEVisit() &&
                appointment.getDate() != null;
    }

    public static boolean shouldDisplayDepartmentNameAndLocation(@Nullable Appointment appointment) {
        return appointment != null &&
                !appointment.isOnDemandVideoVisit() &&
                !appointment.isEVisit();
    }

    /**
     * A phone number is shown only when it is non-blank.
     */
    public static boolean shouldDisplayPhone(@Nullable Appointment appointment) {
        return appointment != null &&
                !appointment.isTelemedicine() &&
                !appointment.isEVisit() &&
                !StringUtils.isNullOrWhiteSpace(appointment.getPrimaryPhone());
    }

    public static boolean shouldDisplayDepartment(@Nullable Appointment appointment) {
        return appointment != null &&
                !appointment.isInHomeVisit() &&
                !appointment.isTelemedicine() &&
                !appointment.isEVisit();
    }

    /**
     * Empty time text returns "" except for inpatient appointments, which can still build fuzzy
     * expected-time text.
     */
    public static String getTimeTextForFutureAppointmentWithStartLabel(@NonNull Context context, @NonNull Appointment appointment) {
        CharSequence timeText = getTimeTextForFutureAppointment(context, appointment);

        if (StringUtil.isNullOrEmpty(timeText) && !appointment.isInpatientContext()) {
            return "";
        }

        String startTimeText = "";

        // These kinds return their time text as is, with no start label.
        if (appointment.isSurgery() || appointment.isTimeTbd() || appointment.isOnDemandVideoVisit() || appointment.isEVisit()) {
            return timeText.toString();
        } else if (appointment.isInpatientContext() && !appointment.isHovPreadmission()) {
            if (appointment.isTimeFuzzy()) {
                // The time of day is upper-cased so either case matches, and it must be non-null
                // here. If it holds neither AM nor PM, the start text stays empty.
                String timeOfDay = appointment.getSurgeryTimeOfDay().toUpperCase();

                if (android.text.format.DateFormat.is24HourFormat(context)) {
                    if (timeOfDay.contains("AM")) {
                        startTimeText = context.getString(R.string.wp_futureappointment_expected_time_fuzzy_24Hour_AM);
                    } else if (timeOfDay.contains("PM")) {
                        startTimeText = context.getString(R.string.wp_futureappointment_expected_time_fuzzy_24Hour_PM);
                    }
                } else {
                    if (timeOfDay.contains("AM")) {
                        startTimeText = context.getString(R.string.wp_futureappointment_expected_time_fuzzy_12Hour_AM);
                    } else if (timeOfDay.contains("PM")) {
                        startTimeText = context.getString(R.string.wp_futureappointment_expected_time_fuzzy_12Hour_PM);
                    }
                }

                //If device time and provider time are the same don't display the time zone
                TimeZone timeZone = appointment.getFormattingTimeZone();
                // The zone suffix is added only when the device zone differs, using the
                // appointment date for the short name.
                boolean sameTimeZone = TimeZone.getDefault().equals(timeZone);
                if (!sameTimeZone) {
                    String timezoneDisplay = AppointmentService.getShortTimezone(timeZone, appointment.getDate());
                    if (!StringUtil.isNullOrEmpty(timezoneDisplay)) {
                        startTimeText = context.getString(R.string.wp_futureappointmenttime_timetimezone, startTimeText, timezoneDisplay);
                    }
                }
            } else {
                startTimeText = context.getString(R.string.wp_futureappointment_expected_time, timeText);
            }
        } else if (appointment.isUpcomingED()) {
            startTimeText = context.getString(R.string.wp_ed_visit_expected_time);
        } else {
            // Arrival-only appointments show no start label at all.
            if (appointment.isShowOnlyArrivalTime()) {
                return "";
            }
            startTimeText = context.getString(R.string.wp_futureappointmenttime_start_time, timeText);
        }

        return startTimeText;
    }

    /**
     * Returns a {@link StringBox} of appointment duration.
     * <p>
     * If the {@code appointment} has a duration that is greater than 0 -- in both the hours
     * and minutes characteristic (hours = 2, minutes = 10, durationInMinutes = 130), use {@link R.plurals#wp_appointment_duration_minutes_hours}
     * to describe the total string. (2 hours and 10 minutes)
     * <p>
     * If it has a duration that is greater than 0 in only the hours characteristic (hours = 1,
     * minutes = 0, durationInMinutes = 60), use {@link R.plurals#wp_appointment_duration_hours}
     * to describe the duration string.
     * <p>
     * If the above two (inclusive) do not pass, use {@link R.string#wp_appointment_duration_minutes}
     *
     * @return A {@link StringBox} representing the generated duration string of an appointment,
     * or {@code null} if the duration should not be displayed
     */
    public static StringBox getAppointmentDurationStringInfo(@NonNull final Appointment appointment) {
        // Do not display the duration for any appointments that can't display it
        if (!shouldDisplayDurationForAppointment(appointment)) {
            return null;
        }

        // For example, 130 minutes gives hours 2 and minutes 10, which uses the hours-and-minutes
        // plural with quantity 2. 60 gives the hours-only plural, and 45 gives the minutes
        // resource. Because a positive total is required, the minutes-only branch always has 1 to
        // 59.
        int totalMinutes = appointment.getDurationMinutes();
        final int hours = totalMinutes / 60;
        final int minutes = totalMinutes % 60;
        if (hours > 0 && minutes > 0) {
            // The text is generated when displayed, using whatever Context the caller supplies at
            // that time. The plural quantity follows the hours.
            return new StringBox.GeneratedStringBox(new StringBox.GeneratedStringBox.IStringGenerator() {
                @Override
                public String generateString(Context context) {
                    return context.getResources().getQuantityString(R.plurals.wp_appointment_duration_minutes_hours, hours, Integer.toString(hours), Integer.toString(minutes));
                }
            });
        } else if (hours > 0) {
            return new StringBox.GeneratedStringBox(new StringBox.GeneratedStringBox.IStringGenerator() {
                @Override
                public String generateString(Context context) {
                    return context.getResources().getQuantityString(R.plurals.wp_appointment_duration_hours, hours, Integer.toString(hours));
                }
            });
        } else {
            return new StringBox.StringResourceBox(R.string.wp_appointment_duration_minutes, Integer.toString(minutes));
        }
    }

    /**
     * Returns a boolean indicating whether to attempt to display the given {@code appointment}'s
     * estimated duration or not.
     * <p>
     * The duration is not displayed for inpatient, upcoming ED, on-demand video, E-Visit, surgery
     * or arrival-time-only appointments, for appointments that can't display a duration, or when
     * {@link Appointment#getDurationMinutes()} is not greater than 0.
     *
     * @param appointment The {@link Appointment} to display the duration for
     * @return Whether to display the duration, or not.
     */
    public static boolean shouldDisplayDurationForAppointment(@NonNull Appointment appointment) {
        // We will not display the duration for inpatient appointments
        if (appointment.isInpatientContext()) {
            return false;
        }

        if (appointment.isUpcomingED()) {
            return false;
        }

        if (!appointment.getCanDisplayDuration()) {
            return false;
        }

        if (appointment.isOnDemandVideoVisit()) {
            return false;
        }

        if (appointment.isEVisit()) {
            return false;
        }

        if (appointment.isSurgery()) {
            return false;
        }

        if (appointment.isShowOnlyArrivalTime()) {
            return false;
        }

        // Zero or negative durations are hidden.
        int durationMinutes = appointment.getDurationMinutes();
        return durationMinutes > 0;
    }
    // endregion

    // region Department-related Appointment display logic

    /**
     * Fetches the display address of the location for a given inpatient {@code appointment}
     *
     * @param appt The {@link Appointment} to check for
     * @return The location display address string, or {@code null} if the appointment is not
     * inpatient, or is an in-home or telemedicine visit.
     */
    @Nullable
    public static String getInpatientLocationDisplayAddress(@NonNull Appointment appt) {
        // Only inpatient, non-home, non-telemedicine appointments have this address. getLocation()
        // must be non-null for them.
        if (!appt.isInpatientContext()) {
            return null;
        }

        if (appt.isInHomeVisit() || appt.isTelemedicine()) {
            return null;
        }

        return appt.getLocation().getAddressForDisplay();
    }

    /**
     * Fetches the display address for a given {@code appointment}
     *
     * @param appt The {@link Appointment} to check for
     * @return The department display address string, or {@code null} if there is no address
     * attached to the department.
     */
    @Nullable
    public static String getDepartmentDisplayAddress(@NonNull Appointment appt) {
        if (appt.isInHomeVisit() || appt.isTelemedicine()) {
            return null;
        }

        // The department address comes first, then the provider address. Blank strings count as
        // missing.
        String departmentAddress = null;
        @Nullable Department primaryDepartment = appt.getPrimaryDepartment();
        departmentAddress = primaryDepartment == null ? null : primaryDepartment.getDisplayAddress();

        if (!StringUtils.isNullOrWhiteSpace(departmentAddress)) {
            return departmentAddress;
        }

        /* The department didn't have a display address for us to use, so we should use the primary provider. */
        String providerAddress = null;
        @Nullable Provider primaryProvider = appt.getPrimaryProvider();
        providerAddress = primaryProvider == null ? null : primaryProvider.getAddress();

        if (!StringUtils.isNullOrWhiteSpace(providerAddress)) {
            return providerAddress;
        }

        return null;
    }

    /**
     * Gets the arrival location -- "Main Heart Center Waiting Room"
     *
     * @return The arrival location, if it exists.
     */
    @Nullable
    public static String getArrivalLocation(@NonNull Appointment appt) {
        if (appt.isInHomeVisit() || appt.isTelemedicine()) {
            return null;
        }

        @Nullable Department primaryDepartment = appt.getPrimaryDepartment();
        if (primaryDepartment == null) {
            return null;
        }

        return primaryDepartment.getArrivalLocation();
    }

    /**
     * Gets the arrival instructions of the primary department.
     *
     * @return The arrival instructions, if they exist.
     */
    @Nullable
    public static String getArrivalInstructions(@NonNull Appointment appt) {
        if (appt.isInHomeVisit() || appt.isTelemedicine()) {
            return null;
        }

        @Nullable Department primaryDepartment = appt.getPrimaryDepartment();
        if (primaryDepartment == null) {
            return null;
        }

        return primaryDepartment.getArrivalInstructions();
    }

    public static boolean showArrivalBannerForAppointment(@NonNull Appointment appointment) {
        if (appointment.isExternal()) {
            return false;
        }

        // External appointments never show the banner. Otherwise it shows when user-initiated
        // arrival is allowed, or when there is a non-zero self-arrival mechanism and the arrival
        // status is not DEFAULT.
        return appointment.isUserInitiatedArrivalAllowed() || (appointment.getSelfArrivalMechanism() != 0 && appointment.getArrivalStatus() != Appointment.ArrivalStatus.DEFAULT);
    }
    // endregion

    // region Past Visit display logic
    public static boolean shouldDisplayUnviewedVisitIndicator(Appointment appointment) {
        // Every check must pass, and the feature flag is consulted last, chosen by inpatient
        // context.
        if (!appointment.isNotViewed()) {
            return false;
        }

        if (!appointment.isClinicalInformationAvailable()) {
            return false;
        }

        if (appointment.isCanceled() || appointment.isNoShow() || appointment.isLeftWithoutSeen()) {
            return false;
        }

        return pastEncounterAVSAvailable(appointment.isInpatientContext());
    }

    public static boolean shouldDisplayNotes(@NonNull Appointment appointment) {
        // External appointments skip the AVS feature flag but still need MO, clinical information
        // and a note.
        return appointment.isClinicalInformationAvailable() && appointment.isClinicalNoteAvailable() &&
                Session.isMOEnabled() && (pastEncounterAVSAvailable(appointment.isInpatientContext()) || appointment.isExternal());
    }

    /**
     * Inpatient uses ADMISSIONS, and everything else uses VISITSUMMARY.
     */
    public static boolean pastEncounterAVSAvailable(boolean isInpatient) {
        if (isInpatient) {
            return Session.isFeatureEnabled("ADMISSIONS");
        } else {
            return Session.isFeatureEnabled("VISITSUMMARY");
        }
    }
    // endregion

    // region WaitListOffer display logic
    public static CharSequence getWaitListOfferPromptString(@NonNull Context context, @NonNull Date expiration, boolean isMoreThanOneOffer) {
        String expirationTimeString = DateUtil.dateToString(context, expiration, DateUtil.DateFormatType.TIME);
        // Zero means the expiration is neither today nor tomorrow. That selects the full-date
        // message below.
        int expireMsgId = 0;
        if (DateUtil.isToday(expiration)) {
            expireMsgId = R.string.wp_appointment_offer_expire_today;
        } else if (DateUtil.isTomorrow(expiration)) {
            expireMsgId = R.string.wp_appointment_offer_expire_tomorrow;
        }

        String adj;
        if (isMoreThanOneOffer) {
            adj = context.getString(R.string.wp_appointment_linked_fast_pass_offer_prompt);
        } else {
            adj = context.getString(R.string.wp_appointment_standalone_fast_pass_offer_prompt);
        }

        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(adj);
        CharacterStyle boldStyle = new StyleSpan(Typeface.BOLD);
        CharacterStyle colorStyle = new ForegroundColorSpan(AndroidApi.getColor(context, R.color.wp_ErrorTextColor));
        CharacterStyle[] styles = new CharacterStyle[]{boldStyle, colorStyle};
        // The wrapped copies exist because a single span instance can cover only one range in a
        // Spannable. Applying the originals a second time would move them instead of styling a
        // second range.
        CharacterStyle[] wrapStyles = new CharacterStyle[]{CharacterStyle.wrap(boldStyle), CharacterStyle.wrap(colorStyle)};
        if (expireMsgId != 0) {
            // The today and tomorrow resources carry '^' markers. The time is inserted with the
            // wrapped copies first, and then the range between the markers gets the original bold
            // and error-colour spans.
            CharSequence timeMsg = UiUtil.formatStrings(context, new String[]{expirationTimeString}, expireMsgId, new CharacterStyle[][]{wrapStyles});
            stringBuilder.append(UiUtil.formatStringsWithControlChars(new char[]{'^'}, timeMsg, new CharacterStyle[][]{styles}));
        } else {
            String expirationDateString = DateUtil.dateToString(context, expiration, DateUtil.DateFormatType.FULL);
            // In the full-date message the date gets the original spans and the time gets the
            // wrapped copies, so both ranges stay styled.
            CharSequence timeMsg = UiUtil.formatStrings(context, new String[]{expirationDateString, expirationTimeString}, R.string.wp_appointment_offer_expire,
                    new CharacterStyle[][]{styles, wrapStyles});
            stringBuilder.append(timeMsg);
        }
        return stringBuilder;
    }

    public static String getWaitListOfferExpirationString(@NonNull Context context, @NonNull Date expiration) {
        String expirationTimeString = DateUtil.dateToString(context, expiration, DateUtil.DateFormatType.TIME);
        String toReturn = null;
        if (DateUtil.isToday(expiration)) {
            toReturn = context.getString(R.string.wp_appointment_offer_expire_today, expirationTimeString);
        } else if (DateUtil.isTomorrow(expiration)) {
            toReturn = context.getString(R.string.wp_appointment_offer_expire_tomorrow, expirationTimeString);
        }

        if (toReturn != null) {
            // The today and tomorrow resources contain '^' styling markers that only the spanned
            // prompt uses, so the plain-text version strips them.
            toReturn = toReturn.replace("^", "");
        } else {
            String expirationDateString = DateUtil.dateToString(context, expiration, DateUtil.DateFormatType.FULL);
            toReturn = context.getString(R.string.wp_appointment_offer_expire, expirationDateString, expirationTimeString);
        }

        return toReturn;
    }

    public static boolean shouldDisplayOffer(@NonNull Offer offer) {
        // Accepted offers show only when the parent entry has a current appointment. The listed
        // statuses always show, and any other status is hidden.
        switch (offer.getStatus()) {
            case Accepted: {
                WaitListEntry parent = offer.getParent();
                return parent != null &&
                        parent.getCurrentAppointment() != null;
            }
            case Active:
            case Unavailable:
            case Expired:
            case Declined:
            case Deleted:
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns null when the entry, offer or status is missing. When the Accepted case has no
     * current appointment, or a status has no case, the text falls back to the unavailable
     * message.
     */
    public static String getOfferStatusPromptString(@NonNull Context context, WaitListEntry waitListEntry) {
        if (waitListEntry == null)
            return null;

        Offer offer = waitListEntry.getOffer();
        if (offer == null)
            return null;

        Offer.OfferStatus status = offer.getStatus();
        if (status == null)
            return null;

        RespondingMyChartUser responder = offer.getRespondingUser();
        String name = responder == null ? null : responder.getName();

        String returnString = null;
        switch (status) {
            case Accepted:
                AutoWaitListAppointment waitListAppt = waitListEntry.getCurrentAppointment();
                if (waitListAppt == null)
                    break;
                // Date and time are formatted in the wait-list appointment's own time zone.
                String date = DateUtil.dateToString(context, waitListAppt.getDateTime(), DateUtil.DateFormatType.FULL, waitListAppt.getTimeZone());
                String time = DateUtil.dateToString(context, waitListAppt.getDateTime(), DateUtil.DateFormatType.TIME, waitListAppt.getTimeZone());
                // A blank responder name switches to the no-user wording.
                returnString = !StringUtils.isNullOrWhiteSpace(name)
                        ? context.getString(R.string.wp_appointment_offer_cell_accepted, name, date, time)
                        : context.getString(R.string.wp_appointment_offer_cell_accepted_no_user, date, time);
                break;
            case Expired:
                returnString = context.getString(R.string.wp_appointment_offer_cell_expired);
                break;
            case Declined:
                returnString = !StringUtils.isNullOrWhiteSpace(name)
                        ? context.getString(R.string.wp_appointment_offer_cell_declined, name)
                        : context.getString(R.string.wp_appointment_offer_cell_declined_no_user);
                break;
        }

        if (StringUtils.isNullOrWhiteSpace(returnString)) {
            returnString = context.getString(R.string.wp_appointment_offer_cell_unavailable);
        }

        return returnString;
    }
    // endregion

    // region AlertInfo Objects
    public static GenericAlertInfo getMissingVideoHardwareRequirementsAlertInfo(@NonNull Context context, @NonNull DeviceUtil.VideoMissingHardware missingHardware) {
        String title = context.getString(R.string.wp_appointment_video_cannot_start_generic);
        String message = null;

        // Any value without a case still yields an alert, with a null message.
        switch (missingHardware) {
            case NO_CAMERA_OR_MICROPHONE:
                message = context.getString(R.string.wp_appointment_device_no_mike_camera);
                break;
            case NO_MICROPHONE:
                message = context.getString(R.string.wp_appointment_device_no_mike);
                break;
            case NO_CAMERA:
                message = context.getString(R.string.wp_appointment_device_no_camera);
                break;
            case ALL_HARDWARE_PRESENT:
                // We want to return null in this method in the case that we're trying to create
                // an alert info object for a known state with no alert.
                return null;
            default:
                break;
        }

        return new GenericAlertInfo(title, message);
    }

    public static GenericAlertInfo getVideoErrorBeforeJoinWindowAlertInfo(@NonNull Context context, int joinWindowMinutes) {
        String title = context.getString(R.string.wp_generic_failure_title);
        // The window length is passed to the message as text.
        String message = context.getString(R.string.wp_appointment_video_too_early, Integer.toString(joinWindowMinutes));

        return new GenericAlertInfo(title, message);
    }

    public static GenericAlertInfo getVideoErrorGenericAlertInfo(@NonNull Context context) {
        String title = context.getString(R.string.wp_generic_failure_title);
        String message = context.getString(R.string.wp_appointment_video_cannot_start_generic);

        return new GenericAlertInfo(title, message);
    }

    public static GenericAlertInfo getVideoErrorConferenceFullAlertInfo(@NonNull Context context) {
        String title = context.getString(R.string.wp_appointment_video_conference_full_title);
        String message = context.getString(R.string.wp_appointment_video_conference_full_message);

        return new GenericAlertInfo(title, message);
    }

    public static GenericAlertInfo getVideoErrorAlreadyConnectedAlertInfo(@NonNull Context context) {
        String title = context.getString(R.string.wp_generic_failure_title);
        String message = context.getString(R.string.wp_appointment_video_user_already_connected_message);

        return new GenericAlertInfo(title, message);
    }

    public static GenericAlertInfo getVideoTestSucceededAlertInfo(@NonNull Context context) {
        String title = context.getString(R.string.wp_appointment_video_test_succeeded_title);
        String message = context.getString(R.string.wp_appointment_video_test_succeeded_message);

        return new GenericAlertInfo(title, message);
    }

    public static GenericAlertInfo getUserHasDenyJoiningVideoVisitSecurityPointAlertInfo(@NonNull Context context) {
        String title = context.getString(R.string.wp_generic_failure_title);
        // The message comes from customizable strings instead of a fixed resource.
        String message = CustomStrings.get(context, CustomStrings.StringType.NotAllowedToJoinVideoVisitMessage);

        return new GenericAlertInfo(title, message);
    }

    public static GenericAlertInfo getRulePreventsJoiningVideoVisitAlertInfo(@NonNull Context context) {
        String title = context.getString(R.string.wp_generic_failure_title);
        String message = CustomStrings.get(context, CustomStrings.StringType.CannotJoinVideoVisitMessage);

        return new GenericAlertInfo(title, message);
    }

    public static GenericAlertInfo getVideoErrorInitializationAlertInfo(@NonNull Context context) {
        String title = context.getString(R.string.wp_generic_failure_title);
        String message = context.getString(R.string.wp_appointment_video_initialization_failed_generic_message);

        return new GenericAlertInfo(title, message);
    }

    // region Manage Waiting List AlertInfo
    public static class WaitListConfirmRemovalAlertInfo {
        public String _title;
        public String _message;
        public String _removeActionTitle;
        public String _cancelActionTitle;
    }

    public static GenericAlertInfo getWaitListErrorAddingAlertInfo(@NonNull Context context) {
        String title = context.getString(R.string.wp_generic_failure_title);
        String message = context.getString(R.string.wp_appointments_error_adding_wait_list_alert_message);

        return new GenericAlertInfo(title, message);
    }

    public static GenericAlertInfo getWaitListErrorRemovingAlertInfo(@NonNull Context context) {
        String title = context.getString(R.string.wp_generic_failure_title);
        String message = context.getString(R.string.wp_appointments_error_removing_wait_list_alert_message);

        return new GenericAlertInfo(title, message);
    }

    public static AppointmentDisplayManager.WaitListConfirmRemovalAlertInfo getWaitListConfirmRemovalAlertInfo(@NonNull Context context) {
        AppointmentDisplayManager.WaitListConfirmRemovalAlertInfo info = new AppointmentDisplayManager.WaitListConfirmRemovalAlertInfo();

        info._title = context.getString(R.string.wp_appointment_wait_list_confirm_removal_alert_title);
        info._message = context.getString(R.string.wp_appointment_wait_list_confirm_removal_alert_message);
        info._removeActionTitle = context.getString(R.string.wp_appointment_wait_list_confirm_removal_get_off_action_title);
        info._cancelActionTitle = context.getString(R.string.wp_appointment_wait_list_confirm_removal_stay_on_action_title);

        return info;
    }
    // endregion

    // region Change Appointment type alert info
    public static class GetChangeAppointmentTypeAlertInfo {
        public String _title;
        public String _rescheduleActionTitle;
        public String _cancelActionTitle;
        public String _goBackActionTitle;
    }

    public static GetChangeAppointmentTypeAlertInfo getChangeAppointmentTypeAlertInfo(@NonNull Context context) {
        AppointmentDisplayManager.GetChangeAppointmentTypeAlertInfo info = new AppointmentDisplayManager.GetChangeAppointmentTypeAlertInfo();

        info._title = context.getString(R.string.wp_appointments_change_appointment_type_alert_title);
        info._rescheduleActionTitle = context.getString(R.string.wp_appointment_change_appointment_reschedule_alert_action_title);
        info._cancelActionTitle = context.getString(R.string.wp_appointment_change_appointment_cancel_alert_action_title);
        info._goBackActionTitle = context.getString(R.string.wp_generic_go_back);

        return info;
    }

    public static GenericAlertInfo getConfirmAppointmentErrorAlertInfo(@NonNull Context context) {
        String title = context.getString(R.string.wp_generic_failure_title);
        String message = context.getString(R.string.wp_appointment_error_confirming_message);

        return new GenericAlertInfo(title, message);
    }

    // region Confirm payment alert info
    public static class ConfirmPaymentAlertInfo {

        /**
         * The title for the alert.
         */
        public String _title;

        /**
         * The message for the alert.
         */
        public String _message;

        /**
         * The title for the action to proceed with payment.
         */
        public String _proceedActionTitle;

        /**
         * The title for the action to cancel payment.
         */
        public String _cancelActionTitle;
    }

    /**
     * Every field is set from a fixed resource, so the result has no null field.
     */
    public static ConfirmPaymentAlertInfo getConfirmPaymentAlertInfo(@NonNull Context context) {
        ConfirmPaymentAlertInfo info = new ConfirmPaymentAlertInfo();
        info._title = context.getString(R.string.wp_appointment_copay_ask_patient_alert_title);
        info._message = context.getString(R.string.wp_appointment_copay_ask_patient_alert_message);
        info._proceedActionTitle = context.getString(R.string.wp_appointment_copay_ask_patient_alert_pay_now_action_title);
        info._cancelActionTitle = context.getString(R.string.wp_appointment_copay_ask_patient_alert_cancel_action_title);
        return info;
    }
    // endregion

    // endregion
}
