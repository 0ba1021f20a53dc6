/*
 * Decides whether the patient in a given context may use questionnaires, and builds the
 * mobile-optimized web arguments and web view fragments that open them. Access checks read the
 * organization and patient from the context, test security points, then test the organization's
 * MOBILE_OPTIMIZED_WEB feature, and return the first failure found. Fragment builders pack a mode
 * and query parameters into MyChartWebArgs and pair them with a web view manager. The list views
 * use the plain questionnaire manager, with the encounter attached for inpatient use; starting one
 * questionnaire uses the answer manager, which broadcasts a refresh on detach.
 */
package com.brivitra.patientengagement.questionnaires;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IQuestionnairesComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.ArrayList;

public class QuestionnairesComponentAPI implements IQuestionnairesComponentAPI {
    //The security points used to determine if the user has access to questionnaires.
    private static final String SECURITY_POINT_QUESTIONNAIRES_GENERAL = "GENERALQUESTIONNAIRE";
    private static final String SECURITY_POINT_HISTORY_QUESTIONNAIRES = "HISTORYQUESTIONNAIRE";
    /**
     * Unlike the other two points, holding this one removes access, so the inpatient check inverts
     * it.
     */
    private static final String SECURITY_POINT_DENY_BEDSIDE_QUESTIONNAIRES = "DENYBEDSIDEGENERALQUESTIONNAIRES";

    /**
     * Package-visible so the web view manager sends the same feature name when it fetches titles
     * and clears badges.
     */
    static final String QUESTIONNAIRES_FEATURE_NAME = "WB_QUESTIONNAIRES";

    //Mobile optimized web query parameters
    private static final String MO_QUESTIONNAIRES_MODE = "Questionnaires";
    /**
     * These two keys carry the encounter's identifier and universal identifier, and are added only
     * for inpatient questionnaires.
     */
    private static final String MO_QUESTIONNAIRES_CSN_KEY = "nowencountercsn";
    private static final String MO_QUESTIONNAIRES_UCI_KEY = "nowencounteruci";
    /**
     * Despite its name, this is passed as the page mode when a questionnaire is started from an
     * epichttp link; the link value itself goes under the literal key epichttp.
     */
    private static final String MO_QUESTIONNAIRES_EPIC_HTTP_KEY = "handleepichttp";
    /**
     * Modes used for web args that open one general or one history questionnaire.
     */
    private static final String MO_GENERAL_QUESTIONNAIRE_MODE = "questionnaire";
    private static final String MO_HISTORY_QUESTIONNAIRE_MODE = "historyquestionnaire";

    @Override
    public ComponentAccessResult hasAccessForPatientQuestionnaires(PatientContext patientContext) {
        // The outpatient path passes false, so either questionnaire security point is enough to
        // grant access.
        return checkQuestionnairesAccess(patientContext, false);
    }
    @Override
    public ComponentAccessResult hasAccessForInpatientQuestionnaires(EncounterContext inpatientContext) {
       // EncounterContext is accepted where a PatientContext is expected; true switches the check
       // to the deny-bedside rule.
       return checkQuestionnairesAccess(inpatientContext, true);
    }

    @Override
    public ComponentAccessResult hasAccessForGeneralQuestionnaire(PatientContext patientContext) {
        // Unlike the list checks, this tests only the one named security point.
        return hasAccessForQuestionnaire(patientContext, SECURITY_POINT_QUESTIONNAIRES_GENERAL);
    }

    @Override
    public ComponentAccessResult hasAccessForHistoryQuestionnaire(PatientContext patientContext){
        return hasAccessForQuestionnaire(patientContext, SECURITY_POINT_HISTORY_QUESTIONNAIRES);
    }

    @Override
    public Fragment getPatientQuestionnairesFragment(PatientContext patientContext, Context context) {
        // The patient context fills both context arguments, and no query parameters are sent.
        MyChartWebArgs webArgs = new MyChartWebArgs(patientContext, patientContext,
               MO_QUESTIONNAIRES_MODE, null);
        return MyChartWebViewFragment.newInstance(webArgs,
                new QuestionnairesWebViewFragmentManager(), getQuestionnairesActivityTitle(context), MyChartWebViewFragment.ButtonStyle.FINISH_LATER);
    }

    @Override
    public Fragment getInpatientQuestionnairesFragment(EncounterContext encounterContext, Context context, String activityTitle) {
        IPEEncounter encounter = encounterContext.getEncounter();
        // Without an encounter there are no identifiers to send, so null is returned and callers
        // must handle a missing fragment.
        if (encounter == null) {
            return null;
        }

        ArrayList<Parameter> queryParameters = new ArrayList<>();
        queryParameters.add(new Parameter(MO_QUESTIONNAIRES_CSN_KEY, encounter.getIdentifier()));
        queryParameters.add(new Parameter(MO_QUESTIONNAIRES_UCI_KEY, encounter.getUniversalIdentifier()));
        MyChartWebArgs webArgs = new MyChartWebArgs(encounterContext, encounterContext,
                MO_QUESTIONNAIRES_MODE, queryParameters);
        // The encounter is written into the manager's arguments, so the manager later loads the
        // tutorial, fetches the title and clears the feature badge for this encounter.
        QuestionnairesWebViewFragmentManager manager = new QuestionnairesWebViewFragmentManager();
        manager.setEncounterContext(encounterContext);
        // Here the caller's title is used, not the organization custom string.
        return MyChartWebViewFragment.newInstance(webArgs, manager, activityTitle, MyChartWebViewFragment.ButtonStyle.FINISH_LATER);
    }

