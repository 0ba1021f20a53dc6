package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertFormattedDate;
import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.api.alerts.IWPFormattedDate;
import epic.mychart.android.library.api.alerts.IWPVisitSummaryAlert;
import epic.mychart.android.library.appointments.AppointmentAfterVisitSummaryActivity;
import epic.mychart.android.library.appointments.AppointmentListFragment;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.StringUtil;

/**
 * A class for visit summary alerts.
 *
 */
public class VisitSummaryAlert extends Alert implements IWPVisitSummaryAlert {

    private String _visitDAT;
    private String _providerName;
    private String _visitType;
    private AlertFormattedDate _visitDate;

    /**
     * Instantiates a new alert.
     *
     * @param context The application context
     * @param dummyAlert  An instance of the dummy alert class.
     */
    public VisitSummaryAlert(Context context, DummyAlert dummyAlert) {
        super(dummyAlert);
        // The visit key is read from the same generic KEY entry that holds the CSN in
        // UpcomingAppointmentsAlert.
        _visitDAT = dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.KEY);
        _visitType = dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.VISIT_TYPE);
        // Unlike UpcomingAppointmentsAlert, this passes the extra true argument to fromDummyAlert.
        _visitDate = AlertFormattedDate.fromDummyAlert(context, dummyAlert, true);
        _providerName = dummyAlert.getAlertInfo().getProviderName();
    }

    @Override
    public String getVisitDAT() {
        return _visitDAT;
    }

    /**
     * Returns the formatted date of the visit for this alert.
     *
     * @return The formatted visit date for this alert.
     */
    @Override
    public IWPFormattedDate getVisitDate() {
        return _visitDate;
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
     * Returns the type of the visit.
     *
     * @return The type of visit that the visit summary details
     */
    @Override
    public String getVisitType() {
        return _visitType;
    }

    /**
     * Returns a short description of the alert.
     *
     * @param context The application context
     * @return A display string for the alert.
     */
    @Override
    public String getDisplayString(Context context) {
        // Any count other than 1, including 0 or -1, takes the multiple-visit branch.
        if (getCount() == 1) {
            // A single visit without a date shows an empty string rather than any message.
            if(getVisitDate() == null){
                return "";
            }
            // The AlertFormattedDate object itself is the format argument, not getFormattedDate()
            // as in UpcomingAppointmentsAlert. Blank or whitespace provider names use the
            // no-provider strings.
            return GenericUtil.isPatientSubject(getPatient()) ? (StringUtils.isNullOrWhiteSpace(getProviderName()) ?
                    context.getString(R.string.wp_alert_visitsummary_pt_no_provider, getPatient().getNickname(), getVisitDate()) :
                    context.getString(R.string.wp_alert_visitsummary_pt, getPatient().getNickname(), getProviderName(),
                            getVisitDate())) :
                    StringUtils.isNullOrWhiteSpace(getProviderName()) ?
                            context.getString(R.string.wp_alert_visitsummary_no_provider, getVisitDate()) :
                            context.getString(R.string.wp_alert_visitsummary, getProviderName(), getVisitDate());
        } else {
            // These are plain strings, not plurals, so the count is inserted as text. A count of 0
            // shows, for example, "0" in the multiple-visit message.
            return GenericUtil.isPatientSubject(getPatient()) ? context.getString(R.string.wp_alert_visitsummary_pt_multiple, getPatient().getNickname(), String.valueOf(getCount())) :
                    context.getString(R.string.wp_alert_visitsummary_multiple, String.valueOf(getCount()));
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

        // The summary opens only for exactly one visit with a non-empty visit key. Otherwise the
        // list is tried.
        if (getCount() == 1 && !StringUtil.isNullOrEmpty(getVisitDAT())) {
            intent = AppointmentAfterVisitSummaryActivity.makeIntent(context, getVisitDAT(), Integer.valueOf(getPatientIndex()));
        }

        // The result is null when the list is also unavailable for this patient index.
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
    public boolean is2016PlusAlert() { return true; }

    @Override
    public boolean isBillingAlertType() { return false; }
    //endregion
}
