package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.AccountSettingsActivity;
import epic.mychart.android.library.accountsettings.DeviceService;
import epic.mychart.android.library.alerts.AlertFormattedDate;
import epic.mychart.android.library.api.alerts.IWPFormattedDate;
import epic.mychart.android.library.api.alerts.IWPPasswordExpireAlert;

/**
 * A PasswordExpire alert.
 */
public class PasswordExpireAlert extends Alert implements IWPPasswordExpireAlert {

    private AlertFormattedDate _date;

    public PasswordExpireAlert(Context context, DummyAlert alert){
        super(alert);
        // The date is checked for null in getDisplayString, which then returns an empty string.
        _date = AlertFormattedDate.fromDummyAlert(context, alert);
    }

    @Override
    public IWPFormattedDate getExpirationDate(){return _date;}

    @Override
    public Bitmap getBitmapIcon() {
        return null;
    }

    @Override
    public String getDisplayString(Context context) {
        // Without an expiration date there is nothing to show, so the text is empty rather than a
        // partial message.
        if( getExpirationDate() == null) {
            return "";
        }
        return context.getString(R.string.wp_alert_passwordexpire, getExpirationDate().getFormattedDate());
    }

    @Override
    public Intent getActivityIntent(Context context) {
        // Opens account settings, where the password can be changed.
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
        // Web only when password services are not available from the device service.
        return !DeviceService.isPasswordServicesFeatureAvailable();
    }
}