    @Override
    public Fragment getStartQuestionnaireFragment(PatientContext patientContext, Context context, String epicHttp) {
        ArrayList<Parameter> queryParameters = new ArrayList<>();
        queryParameters.add(new Parameter("epichttp", epicHttp));
        MyChartWebArgs webArgs = new MyChartWebArgs(patientContext, patientContext,
                MO_QUESTIONNAIRES_EPIC_HTTP_KEY, queryParameters);
        // The answer manager is used so that detaching this fragment broadcasts a refresh action.
        return MyChartWebViewFragment.newInstance(webArgs, new QuestionnairesAnswerWebViewFragmentManager(), getQuestionnairesActivityTitle(context), MyChartWebViewFragment.ButtonStyle.FINISH_LATER);
    }

    @Override
    public MyChartWebArgs getWebArgsForGeneralQuestionnaire(PatientContext patientContext, ArrayList<Parameter> parameters) {
        return getWebArgsForQuestionnaire(patientContext, parameters, MO_GENERAL_QUESTIONNAIRE_MODE);
    }

    @Override
    public MyChartWebArgs getWebArgsForHistoryQuestionnaire(PatientContext patientContext, ArrayList<Parameter> parameters) {
        return getWebArgsForQuestionnaire(patientContext, parameters, MO_HISTORY_QUESTIONNAIRE_MODE);
    }

    /**
     * The patient context fills both context arguments, and the caller's parameter list is handed
     * to MyChartWebArgs as given.
     */
    private MyChartWebArgs getWebArgsForQuestionnaire(PatientContext patientContext, ArrayList<Parameter> parameters, String mode) {
        return new MyChartWebArgs(patientContext, patientContext, mode, parameters);
    }


    /**
     * Checks run in a fixed order, so a patient with neither the point nor the feature gets
     * MISSING_SECURITY, not MISSING_SERVER_UPDATE.
     */
    private ComponentAccessResult hasAccessForQuestionnaire(PatientContext patientContext, String securityPointKey) {
        IPEOrganization linkedOrganization = patientContext.getOrganization();
        IPEPatient patient = patientContext.getPatient();

        if (linkedOrganization != null && patient != null) {
            if (!patient.hasSecurityPoint(securityPointKey)) {
                return ComponentAccessResult.MISSING_SECURITY;
            }

            if (!linkedOrganization.isFeatureAvailable(SupportedFeature.MOBILE_OPTIMIZED_WEB)) {
                return ComponentAccessResult.MISSING_SERVER_UPDATE;
            }

            return ComponentAccessResult.ACCESS_ALLOWED;
        }

        // This is reached when either the organization or the patient is null.
        return ComponentAccessResult.NOT_AUTHENTICATED;
    }


    /**
     * Supports the following conditions and returns a ComponentStatus result based on those conditions.
     * <br> - Patient is authenticated
     * <br> - Organization has MOBILE_OPTIMIZED_WEB in their SupportedFeatures list
     * <br> - Inpatient: patient does not have the DENYBEDSIDEGENERALQUESTIONNAIRES security point;
     * otherwise: patient has the GENERALQUESTIONNAIRE or HISTORYQUESTIONNAIRE security point
     *
     * @return NOT_AUTHENTICATED if patient is not authenticated<p>
     * MISSING_SECURITY if the security point condition is not met<p>
     * MISSING_SERVER_UPDATE if the organization does not support MOBILE_OPTIMIZED_WEB<p>
     * ACCESS_ALLOWED if all conditions met<p>
     */
    private ComponentAccessResult checkQuestionnairesAccess(PatientContext patientContext, boolean inpatient) {
        IPEOrganization linkedOrganization = patientContext.getOrganization();
        IPEPatient patient = patientContext.getPatient();

        if (linkedOrganization != null && patient != null) {
            boolean hasSecurity;

            if (inpatient) {
                // Inpatient access is the default: only the deny point blocks it, so a patient
                // holding no points at all passes this step.
                hasSecurity = !patient.hasSecurityPoint(SECURITY_POINT_DENY_BEDSIDE_QUESTIONNAIRES);
            } else {
                // Outpatients need at least one of the two points; for example, holding only the
                // history point is enough.
                hasSecurity = patient.hasSecurityPoint(SECURITY_POINT_QUESTIONNAIRES_GENERAL)
                        || patient.hasSecurityPoint(SECURITY_POINT_HISTORY_QUESTIONNAIRES);
            }

            if (!hasSecurity) {
                return ComponentAccessResult.MISSING_SECURITY;
            }

            if (!linkedOrganization.isFeatureAvailable(SupportedFeature.MOBILE_OPTIMIZED_WEB)) {
                return ComponentAccessResult.MISSING_SERVER_UPDATE;
            }

            return ComponentAccessResult.ACCESS_ALLOWED;
        }

        return ComponentAccessResult.NOT_AUTHENTICATED;
    }

    private String getQuestionnairesActivityTitle(Context context) {
        // Starts empty so that a missing context or organization falls through to the resource
        // string.
        String activityTitle = "";

        if(ContextProvider.get().getContext() != null &&
                ContextProvider.get().getContext().getOrganization() != null) {
            activityTitle = ContextProvider.get().getContext().getOrganization().getCustomString(context, IPEOrganization.OrganizationCustomString.Questionnaires);
        }

        // A null, empty or whitespace custom string falls back to the app's questionnaires title
        // resource.
        if (StringUtils.isNullOrWhiteSpace(activityTitle)) {
            activityTitle = context.getResources().getString(R.string.wp_questionnaires_activity_title);
        }

        return activityTitle;
    }
}
