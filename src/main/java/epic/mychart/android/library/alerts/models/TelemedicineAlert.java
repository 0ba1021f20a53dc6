/*
 * Models a video-visit alert, built at construction from the alert info: appointment date,
 * provider name, appointment key, remote organization name and id, and two flags derived from the
 * description value. getDisplayString and getActivityIntent both branch first on the
 * cross-organization flag, which bypasses the date and provider checks. They then branch on
 * whether one appointment is involved and which screens the patient can reach. The message strings
 * vary by proxy viewing, on-demand visits and whether the appointment falls today.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertFormattedDate;
import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.api.alerts.IWPFormattedDate;
import epic.mychart.android.library.api.alerts.IWPTelemedicineAlert;
import epic.mychart.android.library.appointments.AppointmentListFragment;
import epic.mychart.android.library.appointments.FutureAppointmentFragment;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.telemedicine.TelemedicineUtil;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.StringUtil;

/**
 * A class for alerts of type "Telemedicine"
 */
public class TelemedicineAlert extends Alert implements IWPTelemedicineAlert {
    private AlertFormattedDate _date;
    private String _providerName;
    private String _csn;
    /**
     * Set only when the description is exactly "ondemand". It and _isXOrg come from the same
     * value, so they are never both true, and a null description leaves both false.
     */
    private boolean _isOnDemand;

    private boolean _isXOrg;
    private String _remoteOrgName;
    private String _remoteOrgId;

    private final String onDemandDescriptionString = "ondemand";
    private final String xOrgDescriptionString = "xorg";

    public TelemedicineAlert(Context context, DummyAlert alert) {
        super(alert);
        _date = AlertFormattedDate.fromDummyAlert(context, alert);
        _providerName = alert.getAlertInfo().getProviderName();
        _csn = alert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.KEY);

        String description = alert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.DESCRIPTION);
        _isOnDemand = onDemandDescriptionString.equals(description);
        _isXOrg = xOrgDescriptionString.equals(description);
        _remoteOrgName = alert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.VIDEO_VISIT_REMOTE_ORGANIZATION_NAME);
        _remoteOrgId = alert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.VIDEO_VISIT_REMOTE_ORGANIZATION_ID);
    }

    @Override
    public IWPFormattedDate getAppointmentDate() {
        return _date;
    }

    @Override
    public String getProviderName() {
        return _providerName;
    }

    @Override
    public String getAppointmentId() {
        return _csn;
    }

    @Override
    public boolean isBillingAlertType() { 
        return false;
    }

    @Override
    public boolean is2016PlusAlert() {
        return true;
    }

    @Override
    public String getDisplayString(Context context) {
        if (_isXOrg) {
            // Both variants are formatted up front according to the feature state. When the
            // organization name is absent, the variant that carries the name is discarded, so a
            // null name never reaches the returned text.
            String stringResourceForOrgName;
            String stringResourceForNoOrgName;
            if (TelemedicineUtil.isXorgFeatureAvailable()) {
                stringResourceForNoOrgName = context.getString(R.string.wp_alert_cross_org_telemedicine_no_org_name);
                stringResourceForOrgName = context.getString(R.string.wp_alert_cross_org_telemedicine, _remoteOrgName);
            } else {
                stringResourceForNoOrgName = context.getString(R.string.wp_alert_cross_org_disabled_telemedicine_no_org_name);
                stringResourceForOrgName = context.getString(R.string.wp_alert_cross_org_disabled_telemedicine, _remoteOrgName);
            }

            // Whitespace-only names count as missing, so "  " yields the no-name string.
            if (StringUtils.isNullOrWhiteSpace(_remoteOrgName)) {
                return stringResourceForNoOrgName;
            }

            return stringResourceForOrgName;
        }

        // Regular alerts need both a date and a non-empty provider name, and lacking either yields
        // an empty string. The check also guarantees a non-null date for the calls below.
        if (getAppointmentDate() == null || StringUtil.isNullOrEmpty(getProviderName())) {
            return "";
        }
        else {
            if (GenericUtil.isPatientSubject(getPatient())) {
                // On-demand takes priority over the date checks, so its text omits date and time.
                // Otherwise a visit today shows only the time, and any other visit shows the date
                // and then the time.
                if (_isOnDemand) {
                    return context.getString(R.string.wp_alert_telemedicine_pt_ondemand, getPatient().getNickname(), getProviderName());
                } else if (getAppointmentDate().isToday()) {
                    return context.getString(R.string.wp_alert_telemedicine_pt_today, getPatient().getNickname(), getAppointmentDate().getFormattedTime(), getProviderName());
                } else {
                    return context.getString(R.string.wp_alert_telemedicine_pt, getPatient().getNickname(), getAppointmentDate().getFormattedDate(), getAppointmentDate().getFormattedTime(), getProviderName());
                }
            }
            else {
                if (_isOnDemand) {
                    return context.getString(R.string.wp_alert_telemedicine_ondemand, getProviderName());
                } else if (getAppointmentDate().isToday()) {
                    return context.getString(R.string.wp_alert_telemedicine_today, getAppointmentDate().getFormattedTime(), getProviderName());
                } else {
                    return context.getString(R.string.wp_alert_telemedicine, getAppointmentDate().getFormattedDate(), getAppointmentDate().getFormattedTime(), getProviderName());
                }
            }
        }
    }

    @Override
    public Intent getActivityIntent(Context context) {
        if (_isXOrg) {
                // A cross-org alert never falls through to the appointments list. If the cross-org
                // feature is off, or this patient cannot open future appointment details, null is
                // returned.
                if (TelemedicineUtil.isXorgFeatureAvailable() && FutureAppointmentFragment.futureDetailsAvailableForPatientAtIndex(getPatientIndex())) {
                    // OrganizationInfo is built from the remote id with no name and a true flag.
                    // The boolean after the appointment key is true here and false in the
                    // single-appointment path below.
                    OrganizationInfo orgInfo = new OrganizationInfo(_remoteOrgId, null, true);
                    return FutureAppointmentFragment.makeFutureAppointmentDetailsComponentActivityIntent(context, getAppointmentId(), true, orgInfo, null, false);
                } else {
                    return null;
                }
        }

        Intent intent = null;
        // A single appointment opens its details when the patient can view them. Otherwise, or if
        // that yields null, the appointments list is tried, and null is returned when neither is
        // available.
        if (getCount() == 1 && FutureAppointmentFragment.futureDetailsAvailableForPatientAtIndex(getPatientIndex())) {
            intent = FutureAppointmentFragment.makeFutureAppointmentDetailsComponentActivityIntent(context, getAppointmentId(), false, null, null, false);
        }
        if (intent == null && AppointmentListFragment.appointmentsListAvailable(getPatientIndex())) {
            intent = AppointmentListFragment.makeAppointmentsListComponentActivityIntent(context);
        }
        return intent;
    }

    @Override
    public int getIconDrawableRes() {
        return R.drawable.branding_springboard_appointments;
    }

    @Override
    public Bitmap getBitmapIcon() {
        return BaseFeatureType.APPOINTMENTS_LIST.getBitmap();
    }

    @Override
    public int getCount() {
        // Reads the inherited count field directly instead of going through the base
        // implementation.
        return _count;
    }

    @SuppressWarnings("unused")
    public boolean isXOrg() { return _isXOrg; }

    @Override
    protected boolean isWebOnly() {
        // Never web-only, regardless of session feature flags.
        return false;
    }
}
