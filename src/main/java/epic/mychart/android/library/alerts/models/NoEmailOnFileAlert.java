package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPNoEmailOnFileAlert;

/**
 * An NoEmailOnFile alert.
 */
public class NoEmailOnFileAlert extends Alert implements IWPNoEmailOnFileAlert {

    public NoEmailOnFileAlert(DummyAlert alert){
        super(alert);
    }

    @Override
    public String getDisplayString(Context context) {
        return context.getString(R.string.wp_alert_noemail);
    }

    @Override
    public int getIconDrawableRes() {
        return R.drawable.branding_springboard_messages;
    }

    @Override
    public Intent getActivityIntent(Context context) {
        return null;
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
        return true;
    }
}
