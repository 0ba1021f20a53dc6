package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPNewLettersAlert;
import epic.mychart.android.library.letters.WebLettersActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.Session;

/**
 * A NewLetters alert.
 */
public class NewLettersAlert extends Alert implements IWPNewLettersAlert {

    public NewLettersAlert(DummyAlert alert){
        super(alert);
    }

    @Override
    public Bitmap getBitmapIcon() {
        return BaseFeatureType.LETTERS.getBitmap();
    }

    @Override
    public int getIconDrawableRes() {
        return R.drawable.branding_springboard_letters;
    }

    @Override
    public String getDisplayString(Context context) {
        // Index 0 with a patient user means the user's own letters, so the text has no name. Any
        // other patient, or a non-patient user, gets the variant with the patient's nickname.
        if (getPatientIndex() == 0 && Session.getUser().isPatient())
            return context.getResources().getQuantityString(R.plurals.wp_alert_newletter, getCount(), getCount());
        else
            return context.getResources().getQuantityString(R.plurals.wp_alert_newletter_pt, getCount(), getPatient().getNickname(), getCount());
    }

    @Override
    public Intent getActivityIntent(Context context) {
        return WebLettersActivity.makeIntent(context, this);
    }

    @Override
    protected boolean isWebOnly() {
        // Web only when the server does not support letters.
        return !BaseFeatureType.LETTERS.isServerSupported();
    }

    @Override
    public boolean is2016PlusAlert() {
        return true;
    }

    @Override
    public boolean isBillingAlertType() {
        return false;
    }
}
