/*
 * Lists the feature kinds a feature list can name, each read by Gson from a "WB_..." JSON string.
 * Every constant supplies a default display name and overrides some of the other methods: icons,
 * alert types, a launch fragment, and patient-level and encounter-level access checks. Most
 * overrides fetch a component API from the shared ComponentAPIProvider by key and interface. They
 * return null or false when that API is not available, and otherwise grant access only on
 * ComponentAccessResult.ACCESS_ALLOWED. Members a constant leaves alone fall back to the base: the
 * missing icon, null alert lists and fragment, no access, false for both button-plus and widget,
 * and a no-op deep link. enumFromActivity maps an activity string back to a constant by reading
 * each constant's SerializedName through reflection.
 */
package com.brivitra.patientengagement.mychartnow.models;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.alerts.IPEAlert;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.ICareTeamComponentAPI;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IEducationComponentAPI;
import com.brivitra.patientengagement.core.component.IHappeningSoonComponentAPI;
import com.brivitra.patientengagement.core.component.IMedicationsBridgingComponentAPI;
import com.brivitra.patientengagement.core.component.IMedicationsComponentAPI;
import com.brivitra.patientengagement.core.component.IProblemListComponentAPI;
import com.brivitra.patientengagement.core.component.IQuestionnairesComponentAPI;
import com.brivitra.patientengagement.core.component.ITestResultsComponentAPI;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.mychartnow.R;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Feature parcels these constants by ordinal and reads them back with values()[ordinal], so
 * inserting or reordering constants changes which constant a stored ordinal maps to.
 */
public enum MyChartNowFeatureType {
    /**
     * The JSON value "WB_PROBLEMS" selects this constant, and enumFromActivity also matches it
     * ignoring case.
     */
    @SerializedName("WB_PROBLEMS")
    Problems {
        @Override
        public String getDefaultName(Context context, PatientContext patientContext) {
            // Dereferences context without a check; Feature.getName only calls this after
            // confirming context is non-null.
            return context.getResources().getString(R.string.wp_now_activity_name_problems);
        }

        @Override
        public Fragment getLaunchFragment(PatientContext patientContext,
                                          EncounterContext encounterContext,
                                          Context context,
                                          String argument) {
            IProblemListComponentAPI problemListComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.ProblemList, IProblemListComponentAPI.class);
            // A missing problem list API yields no fragment, so callers must handle null.
            if (problemListComponentAPI == null) {
                return null;
            }

            return problemListComponentAPI.getProblemListParentFragment(encounterContext, argument);
        }

        @Override
        public boolean isButtonPlus() {
            // Problems is the only constant that reports true; every other constant keeps the base
            // false.
            return true;
        }

        @Override
        public boolean hasSecurityForPatient(PatientContext patientContext) {
            IProblemListComponentAPI problemListComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.ProblemList, IProblemListComponentAPI.class);
            if (problemListComponentAPI == null) {
                return false;
            }

            // Patient-level access uses the outpatient problem list check, and any result other
            // than ACCESS_ALLOWED denies.
            return problemListComponentAPI.hasAccessForOutpatientProblemList(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public boolean hasSecurityForEncounter(EncounterContext encounterContext) {
            IProblemListComponentAPI problemListComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.ProblemList, IProblemListComponentAPI.class);
            if (problemListComponentAPI == null) {
                return false;
            }

            // Encounter-level access uses the encounter-specific problem list check instead of the
            // outpatient one.
            return problemListComponentAPI.hasAccessForEncounterSpecificProblemList(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }
    },

    @SerializedName("WB_MEDICATIONS")
    Medications {
        // Supplies its own icon and classic icon; Problems, Schedule and CareTeam fall back to the
        // missing icon.
        @Override
        public int getIcon() {
            return R.drawable.wp_now_icon_medications;
        }

        @Override
        public int getClassicIcon() {
            return R.drawable.wp_now_icon_medications_classic;
        }

        @Override
        public String getDefaultName(Context context, PatientContext patientContext) {
            return context.getResources().getString(R.string.wp_now_activity_name_medications);
        }

        @Override
        public Fragment getLaunchFragment(PatientContext patientContext,
                                          EncounterContext encounterContext,
                                          Context context,
                                          String argument) {
            IMedicationsComponentAPI medicationsComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Medications, IMedicationsComponentAPI.class);
            if (medicationsComponentAPI == null) {
                return null;
            }

            // Opens the encounter-specific medications view, passing the launch argument through.
            return medicationsComponentAPI.getEncounterSpecificMedicationsParentFragment(encounterContext, argument);
        }

