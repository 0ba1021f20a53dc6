package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.ITestResultsComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertFormattedDate;
import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.api.alerts.IWPFormattedDate;
import epic.mychart.android.library.api.alerts.IWPOutpatientLabsAlert;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.dialogs.DialogUtil;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.testresults.TestResultDetailActivity;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringUtil;

/**
 * An OutpatientLabs alert.
 */
public class OutpatientLabsAlert extends Alert implements IWPOutpatientLabsAlert {

    /**
     * Name and date drive the detailed display string. The id is used to open one specific result.
     */
    private String _labName;
    private AlertFormattedDate _labDate;
    private String _labId;

    public OutpatientLabsAlert(Context context, DummyAlert alert){
        super(alert);
        _labName = alert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.NAME);
        _labDate = AlertFormattedDate.fromDummyAlert(context, alert, true);

        // The KEY value holds caret-separated fields, and only the first becomes the lab id. For
        // example, "ABC^123" gives "ABC", and "^123" gives an empty id. A lone "^" splits to no
        // elements, so the id stays null, as it does for a null or empty key.
        String key = alert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.KEY);
        if (!StringUtil.isNullOrEmpty(key)) {
            // split takes a regular expression, so the caret must be escaped.
            String[] keyData = key.split("\\^");
            if (keyData.length > 0) {
                _labId = keyData[0];
            }
        }
    }

    @Override
    public String getLabName(){return _labName;}

    @Override
    public IWPFormattedDate getLabDate(){return _labDate;}

    /**
     * Gets the test result Id as needed to query this result. May be null if unavailable.
     * @return UID for test result
     */
    @Override
    public String getLabId(){return _labId;}

    @Override
    public String getDisplayString(Context context) {
        int labsCount = getCount();
        String labAlertString;

        // The detailed text needs a non-blank name and a non-null date. Otherwise the count-only
        // strings are used.
        if (!StringUtils.isNullOrWhiteSpace(getLabName()) && getLabDate() != null) {
            if (GenericUtil.isPatientSubject(getPatient())){
                // Arguments are nickname, name, date and count. The date is passed as the object
                // itself, not as its formatted string.
                labAlertString = context.getResources().getQuantityString(R.plurals.wp_alert_labs_pt, labsCount,
                        getPatient().getNickname(), getLabName(), getLabDate(), labsCount);

            } else {
                labAlertString = context.getResources().getQuantityString(R.plurals.wp_alert_labs, labsCount,
                        getLabName(), getLabDate(), labsCount);
            }
        } else {
            if (GenericUtil.isPatientSubject(getPatient())) {
                labAlertString = context.getResources().getQuantityString(R.plurals.wp_alert_labs_pt_2010, labsCount,
                        getPatient().getNickname(), labsCount);
            } else {
                labAlertString = context.getResources().getQuantityString(R.plurals.wp_alert_labs_2010, labsCount,
                        labsCount);
            }
        }
        return labAlertString;
    }

    @Override
    public Intent getActivityIntent(Context context) {
        ITestResultsComponentAPI testResultsAPI;
        Intent intent = null;

        //Try to get the specific test result
        if (getCount() == 1) {
            intent = TestResultDetailActivity.makeIntent(context, getPatientIndex(), getLabId());
        }

        // Reached for any count other than one, or when no detail intent was made. Falls back to
        // the test results list component.
        if (intent == null) {
            //Try to get the test results list
            ComponentAPIProvider componentAPIProvider = ComponentAPIProvider.getComponentAPIProvider();
            testResultsAPI = componentAPIProvider.get(ComponentAPIKey.TestResults, ITestResultsComponentAPI.class);
            if (testResultsAPI != null) {
                PatientContext patientContext = ContextProvider.get().getContext(Session.getServer(), Session.getUser(), getPatient());
                // The list opens only with a non-null patient context and outpatient access
                // allowed.
                if (patientContext != null && testResultsAPI.hasAccessForOutpatientTestResults(patientContext) == ComponentAccessResult.ACCESS_ALLOWED) {
                    intent = ComponentActivity.makeIntent(context,
                            testResultsAPI.getTestResultsFragment(patientContext, BaseFeatureType.TEST_RESULTS_LIST.getName(context)));
                }
            }

            // With no intent, a dialog is shown here and null is returned, so callers must handle
            // a null intent.
            if (intent == null) {
                //We can't get the test results component so show a dialog explaining the problem
                DialogUtil.showOkDialog(context,
                        context.getString(R.string.wp_messagebody_unavailable_alert_title),
                        context.getString(R.string.wp_deeplink_notsupported));
            }

        }
        return intent;
    }

    @Override
    public int getIconDrawableRes() {
        return R.drawable.branding_springboard_testresults;
    }

    @Override
    public Bitmap getBitmapIcon() {
        return BaseFeatureType.TEST_RESULTS_LIST.getBitmap();
    }


    @Override
    public boolean is2016PlusAlert() {
        return false;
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
