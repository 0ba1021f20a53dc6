package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.api.alerts.IWPNewReleasedDocumentAlert;

/**
 * A NewReleasedDocument alert.
 */
public class NewReleasedDocumentAlert extends Alert implements IWPNewReleasedDocumentAlert {

    public NewReleasedDocumentAlert(DummyAlert alert){
        super(alert);
    }

    @Override
    public int getIconDrawableRes() {
        return 0;
    }

    @Override
    public Bitmap getBitmapIcon() {
        return null;
    }

    @Override
    public String getDisplayString(Context context) {
        return "";
    }

    @Override
    public Intent getActivityIntent(Context context) {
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
