/*
 * Models an alert about new cost estimates. Its text is a plural message chosen by the alert
 * count, and it names the patient when GenericUtil.isPatientSubject accepts the alert's patient.
 * Its intent comes from WPAPIBilling.makeBillingEstimatesIntent, which is given only the context.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPNewEstimatesAlert;
import epic.mychart.android.library.api.billing.WPAPIBilling;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.GenericUtil;

public class NewEstimatesAlert extends Alert implements IWPNewEstimatesAlert {

    public NewEstimatesAlert(DummyAlert alert) {
        super(alert);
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
        int count = getCount();
        // Both branches pass count to pick the plural form and as the last format argument. The
        // _pt branch passes the nickname first, so for a count of 2 the arguments are the nickname
        // and then 2.
        if (GenericUtil.isPatientSubject(getPatient())) {
            return context.getResources().getQuantityString(R.plurals.wp_alerts_estimates_pt, count, getPatient().getNickname(), count);
        } else {
            return context.getResources().getQuantityString(R.plurals.wp_alerts_estimates, count, count);
        }
    }

    @Override
    public Intent getActivityIntent(Context context) {
        return WPAPIBilling.makeBillingEstimatesIntent(context);
    }

    @Override
    protected boolean isWebOnly() {
        return false;
    }

    @Override
    public int getIconDrawableRes() {
        return R.drawable.branding_springboard_estimates;
    }

    @Override
    public Bitmap getBitmapIcon() {
        return BaseFeatureType.PATIENT_ESTIMATES.getBitmap();
    }
}
