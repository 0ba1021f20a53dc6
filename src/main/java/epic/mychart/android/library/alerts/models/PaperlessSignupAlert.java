package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPPaperlessSignupAlert;
import epic.mychart.android.library.billing.PaperlessSignupActivity;
import epic.mychart.android.library.springboard.BaseFeatureType;

/**
 * A Paperless Signup alert.
 */
public class PaperlessSignupAlert extends Alert implements IWPPaperlessSignupAlert {

    public PaperlessSignupAlert(DummyAlert alert){
        super(alert);
    }

    @Override
    public String getDisplayString(Context context) {
        // Fixed text: count and patient are not used.
        return context.getString(R.string.wp_alert_paperlesssignup);
    }

    @Override
    public Intent getActivityIntent(Context context) {
        // The alert itself is handed to the activity when building the intent.
        return PaperlessSignupActivity.makeIntent(context, this);
    }

    @Override
    public int getIconDrawableRes() {
        return R.drawable.branding_springboard_billing;
    }

    @Override
    public Bitmap getBitmapIcon() {
        return BaseFeatureType.BILLING_ACCOUNTS_LIST.getBitmap();
    }

    @Override
    public boolean is2016PlusAlert() {
        return true;
    }

    /**
     * Marked as billing yet never web only. The premium billing alert, by contrast, depends on
     * server support.
     */
    @Override
    public boolean isBillingAlertType() {
        return true;
    }

    @Override
    protected boolean isWebOnly() {
        return false;
    }
}
