/*
 * Models a prescription-refills-delivered alert on top of the shared Alert base, supplying its
 * message text, destination screen, icons and web-only flag. The message picks a plural string by
 * the alert's count, with a proxy variant that names the patient by nickname. Tapping goes to a
 * single medication's detail screen when the count is one, and otherwise to the medications list.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPRxRefillsDeliveredAlert;
import epic.mychart.android.library.medications.MedicationBodyActivity;
import epic.mychart.android.library.medications.MedicationsActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.Session;

/**
 * A class for alerts of type "Prescription refills delivered"
 */
public class RxRefillsDeliveredAlert extends Alert implements IWPRxRefillsDeliveredAlert { 
    public RxRefillsDeliveredAlert(DummyAlert alert) {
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
        // The count is used twice: getQuantityString uses it to pick the plural form, and it is
        // also the last format argument. A count of 3 selects the locale's form for 3 and prints 3
        // in the text.
        int count = getCount();

        if (GenericUtil.isPatientSubject(getPatient())) {
            return context.getResources().getQuantityString(R.plurals.wp_alert_rxrefilldelivered_pt, count, getPatient().getNickname(), count);
        }
        else {
            return context.getResources().getQuantityString(R.plurals.wp_alert_rxrefilldelivered, count, count);
        }
    }

    @Override
    public Intent getActivityIntent(Context context) {
        Intent intent = null;

        // Only a count of exactly one tries the detail screen; the null check below sends any
        // other count, or a null detail intent, to the medications list instead.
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
