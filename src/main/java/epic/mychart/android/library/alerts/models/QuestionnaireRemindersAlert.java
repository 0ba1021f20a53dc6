package epic.mychart.android.library.alerts.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IQuestionnairesComponentAPI;
import com.brivitra.patientengagement.core.session.BedsideContext;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertInfo;
import epic.mychart.android.library.api.alerts.IWPQuestionnaireRemindersAlert;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.dialogs.DialogUtil;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.webapp.WebPageService;

/**
 * A QuestionnaireReminders alert.
 */
public class QuestionnaireRemindersAlert extends Alert implements IWPQuestionnaireRemindersAlert {

    /**
     * Encounter CSN from the alert info. When it is non-empty, inpatient questionnaires for that
     * encounter are tried first.
     */
    private final String _nowEncounterCSN;

    public QuestionnaireRemindersAlert(DummyAlert alert) {
        super(alert);
        _nowEncounterCSN = alert.getAlertInfo().getValue(AlertInfo.AlertInfoKey.NOW_ENCOUNTER_CSN);
    }

    @Override
    public String getDisplayString(Context context) {
        int reminderCount = getCount();
        String reminderAlertString;

        // Patient-subject alerts pass the nickname before the count. Otherwise only the count is
        // used.
        if (GenericUtil.isPatientSubject(getPatient())) {
            reminderAlertString = context.getResources().getQuantityString(R.plurals.wp_alert_questionnaire_pt,
                    reminderCount, getPatient().getNickname(), reminderCount);
        } else {
            reminderAlertString = context.getResources().getQuantityString(R.plurals.wp_alert_questionnaire,
                    reminderCount, reminderCount);
        }
        return reminderAlertString;
    }

    @Override
    public Intent getActivityIntent(Context context) {
        // Stays null until a questionnaire screen is found. Order: inpatient for the encounter,
        // then the patient's questionnaires, then the error dialog.
        Intent intent = null;
        IQuestionnairesComponentAPI questionnairesCompAPI = ComponentAPIProvider.getComponentAPIProvider().get(
                ComponentAPIKey.Questionnaires, IQuestionnairesComponentAPI.class);

        // Without the component API, no screen can be built and the method goes straight to the
        // dialog.
        if (questionnairesCompAPI != null) {
            if (!StringUtil.isNullOrEmpty(_nowEncounterCSN)) { //non-null and non-empty
                // try to start from the inpatient questionnaires of the now encounter
                BedsideContext nowEncounterContext = ContextProvider.get().getContext(Session.getServer(),
                        Session.getUser(), getPatient(), _nowEncounterCSN);
                if (nowEncounterContext != null) {
                    ComponentAccessResult accessResult = questionnairesCompAPI.hasAccessForInpatientQuestionnaires(nowEncounterContext);
                    // Any access result other than ACCESS_ALLOWED leaves the intent null, so the
                    // patient path is tried next.
                    if (accessResult == ComponentAccessResult.ACCESS_ALLOWED) {
                        intent = ComponentActivity.makeIntent(context,
                                questionnairesCompAPI.getInpatientQuestionnairesFragment(nowEncounterContext, context, ""));
                    }
                }
            }

            // Also reached when the encounter context is null or inpatient access is not allowed.
            if (intent == null) { // If no inpatient intent was made, try to start from the patient questionnaires
                PatientContext patientContext = ContextProvider.get().getContext(Session.getServer(), Session.getUser(), getPatient());
                if (patientContext != null) {
                    ComponentAccessResult accessResult = questionnairesCompAPI.hasAccessForPatientQuestionnaires(patientContext);
                    if (accessResult == ComponentAccessResult.ACCESS_ALLOWED) {
                        intent = ComponentActivity.makeIntent(context,
                                questionnairesCompAPI.getPatientQuestionnairesFragment(patientContext, context));
                    }
                }
            }
        }

        // Covers a missing component API, a null context and denied access. The dialog is shown
        // and null is returned.
        if (intent == null) {
            //We can't get the questionnaires, show a dialog explaining the problem
            DialogUtil.showOkDialog(context,
                    context.getString(R.string.wp_messagebody_unavailable_alert_title),
                    context.getString(R.string.wp_deeplink_notsupported));
        }
        return intent;
    }

    @Override
    public int getIconDrawableRes() {
        return R.drawable.branding_springboard_questionnaires;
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
        // Web only when the mobile-optimized feature is unavailable.
        return !WebPageService.isMobileOptimizedFeatureAvailable();
    }

    @Override
    public Bitmap getBitmapIcon() {
        return BaseFeatureType.QUESTIONNAIRES.getBitmap();
    }
}
