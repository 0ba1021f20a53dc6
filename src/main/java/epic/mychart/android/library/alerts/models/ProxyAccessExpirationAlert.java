package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertFormattedDate;
import epic.mychart.android.library.alerts.AlertType;
import epic.mychart.android.library.api.alerts.IWPFormattedDate;
import epic.mychart.android.library.api.alerts.IWPProxyAccessExpirationAlert;

/**
 * A ProxyAccessExpiration alert.
 */
public class ProxyAccessExpirationAlert extends Alert implements IWPProxyAccessExpirationAlert {

    private AlertFormattedDate _date;

    /**
     * Built locally rather than from a DummyAlert, so super gets null and the base fields are set
     * here directly.
     */
    public ProxyAccessExpirationAlert(int patientIndex, String alertDate) {
        super(null);

        _patientIndex = patientIndex;
        // Always exactly one alert for the given patient.
        _count = 1;
        _alertType = AlertType.PROXY_ACCESS_EXPIRATION;
        // Lowest possible int priority, the opposite end from PushNotificationRegistrationAlert.
        _priority = Integer.MIN_VALUE;
        // alertDate is taken as an already formatted date string.
        _date = AlertFormattedDate.fromFormattedDateString(alertDate);
    }

    @Override
    public IWPFormattedDate getExpirationDate(){return _date;}

    @Override
    public String getDisplayString(Context context) {
        // Text names the patient by nickname, followed by the expiration date.
        return context.getString(R.string.wp_alert_proxyaccessexpiration, getPatient().getNickname(), getExpirationDate().getFormattedDate());
    }

    @Override
    public Intent getActivityIntent(Context context) {
        // There is no screen to open for this alert.
        return null;
    }

    @Override
    public int getIconDrawableRes() {
        return R.drawable.wp_alert_access_expiry;
    }

    @Override
    public Bitmap getBitmapIcon() {
        return null;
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
}
