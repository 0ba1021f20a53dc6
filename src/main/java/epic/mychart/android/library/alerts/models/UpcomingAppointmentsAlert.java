package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertFormattedDate;
import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.api.alerts.IWPFormattedDate;
import epic.mychart.android.library.api.alerts.IWPUpcomingAppointmentsAlert;
import epic.mychart.android.library.appointments.AppointmentListFragment;
import epic.mychart.android.library.appointments.FutureAppointmentFragment;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.StringUtil;

/**
 * A class for upcoming appointments alerts.
 *
 */
public class UpcomingAppointmentsAlert extends Alert implements IWPUpcomingAppointmentsAlert {

    /**
     * Set only from whether the arrival value is present. Any non-empty text, whatever it says,
     * makes this true.
     */
    private boolean _isUserInitiatedArrivalAllowed;
    private AlertFormattedDate _date;
    private String _providerName;
    private String _csn;

    /**
     * Instantiates a new Upcoming Appointments alert.
     *
     * @param context The application context
     * @param dummyAlert  An instance of the dummy alert class.
     */
    public UpcomingAppointmentsAlert(Context context, DummyAlert dummyAlert) {
        super(dummyAlert);
        _date = AlertFormattedDate.fromDummyAlert(context, dummyAlert);
        _providerName = dummyAlert.getAlertInfo().getProviderName();
        // The appointment CSN is read from the generic KEY entry and is returned by
        // getAppointmentId().
        _csn = dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.KEY);
        _isUserInitiatedArrivalAllowed = !StringUtil.isNullOrEmpty(dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.IS_USER_INITIATED_ARRIVAL_ALLOWED));
    }

    /**
     * Returns the formatted date of the appointment for this alert.
     *
     * @return The formatted appointment date for this alert.
     */
    @Override
    public IWPFormattedDate getAppointmentDate() {
        return _date;
    }

    /**
     * Returns the name of the provider named in this alert.
     *
     * @return The name of a provider.
     */
    @Override
    public String getProviderName() {
        return _providerName;
    }

    /**
     * Returns the CSN for this appointment.
     *
     * @return The CSN of the appointment
     */
    @Override
    public String getAppointmentId() {
        return _csn;
    }

    @Override
    public boolean isUserInitiatedArrivalAllowed() {
        return _isUserInitiatedArrivalAllowed;
    }

    /**
     * Returns a short description of the alert.
     *
     * @param context The application context
     * @return A display string for the alert.
     */
    @Override
    public String getDisplayString(Context context) {
        // When a date is present, the arrival message takes precedence over every count, date and
        // provider variant below. It shows only the formatted time.
        if(isUserInitiatedArrivalAllowed() && getAppointmentDate() != null) {
            return context.getString(R.string.wp_appointment_arrival_is_user_initiated_arrival_allowed_alert, getAppointmentDate().getFormattedTime());
        }
        int count = getCount();
        // This is the fallback when there is no date or the count is -1. The text has no date or
        // provider. The count is still passed as the plural quantity, so -1 chooses whichever
        // plural form the locale maps it to.
        if (getAppointmentDate() == null || count == -1) {
            return GenericUtil.isPatientSubject(getPatient()) ? context.getResources().getQuantityString(R.plurals.wp_alert_upcomingappointment_pt_2010, count, getPatient().getNickname()) :
                    context.getResources().getQuantityString(R.plurals.wp_alert_upcomingappointment_2010, count);
        } else {
            // Patient-subject variants add the patient's nickname as the first format argument.
            // The others are the same strings without it.
            if (GenericUtil.isPatientSubject(getPatient())) {
                // A provider name that is only whitespace is treated as absent and uses the
                // no-provider strings.
                if (!StringUtils.isNullOrWhiteSpace(getProviderName())) {
                    // The "today" strings take no date argument, so the formatted date is passed
                    // only to the non-today variants.
                    return getAppointmentDate().isToday() ? context.getResources().getQuantityString(R.plurals.wp_alert_upcomingappointment_pt_today, count, getPatient().getNickname(), getProviderName()) :
                            context.getResources().getQuantityString(R.plurals.wp_alert_upcomingappointment_pt, count, getPatient().getNickname(), getAppointmentDate().getFormattedDate(), getProviderName());
                } else {
                    return getAppointmentDate().isToday() ? context.getResources().getQuantityString(R.plurals.wp_alert_upcomingappointment_pt_today_no_provider, count, getPatient().getNickname()) :
                            context.getResources().getQuantityString(R.plurals.wp_alert_upcomingappointment_pt_no_provider, count, getPatient().getNickname(), getAppointmentDate().getFormattedDate());
                }
            } else {
                if (!StringUtils.isNullOrWhiteSpace(getProviderName())) {
                    return getAppointmentDate().isToday() ? context.getResources().getQuantityString(R.plurals.wp_alert_upcomingappointment_today, count, getProviderName()) :
                            context.getResources().getQuantityString(R.plurals.wp_alert_upcomingappointment, count, getAppointmentDate().getFormattedDate(), getProviderName());
                } else {
                    return getAppointmentDate().isToday() ? context.getResources().getQuantityString(R.plurals.wp_alert_upcomingappointment_today_no_provider, count) :
                            context.getResources().getQuantityString(R.plurals.wp_alert_upcomingappointment_no_provider, count, getAppointmentDate().getFormattedDate());
                }
            }
        }
    }

    /**
     * Returns an intent that can be used to launch an activity containing more information about the alert.
     *
     * @param context The application context
     *
     * @return An instance of an {@link Intent} or null if the alert has no additional information.
     */
    @Override
    public Intent getActivityIntent(Context context) {
        Intent intent = null;

        // Details open only for a single appointment whose details are available for this patient
        // index. A count of 0, 2 or -1 goes straight to the list.
        if (getCount() == 1 && FutureAppointmentFragment.futureDetailsAvailableForPatientAtIndex(getPatientIndex())) {
            intent = FutureAppointmentFragment.makeFutureAppointmentDetailsComponentActivityIntent(context, getAppointmentId(), false, null, null, false);
        }

        // The list is also used when the details factory returns null. The result is null when
        // neither screen is available.
        if (intent == null && AppointmentListFragment.appointmentsListAvailable(getPatientIndex())) {
            intent = AppointmentListFragment.makeAppointmentsListComponentActivityIntent(context);
        }

        return intent;
    }

    //region Properties

    /**
     * Indicates whether this alert type requires a web view
     *
     * @return True if web view is needed
     */
    @Override
    protected boolean isWebOnly() {
        return false;
    }

    /**
     * Returns the drawable resource id that represents the icon for the alert.
     *
     * @return The drawable resource id for the alert icon.
     */
    @Override
    public int getIconDrawableRes() {
        return R.drawable.branding_springboard_appointments;
    }

    /**
     * Returns a bitmap icon representative of this alert.
     *
     * @return The appointments list icon bitmap
     */
    @Override
    public Bitmap getBitmapIcon() {
        return BaseFeatureType.APPOINTMENTS_LIST.getBitmap();
    }

    @Override
    public boolean is2016PlusAlert() { return false; }

    @Override
    public boolean isBillingAlertType() { return false; }

    //endregion
}
