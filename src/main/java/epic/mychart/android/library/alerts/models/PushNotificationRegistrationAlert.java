package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.AccountSettingsActivity;
import epic.mychart.android.library.alerts.AlertType;
import epic.mychart.android.library.api.alerts.IWPAlert;

/**
 * A PushNotificationRegistration alert.
 */
public class PushNotificationRegistrationAlert extends Alert implements IWPAlert {

    /**
     * Created locally with no DummyAlert, so super gets null and the base fields are filled in
     * here.
     */
    public PushNotificationRegistrationAlert(int patientIndex){
        super(null);
        _count = 1;
        _alertType = AlertType.PUSH_NOTIFICATION_REGISTRATION;
        _patientIndex = patientIndex;
        // Highest possible int priority, the opposite end from ProxyAccessExpirationAlert.
        _priority = Integer.MAX_VALUE;
    }

    @Override
    public String getDisplayString(Context context) {
        return context.getString(R.string.wp_alert_pushnotifications);
    }

    @Override
    public Intent getActivityIntent(Context context) {
        // Opens account settings, the same target as PasswordExpireAlert.
        return AccountSettingsActivity.makeIntent(context);
    }

    @Override
    public int getIconDrawableRes() {
        return R.drawable.branding_springboard_accountsettings;
    }

    @Override
    public boolean is2016PlusAlert(){
        return true;
    }

    @Override
    public boolean isBillingAlertType() {
        return false;
    }

    @Override
    protected boolean isWebOnly() {
        return false;
    }

    @Override
    public Bitmap getBitmapIcon() {
        return null;
    }

}
