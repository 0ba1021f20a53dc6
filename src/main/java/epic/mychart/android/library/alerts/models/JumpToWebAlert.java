/*
 * Builds an alert in code, not from server data, that points the user to the website. The
 * constructor passes null to the base class and sets the inherited fields itself: a count of one,
 * the WEB_ONLY type, the lowest priority and the given patient index. getDisplayString chooses
 * between single-patient and multi-patient wording, and between two resource variants depending on
 * whether the session has the WEB_ONLY_ALERT_JUMP feature. No intent or bitmap is provided.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertType;
import epic.mychart.android.library.api.alerts.IWPAlert;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.utilities.Session;

public class JumpToWebAlert extends Alert implements IWPAlert {

    private String _patientNameList;
    private int _patientNameListCount;

    public JumpToWebAlert(String patientNameList, int patientNameListCount, int patientIndex) {
        // The base class gets no DummyAlert here, so the inherited fields this alert uses are
        // assigned directly below.
        super(null);

        this._patientIndex = patientIndex;
        this._count = 1;
        this._alertType = AlertType.WEB_ONLY;
        // Integer.MIN_VALUE is the smallest int, so no other priority value can be lower than this
        // one.
        this._priority = Integer.MIN_VALUE;
        this._patientNameList = patientNameList;
        this._patientNameListCount = patientNameListCount;
    }

    /**
     * Returns a string of patients names.
     *
     * @return A string of patients names
     */
    public String getPatientNameList() {
        return _patientNameList;
    }

    /**
     * Returns the amount of patient names in {@link #getPatientNameList}
     *
     * @return Amount of patient names
     */
    public int getPatientNameListCount() {
        return _patientNameListCount;
    }

    @Override
    public boolean isBillingAlertType() {
        return false;
    }

    @Override
    public String getDisplayString(Context context) {
        // Whether this feature is available decides the _jump resource variant in both branches
        // below.
        boolean available2018 = Session.isFeatureAvailable2018(AuthenticateResponse.Available2018Features.WEB_ONLY_ALERT_JUMP);
        // The single-patient text is used only when the session has at most one patient and is not
        // NPP. Otherwise the plural form, chosen by getPatientNameListCount (for example 2), takes
        // getPatientNameList as its argument.
        if (Session.getPatientCount() <= 1 && !Session.isNPP()) {
            return context.getResources().getString(available2018 ? R.string.wp_alert_webonly_jump : R.string.wp_alert_webonly);
        }

        return context.getResources().getQuantityString(available2018 ? R.plurals.wp_alert_webonly_pt_jump : R.plurals.wp_alert_webonly_pt, getPatientNameListCount(), getPatientNameList());
    }

    @Override
    public int getIconDrawableRes() {
        return R.drawable.wp_alert_jump;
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
    public boolean is2016PlusAlert() {
        return true;
    }

    @Override
    protected boolean isWebOnly() {
        return false;
    }
}
