/*
 * Models an alert about new financial assistance letters. getDisplayString passes the alert's
 * patient index and whether the session user is a patient to getAlertString, which picks between
 * the plain and the nickname form of a plural message. The intent opens
 * WebFinancialAssistanceActivity for the alert's patient, and getLettersCount reports the alert
 * count.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPNewFinancialAssistanceLettersAlert;
import epic.mychart.android.library.billing.BillingUtils;
import epic.mychart.android.library.billing.WebFinancialAssistanceActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.Session;

public class NewFinancialAssistanceLettersAlert extends Alert implements IWPNewFinancialAssistanceLettersAlert {

    public NewFinancialAssistanceLettersAlert(final DummyAlert alert) {
        super(alert);
    }

    @Override
    public String getDisplayString(Context context) {
        return getAlertString(context, getPatientIndex(), Session.getUser().isPatient());
    }

    /**
     * A count of 0 gives an empty string. The plain form is used only for index 0 when the user is
     * a patient, so index 1 with a patient user, or index 0 with a non-patient user, gets the
     * nickname form.
     */
    protected String getAlertString(Context context, int patientIndex, boolean isPatient) {
        if (getCount() == 0) {
            return "";
        } else if (patientIndex == 0 && isPatient) {
            return context.getResources().getQuantityString(R.plurals.wp_alert_newfaletter, getCount(), getCount());
        } else {
            return context.getResources().getQuantityString(R.plurals.wp_alert_newfaletter_pt, getCount(), getPatient().getNickname(), getCount());
        }
    }

    @Override
    public Intent getActivityIntent(Context context) {
        return WebFinancialAssistanceActivity.makeIntent(context, getPatientIndex());
    }

    @Override
    public boolean is2016PlusAlert() {
        return true;
    }

    @Override
    public Bitmap getBitmapIcon() {
        return BaseFeatureType.BILLING_ACCOUNTS_LIST.getBitmap();
    }

    @Override
    public int getIconDrawableRes() {
        return R.drawable.branding_springboard_billing;
    }

    @Override
    protected boolean isWebOnly() {
        // NPP sessions always treat this alert as web only. Otherwise it is web only exactly when
        // billing MO is unavailable, with no proxy check, unlike the statements alert.
        if (Session.isNPP()) {
            return true;
        } else {
            return !BillingUtils.isBillingMOAvailable();
        }
    }

    @Override
    public boolean isBillingAlertType() {
        return true;
    }

    @Override
    public int getLettersCount() {
        return getCount();
    }
}
