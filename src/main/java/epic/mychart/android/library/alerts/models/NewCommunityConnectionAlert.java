/*
 * Models an alert that is not tied to any one patient. The constructor sets the patient index to
 * -1, and getPatient returns the session's first patient instead. Its text puts a brand name into
 * a message, and its intent opens WebCommunityManageMyAccountsActivity.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.alerts.IWPNewCommunityConnectionAlert;
import epic.mychart.android.library.community.WebCommunityManageMyAccountsActivity;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringUtil;

public class NewCommunityConnectionAlert extends Alert implements IWPNewCommunityConnectionAlert {

    public NewCommunityConnectionAlert(Context context, DummyAlert alert) {
        super(alert);
        this._patientIndex = -1; //no patient context applies to this alert type
    }

    @Override
    public boolean is2016PlusAlert() {
        return true;
    }

    @Override
    protected boolean isWebOnly() {
        return false;
    }

    @Override
    public boolean isBillingAlertType() {
        return false;
    }

    @Override
    public int getIconDrawableRes() {
        return R.drawable.wp_colored_external_data_icon;
    }

    @Override
    public String getDisplayString(Context context) {
        // The session's brand name is used when it has text; otherwise the app_name string
        // resource is used.
        String brand = !StringUtil.isNullOrEmpty(Session.getMyChartBrandName()) ? Session.getMyChartBrandName() : context.getString(R.string.app_name);
        return context.getString(R.string.wp_alert_happy_together_onboarding, brand);
    }

    @Override
    public Intent getActivityIntent(Context context) {
        return WebCommunityManageMyAccountsActivity.makeIntent(context, true);
    }

    @Override
    public PatientAccess getPatient() {
        return Session.getPatientAtIndex(0);
    }

    @Override
    public Bitmap getBitmapIcon() {
        return null;
    }
}
