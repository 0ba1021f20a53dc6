/*
 * Models a prescription-refill-ready-for-pickup alert for the shared Alert base. It supplies
 * plural message text keyed by count, a proxy form that names the patient, a medications icon, and
 * navigation to one medication's details or to the medications list. The alert is web-only when
 * the session disables medications.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPRxRefillsReadyForPickupAlert;
import epic.mychart.android.library.medications.MedicationBodyActivity;
import epic.mychart.android.library.medications.MedicationsActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.Session;

/**
 * A class for alerts of type "Prescription refill ready for pickup".
 */
public class RxRefillsReadyForPickupAlert extends Alert implements IWPRxRefillsReadyForPickupAlert {
    public RxRefillsReadyForPickupAlert(DummyAlert alert) {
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
    public String getDisplayString(Context context) {
        // The count picks the plural form and is also formatted into the text. In the proxy form
        // the nickname is the first format argument and the count the second, so a count of 2
        // fills both.
        int count = getCount();

        if (GenericUtil.isPatientSubject(getPatient())) {
            return context.getResources().getQuantityString(R.plurals.wp_alert_rxrefillpickup_pt, count, getPatient().getNickname(), count);
        }
        else {
            return context.getResources().getQuantityString(R.plurals.wp_alert_rxrefillpickup, count, count);
        }
    }

    @Override
    public Intent getActivityIntent(Context context) {
        Intent intent = null;

        // Only a count of one tries the detail screen; a null result from it, or any other count,
        // uses the medications list.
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
