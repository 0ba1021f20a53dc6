package epic.mychart.android.library.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CalendarContract;

import androidx.appcompat.app.AlertDialog;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.dialogs.DialogUtil;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.sharedmodel.Department;
import epic.mychart.android.library.sharedmodel.Provider;

import java.util.Date;
import java.util.TimeZone;

/**
 * Utility class for working with the Calendar.
 */
public class CalendarUtil{
    /**
     * This MIME type targets a single calendar event in the system calendar provider.
     */
    private static final String VND_ANDROID_CURSOR_ITEM_EVENT = "vnd.android.cursor.item/event";
    /**
     * One minute is 60 * 1000 milliseconds.
     */
    private static final int MINUTES_TO_MILLIS = 60000;

    // Hidden constructor to prevent instantiation
    private CalendarUtil() {
    }

    /**
     * Creates and displays an alert allowing the user to choose whether to add his appointment to the calendar with
     * all of the appointment's details or only a short summary.
     *
     * @param context The context in which to show the alert.
     * @param listener The object listening to the alert's callback events.
     */
    public static void showConfirmCalendarAddAlert(Context context, final IConfirmAppointmentAddToCalendarListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // The item order must match onClick: index 0 maps to detailed, index 1 to summary.
        String[] items = {context.getString(R.string.wp_futureappointment_alert_addtocalendar_details),
                          context.getString(R.string.wp_futureappointment_alert_addtocalendar_summary)};

        builder.setTitle(R.string.wp_futureappointment_addtocalendar).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch(which) {
                    case 0: // Details
                        listener.onConfirm(true);
                        break;
                    case 1: // Summary
                        listener.onConfirm(false);
                        break;
                    // Any other index cancels. Dismissing with back or an outside tap does not
                    // reach onClick, so the listener is not called then.
                    default:
                        listener.onCancel();
                        break;
                }
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Creates an intent to allow the user to add the given appointment to his device's calendar.
     * @param activity The activity executing the intent.
     * @param appointment The appointment details to use when prepopulating the calendar entry.
     * @param detailedEvent Set to true to add full event details or false to add only a short summary.
     * @return An Intent for adding the calendar event.
     */
    public static Intent makeAddToCalendarIntent(Activity activity, Appointment appointment, boolean detailedEvent) {
        // Inpatient visits are treated as time-driven: no duration, end equal to start, and
        // location taken from the appointment's location.
        boolean isTimeDrivenVisit = appointment.isInpatientContext();

        // Depending on the type of visit, either use the scheduled appointment time or the broader visit day as the start date
        Date startDate = appointment.getArrivalDateTime();
        // A TBD, surgery or fuzzy time produces an all-day event on the appointment date.
        boolean hasStartTime = !appointment.isTimeTbd() && !appointment.isSurgery() && !appointment.isTimeFuzzy();
        String visitName = appointment.getVisitTypeName(activity);
        // A missing arrival time also falls back to the appointment date.
        if (startDate == null || !hasStartTime) {
            startDate = appointment.getDate();
        }

        TimeZone timeZone = appointment.getFormattingTimeZone();

        long startTime = startDate.getTime();

        // Without a set start time the date is shifted from the appointment's time zone to local time,
        // since the system calendar records in local time
        if (!hasStartTime) {
            // Adding the appointment zone's offset and subtracting the device zone's offset keeps
            // the same wall-clock midnight. For example, with the appointment at UTC-5 and the
            // device at UTC-8, the instant moves by +3 hours. Both offsets are taken at the
            // current instant.
            long serverTimeToMs = timeZone.getOffset(new Date().getTime());
            long startTimeServerInMs = startDate.getTime() + serverTimeToMs;

            long localOffset = TimeZone.getDefault().getOffset(new Date().getTime());
            startTime = startTimeServerInMs - localOffset;
        }

        // Non-time-driven visits default to 60 minutes. Only a positive, displayable duration
        // replaces that default.
        int durationInMins = isTimeDrivenVisit ? 0 : 60;
        // Time-driven (e.g., Inpatient) visits have no duration
        if (!appointment.isInpatientContext() && appointment.getDurationMinutes() > 0 && appointment.getCanDisplayDuration()) {
            durationInMins = appointment.getDurationMinutes();
        }

        // Description
        StringBuilder description = new StringBuilder();

        Provider provider = appointment.getPrimaryProvider();
        Department department = appointment.getPrimaryDepartment();
        // The provider name is empty when there is no primary provider.
        String providerName = provider != null ? provider.getName() : "";

        // Arrival time, if provided
        if (AppointmentDisplayManager.shouldDisplayArrivalTime(appointment)) {
            String str = AppointmentDisplayManager.getArrivalByString(activity, appointment);
            if (!StringUtil.isNullOrEmpty(str)) {
                description.append(str).append("\n");
            }
        }

        // Appointment Time must be appended to the description
        String appointmentTime = (!appointment.isTimeTbd() && !appointment.isShowOnlyArrivalTime()) ?
                AppointmentDisplayManager.getTimeTextForFutureAppointmentWithStartLabel(activity,
                        appointment) : "";

        if (!appointmentTime.isEmpty()) {
            // No newline follows this line. Later sections prepend "\n" only when the description
            // already has text.
            description.append(activity.getString(R.string.wp_appointment_calendar_appointment_time, appointmentTime));
        }

        // Event title
        if (isTimeDrivenVisit) {
            // Outside proxy context, a time-driven visit keeps its plain visit name as the title.
            if (Session.inProxyContext()) {
                // Visit name with the patient's name
                providerName = Session.getCurrentPatient().getName();
                visitName = activity.getString(R.string.wp_appointment_calendar_title_for_inpatient_subject, visitName, providerName);
            }
        } else if (Session.inProxyContext()) {
            // Visit name with the provider's and the patient's names
            providerName = Session.getCurrentPatient().getName();
            visitName = activity.getString(R.string.wp_futureappointment_event_title_proxy, visitName, provider != null ? provider.getName() : "", providerName);
        } else {
            // Visit name with the provider's name
            visitName = activity.getString(R.string.wp_futureappointment_event_title, visitName, provider != null ? provider.getName() : "");
        }

        // Location of the event to be passed on the intent to add event to phone's calendar
        String eventLocation = "";
        if (isTimeDrivenVisit) {
            // For time-driven visits the location comes from the appointment, even for in-home
            // visits.
            eventLocation = appointment.getLocation().getAddressForDisplay();
        } else if (!appointment.isInHomeVisit() && department != null) {
            eventLocation = department.getDisplayAddress();
        }

        // A detailed event appends the arrival location, then the phone number (skipped for
        // telemedicine), then the patient instructions. Each section is separated by a newline.
        if (detailedEvent) {
            if (!appointment.isInHomeVisit() && department != null) {
                String locationName = department.getArrivalLocation();

                if (!StringUtil.isNullOrEmpty(locationName)) {
                    if (description.length() > 0) {
                        description.append("\n");
                    }
                    description.append(activity.getString(R.string.wp_futureappointment_event_description_arrival_location, locationName));
                }
            }

            String phone = department != null ? department.getPhone() : "";

            if (!appointment.isTelemedicine() && !StringUtil.isNullOrEmpty(phone)) {
                if (description.length() > 0) {
                    description.append("\n");
                }
                description.append(activity.getString(R.string.wp_futureappointment_event_description_phone, phone));
            }

            // Patient instructions
            if (description.length() > 0) {
                description.append("\n");
            }
            description.append(appointment.getPatientInstruction());
        } else { // Sparse event
            // For less-detailed events there is no event location
            eventLocation = "";

            // Set the event title
            visitName = getNonDetailedCalendarTitle(activity, appointment);

            // Add a note explaining how to get more event details
            if (description.length() > 0) {
                description.append("\n");
            }
            description.append(activity.getString(R.string.wp_futureappointment_event_description_lowdetail, Session
                    .getMyChartBrandName()));
        }

        // ACTION_EDIT with the event MIME type opens a prefilled editor, and the user still has to
        // save the event.
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType(VND_ANDROID_CURSOR_ITEM_EVENT);
        intent.putExtra(CalendarContract.Events.TITLE, visitName);
        intent.putExtra(CalendarContract.Events.DESCRIPTION, description.toString());
        // The start is set both as the intent extra and as the event column, in epoch
        // milliseconds.
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime);
        intent.putExtra(CalendarContract.Events.DTSTART, startTime);
        // All-day events get no end time or duration.
        if (!hasStartTime) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true);
        } else if (durationInMins > 0 || isTimeDrivenVisit) {
            // The end is counted from getDate(), not from startTime. For example, a 60-minute
            // visit ends at getDate() plus 3,600,000 ms. Time-driven visits end at their start.
            long endTime = isTimeDrivenVisit ? startTime : appointment.getDate().getTime() + durationInMins * MINUTES_TO_MILLIS;
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime);
            intent.putExtra(CalendarContract.Events.DTEND, endTime);
            intent.putExtra(CalendarContract.Events.DURATION, durationInMins);
        }
        // The event uses the appointment's time zone, not the device's.
        intent.putExtra(CalendarContract.Events.EVENT_TIMEZONE, timeZone.getID());
        if (!StringUtil.isNullOrEmpty(eventLocation)) {
            intent.putExtra(CalendarContract.Events.EVENT_LOCATION, eventLocation);
        }

        // When no activity can handle the intent, a dialog is shown and null is returned, so
        // callers must handle null.
        if (com.brivitra.patientengagement.core.utilities.IntentUtil.isIntentSafe(activity, intent)) {
            return intent;
        }

        DialogUtil.showOkDialog(activity, R.string.wp_futureappointment_alert_nocalendar_message);
        return null;
    }

    /**
     * Gets the title to set on the calendar item that gets added for the given appointment.
     * @param context The context the calendar item will be added from.
     * @param appointment The appointment being added.
     * @return The title.
     */
    private static String getNonDetailedCalendarTitle(Context context, Appointment appointment) {
        PatientAccess currentPatient = Session.getCurrentPatient();
        // Without a current patient, the non-proxy titles are used.
        String patientName = currentPatient != null ? currentPatient.getName() : null;

        String title;
        // In proxy context with a blank patient name, the non-proxy titles are used as well.
        if (Session.inProxyContext() && !StringUtils.isNullOrWhiteSpace(patientName)) {
            switch (appointment.getVisitCategory()) {
                case UpcomingAdmission:
                    title = context.getString(R.string.wp_appointment_no_detail_admission_proxy, patientName);
                    break;
                case UpcomingLD:
                    title = context.getString(R.string.wp_appointment_no_detail_ld_proxy, patientName);
                    break;
                default:
                    title = context.getString(R.string.wp_appointment_no_detail_proxy, patientName);
                    break;
            }
        } else {
            switch (appointment.getVisitCategory()) {
                case UpcomingAdmission:
                    title = context.getString(R.string.wp_appointment_no_detail_admission);
                    break;
                case UpcomingLD:
                    title = context.getString(R.string.wp_appointment_no_detail_ld);
                    break;
                default:
                    title = context.getString(R.string.wp_appointment_default_calendar_event_title);
                    break;
            }
        }

        return title;
    }

    /**
     * Interface for objects that respond to an appointment's add-to-calendar dialog.
     */
    public interface IConfirmAppointmentAddToCalendarListener {
        /**
         * Called when an appointment is confirmed for adding to the calendar.
         * @param isDetailed {@code true} if the event should be added with all appointment information, {@code false}
         *                   if the event should be added with only a shorter summary.
         */
        void onConfirm(boolean isDetailed);

        /**
         * Called when the user declines to confirm adding an appointment to his calendar.
         */
        void onCancel();
    }
}
