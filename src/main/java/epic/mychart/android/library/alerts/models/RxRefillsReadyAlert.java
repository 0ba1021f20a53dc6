/*
 * Models a prescription-refill-ready alert for the shared Alert base. Its message is a fixed
 * string, or a proxy variant formatted with the patient's nickname, and does not depend on the
 * count. Tapping opens one medication's detail screen when the count is one and the medications
 * list otherwise. The alert is web-only when the session disables medications.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPRxRefillsReadyAlert;
import epic.mychart.android.library.medications.MedicationBodyActivity;
import epic.mychart.android.library.medications.MedicationsActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.Session;

/**
 * A class for alerts of type "Prescription refill ready"
 */
public class RxRefillsReadyAlert extends Alert implements IWPRxRefillsReadyAlert {
    public RxRefillsReadyAlert(DummyAlert alert) {
        super(alert);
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
    public String getDisplayString(Context context){
        // No plural resource is used here, unlike the delivered and pickup alerts, so the text
        // reads the same for one refill or many.
        if (GenericUtil.isPatientSubject(getPatient())) {
            return context.getString(R.string.wp_alert_rxrrefill_pt, getPatient().getNickname());
        }
        else {
            return context.getString(R.string.wp_alert_rxrefill);
        }
    }

    @Override
    public Intent getActivityIntent(Context context) {
        Intent intent = null;

        // A null detail intent for a single refill falls back to the medications list as well.
        if (getCount() == 1) {
            intent = MedicationBodyActivity.makeIntent(context, null, getPatientIndex());
        }
        if (intent == null){
            intent = MedicationsActivity.makeIntent(context, this);
        }
        return intent;
    }

    @Override
    public int getIconDrawableRes() {
        return R.drawable.branding_springboard_medications;
    }

    @Override
    public Bitmap getBitmapIcon() {
        return BaseFeatureType.MEDICATIONS_LIST.getBitmap();
    }

    @Override
    protected boolean isWebOnly() {
        return Session.shouldDisableMeds();
    }
}
