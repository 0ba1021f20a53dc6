package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.api.alerts.IWPNewInsuranceInvoicesAlert;
import epic.mychart.android.library.premiumbilling.WebPremiumBillingActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;

/**
 * A New Insurance Invoice alert.
 */
public class NewInsuranceInvoicesAlert extends Alert implements IWPNewInsuranceInvoicesAlert {

    /**
     * Account id is taken from the ACCOUNT entry of the alert info and is used as a format
     * argument in the display string.
     */
    private String _account;

    public NewInsuranceInvoicesAlert(DummyAlert alert){
        super(alert);
        _account = alert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.ACCOUNT);
    }

    @Override
    public String getAccountId(){return _account;}

    @Override
    public String getDisplayString(Context context) {
        // A single invoice alert is shown only with an account id: with a null or blank id the
        // text is empty. When the count is above one, the text is still formatted even if the id
        // is blank.
        if (getCount() == 1 && StringUtils.isNullOrWhiteSpace(getAccountId())) {
            return "";
        }
        // The count is passed twice. The first picks the plural form, and the second fills the
        // format after the account id.
        return context.getResources().getQuantityString(R.plurals.wp_alert_newinsuranceinvoice,
                getCount(), getAccountId(), getCount());
    }

    @Override
    public Intent getActivityIntent(Context context) {
        return WebPremiumBillingActivity.makeIntent(context, this);
    }

    @Override
    protected boolean isWebOnly() {
        // Web only when the server does not support premium billing.
        return !BaseFeatureType.PREMIUM_BILLING.isServerSupported();
    }

    @Override
    public int getIconDrawableRes() {
        return R.drawable.branding_springboard_premium_billing;
    }

    @Override
    public Bitmap getBitmapIcon() {
        return BaseFeatureType.PREMIUM_BILLING.getBitmap();
    }

    @Override
    public boolean is2016PlusAlert(){
        return true;
    }

    @Override
    public boolean isBillingAlertType() {
        return true;
    }
}
