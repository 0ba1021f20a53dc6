/*
 * Fallback alert for unrecognized types: it shows empty text, builds no intent, has no icon, and
 * is always treated as web-only.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.api.alerts.IWPAlert;

/**
 * A class for alerts of an unknown type
 */
public class UnknownAlert extends Alert implements IWPAlert {
    public UnknownAlert(DummyAlert alert) {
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
    protected boolean isWebOnly() {
        return true;
    }

    @Override
    public String getDisplayString(Context context){
        return "";
    }

    @Override
    public Intent getActivityIntent(Context context) {
        return null;
    }

    @Override
    public int getIconDrawableRes() {
        // Zero is Android's null resource id, meaning no drawable.
        return 0;
    }

    @Override
    public Bitmap getBitmapIcon() {
        return null;
    }
}
