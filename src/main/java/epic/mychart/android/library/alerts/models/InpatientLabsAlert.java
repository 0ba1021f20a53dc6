/*
 * Turns a server alert about inpatient lab results into alert text and a screen to open. The
 * constructor reads the lab name, the date, the encounter CSN, the encounter alert count and the
 * key from the DummyAlert's AlertInfo once, and the getters return those stored values.
 * getDisplayString builds its text from the lab name and the date. getActivityIntent uses the
 * alert count to open either one result directly or a test results list, and shows a dialog when
 * neither path gives an intent.
 */
package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.ITestResultsComponentAPI;
import com.brivitra.patientengagement.core.session.BedsideContext;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertFormattedDate;
import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.api.alerts.IWPFormattedDate;
import epic.mychart.android.library.api.alerts.IWPInpatientLabsAlert;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.dialogs.DialogUtil;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.testresults.TestResultDetailActivity;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringUtil;

public class InpatientLabsAlert extends Alert implements IWPInpatientLabsAlert {

    private String _labName;
    private AlertFormattedDate _labDate;
    private String _labId;
    private final String _nowEncounterCSN;
    private final int _encounterCount;

    public InpatientLabsAlert(Context context, DummyAlert alert) {
        super(alert);
        _labName = alert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.NAME);
        // The context is used here only to format the date and is not kept by this class.
        _labDate = AlertFormattedDate.fromDummyAlert(context, alert, true);
        _nowEncounterCSN = alert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.NOW_ENCOUNTER_CSN);
        // 0 is passed as the default value for stringToInt when reading the encounter alert count.
        _encounterCount = StringUtil.stringToInt(alert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.NUMBER_OF_ENCOUNTER_ALERTS), 0);
        // The lab id is the first '^'-separated part of the alert key
        String alertkey = alert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.KEY);
        // With a null or empty key, _labId stays null and getLabId returns null.
        if (!StringUtil.isNullOrEmpty(alertkey)) {
            // The caret is escaped because split takes a regular expression, in which a bare ^ is
            // an anchor. For "123^456" this gives ["123","456"], and a key with no caret gives the
            // whole key as one element.
            String[] words = alertkey.split("\\^");
            // A key made only of carets, such as "^^", splits to an empty array because trailing
            // empty strings are dropped, so this check keeps words[0] from throwing.
            if (words.length > 0) {
                _labId = words[0];
            }
        }
    }

    @Override
    public String getLabName() {
        return _labName;
    }

    @Override
    public IWPFormattedDate getLabDate() {
        return _labDate;
    }

    @Override
    public String getLabId() {
        return _labId;
    }

    @Override
    public String getDisplayString(Context context) {
        int count = getCount();
        // The message needs both the lab name and the date, so an empty string is returned when
        // either one is missing.
        if (StringUtil.isNullOrEmpty(getLabName()) || getLabDate() == null) {
            return "";
        }
        // When GenericUtil.isPatientSubject accepts the alert's patient, the _pt plural is used
        // with the nickname as its first argument. In both forms, count picks the plural form and
        // is also the last format argument.
        if (GenericUtil.isPatientSubject(getPatient())) {
            return context.getResources().getQuantityString(R.plurals.wp_alert_inpatientlabs_pt, count, getPatient().getNickname(), getLabName(), getLabDate(), count);
        }
        return context.getResources().getQuantityString(R.plurals.wp_alert_inpatientlabs, count, getLabName(), getLabDate(), count);
    }

    @Override
    public Intent getActivityIntent(Context context) {
        Intent coreActivityIntent;
        // A single result opens its detail screen directly, using the lab id taken from the alert
        // key and a bedside context tied to the encounter CSN.
        if (getCount() == 1) {
            BedsideContext dataContext = ContextProvider.get().getContext(Session.getServer(), Session.getUser(), this.getPatient(), this._nowEncounterCSN);
            coreActivityIntent = TestResultDetailActivity.makeIntent(context, getPatientIndex(), getLabId(), dataContext);
        } else {
            // For several results the test results component is looked up. If it is not available,
            // coreActivityIntent stays null and the dialog below is shown.
            ITestResultsComponentAPI testResultsComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.TestResults, ITestResultsComponentAPI.class);
            coreActivityIntent = null;
            if (testResultsComponentAPI != null) {
                BedsideContext dataContext = ContextProvider.get().getContext(Session.getServer(), Session.getUser(), this.getPatient(), this._nowEncounterCSN);
                PatientContext patientContext = ContextProvider.get().getContext(Session.getServer(), Session.getUser(), this.getPatient());
                // Inpatient access is checked first against the encounter context, and outpatient
                // access against the patient-only context is the fallback. If neither returns
                // ACCESS_ALLOWED, no intent is made.
                if (testResultsComponentAPI.hasAccessForInpatientTestResults(dataContext) == ComponentAccessResult.ACCESS_ALLOWED) {
                    coreActivityIntent = ComponentActivity.makeIntent(context, testResultsComponentAPI.getTestResultsFragment(dataContext, BaseFeatureType.TEST_RESULTS_LIST.getName(context)));
                } else if (testResultsComponentAPI.hasAccessForOutpatientTestResults(patientContext) == ComponentAccessResult.ACCESS_ALLOWED) {
                    coreActivityIntent = ComponentActivity.makeIntent(context, testResultsComponentAPI.getTestResultsFragment(patientContext, BaseFeatureType.TEST_RESULTS_LIST.getName(context)));
                }
            }
        }
        // A null intent from either branch shows the not-supported dialog before null is returned
        // to the caller.
        if (coreActivityIntent == null) {
            DialogUtil.showOkDialog(context, context.getString(R.string.wp_messagebody_unavailable_alert_title), context.getString(R.string.wp_deeplink_notsupported));
        }
        return coreActivityIntent;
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
    public int getIconDrawableRes() {
        return R.drawable.branding_springboard_testresults;
    }

    @Override
    public Bitmap getBitmapIcon() {
        return BaseFeatureType.TEST_RESULTS_LIST.getBitmap();
    }

    @Override
    public boolean isBillingAlertType() {
        return false;
    }

    @Override
    public int getEncounterAlertCount() {
        return this._encounterCount;
    }

    @Override
    public String getEncounterCSN() {
        return this._nowEncounterCSN;
    }
}