        @Override
        public boolean hasSecurityForPatient(PatientContext patientContext) {
            IMedicationsBridgingComponentAPI medicationsBridgingComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MedicationsBridging, IMedicationsBridgingComponentAPI.class);
            // Patient access needs the bridging API to exist and to leave outpatient medications
            // enabled before the medications API's own check runs; either failure denies.
            if (medicationsBridgingComponentAPI == null || medicationsBridgingComponentAPI.shouldDisableOutpatientMeds()) {
                return false;
            }

            IMedicationsComponentAPI medicationsComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Medications, IMedicationsComponentAPI.class);
            if (medicationsComponentAPI == null) {
                return false;
            }

            // Only reached when bridging allows outpatient medications, so both APIs must agree
            // before access is granted.
            return medicationsComponentAPI.hasAccessForOutpatientMedications(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public boolean hasSecurityForEncounter(EncounterContext encounterContext) {
            IMedicationsComponentAPI medicationsComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Medications, IMedicationsComponentAPI.class);
            if (medicationsComponentAPI == null) {
                return false;
            }

            // The encounter check skips the bridging API, so disabling outpatient medications does
            // not affect encounter-level access.
            return medicationsComponentAPI.hasAccessForEncounterSpecificMedications(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }
    },

    @SerializedName("WB_SCHEDULE")
    Schedule {
        @Override
        public String getDefaultName(Context context, PatientContext patientContext) {
            return context.getResources().getString(R.string.wp_now_activity_name_schedule);
        }

        @Override
        public Fragment getLaunchFragment(PatientContext patientContext,
                                          EncounterContext encounterContext,
                                          Context context,
                                          String argument) {
            IHappeningSoonComponentAPI happeningSoonComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HappeningSoon, IHappeningSoonComponentAPI.class);
            if (happeningSoonComponentAPI == null) {
                return null;
            }

            // The launch argument is not forwarded; the timeline fragment receives only the
            // encounter context.
            return happeningSoonComponentAPI.getHappeningSoonTimelineWidgetteFragment(encounterContext);
        }

        @Override
        public boolean hasSecurityForEncounter(EncounterContext encounterContext) {
            IHappeningSoonComponentAPI happeningSoonComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HappeningSoon, IHappeningSoonComponentAPI.class);
            if (happeningSoonComponentAPI == null) {
                return false;
            }

            return happeningSoonComponentAPI.hasAccessForHappeningSoon(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public boolean isWidget() {
            return true;
        }
    },

    @SerializedName("WB_CARETEAM")
    CareTeam {
        @Override
        public String getDefaultName(Context context, PatientContext patientContext) {
            // A missing patient context, or one that is not a proxy, gets the plain care team
            // name.
            if (patientContext == null || !patientContext.isPatientProxy()) {
                return context.getString(R.string.wp_now_activity_name_care_team);
            } else {
                // The nickname stays blank unless the patient exists and NowContextID recognizes
                // its now context id; a blank nickname selects the no-name proxy string.
                String proxyPatientNickname = "";
                if (patientContext.getPatient() != null && NowContextID.getValueFromString(patientContext.getPatient().getNowContextId()) != null) {
                    proxyPatientNickname = patientContext.getPatient().getNickname();
                }
                if (!StringUtils.isNullOrWhiteSpace(proxyPatientNickname)) {
                    // The nickname fills the format argument of the proxy string.
                    return context.getString(R.string.wp_now_activity_name_care_team_proxy, proxyPatientNickname);
                } else {
                    return context.getString(R.string.wp_now_activity_name_care_team_proxy_no_name);
                }
            }
        }

        @Override
        public boolean hasSecurityForPatient(PatientContext patientContext) {
            ICareTeamComponentAPI careTeamComponent = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.CareTeam, ICareTeamComponentAPI.class);
            if (careTeamComponent == null) {
                return false;
            }
            // Patient-level access asks the care team check, while the encounter-level check below
            // asks the treatment team one.
            return careTeamComponent.hasAccessForCareTeam(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public boolean hasSecurityForEncounter(EncounterContext encounterContext) {
            ICareTeamComponentAPI careTeamComponent = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.CareTeam, ICareTeamComponentAPI.class);
            if (careTeamComponent == null) {
                return false;
            }
            return careTeamComponent.hasAccessForTreatmentTeam(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public Fragment getLaunchFragment(PatientContext patientContext, EncounterContext encounterContext, Context context, String argument) {
            ICareTeamComponentAPI careTeamComponent = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.CareTeam, ICareTeamComponentAPI.class);
            if (careTeamComponent == null) {
                return null;
            }
            // The launched fragment is the treatment team view for the encounter, not a
            // patient-wide care team view.
            return careTeamComponent.getTreatmentTeamFragment(encounterContext, argument);
        }

        @Override
        public boolean isWidget() {
            return true;
        }
    },

    @SerializedName("WB_RESULTS")
    Results {
        @Override
        public String getDefaultName(Context context, PatientContext patientContext) {
            // Results overrides more members than any other constant: name, both icons, fragment,
            // both access checks and both alert lists.
            return context.getResources().getString(R.string.wp_now_activity_name_results);
        }

        @Override
        public int getIcon() {
            return R.drawable.wp_now_icon_testresults;
        }

        @Override
        public int getClassicIcon() {
            return R.drawable.wp_now_icon_testresults_classic;
        }

        @Override
        public Fragment getLaunchFragment(PatientContext patientContext, EncounterContext encounterContext, Context context, String argument) {
            ITestResultsComponentAPI api = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.TestResults, ITestResultsComponentAPI.class);
            if (api == null) {
                return null;
            }
            return api.getTestResultsFragment(encounterContext, argument);
        }

        @Override
        public boolean hasSecurityForEncounter(EncounterContext encounterContext) {
            ITestResultsComponentAPI testResultsComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.TestResults, ITestResultsComponentAPI.class);
            if (testResultsComponentAPI == null) {
                return false;
            }
            // Encounter access uses the inpatient test results check, while patient access uses
            // the outpatient check below.
            return testResultsComponentAPI.hasAccessForInpatientTestResults(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public boolean hasSecurityForPatient(PatientContext patientContext) {
            ITestResultsComponentAPI testResultsComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.TestResults, ITestResultsComponentAPI.class);
            if (testResultsComponentAPI == null) {
                return false;
            }
            return testResultsComponentAPI.hasAccessForOutpatientTestResults(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public List<IPEAlert.PEAlertType> getAlertTypes() {
            // Both new inpatient and new outpatient lab alerts belong to results overall.
            return Arrays.asList(IPEAlert.PEAlertType.ALERT_TYPE_NEW_INPATIENT_LAB, IPEAlert.PEAlertType.ALERT_TYPE_NEW_OUTPATIENT_LAB);
        }

        @Override
        public List<IPEAlert.PEAlertType> getEncounterSpecificAlertTypes() {
            // Only inpatient lab alerts count toward an encounter badge; Feature.getBadgeCount
            // passes this list when no explicit count is set. Results is the only constant that
            // overrides either alert list.
            return Collections.singletonList(IPEAlert.PEAlertType.ALERT_TYPE_NEW_INPATIENT_LAB);
        }
    },

    @SerializedName("WB_EDUCATION")
    Education {
        @Override
        public String getDefaultName(Context context, PatientContext patientContext) {
            return context.getResources().getString(R.string.wp_now_activity_name_education);
        }

        @Override
        public int getIcon() {
            return R.drawable.wp_now_icon_education;
        }

        @Override
        public int getClassicIcon() {
            return R.drawable.wp_now_icon_education_classic;
        }

        @Override
        public Fragment getLaunchFragment(PatientContext patientContext, EncounterContext encounterContext, Context context, String argument) {
            IEducationComponentAPI api = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Education, IEducationComponentAPI.class);
            if (api == null) {
                return null;
            }
            // Opens the inpatient education titles, passing the launch argument through.
            return api.getInpatientEducationTitlesFragment(encounterContext, argument);
        }

        @Override
        public boolean hasSecurityForPatient(PatientContext patientContext) {
            IEducationComponentAPI api = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Education, IEducationComponentAPI.class);
            if (api == null) {
                return false;
            }
            // Patient access uses the outpatient education check, and encounter access below uses
            // the inpatient one.
            return api.hasAccessForOutpatientEducation(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public boolean hasSecurityForEncounter(EncounterContext encounterContext) {
            IEducationComponentAPI api = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Education, IEducationComponentAPI.class);
            if (api == null) {
                return false;
            }
            return api.hasAccessForInpatientEducation(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }
    },
    @SerializedName("WB_QUESTIONNAIRES")
    Questionnaires {
        @Override
        public String getDefaultName(Context context, PatientContext patientContext) {
            return context.getResources().getString(R.string.wp_now_activity_name_questionnaires);
        }

        @Override
        public int getIcon() {
            return R.drawable.wp_now_icon_questionnaires;
        }

        @Override
        public int getClassicIcon() {
            return R.drawable.wp_now_icon_questionnaires_classic;
        }

        @Override
        public Fragment getLaunchFragment(PatientContext patientContext, EncounterContext encounterContext, Context context, String argument) {
            IQuestionnairesComponentAPI api = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Questionnaires, IQuestionnairesComponentAPI.class);
            if (api == null) {
                return null;
            }
            // Unlike the other fragment factories, this one also receives the Android context.
            return api.getInpatientQuestionnairesFragment(encounterContext, context, argument);
        }

        @Override
        public boolean hasSecurityForPatient(PatientContext patientContext) {
            IQuestionnairesComponentAPI api = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Questionnaires, IQuestionnairesComponentAPI.class);
            // Also denies on a null patient context, before the component is asked.
            if (api == null || patientContext == null) {
                return false;
            }
            return api.hasAccessForPatientQuestionnaires(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public boolean hasSecurityForEncounter(EncounterContext encounterContext) {
            IQuestionnairesComponentAPI api = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Questionnaires, IQuestionnairesComponentAPI.class);
            // Likewise denies on a null encounter context before calling the component.
            if (api == null || encounterContext == null) {
                return false;
            }
            return api.hasAccessForInpatientQuestionnaires(encounterContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }
    },

    @SerializedName("WB_CUSTOM_FDI")
    Custom {
        @Override
        public String getDefaultName(Context context, PatientContext patientContext) {
            // Custom has no getLaunchFragment override, so it returns a null fragment and opens
            // through launchDeepLinkActivity instead.
            return context.getResources().getString(R.string.wp_now_activity_name_custom);
        }

        @Override
        public int getIcon() {
            return R.drawable.wp_now_icon_custom_fdi;
        }

        @Override
        public int getClassicIcon() {
            return R.drawable.wp_now_icon_custom_fdi_classic;
        }

        @Override
        public void launchDeepLinkActivity(Context context, IPEPerson person, String path, String title) {
            IDeepLinkComponentAPI deepLinkComponent = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
            // Without a deep link component the call does nothing and reports no error.
            if (deepLinkComponent != null) {
                deepLinkComponent.launchActivity(context, person, path, title);
            }
        }

        @Override
        public boolean hasSecurityForEncounter(EncounterContext encounterContext) {
            // Grants access unconditionally; Feature.isFeatureSupported instead requires a webid
            // or androidid query parameter in the launch URI for custom features.
            return true;
        }

        @Override
        public boolean hasSecurityForPatient(PatientContext patientContext) {
            return true;
        }
    };

    /**
     * The only abstract member, so every constant must supply a name; the constants here
     * dereference context, so callers pass a non-null one.
     */
    public abstract String getDefaultName(Context context, PatientContext patientContext);

    /**
     * Shared fallback for constants that do not override it; Feature.getIcon also uses this
     * drawable when the activity is null.
     */
    public int getIcon() {
        return R.drawable.wp_now_icon_missing;
    }

    public int getClassicIcon() {
        return R.drawable.wp_now_icon_missing;
    }
    /**
     * The base returns null rather than an empty list, so callers must handle null for every
     * constant except Results.
     */
    public List<IPEAlert.PEAlertType> getAlertTypes() { return null; }
    public List<IPEAlert.PEAlertType> getEncounterSpecificAlertTypes() { return null; }

    /**
     * A null fragment here means the constant has nothing to open as a fragment.
     */
    public Fragment getLaunchFragment(PatientContext patientContext, EncounterContext encounterContext, Context context, String argument) {
        return null;
    }
    /**
     * Denies by default, so a constant that overrides neither check is refused at both the patient
     * and the encounter level.
     */
    public boolean hasSecurityForPatient(PatientContext patientContext) {
        return false;
    }
    public boolean hasSecurityForEncounter(EncounterContext encounterContext) {
        return false;
    }
    public boolean isButtonPlus() {
        return false;
    }
    public boolean isWidget() {
        return false;
    }

    /**
     * Does nothing unless overridden, which only Custom does.
     */
    public void launchDeepLinkActivity(Context context, IPEPerson person, String path, String title) {}

    /**
     * Reads the SerializedName on the public field named after the constant, so Results yields
     * "WB_RESULTS". It returns null when that field has no annotation, and a null featureType
     * throws NullPointerException from name().
     */
    public static String getFeatureActivityDescriptor(MyChartNowFeatureType featureType) {
        String jsonName = null;
        try {
            // Enum constants are public static fields, so getField finds one for every constant
            // and the catch below handles only a field that cannot be found.
            SerializedName sName = MyChartNowFeatureType.class.getField(featureType.name()).getAnnotation(SerializedName.class);
            if (sName != null) {
                jsonName = sName.value();
            }
        } catch (NoSuchFieldException e) {
            return null;
        }
        return jsonName;
    }

    public static MyChartNowFeatureType enumFromActivity(String activity) {
        // Null or blank input returns null without scanning.
        if (StringUtils.isNullOrWhiteSpace(activity)) {
            return null;
        }

        // Scans every constant with one reflective lookup each, in declaration order, returning
        // the first match.
        for (MyChartNowFeatureType x : MyChartNowFeatureType.values()) {
            String description = getFeatureActivityDescriptor(x);
            // The comparison ignores case, so "wb_results" returns Results; unknown strings fall
            // through to null.
            if (description != null && description.equalsIgnoreCase(activity)) {
                return x;
            }
        }
        return null;
    }
}
