/*
 * Waitlist offer alert that keeps the offered visit type and the value returned by
 * getAppointmentId, taken from the DummyAlert's NAME and KEY options. getDisplayString chooses
 * among four strings depending on whether a visit type is known and whether GenericUtil treats the
 * alert's patient as the subject. getActivityIntent opens the appointment list only when it is
 * available for that patient index.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.api.alerts.IWPFastPassOfferAlert;
import epic.mychart.android.library.appointments.AppointmentListFragment;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.StringUtil;

/**
 * Alert that displays in an offer, storing the visit type being offered.
 */
public class FastPassOfferAlert extends Alert implements IWPFastPassOfferAlert {

    private String _visitType;
    private String _csn;

    public FastPassOfferAlert(DummyAlert dummyAlert) {
        super(dummyAlert);
        _visitType = dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.NAME);
        _csn = dummyAlert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.KEY);
    }

    @Override
    public String getAppointmentType() {
        return _visitType;
    }

    public String getAppointmentId() {
        return _csn;
    }

    @Override
    protected boolean isWebOnly() {
        return false;
    }

    @Override
    public boolean is2016PlusAlert() {
        return false;
    }

    @Override
    public boolean isBillingAlertType() {
        return false;
    }

    @Override
    public String getDisplayString(Context context) {
        // Example: with visit type "Dental" and a patient subject, the _pt_visittype string is
        // formatted with the patient's nickname and "Dental"; with an empty visit type and no
        // patient subject, the plain wp_alert_autowaitlist string is returned without arguments.
        if (!StringUtil.isNullOrEmpty(_visitType)) {
            if (GenericUtil.isPatientSubject(getPatient())) {
                return context.getResources().getString(R.string.wp_alert_autowaitlist_pt_visittype, getPatient().getNickname(), _visitType);
            } else {
                return context.getResources().getString(R.string.wp_alert_autowaitlist_visittype, _visitType);
            }
        } else {
            if (GenericUtil.isPatientSubject(getPatient())) {
                return context.getResources().getString(R.string.wp_alert_autowaitlist_pt, getPatient().getNickname());
            } else {
                return context.getResources().getString(R.string.wp_alert_autowaitlist);
            }
        }
    }

    public Intent getActivityIntent(Context activityContext) {
        // Returns null when the appointment list is not available for this alert's patient index,
        // so callers must handle a missing Intent.
        return AppointmentListFragment.appointmentsListAvailable(getPatientIndex()) ? AppointmentListFragment.makeAppointmentsListComponentActivityIntent(activityContext) : null;
    }

    public int getIconDrawableRes() {
        return R.drawable.branding_springboard_appointments;
    }

    public Bitmap getBitmapIcon() {
        return BaseFeatureType.APPOINTMENTS_LIST.getBitmap();
    }
}
