/*
 * Expired waitlist offer alert that carries no data beyond the base Alert fields. Its text names
 * the patient's nickname when GenericUtil treats that patient as the subject, and it provides no
 * Intent, so selecting it opens nothing from here.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPFastPassOfferExpiredAlert;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.GenericUtil;

/**
 * Alert that displays to notify the user of the expiration of an offer for an appointment in the Waitlist.
 */
public class FastPassOfferExpiredAlert extends Alert implements IWPFastPassOfferExpiredAlert {

    public FastPassOfferExpiredAlert(DummyAlert dummyAlert) {
        super(dummyAlert);
    }

    @Override
    protected boolean isWebOnly() {
        // Never web-only, so isWebOnlyOrNoCount depends only on the count.
        return false;
    }

    @Override
    public boolean is2016PlusAlert() {
        return true;
    }

    @Override
    public boolean isBillingAlertType() {
        return false;
    }

    @Override
    public String getDisplayString(Context context) {
        if (GenericUtil.isPatientSubject(getPatient())) {
            return context.getString(R.string.wp_alert_expiredwaitlist_pt, getPatient().getNickname());
        } else {
            return context.getString(R.string.wp_alert_expiredwaitlist);
        }
    }

    public Intent getActivityIntent(Context activityContext) {
        // Always null: this alert has no screen to launch, unlike FastPassOfferAlert, which can
        // open the appointment list.
        return null;
    }

    public int getIconDrawableRes() {
        return R.drawable.branding_springboard_appointments;
    }

    public Bitmap getBitmapIcon() {
        return BaseFeatureType.APPOINTMENTS_LIST.getBitmap();
    }
}
