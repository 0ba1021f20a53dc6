/*
 * Describes a research study alert whose only content is its text: it is marked web only, has no
 * icon resource or bitmap and returns no intent, and getDisplayString gives a plural message
 * driven by the alert count.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPJoinResearchStudiesAlert;

public class JoinResearchStudiesAlert extends Alert implements IWPJoinResearchStudiesAlert {

    public JoinResearchStudiesAlert(DummyAlert alert) {
        super(alert);
    }

    @Override
    public String getDisplayString(Context context) {
        int count = getCount();
        // count picks the plural form and also fills the single format argument, so a count of 3
        // selects the plural form and puts 3 into the text.
        return context.getResources().getQuantityString(R.plurals.wp_alerts_researchstudy, count, count);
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
    public boolean isBillingAlertType() {
        return false;
    }

    @Override
    public int getIconDrawableRes() {
        return 0;
    }

    @Override
    public Intent getActivityIntent(Context context) {
        //It is a web only alert, so no intent.
        return null;
    }

    @Override
    public Bitmap getBitmapIcon() {
        return null;
    }
}
