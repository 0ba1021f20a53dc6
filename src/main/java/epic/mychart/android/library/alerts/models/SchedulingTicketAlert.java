/*
 * Models a scheduling-ticket alert: a fixed message, optionally naming the proxied patient, and an
 * intent into the web scheduling activity. Which intent is built depends on whether the session
 * has the 2017 ticket-scheduling feature. Whether the alert is web-only depends on
 * mobile-optimized pages and on the patient's MOBSCHED and TKTSCHED feature flags. Among these
 * alert types it is the only one whose is2016PlusAlert returns false.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPSchedulingTicketAlert;
import epic.mychart.android.library.appointments.WebSchedulingActivity;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.webapp.WebPageService;

/**
 * A class for alerts of type "Scheduling ticket"
 */
public class SchedulingTicketAlert extends Alert implements IWPSchedulingTicketAlert {
    public SchedulingTicketAlert(DummyAlert alert) {
        super(alert);
    }

    @Override
    public boolean isBillingAlertType() {
        return false;
    }

    @Override
    public boolean is2016PlusAlert() {
        return false;
    }

    @Override
    public String getDisplayString(Context context){
        if (GenericUtil.isPatientSubject(getPatient())) {
            return context.getString(R.string.wp_alert_schedulingticket_pt, getPatient().getNickname());
        }
        else {
            return context.getString(R.string.wp_alert_schedulingticket);
        }
    }

    @Override
    public Intent getActivityIntent(Context context) {
        Intent intent = null;
        // With the ticket-scheduling feature, the activity's dedicated factory builds the intent;
        // otherwise a plain explicit intent opens the activity with no extras.
        if(Session.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.TICKET_SCHEDULING)) {
            intent = WebSchedulingActivity.makeTicketSchedulingIntent(context);
        }else {
            //Standard way of calling WebSchedulingActivity
            intent = new Intent(context, WebSchedulingActivity.class);
        }
        return intent;
    }

    @Override
    public int getIconDrawableRes() {
        return R.drawable.branding_springboard_appointments;
    }

    @Override
    public Bitmap getBitmapIcon() {
        return BaseFeatureType.SCHEDULE_APPOINTMENT.getBitmap();
    }

    //Actionable only when mobile-optimized features are available and the alert patient has ticket scheduling
    //enabled but not mobile scheduling.
    private boolean isActionable() {
        // For example, a patient with both MOBSCHED and TKTSCHED enabled is not actionable, so
        // isWebOnly returns true for them.
        return WebPageService.isMobileOptimizedFeatureAvailable()
                && (!Session.isFeatureEnabled("MOBSCHED", getPatientIndex()) && Session.isFeatureEnabled("TKTSCHED", getPatientIndex()));
    }

    @Override
    protected boolean isWebOnly() {
        return !isActionable();
    }
}
