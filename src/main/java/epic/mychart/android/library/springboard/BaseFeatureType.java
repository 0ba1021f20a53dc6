/*
 * Enumerates the features that the springboard and deep links can open, and gives each one its own
 * rules through constant-specific bodies. Those rules cover which activity or component intent
 * opens it, which security points and server flags gate it, which alert keys feed its badge, and
 * whether it is stamped onto the landing grid. The static helpers narrow the full set by server
 * support (filterAvailableFeatures) and by person (filterEnabledFeatures). addToSpringboard
 * appends tiles to a caller's list; makeBadgeNum and getIcon supply what each tile shows. At
 * launch, getActivityClass or, for component features, getComponentIntent builds the intent, and
 * modifyIntent rewrites its extras from deep-link query parameters. Each constant keeps a mutable
 * display name and the class keeps a static map of downloaded icons; both last for the process
 * until resetAllFeatures, and most checks read global Session state at the moment they run.
 */
package epic.mychart.android.library.springboard;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.ICareTeamComponentAPI;
import com.brivitra.patientengagement.core.component.IEducationComponentAPI;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.component.IInfectionControlComponentAPI;
import com.brivitra.patientengagement.core.component.IMessagesComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.component.IPreventiveCareComponentAPI;
import com.brivitra.patientengagement.core.component.IQuestionnairesComponentAPI;
import com.brivitra.patientengagement.core.component.IShareEverywhereComponentAPI;
import com.brivitra.patientengagement.core.component.ITestResultsComponentAPI;
import com.brivitra.patientengagement.core.component.IToDoComponentAPI;
import com.brivitra.patientengagement.core.component.IUpcomingOrdersComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.questionnaires.QuestionnairesAnswerWebViewFragmentManager;
import com.brivitra.patientengagement.questionnaires.QuestionnairesWebViewFragmentManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.AccountSettingsActivity;
import epic.mychart.android.library.accountsettings.ContactVerificationWebViewFragmentManager;
import epic.mychart.android.library.accountsettings.DeviceService;
import epic.mychart.android.library.accountsettings.NotificationPreferencesActivity;
import epic.mychart.android.library.accountsettings.PasswordChangeActivity;
import epic.mychart.android.library.alerts.AlertType;
import epic.mychart.android.library.api.patient.IWPPatient;
import epic.mychart.android.library.api.shared.IWPPerson;
import epic.mychart.android.library.appointments.AppointmentAfterVisitSummaryActivity;
import epic.mychart.android.library.appointments.AppointmentListFragment;
import epic.mychart.android.library.appointments.FutureAppointmentFragment;
import epic.mychart.android.library.appointments.Models.SchedulingType;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.appointments.WebCheckInOnlineActivity;
import epic.mychart.android.library.appointments.WebSchedulingActivity;
import epic.mychart.android.library.attachments.AttachmentLauncherActivity;
import epic.mychart.android.library.attachments.TiffLauncherActivity;
import epic.mychart.android.library.billing.BillingActivity;
import epic.mychart.android.library.billing.BillingUtils;
import epic.mychart.android.library.billing.PaperlessSignupActivity;
import epic.mychart.android.library.billing.WebBillingSummaryActivity;
import epic.mychart.android.library.billing.WebFinancialAssistanceActivity;
import epic.mychart.android.library.billing.WebPatientEstimatesActivity;
import epic.mychart.android.library.community.WebCommunityManageMyAccountsActivity;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.documentcenter.WebDocumentCenterActivity;
import epic.mychart.android.library.evisit.EVisitWebViewActivity;
import epic.mychart.android.library.familyaccess.WebFamilyAccessActivity;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.FDILauncherActivity;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.healthadvisories.HealthAdvisoriesActivity;
import epic.mychart.android.library.healthsummary.HealthSummaryActivity;
import epic.mychart.android.library.insurance.InsuranceActivity;
import epic.mychart.android.library.letters.WebLettersActivity;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.location.activities.AppointmentArrivalCheckInActivity;
import epic.mychart.android.library.location.activities.AppointmentArrivalSetupActivity;
import epic.mychart.android.library.location.activities.AppointmentMonitoringDebugActivity;
import epic.mychart.android.library.location.models.AppointmentArrivalFeatureStatus;
import epic.mychart.android.library.medications.MedicationsActivity;
import epic.mychart.android.library.messages.ComposeActivity;
import epic.mychart.android.library.messages.Message;
import epic.mychart.android.library.messages.MessagesActivity;
import epic.mychart.android.library.onmyway.WebOnMyWayActivity;
import epic.mychart.android.library.personalize.LegacyPersonalizeActivity;
import epic.mychart.android.library.personalize.LegacyPersonalizeService;
import epic.mychart.android.library.personalize.PersonalizeFragment;
import epic.mychart.android.library.preferences.PreferencesFragmentActivity;
import epic.mychart.android.library.premiumbilling.WebPremiumBillingActivity;
import epic.mychart.android.library.scheduling.ScheduleStartActivity;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.symptomchecker.SymptomCheckerWebViewActivity;
import epic.mychart.android.library.telemedicine.TelemedicineUtil;
import epic.mychart.android.library.testresults.TestResultDetailActivity;
import epic.mychart.android.library.trackmyhealth.AddFlowsheetReadingsActivity;
import epic.mychart.android.library.trackmyhealth.TrackMyHealthActivity;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.webapp.Parameter;
import epic.mychart.android.library.webapp.WebPageService;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;

/**
 * Defines features that are supported in MyChart natively.
 */
public enum BaseFeatureType {
    /**
     * Each constant overrides the abstract methods with its own answers, and most keep their own
     * mutable _name. This one is a component feature: getActivityClass names only the host
     * activity, while the screen itself is a fragment obtained from the test results component in
     * getComponentIntent.
     */
    TEST_RESULTS_LIST() {

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            // Component features share ComponentActivity as their host; the fragment that fills it
            // comes from getComponentIntent, so this class alone does not decide what the user
            // sees.
            return ComponentActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            // With a single point, base isSecurityEnabled passes only when LABS is enabled for the
            // person being checked; getSecurityPoints builds a fresh set on every call.
            return getSecurityPoints("LABS");
        }

        @Override
        public AlertType[] getAlertTypes() {
            // No makeBadgeNum override here, so the base method sums the counts stored under these
            // three type strings; for example NEW_LABS 2 and NEW_OUTPATIENT_LAB 1 with no
            // inpatient entry give a badge of 3.
            return new AlertType[]{AlertType.NEW_LABS, AlertType.NEW_INPATIENT_LAB, AlertType.NEW_OUTPATIENT_LAB};
        }

        @Override
        public String getName(Context context) {
            // A custom name wins only when it holds a non-whitespace character; null, empty and
            // blank names fall back to the configured CustomStrings title, so setName(null) or a
            // blank name both restore the default.
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.get(context, CustomStrings.StringType.TestResultsTitle);
        }

        @Override
        public void setName(String name) {
            // The name is stored on the enum constant itself, a process-wide singleton, so a name
            // set here is seen by every caller until it is replaced or resetAllFeatures passes
            // null.
            _name = name;
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return context.getDrawable(R.drawable.branding_springboard_testresults);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {
            // Adds a tile only when this type is in allowedTypes. badgeCounts is handed to the
            // feature for its badge.
            if (allowedTypes.contains(this)) {
                stampedFeatures.add(new BaseFeature(featureId, this, badgeCounts));
            }
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext patientContext) {
            // The component API is looked up by key and interface on each call; it is null when no
            // test results component is registered, and then this method returns null instead of
            // an intent.
            ITestResultsComponentAPI testResultsAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.TestResults, ITestResultsComponentAPI.class);
            // getName(context) becomes the fragment title, so a custom name set through setName
            // also titles the opened screen.
            return testResultsAPI != null ? ComponentActivity.makeIntent(context, testResultsAPI.getTestResultsFragment(patientContext, getName(context))) : null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String customizeFeatureString() {
            // Non-empty strings become keys in getAllCustomFeatureMap; this one maps "testresults"
            // back to this constant.
            return "testresults";
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isServerSupported() {
            // Always true: availability is left to the security point check.
            return true;
        }

        @Override
        public String getActivityDescriptor() {
            // Matched by isFeatureFiltered against a list of hidden descriptors; types that keep
            // the base null descriptor can never be hidden that way.
            return "WB_RESULTS";
        }

        // Per-constant display name override, null until setName is called; it is shared process
        // state, not per screen.
        private String _name;
    },
    /**
     * Unlike most list types, this one switches between a legacy activity and a component fragment
     * at run time: isComponentFeature asks the messages component whether the current session
     * patient may use its messages, and the security points chosen below follow the same answer.
     */
    MESSAGES_LIST() {

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return MessagesActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            // Starts true so that a missing messages component is treated like a denied one; the
            // legacy inbox rules then choose the points.
            boolean isLegacyInboxAvailable = true;
            IMessagesComponentAPI messagesComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Messages, IMessagesComponentAPI.class);
            if (messagesComponentAPI != null) {
                ComponentAccessResult result = messagesComponentAPI.hasAccessForMOMessages(ContextProvider.get().getContext(
                        Session.getServer(), Session.getUser(), Session.getCurrentPatient()));
                // Any result other than ACCESS_ALLOWED keeps the legacy inbox, so only an explicit
                // allow switches to the component's point set.
                isLegacyInboxAvailable = result != ComponentAccessResult.ACCESS_ALLOWED;
            }

            // Traced cases: component allows access and the server has MO_MESSAGES gives {INBOX};
            // no component and the server has SENT_MESSAGES gives {INBOX, OUTBOX}; neither flag
            // gives {INBOX}. Because base isSecurityEnabled passes on any single point, OUTBOX
            // alone is enough in the second case.
            if (Session.isFeatureAvailable2020(AuthenticateResponse.Available2020Features.MO_MESSAGES) && !isLegacyInboxAvailable) {
                return getSecurityPoints("INBOX");
            } else {
                if (Session.isFeatureAvailable2018(AuthenticateResponse.Available2018Features.SENT_MESSAGES)) {
                    return getSecurityPoints("INBOX", "OUTBOX");
                } else {
                    return getSecurityPoints("INBOX");
                }
            }
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NEW_MESSAGE};
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.get(context, CustomStrings.StringType.MessagesTitle);
        }

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return context.getDrawable(R.drawable.branding_springboard_messages);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {
            if (allowedTypes.contains(this)) {
                stampedFeatures.add(new BaseFeature(featureId, this, badgeCounts));
            }
        }

        @Override
        public boolean isComponentFeature() {
            // Evaluated afresh for the current session patient on each call, so after a patient
            // switch the same constant can change from a component feature to a legacy activity
            // feature or back.
            IMessagesComponentAPI messagesComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Messages, IMessagesComponentAPI.class);
            return messagesComponentAPI != null && messagesComponentAPI.hasAccessForMOMessages(ContextProvider.get().getContext(
                    Session.getServer(), Session.getUser(), Session.getCurrentPatient())) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext patientContext) {
            IMessagesComponentAPI messagesComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Messages, IMessagesComponentAPI.class);
            // Null context or null patient context yields null rather than an intent, as does a
            // missing component.
            return messagesComponentAPI != null && patientContext != null && context != null ? ComponentActivity.makeIntent(context, messagesComponentAPI.getMessageListFragment(patientContext, context)) : null;
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            // Deep links arrive with their query string as a list of Parameter objects under
            // queryparameters; this method only appends one flag to that list and leaves other
            // extras alone.
            ArrayList<Parameter> parameters = intent.getParcelableArrayListExtra("queryparameters");
            if (parameters == null) {
                // No query parameters means a plain launch, so the intent is left exactly as it
                // came.
                return;
            }

            // The parameter name is the full dotted literal, prefix included, with value "1";
            // whatever reads the list has to match that exact name.
            parameters.add(new Parameter("MyChartWebViewFragment.KEY_LAUNCH_H2G_FROM_LOCAL_ORG", "1"));

            // The extended list is written back under the same key, so the intent's
            // queryparameters extra is the list that now holds the added flag.
            intent.removeExtra("queryparameters");
            intent.putExtra("queryparameters", parameters);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String customizeFeatureString() {
            return "messages";
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isServerSupported() {
            return true;
        }

        private String _name;
    },
    /**
     * Holds the appointments tile and its badge logic; it outranks SCHEDULE_APPOINTMENT and
     * WEB_SCHEDULE_APPOINTMENT, whose addToSpringboard methods stamp nothing when this type is in
     * the allowed set.
     */
    APPOINTMENTS_LIST() {

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            // Any one of the four points is enough for base isSecurityEnabled to pass.
            return getSecurityPoints("RECENTAPPTS", "RECENTVISITS", "APPTREVIEW", "ADMISSIONS");
        }

        @Override
        public AlertType[] getAlertTypes() {
            // makeBadgeNum is overridden below and reads its own keys, so this array does not
            // drive the badge here; it only matters to other callers of getAlertTypes.
            return new AlertType[]{AlertType.UPCOMING_APPOINTMENT, AlertType.RECENT_ENCOUNTER};
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.get(context, CustomStrings.StringType.AppointmentsTitle);
        }

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return context.getDrawable(R.drawable.branding_springboard_appointments);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {
            if (allowedTypes.contains(this)) {
                // If we're also allowing them to fast pass, don't show any count on the badge
                if (badgeCounts.containsKey(AlertType.FAST_PASS_OFFER.getTypeString())) {
                    // badgeCounts is the caller's map and is changed in place. With a fast pass
                    // offer, UPCOMING_APPOINTMENT becomes -1 even if it was absent, so anything
                    // reading the map later sees an appointment badge without a count.
                    badgeCounts.put(AlertType.UPCOMING_APPOINTMENT.getTypeString(), -1);
                }

                // The BaseFeature is built after the in-place change above, so it receives the map
                // that already holds -1 when a fast pass offer exists.
                stampedFeatures.add(new BaseFeature(featureId, this, badgeCounts));
            }
        }

        // A result of -1 means a badge with no number, 0 means no badge, and a positive value is
        // the count. Checks run in priority order and the first two return early, so any counts
        // after them are ignored once they match.
        @Override
        public int makeBadgeNum(Map<String, Integer> badgeCounts) {
            int count = 0;

            // Cover Fast Pass
            if (badgeCounts.containsKey(AlertType.FAST_PASS_OFFER.getTypeString())) {
                return -1;
            }

            // Cover scheduling tickets when web scheduling is used
            if (badgeCounts.containsKey(AlertType.SCHEDULING_TICKET.getTypeString()) && AppointmentService.getSchedulingType() == SchedulingType.WEB) {
                return -1;
            }

            // So long as we have a recent visit, show that badge
            if (badgeCounts.containsKey(AlertType.RECENT_ENCOUNTER.getTypeString())) {
                // Recent encounters form the base of the sum; for example RECENT_ENCOUNTER 1 with
                // UPCOMING_APPOINTMENT 2 returns 3.
                count = badgeCounts.get(AlertType.RECENT_ENCOUNTER.getTypeString());
            }

            // Add the upcoming appointment count, or else the telemedicine count
            if (badgeCounts.containsKey(AlertType.UPCOMING_APPOINTMENT.getTypeString())) {
                int apptAlertCount = badgeCounts.get(AlertType.UPCOMING_APPOINTMENT.getTypeString());
                // Badge without a count
                if (apptAlertCount == -1) {
                    return -1;
                }
                // A -1 written by addToSpringboard is caught by the check just above, so it is
                // never added to the encounter count.
                return apptAlertCount + count;
            }
            else if (badgeCounts.containsKey(AlertType.TELEMEDICINE.getTypeString())) {
                // Telemedicine counts only when there is no upcoming appointment key: with
                // UPCOMING_APPOINTMENT 2 and TELEMEDICINE 5 the result is 2 plus encounters, while
                // TELEMEDICINE 5 with RECENT_ENCOUNTER 1 and no appointment key gives 6.
                return badgeCounts.get(AlertType.TELEMEDICINE.getTypeString()) + count;
            }

            // Reached when neither appointment nor telemedicine keys exist; the result is the
            // encounter count, or 0 when that key is absent too.
            return count;
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext patientContext) {
            // The intent comes from the appointments list fragment helper and uses only the
            // context; the patientContext argument is not passed on.
            return AppointmentListFragment.makeAppointmentsListComponentActivityIntent(context);
        }

        @Override
        public String customizeFeatureString() {
            // Maps "appointments" to this constant in getAllCustomFeatureMap.
            return "appointments";
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isServerSupported() {
            return true;
        }
        private String _name;
    },
    /**
     * Native scheduling entry and the middle link of the scheduling precedence described on
     * APPOINTMENTS_LIST.
     */
    SCHEDULE_APPOINTMENT() {

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ScheduleStartActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            // MOBSCHED alone gates the native scheduling flow.
            return getSecurityPoints("MOBSCHED");
        }

        @Override
        public AlertType[] getAlertTypes() {
            // NONE is skipped by the base makeBadgeNum, so this type always ends with a badge of
            // 0.
            return new AlertType[]{AlertType.NONE};
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            // Shares its default title with WEB_SCHEDULE_APPOINTMENT; their addToSpringboard
            // conditions exclude each other, so one call pass never stamps both.
            return CustomStrings.get(context, CustomStrings.StringType.SchedulingTitle);
        }

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return context.getDrawable(R.drawable.branding_springboard_appointments);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {
            // Stamps only when the appointments list is missing from allowedTypes; for allowed
            // {SCHEDULE_APPOINTMENT, WEB_SCHEDULE_APPOINTMENT} this adds the native tile and the
            // web variant then adds nothing.
            if (!allowedTypes.contains(APPOINTMENTS_LIST) && allowedTypes.contains(SCHEDULE_APPOINTMENT)) {
                stampedFeatures.add(new BaseFeature(featureId, this, badgeCounts));
            }
        }

        @Override
        public String customizeFeatureString() {
            // The key depends on whether this type is enabled for the current session person at
            // call time; when it is not, the empty string keeps it out of getAllCustomFeatureMap
            // and WEB_SCHEDULE_APPOINTMENT may claim "scheduling" instead.
            if (isFeatureEnabled()) {
                return "scheduling";
            }

            return "";
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            // Sets the start action and marks the origin as
            // ScheduleStartActivity.Origin.MAIN_ACTIVITY under the library's origin extra key.
            intent.setAction("epic.mychart.android.library.scheduling.library.ACTION_START");
            intent.putExtra("epic.mychart.android.library.scheduling.library.EXTRA_ORIGIN", ScheduleStartActivity.Origin.MAIN_ACTIVITY);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isServerSupported() {
            return true;
        }
        private String _name;
    },
    /**
     * Web scheduling entry and the lowest link of the scheduling precedence: it is stamped only
     * when neither the appointments list nor native scheduling is allowed.
     */
    WEB_SCHEDULE_APPOINTMENT() {

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return WebSchedulingActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            // Any one of the three points enables it under base isSecurityEnabled.
            return getSecurityPoints("APPTSCHEDULE", "MAKEAPPT", "TKTSCHED");
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NONE};
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.get(context, CustomStrings.StringType.SchedulingTitle);
        }

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return context.getDrawable(R.drawable.branding_springboard_appointments);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {
            if (!allowedTypes.contains(APPOINTMENTS_LIST)
                        && !allowedTypes.contains(SCHEDULE_APPOINTMENT)
                        && allowedTypes.contains(WEB_SCHEDULE_APPOINTMENT)) {
                stampedFeatures.add(new BaseFeature(featureId, this, badgeCounts));
            }
        }

        @Override
        public String customizeFeatureString() {
            // Claims "scheduling" only when native scheduling is disabled and this type is
            // enabled, so under one session state at most one of the two scheduling types returns
            // the key.
            if (!SCHEDULE_APPOINTMENT.isFeatureEnabled() && isFeatureEnabled()) {
                return "scheduling";
            }

            return "";
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isServerSupported() {
            // Server support here is only the mobile-optimized web flag; no release feature flag
            // is checked.
            return WebPageService.isMobileOptimizedFeatureAvailable();
        }

        // Overrides the one-argument form; callers reach it through the base modifyIntent(Intent,
        // Context), which forwards here.
        @Override
        public void modifyIntent(Intent intent) {
            ArrayList<Parameter> parameters = intent.getParcelableArrayListExtra("queryparameters");
            if (parameters == null) {
                return;
            }

            // Scans for the first parameter named emid in any letter case. The break matters: the
            // list is extended inside the for-each loop, and continuing to iterate after an add
            // would make the list's iterator throw ConcurrentModificationException.
            for (Parameter parameter : parameters) {
                if(parameter.getName().equalsIgnoreCase("emid")) {
                    intent.putExtra("epic.mychart.android.library.appointments.WebSchedulingActivity#extramode",
                            WebSchedulingActivity.WebSchedulingType.MessageScheduling.getValue());
                    // Example: [emid=abc] becomes [emid=abc, isTicketIDEncrypted=true], and the
                    // mode extra is set to the MessageScheduling value.
                    parameters.add(new Parameter("isTicketIDEncrypted", String.valueOf(true)));
                    break;
                }
            }
        }

        private String _name;
    },
    /**
     * Medication tile whose badge sums refill alerts directly rather than through getAlertTypes,
     * which returns null here.
     */
    MEDICATIONS_LIST() {

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return MedicationsActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("MEDSREVIEW");
        }

        @Override
        public AlertType[] getAlertTypes() {
            // Null is allowed: the base makeBadgeNum checks for it, and the override below never
            // calls this method.
            return null;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.get(context, CustomStrings.StringType.MedicationsTitle);
        }

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return context.getDrawable(R.drawable.branding_springboard_medications);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {
            if (allowedTypes.contains(this)) {
                stampedFeatures.add(new BaseFeature(featureId, this, badgeCounts));
            }
        }

        // Adds the counts under four refill alert keys, each contributing nothing when absent; for
        // example RX_REFILL_DUE 1 and RX_REFILL_READY 2 give 3, and an empty map gives 0.
        @Override
        public int makeBadgeNum(Map<String, Integer> badgeCounts) {
            int total = 0;

            if (badgeCounts.containsKey(AlertType.RX_REFILL_DELIVERED.getTypeString())) {
                total += badgeCounts.get(AlertType.RX_REFILL_DELIVERED.getTypeString());
            }
            if (badgeCounts.containsKey(AlertType.RX_REFILL_DUE.getTypeString())) {
                total += badgeCounts.get(AlertType.RX_REFILL_DUE.getTypeString());
            }
            if (badgeCounts.containsKey(AlertType.RX_REFILL_READY.getTypeString())) {
                total += badgeCounts.get(AlertType.RX_REFILL_READY.getTypeString());
            }
            if (badgeCounts.containsKey(AlertType.RX_REFILL_READY_FOR_PICKUP.getTypeString())) {
                total += badgeCounts.get(AlertType.RX_REFILL_READY_FOR_PICKUP.getTypeString());
            }

            return total;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String customizeFeatureString() {
            return "medications";
        }

        @Override
        public boolean isServerSupported() {
            // Availability is the negation of the session's medication switch; no release flag is
            // checked.
            return !Session.shouldDisableMeds();
        }

        @Override
        public String getActivityDescriptor() {
            return "WB_MEDICATIONS";
        }

        private String _name;
    },
    /**
     * To Do tile backed by the to-do component; whether it is enabled comes from that component
     * alone, and its deep links can swap the opened fragment for an overdue view or the changes
     * view.
     */
    TODO() {
        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            // These points are listed, but isFeatureEnabled is overridden below and never calls
            // isSecurityEnabled, so they only matter to callers that check security directly.
            return getSecurityPoints("APPTREVIEW", "HEALTHREMINDERS", "ASSIGNEDTASKS");
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.TODO_TASKS, AlertType.HEALTH_REMINDERS, AlertType.TODO_CHANGE_TASKS};
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.get(context, CustomStrings.StringType.ToDoTitle);
        }

        @Override
        public void setName(String name) {
            _name = name;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {
            if (allowedTypes.contains(this)) {
                stampedFeatures.add(new BaseFeature(featureId, this, badgeCounts));
            }
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return context.getDrawable(R.drawable.branding_springboard_todo);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isServerSupported() {
            return Session.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.TODO);
        }
        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isFeatureEnabled(IWPPerson person) {
            // Replaces the base rule, so server support and security points are not consulted.
            // Only an IWPPatient can pass; any other person, including null, yields false. The
            // answer is whatever the component reports for a PatientContext built from the session
            // server, user and this patient.
            boolean shouldEnable = false;
            if (person instanceof IWPPatient) {
                IWPPatient patient = (IWPPatient)person;
                IToDoComponentAPI toDoComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.ToDo, IToDoComponentAPI.class);
                PatientContext patientContext = ContextProvider.get().getContext(Session.getServer(), Session.getUser(), patient);
                shouldEnable = toDoComponentAPI != null && toDoComponentAPI.hasAccessForToDo(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;
            }
            return shouldEnable;
        }
        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext patientContext) {
            IToDoComponentAPI toDoComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.ToDo, IToDoComponentAPI.class);
            if (toDoComponentAPI != null) {
                // The boolean is false for the normal list and true in the changes-tab deep link
                // handled in modifyIntent.
                return ComponentActivity.makeIntent(context, toDoComponentAPI.getToDoFragment(patientContext, false));
            } else {
                return null;
            }
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            ArrayList<Parameter> parameters = intent.getParcelableArrayListExtra("queryparameters");
            if (parameters == null) {
                return;
            }
            Bundle fragmentParams = intent.getBundleExtra("fragmentArguments");
            // The component is looked up only when there are fragment arguments to rewrite;
            // otherwise it stays null and both branches are skipped.
            IToDoComponentAPI toDoComponentAPI = fragmentParams != null ? ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.ToDo, IToDoComponentAPI.class) : null;
            for (Parameter param : parameters) {
                if (param.getName().equals("overdue")) {
                    if (fragmentParams != null && toDoComponentAPI != null && fragmentParams.get("ToDo_PatientContext") != null) {
                        // The patient context stored in the original arguments is reused, so the
                        // overdue view shows the same patient the list was built for.
                        Fragment fragment = toDoComponentAPI.getToDoOverdueFragment((PatientContext) fragmentParams.get("ToDo_PatientContext"));
                        intent.removeExtra("fragmentArguments");
                        // Only the new fragment's arguments bundle goes into the intent; the
                        // fragment object itself is dropped after this.
                        intent.putExtra("fragmentArguments", fragment.getArguments());
                        return;
                    }
                } else if (param.getName().equals("tab") && param.getValue().equals("changes")) {
                    if (fragmentParams != null && toDoComponentAPI != null && fragmentParams.get("ToDo_PatientContext") != null) {
                        Fragment fragment = toDoComponentAPI.getToDoFragment((PatientContext) fragmentParams.get("ToDo_PatientContext"), true);
                        intent.removeExtra("fragmentArguments");
                        intent.putExtra("fragmentArguments", fragment.getArguments());
                        return;
                    }
                }
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String customizeFeatureString() {
            return "todo";
        }

        private String _name;

        private static final String DEEP_LINK_TODO_OVERDUE = "ToDo.tasks.ToDoComponentHostFragment.deepLinkOverdue";
    },
    TODO_CHANGE_DETAIL() {
        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("ASSIGNEDTASKS");
        }

        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {
            //do nothing
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.get(context, CustomStrings.StringType.ToDoTitle);
        }

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isServerSupported() {
            return WebPageService.isMobileOptimizedFeatureAvailable() && Session.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.TODO);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isFeatureEnabled(IWPPerson person) {
            boolean shouldEnable = false;
            if (person instanceof IWPPatient) {
                IWPPatient patient = (IWPPatient) person;
                IToDoComponentAPI toDoComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.ToDo, IToDoComponentAPI.class);
                PatientContext patientContext = ContextProvider.get().getContext(Session.getServer(), Session.getUser(), patient);
                shouldEnable = toDoComponentAPI != null && toDoComponentAPI.hasAccessForToDoChangesDetail(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;
            }
            return shouldEnable;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext patientContext) {
            IToDoComponentAPI toDoComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.ToDo, IToDoComponentAPI.class);

            if (toDoComponentAPI != null) {
                // The two strings are empty placeholders; modifyIntent supplies real ids from a
                // deep link by replacing the fragment arguments.
                return ComponentActivity.makeIntent(context, toDoComponentAPI.getToDoChangeDetailsWebViewFragment(patientContext, context, "", ""));
            } else {
                return null;
            }
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            // Reads changeId and changeDAT from the deep link and, for a component launch,
            // rebuilds the fragment arguments for that change and marks it viewed. Nothing happens
            // unless both values are non-empty, this is a component feature, and the intent
            // already carries fragmentArguments.
            ArrayList<Parameter> parameters = intent.getParcelableArrayListExtra("queryparameters");
            if (parameters == null) {
                return;
            }
            boolean isComponentFeature = isComponentFeature();
            PatientContext patientContext = ContextProvider.get().getContext(Session.getServer(), Session.getUser(), Session.getCurrentPatient());
            IToDoComponentAPI toDoComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.ToDo, IToDoComponentAPI.class);
            // Both are checked before parsing, so a missing component or patient leaves the intent
            // as it came.
            if (toDoComponentAPI == null || patientContext == null) {
                return;
            }

            String changeId = "";
            String changeDAT = "";
            for (Parameter p : parameters) {
                if ("changeId".equals(p.getName())) {
                    // Form-encoded query strings decode '+' as a space, so spaces are turned back
                    // into '+' to recover ids that contain plus signs; for example "ab c" becomes
                    // "ab+c". A later parameter with the same name overwrites an earlier one.
                    changeId = p.getValue().replace(" ", "+");
                } else if ("changeDAT".equals(p.getName())) {
                    changeDAT = p.getValue().replace(" ", "+");
                }
            }

            if (!StringUtil.isNullOrEmpty(changeId) && !StringUtil.isNullOrEmpty(changeDAT)) {
                if (isComponentFeature &&
                        intent.getBundleExtra("fragmentArguments") != null) {
                    intent.removeExtra("fragmentArguments");
                    intent.putExtra("fragmentArguments", toDoComponentAPI.getFragmentArgumentsForChangeDetails(patientContext, context, changeId, changeDAT, true));
                    // The change is marked viewed only on this path and only after the new
                    // arguments are in place; a link missing either id marks nothing.
                    toDoComponentAPI.markChangeAsViewed(patientContext, context, changeId, changeDAT, true);
                }
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String customizeFeatureString() {
            return "todo";
        }

        private String _name;
    },

    /**
     * Springboard OnMyWay feature.
     */
    ONMYWAY() {
        // On-my-way web page; its single security point is a deny point, which is why
        // isSecurityEnabled is overridden below.
        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return WebOnMyWayActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            // Callers that read this set directly see a deny point, not an enabling one; the
            // isSecurityEnabled override inverts its meaning and does not read this set.
            return getSecurityPoints("DENYONMYWAY");
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.get(context, CustomStrings.StringType.OnMyWayTitle);
        }

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return context.getDrawable(R.drawable.branding_springboard_onmyway);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isServerSupported() {
            // Needs the mobile-optimized web flag and the 2018 ON_MY_WAY flag.
            return WebPageService.isMobileOptimizedFeatureAvailable() && Session.isFeatureAvailable2018(AuthenticateResponse.Available2018Features.ON_MY_WAY);
        }


        @Override
        public boolean isSecurityEnabled(IWPPerson person) {
            // The security point denies the feature, so it is enabled only when that point is not set
            return !Session.isFeatureEnabled("DENYONMYWAY", person);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void modifyIntent(Intent intent, Context context) {
            // Overriding the two-argument form with an empty body means the base never forwards to
            // the one-argument form for this type.
            return;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {
            if (allowedTypes.contains(this)) {
                stampedFeatures.add(new BaseFeature(featureId, this, badgeCounts));
            }
        }

        @Override
        public String customizeFeatureString() {
            return "onmyway";
        }

        private String _name;
    },

    /**
     * Springboard Health Reminders (Health Advisories) feature.
     */
    HEALTH_REMINDERS_LIST() {

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return HealthAdvisoriesActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            // HEALTHREMINDERS alone gates it, the same point PREVENTIVE_CARE uses.
            return getSecurityPoints("HEALTHREMINDERS");
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.HEALTH_REMINDERS};
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.get(context, CustomStrings.StringType.HealthAdvisoriesTitle);
        }

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return context.getDrawable(R.drawable.branding_springboard_healthadvisories);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {
            if (!Session.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.TODO)
                    && allowedTypes.contains(this)) {
                stampedFeatures.add(new BaseFeature(featureId, this, badgeCounts));
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String customizeFeatureString() {
            return "healthreminders";
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isServerSupported() {
            return true;
        }

        private String _name;
    },
    /**
     * Component-backed preventive care screen; it is never stamped on the landing page, so it is
     * reached only through its key or intent methods.
     */
    PREVENTIVE_CARE() {

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("HEALTHREMINDERS");
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.HEALTH_REMINDERS};
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.get(context, CustomStrings.StringType.PreventiveCareTitle);
        }

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String customizeFeatureString() {
            // Shares "healthreminders" with HEALTH_REMINDERS_LIST; being declared later, this
            // constant ends up holding that key in getAllCustomFeatureMap.
            return "healthreminders";
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isServerSupported() {
            // Requires the mobile-optimized web flag and the server's HOME_PAGE feature.
            return WebPageService.isMobileOptimizedFeatureAvailable() && Session.getServer().isFeatureAvailable(SupportedFeature.HOME_PAGE);
        }

        @Override
        public String getActivityDescriptor() {
            return "WP_PREVENTIVE_CARE";
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext patientContext) {
            // Call through the component to get the intent to start the preventive care activity
            IPreventiveCareComponentAPI preventiveCareComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.PreventiveCare, IPreventiveCareComponentAPI.class);
            return preventiveCareComponentAPI != null && patientContext != null && context != null ? ComponentActivity.makeIntent(context, preventiveCareComponentAPI.getPreventiveCareFragment(patientContext, context)) : null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {
            // don't show preventive care on landing page
        }

        private String _name;
    },

    /**
     * Opens a custom web mode page through CustomWebModeJumpActivity; it has no security points
     * and no custom key.
     */
    PREGNANCY_HUB_ENROLL() {

        /**
         * {@inheritDoc}
         */
        @Override
        public String customizeFeatureString() {
            return "";
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isServerSupported() {
            return WebPageService.isMobileOptimizedFeatureAvailable() && Session.getServer().isFeatureAvailable(SupportedFeature.HOME_PAGE);
        }

        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {
            // don't show for pregnancy enroll
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return CustomWebModeJumpActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            // An empty set passes base isSecurityEnabled, so only isServerSupported gates this
            // type.
            return new HashSet<>();
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            // Passes the localized title and the mode string pregnancyhubenroll to the jump
            // activity's intent helper; the context is needed only to resolve the title resource.
            CustomWebModeJumpActivity.updateCustomModeIntent(intent, context.getString(R.string.wp_pregnancy_hub_title),
                    "pregnancyhubenroll");
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.get(context, CustomStrings.StringType.PregnancyHubTitle);
        }

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return null;
        }

        @Override
        public String getActivityDescriptor() {
            return "WP_PREGNANCY_HUB_ENROLL";
        }

        private String _name;
    },

    /**
     * Chooses between the native health summary and a web page opened through GENERIC_MO_JUMP,
     * depending on which security points the current person has; hasWebOnlySecurityPoints drives
     * the activity class, the security rule and isComponentFeature together, so all three stay in
     * step.
     */
    HEALTH_SUMMARY() {

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            // When only web-only points are enabled, the generic jump's host activity is returned
            // so the launch target agrees with isComponentFeature.
            return hasWebOnlySecurityPoints()
                    ? GENERIC_MO_JUMP.getActivityClass()
                    : HealthSummaryActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            // With the home page, medication review and health reminder points also enable the
            // tile; without it only the three native points count.
            return isHomepageEnabled()
                    ? getSecurityPoints("ALLERGIES", "IMMUNIZATIONS", "HEALTHISSUES", "MEDSREVIEW", "HEALTHREMINDERS")
                    : getSecurityPoints("ALLERGIES", "IMMUNIZATIONS", "HEALTHISSUES");
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.get(context, CustomStrings.StringType.HealthSummaryTitle);
        }

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public boolean isSecurityEnabled(IWPPerson person) {
            // In the web-only case the HEALTHSNAPSHOT point is also required; example: MEDSREVIEW
            // on, the three native points off and HEALTHSNAPSHOT off gives false.
            return hasWebOnlySecurityPoints()
                    ? (super.isSecurityEnabled(person) && Session.isFeatureEnabled("HEALTHSNAPSHOT", person))
                    : super.isSecurityEnabled(person);
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return context.getDrawable(R.drawable.branding_springboard_healthsummary);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {
            if (allowedTypes.contains(this)) {
                stampedFeatures.add(new BaseFeature(featureId, this, badgeCounts));
            }
        }

        @Override
        public boolean isComponentFeature() {
            // With only web-only security points, the health summary is opened through the generic MO jump
            return hasWebOnlySecurityPoints();
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext patientContext) {
            // Reuses the generic web jump intent and adds a generic link fragment parameter that
            // points it at the health summary page.
            Intent intent = GENERIC_MO_JUMP.getComponentIntent(context, patientContext);
            ComponentActivity.addToFragmentParameters(intent, "KEY_GENERIC_LINK", "epichttp://HealthSummary");
            return intent;
        }

        // True only when none of the three native points is enabled and at least one of MEDSREVIEW
        // or HEALTHREMINDERS is; with ALLERGIES on the result is false even if MEDSREVIEW is on,
        // so the native screen wins. The checks go through Session without a person argument.
        private boolean hasWebOnlySecurityPoints() {
            return !Session.areAnyOfFeaturesEnabled(getSecurityPoints("ALLERGIES", "IMMUNIZATIONS", "HEALTHISSUES"))
                    && Session.areAnyOfFeaturesEnabled(getSecurityPoints("MEDSREVIEW", "HEALTHREMINDERS"));
        }

        private boolean isHomepageEnabled() {
            // Reads HOME_PAGE from the organization of the context for the session server and
            // user.
            return ContextProvider.get().getContext(Session.getServer(), Session.getUser())
                    .getOrganization()
                    .isFeatureAvailable(SupportedFeature.HOME_PAGE);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String customizeFeatureString() {
            return "healthsummary";
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isServerSupported() {
            return true;
        }

        private String _name;
    },
    /**
     * Billing tile; its launch target, availability and security subject all depend on whether
     * mobile-optimized billing is available and on the session's proxy state. The three hidden
     * billing types below repeat the same activity, point and server rules.
     */
    BILLING_ACCOUNTS_LIST() {

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            // Mobile-optimized billing opens the web summary; otherwise the native billing
            // activity is used.
            return BillingUtils.isBillingMOAvailable() ? WebBillingSummaryActivity.class : BillingActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            // Any one of the three account inquiry points enables it.
            return getSecurityPoints("ACCOUNTINQUIRY",
                    "HBACCOUNTINQUIRY",
                    "SBOACCOUNTINQUIRY");
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NEW_BILLING_STATEMENT};
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.get(context, CustomStrings.StringType.BillingTitle);
        }

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return context.getDrawable(R.drawable.branding_springboard_billing);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {
            if (allowedTypes.contains(this)) {
                stampedFeatures.add(new BaseFeature(featureId, this, badgeCounts));
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isServerSupported() {
            // Traced cases: MO billing available gives true; otherwise, outside a proxy context
            // gives true; in a proxy context with NonPatientBilling it is true only for an NPP
            // session without the home page; a proxy context lacking that flag gives false.
            boolean isAvailable = false;
            if (BillingUtils.isBillingMOAvailable()) {
                isAvailable = true;
            } else if (!Session.inProxyContext()) {
                // Not in proxy context, so original billing can be used
                isAvailable = true;
            } else if (Session.isFeatureAvailable2015(AuthenticateResponse.Available2015Features.NonPatientBilling)) {
                // In proxy context which supports non-patient billing
                isAvailable = Session.isNPP() && !Session.getServer().isFeatureAvailable(SupportedFeature.HOME_PAGE);
            }
            return isAvailable;
        }

        @Override
        public int makeBadgeNum(Map<String, Integer> badgeCounts) {
            // Any one of the five billing alert keys gives -1, a badge with no number, whatever
            // its stored count; none of them gives 0. The counts themselves are never added.
            if (badgeCounts.containsKey(AlertType.BILLING_BALANCE_DUE.getTypeString())) {
                return -1;
            }
            if (badgeCounts.containsKey(AlertType.BILLING_AUTOPAY_ERROR.getTypeString())) {
                return -1;
            }
            if (badgeCounts.containsKey(AlertType.NEW_BILLING_STATEMENT.getTypeString())) {
                return -1;
            }
            if (badgeCounts.containsKey(AlertType.NEW_BILLING_LETTER.getTypeString())) {
                return -1;
            }
            if (badgeCounts.containsKey(AlertType.NEW_FINANCIAL_ASSISTANCE_LETTER.getTypeString())) {
                return -1;
            }
            return 0;
        }


        @Override
        public boolean isSecurityEnabled(IWPPerson person) {
            // Without the home page, an NPP session or a session without MO billing checks the
            // points against Session.getUserAccess() instead of the given person; with the home
            // page the person passed in is checked.
            if (!Session.getServer().isFeatureAvailable(SupportedFeature.HOME_PAGE)
                    && (Session.isNPP() || !BillingUtils.isBillingMOAvailable())) {
                return super.isSecurityEnabled(Session.getUserAccess());
            }
            return super.isSecurityEnabled(person);
        }

        @Override
        public String customizeFeatureString() {
            return "billing";
        }


        private String _name;
    },
    /**
     * Deep-link target for the payments section of billing; same activity, points and server rule
     * as BILLING_ACCOUNTS_LIST, but never stamped.
     */
    BILLING_PAYMENTS() {

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return BillingUtils.isBillingMOAvailable() ? WebBillingSummaryActivity.class : BillingActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("ACCOUNTINQUIRY",
                "HBACCOUNTINQUIRY",
                "SBOACCOUNTINQUIRY");
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NEW_BILLING_STATEMENT};
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.get(context, CustomStrings.StringType.BillingTitle);
        }

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {
            // Do not show this feature on the landing page
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isServerSupported() {
            // Same proxy-aware availability rule as BILLING_ACCOUNTS_LIST.
            boolean isAvailable = false;
            if (BillingUtils.isBillingMOAvailable()) {
                isAvailable = true;
            } else if (!Session.inProxyContext()) {
                // Not in proxy context, so original billing can be used
                isAvailable = true;
            } else if (Session.isFeatureAvailable2015(AuthenticateResponse.Available2015Features.NonPatientBilling)) {
                // In proxy context which supports non-patient billing
                isAvailable = Session.isNPP() && !Session.getServer().isFeatureAvailable(SupportedFeature.HOME_PAGE);
            }
            return isAvailable;
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            // super resolves to the base two-argument method, which forwards to the one-argument
            // form; that form is not overridden here, so only the mode extra below has an effect.
            super.modifyIntent(intent, context);
            // The billing_mode_key value is what separates this type from the next two, which put
            // billingautopay and billingdetails.
            intent.putExtra("billing_mode_key", "billingpayments");
        }

        @Override
        public String customizeFeatureString() {
            // Its own key, so getAllCustomFeatureMap keeps it apart from the main billing entry.
            return "billing_payments";
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return null;
        }

        private String _name;
    },
    /**
     * Hidden auto-pay variant of billing, identical to BILLING_PAYMENTS apart from its mode value
     * and key.
     */
    BILLING_AUTO_PAY_SIGNUP() {

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return BillingUtils.isBillingMOAvailable() ? WebBillingSummaryActivity.class : BillingActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("ACCOUNTINQUIRY",
                "HBACCOUNTINQUIRY",
                "SBOACCOUNTINQUIRY");
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NEW_BILLING_STATEMENT};
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.get(context, CustomStrings.StringType.BillingTitle);
        }

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {
            // Do not show this feature on the landing page
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isServerSupported() {
            boolean isAvailable = false;
            if (BillingUtils.isBillingMOAvailable()) {
                isAvailable = true;
            } else if (!Session.inProxyContext()) {
                // Not in proxy context, so original billing can be used
                isAvailable = true;
            } else if (Session.isFeatureAvailable2015(AuthenticateResponse.Available2015Features.NonPatientBilling)) {
                // In proxy context which supports non-patient billing
                isAvailable = Session.isNPP() && !Session.getServer().isFeatureAvailable(SupportedFeature.HOME_PAGE);
            }
            return isAvailable;
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            super.modifyIntent(intent, context);
            // Same path as BILLING_PAYMENTS, with the billingautopay mode value.
            intent.putExtra("billing_mode_key", "billingautopay");
        }

        @Override
        public String customizeFeatureString() {
            return "billing_auto_pay";
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return null;
        }

        private String _name;
    },
    /**
     * Hidden details variant of billing, identical to BILLING_PAYMENTS apart from its mode value
     * and key.
     */
    BILLING_DETAILS() {

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return BillingUtils.isBillingMOAvailable() ? WebBillingSummaryActivity.class : BillingActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("ACCOUNTINQUIRY",
                "HBACCOUNTINQUIRY",
                "SBOACCOUNTINQUIRY");
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NEW_BILLING_STATEMENT};
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.get(context, CustomStrings.StringType.BillingTitle);
        }

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {
            // Do not show this feature on the landing page
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isServerSupported() {
            boolean isAvailable = false;
            if (BillingUtils.isBillingMOAvailable()) {
                isAvailable = true;
            } else if (!Session.inProxyContext()) {
                // Not in proxy context, so original billing can be used
                isAvailable = true;
            } else if (Session.isFeatureAvailable2015(AuthenticateResponse.Available2015Features.NonPatientBilling)) {
                // In proxy context which supports non-patient billing
                isAvailable = Session.isNPP() && !Session.getServer().isFeatureAvailable(SupportedFeature.HOME_PAGE);
            }
            return isAvailable;
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            super.modifyIntent(intent, context);
            // Same path as BILLING_PAYMENTS, with the billingdetails mode value.
            intent.putExtra("billing_mode_key", "billingdetails");
        }

        @Override
        public String customizeFeatureString() {
            return "billing_details";
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return null;
        }

        private String _name;
    },
    /**
     * Estimates tile backed by the web estimates activity.
     */
    PATIENT_ESTIMATES() {

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return WebPatientEstimatesActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("PATIENTESTIMATES");
        }

        @Override
        public AlertType[] getAlertTypes() {
            // Summed by base makeBadgeNum under the NEW_ESTIMATES key.
            return new AlertType[]{AlertType.NEW_ESTIMATES};
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.get(context, CustomStrings.StringType.PatientEstimates);
        }

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return context.getDrawable(R.drawable.branding_springboard_estimates);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {
            if (allowedTypes.contains(this)) {
                stampedFeatures.add(new BaseFeature(featureId, this, badgeCounts));
            }
        }

        @Override
        public boolean isServerSupported() {
            // Needs both the 2017 PATIENT_ESTIMATES flag and the mobile-optimized web flag.
            return Session.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.PATIENT_ESTIMATES) &&
                    WebPageService.isMobileOptimizedFeatureAvailable();
        }

        @Override
        public String customizeFeatureString() {
            return "estimates";
        }

        private String _name;
    },
    /**
     * Hidden detail variant of estimates, sharing its activity, point and server rule.
     */
    PATIENT_ESTIMATE_DETAILS() {

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return WebPatientEstimatesActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("PATIENTESTIMATES");
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NEW_ESTIMATES};
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.get(context, CustomStrings.StringType.PatientEstimates);
        }

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {
            // Do not show this feature on the landing page
        }

        @Override
        public boolean isServerSupported() {
            return Session.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.PATIENT_ESTIMATES) &&
                    WebPageService.isMobileOptimizedFeatureAvailable();
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            super.modifyIntent(intent, context);
            // The estimate_mode_key extra set to estimatedetails is what separates this launch
            // from the list.
            intent.putExtra("estimate_mode_key", "estimatedetails");
        }

        @Override
        public String customizeFeatureString() {
            return "estimate_details";
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return null;
        }

        private String _name;
    },
    /**
     * Letters tile backed by the web letters activity.
     */
    LETTERS() {

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return WebLettersActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("LETTERS");
        }

        @Override
        public AlertType[] getAlertTypes() {
            // A single alert type; the trailing comma is legal in a Java array initializer and
            // adds no element.
            return new AlertType[]{AlertType.NEW_LETTER,};
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.get(context, CustomStrings.StringType.LettersTitle);
        }

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return context.getDrawable(R.drawable.branding_springboard_letters);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {
            if (allowedTypes.contains(this)) {
                stampedFeatures.add(new BaseFeature(featureId, this, badgeCounts));
            }
        }

        @Override
        public boolean isServerSupported() {
            // Needs the mobile-optimized web flag and the 2018 MO_LETTERS flag.
            return WebPageService.isMobileOptimizedFeatureAvailable() &&
                    Session.isFeatureAvailable2018(AuthenticateResponse.Available2018Features.MO_LETTERS);
        }

        @Override
        public String customizeFeatureString() {
            return "letters";
        }

        private String _name;
    },

    /**
     * Starts a specific questionnaire.
     */
    ASK_QUESTIONNAIRE() {

        // Starts one questionnaire; never stamped and without a key, it is launched through the
        // three-argument getComponentIntent.
        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("GENERALQUESTIONNAIRE");
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.get(context, CustomStrings.StringType.Questionnaires);
        }

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return context.getDrawable(R.drawable.branding_springboard_questionnaires);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {
            //do nothing
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Override
        public boolean isFeatureEnabled(IWPPerson person) {
            // Only patients can be enabled; it needs the questionnaires component, a non-null
            // patient context and patient questionnaire access. Server support and points are not
            // consulted.
            boolean shouldEnable = false;
            if (person instanceof IWPPatient) {
                IWPPatient patient = (IWPPatient)person;
                IQuestionnairesComponentAPI questionnairesComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Questionnaires, IQuestionnairesComponentAPI.class);
                PatientContext context = ContextProvider.get().getContext(Session.getServer(), Session.getUser(), patient);
                shouldEnable = questionnairesComponentAPI != null && context != null && questionnairesComponentAPI.hasAccessForPatientQuestionnaires(context) == ComponentAccessResult.ACCESS_ALLOWED;
            }
            return shouldEnable;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public boolean isServerSupported() {
            return WebPageService.isMobileOptimizedFeatureAvailable();
        }

        // Three-argument variant where the third value names the questionnaire to start. The
        // two-argument form is not overridden, so through that form this type yields null.
        @Override
        public Intent getComponentIntent(Context context, PatientContext patientContext, String questionnaireId) {
            IQuestionnairesComponentAPI questionnairesComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Questionnaires, IQuestionnairesComponentAPI.class);

            return questionnairesComponentAPI != null && patientContext != null && context != null ?
                    ComponentActivity.makeIntent(context, questionnairesComponentAPI.getStartQuestionnaireFragment(patientContext, context, questionnaireId)) :
                    null;
        }

        private String _name;
    },

    /**
     * The questionnaire list view.
     */
    QUESTIONNAIRES() {

        // List of the patient's questionnaires; the two legacy types below open the same list
        // fragment and then rewrite it from deep-link parameters.
        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            // Either point enables it for callers that check security; isFeatureEnabled below asks
            // only the component.
            return getSecurityPoints("HISTORYQUESTIONNAIRE", "GENERALQUESTIONNAIRE");
        }

        @Override
        public AlertType[] getAlertTypes() {
            // Summed by base makeBadgeNum under the QUESTIONNAIRE_REMINDER key.
            return new AlertType[]{AlertType.QUESTIONNAIRE_REMINDER};
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.get(context, CustomStrings.StringType.Questionnaires);
        }

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return context.getDrawable(R.drawable.branding_springboard_questionnaires);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {
            if (allowedTypes.contains(this)) {
                stampedFeatures.add(new BaseFeature(featureId, this, badgeCounts));
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String customizeFeatureString() {
            return "questionnaires";
        }

        @Override
        public boolean isFeatureEnabled(IWPPerson person) {
            boolean shouldEnable = false;
            if (person instanceof IWPPatient) {
                IWPPatient patient = (IWPPatient)person;
                IQuestionnairesComponentAPI questionnairesComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Questionnaires, IQuestionnairesComponentAPI.class);
                PatientContext context = ContextProvider.get().getContext(Session.getServer(), Session.getUser(), patient);
                shouldEnable = questionnairesComponentAPI != null && context != null && questionnairesComponentAPI.hasAccessForPatientQuestionnaires(context) == ComponentAccessResult.ACCESS_ALLOWED;
            }
            return shouldEnable;
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public boolean isServerSupported() {
            return WebPageService.isMobileOptimizedFeatureAvailable();
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext patientContext) {
            IQuestionnairesComponentAPI questionnairesComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Questionnaires, IQuestionnairesComponentAPI.class);

            // Null context, null patient context or a missing component all give null.
            return questionnairesComponentAPI != null && patientContext != null && context != null ?
                    ComponentActivity.makeIntent(context, questionnairesComponentAPI.getPatientQuestionnairesFragment(patientContext, context)) :
                    null;
        }

        @Override
        public String getActivityDescriptor() {
            return "WB_QUESTIONNAIRES";
        }

        private String _name;
    },

    /**
     * The legacy General questionnaire handled by ComponentActivity.
     */
    LEGACY_GENERAL_QUESTIONNAIRE() {

        // Deep-link target for a general questionnaire: it launches the questionnaire list
        // fragment, and modifyIntent then replaces the web view arguments so the fragment opens
        // the questionnaire the link names.
        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("GENERALQUESTIONNAIRE");
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.get(context, CustomStrings.StringType.Questionnaires);
        }

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return context.getDrawable(R.drawable.branding_springboard_questionnaires);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {
            //do nothing
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Override
        public boolean isFeatureEnabled(IWPPerson person) {
            boolean shouldEnable = false;
            if (person instanceof IWPPatient) {
                IWPPatient patient = (IWPPatient)person;
                IQuestionnairesComponentAPI questionnairesComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Questionnaires, IQuestionnairesComponentAPI.class);
                PatientContext context = ContextProvider.get().getContext(Session.getServer(), Session.getUser(), patient);
                // Uses the component's general questionnaire access check instead of the list
                // check.
                shouldEnable = questionnairesComponentAPI != null && context != null && questionnairesComponentAPI.hasAccessForGeneralQuestionnaire(context) == ComponentAccessResult.ACCESS_ALLOWED;
            }
            return shouldEnable;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public boolean isServerSupported() {
            return WebPageService.isMobileOptimizedFeatureAvailable();
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext patientContext) {
            IQuestionnairesComponentAPI questionnairesComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Questionnaires, IQuestionnairesComponentAPI.class);

            return questionnairesComponentAPI != null && patientContext != null && context != null ?
                    ComponentActivity.makeIntent(context, questionnairesComponentAPI.getPatientQuestionnairesFragment(patientContext, context)) :
                    null;
        }

        // One-argument form, reached through the base two-argument method. It needs query
        // parameters, a patient context and the component, then edits the existing fragment
        // arguments: new web view args, the answer manager, a default button, and finally the
        // bundle is written back.
        @Override
        public void modifyIntent(Intent intent) {

            ArrayList<Parameter> params = intent.getParcelableArrayListExtra("queryparameters");
            if (params == null) {
                return;
            }

            PatientContext patientContext = ContextProvider.get().getContext(Session.getServer(), Session.getUser(), Session.getCurrentPatient());
            IQuestionnairesComponentAPI questionnairesComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Questionnaires, IQuestionnairesComponentAPI.class);

            if (questionnairesComponentAPI != null && patientContext != null) {
                ArrayList<com.brivitra.patientengagement.core.mychartweb.Parameter> queryParams = intent.getParcelableArrayListExtra("queryparameters");
                Bundle fragArgs = intent.getBundleExtra("fragmentArguments");
                if (fragArgs != null) {
                    // clear the original web view args
                    fragArgs.remove("MyChartWebViewFragment.KEY_WEBVIEW_ARGS");
                    // The component builds the web args from the link's query parameters and the
                    // current patient.
                    fragArgs.putParcelable("MyChartWebViewFragment.KEY_WEBVIEW_ARGS",
                            questionnairesComponentAPI.getWebArgsForGeneralQuestionnaire(patientContext, queryParams));
                    QuestionnairesWebViewFragmentManager fragmentManager = new QuestionnairesAnswerWebViewFragmentManager();
                    // The manager is stored as its Class plus its args bundle rather than as an
                    // object, since a Bundle can carry a Serializable Class but not an arbitrary
                    // instance.
                    fragArgs.putSerializable("MyChartWebViewFragment.KEY_MANAGER_CLASS", fragmentManager.getClass());
                    fragArgs.putBundle("MyChartWebViewFragment.KEY_MANAGER_ARGS", fragmentManager.getArgs());

                    // getInt returns -1 when no button style was given; a style already present is
                    // kept.
                    int buttonStyleValue = fragArgs.getInt("MyChartWebViewFragment.KEY_BUTTON_STYLE", -1) ;
                    if (buttonStyleValue == -1) {
                        // set the default button when button is not provided
                        buttonStyleValue = MyChartWebViewFragment.ButtonStyle.CLOSE.getValue();
                        fragArgs.putInt("MyChartWebViewFragment.KEY_BUTTON_STYLE", buttonStyleValue);
                    }

                    // The edited bundle is put back under the same key.
                    intent.removeExtra("fragmentArguments");
                    intent.putExtra("fragmentArguments", fragArgs);
                }
            }
        }

        private String _name;
    },

    /**
     * The legacy history questionnaire handled by ComponentActivity.
     */
    HISTORY_QUESTIONNAIRE() {

        // Same flow as LEGACY_GENERAL_QUESTIONNAIRE, but gated and built with the history
        // questionnaire access check and web args.
        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("HISTORYQUESTIONNAIRE");
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.get(context, CustomStrings.StringType.Questionnaires);
        }

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return context.getDrawable(R.drawable.branding_springboard_questionnaires);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {
            //do nothing
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Override
        public boolean isFeatureEnabled(IWPPerson person) {
            boolean shouldEnable = false;
            if (person instanceof IWPPatient) {
                IWPPatient patient = (IWPPatient)person;
                IQuestionnairesComponentAPI questionnairesComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Questionnaires, IQuestionnairesComponentAPI.class);
                PatientContext context = ContextProvider.get().getContext(Session.getServer(), Session.getUser(), patient);
                // Uses the history questionnaire access check.
                shouldEnable = questionnairesComponentAPI != null && context != null && questionnairesComponentAPI.hasAccessForHistoryQuestionnaire(context) == ComponentAccessResult.ACCESS_ALLOWED;
            }
            return shouldEnable;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public boolean isServerSupported() {
            return WebPageService.isMobileOptimizedFeatureAvailable();
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext patientContext) {
            IQuestionnairesComponentAPI questionnairesComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Questionnaires, IQuestionnairesComponentAPI.class);

            return questionnairesComponentAPI != null && patientContext != null && context != null ?
                    ComponentActivity.makeIntent(context, questionnairesComponentAPI.getPatientQuestionnairesFragment(patientContext, context)) :
                    null;
        }

        // Identical to the general questionnaire rewrite except that the web args come from
        // getWebArgsForHistoryQuestionnaire.
        @Override
        public void modifyIntent(Intent intent) {

            ArrayList<Parameter> params = intent.getParcelableArrayListExtra("queryparameters");
            if (params == null) {
                return;
            }

            PatientContext patientContext = ContextProvider.get().getContext(Session.getServer(), Session.getUser(), Session.getCurrentPatient());
            IQuestionnairesComponentAPI questionnairesComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Questionnaires, IQuestionnairesComponentAPI.class);
            if (questionnairesComponentAPI != null && patientContext != null) {
                ArrayList<com.brivitra.patientengagement.core.mychartweb.Parameter> queryParams = intent.getParcelableArrayListExtra("queryparameters");
                Bundle fragArgs = intent.getBundleExtra("fragmentArguments");

                if (fragArgs != null) {
                    // clear the original web view args
                    fragArgs.remove("MyChartWebViewFragment.KEY_WEBVIEW_ARGS");

                    fragArgs.putParcelable("MyChartWebViewFragment.KEY_WEBVIEW_ARGS",
                            questionnairesComponentAPI.getWebArgsForHistoryQuestionnaire(patientContext, queryParams));
                    QuestionnairesWebViewFragmentManager fragmentManager = new QuestionnairesAnswerWebViewFragmentManager();
                    fragArgs.putSerializable("MyChartWebViewFragment.KEY_MANAGER_CLASS", fragmentManager.getClass());
                    fragArgs.putBundle("MyChartWebViewFragment.KEY_MANAGER_ARGS", fragmentManager.getArgs());

                    int buttonStyleValue = fragArgs.getInt("MyChartWebViewFragment.KEY_BUTTON_STYLE", -1) ;
                    if (buttonStyleValue == -1) {
                        // set the default button when button is not provided
                        buttonStyleValue = MyChartWebViewFragment.ButtonStyle.CLOSE.getValue();
                        fragArgs.putInt("MyChartWebViewFragment.KEY_BUTTON_STYLE", buttonStyleValue);
                    }

                    intent.removeExtra("fragmentArguments");
                    intent.putExtra("fragmentArguments", fragArgs);
                }
            }
        }

        private String _name;
    },
    /**
     * Data capture feature type.
     */
    TRACK_MY_HEALTH() {

        // Flowsheet tracking tile gated by the 2014 PatientEnteredFlowsheets flag and the
        // PTENTDFLSH point.
        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return TrackMyHealthActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("PTENTDFLSH");
        }

        @Override
        public AlertType[] getAlertTypes() {
            // NONE is skipped by base makeBadgeNum, so the badge stays at 0.
            return new AlertType[]{AlertType.NONE};
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.get(context, CustomStrings.StringType.TrackMyHealthTitle);
        }

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return context.getDrawable(R.drawable.branding_springboard_trackmyhealth);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {
            if (allowedTypes.contains(this)) {
                stampedFeatures.add(new BaseFeature(featureId, this, badgeCounts));
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isServerSupported() {
            return Session.isFeatureAvailable2014(AuthenticateResponse.Available2014Features.PatientEnteredFlowsheets);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String customizeFeatureString() {
            return "trackmyhealth";
        }

        private String _name;
    },

    /**
     * Entry screen for new readings; same flag and point as TRACK_MY_HEALTH but never stamped and
     * without a custom key.
     */
    ADD_FLOWSHEET_READINGS() {

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return AddFlowsheetReadingsActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("PTENTDFLSH");
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NONE};
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.get(context, CustomStrings.StringType.AddFlowsheetReadingsTitle);
        }

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return context.getDrawable(R.drawable.branding_springboard_trackmyhealth);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isServerSupported() {
            return Session.isFeatureAvailable2014(AuthenticateResponse.Available2014Features.PatientEnteredFlowsheets);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {
            // do not show
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String customizeFeatureString() {
            return "";
        }

        private String _name;
    },

    /**
     * ShareEverywhere feature.
     */
    SHARE_EVERYWHERE() {

        // The point named here denies the feature. isFeatureEnabled is overridden to ask only the
        // component, so this point does not decide whether the tile is enabled.
        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("DENYSHAREEVERYWHERE");
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NONE};
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.get(context, CustomStrings.StringType.ShareEverywhereTitle);
        }

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return context.getDrawable(R.drawable.branding_springboard_shareeverywhere);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {
            if (allowedTypes.contains(this)) {
                stampedFeatures.add(new BaseFeature(featureId, this, badgeCounts));
            }
        }

        @Override
        public boolean isFeatureEnabled(IWPPerson person) {
            // Patient-only; the share component's access check alone decides.
            boolean shouldEnable = false;
            if (person instanceof IWPPatient) {
                IWPPatient patient = (IWPPatient)person;
                IShareEverywhereComponentAPI shareEverywhereComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.ShareEverywhere, IShareEverywhereComponentAPI.class);
                PatientContext context = ContextProvider.get().getContext(Session.getServer(), Session.getUser(), patient);
                shouldEnable = shareEverywhereComponentAPI != null && shareEverywhereComponentAPI.hasAccessForShareEverywhere(context) == ComponentAccessResult.ACCESS_ALLOWED;
            }
            return shouldEnable;
        }

        @Override
        public boolean isSecurityEnabled() {
            // security points are not checked for this feature
            return true;
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext patientContext) {
            // The provider is queried twice, once for the null check and once for the fragment; a
            // missing component gives a null intent.
            return ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.ShareEverywhere, IShareEverywhereComponentAPI.class) != null ?
                    ComponentActivity.makeIntent(context, ComponentAPIProvider.getComponentAPIProvider()
                            .get(ComponentAPIKey.ShareEverywhere, IShareEverywhereComponentAPI.class).getShareEverywhereFragment(patientContext)) :
                    null;
        }

        @Override
        public String customizeFeatureString() {
            return "shareeverywhere";
        }

        private String _name;
    },

    /**
     * Insurance feature type.
     */
    INSURANCE_LEGACY() {

        // Insurance card tile whose point depends on the home page.
        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return InsuranceActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            // The home page selects which insurance card point applies: HTMLINSURANCEIDCARD with
            // it, INSURANCEIDCARD without.
            if (Session.getServer().isFeatureAvailable(SupportedFeature.HOME_PAGE)) {
                return getSecurityPoints("HTMLINSURANCEIDCARD");
            } else {
                return getSecurityPoints("INSURANCEIDCARD");
            }
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NONE};
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.get(context, CustomStrings.StringType.InsuranceTitle);
        }

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return context.getDrawable(R.drawable.branding_springboard_insurance);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {
            if (allowedTypes.contains(this)) {
                stampedFeatures.add(new BaseFeature(featureId, this, badgeCounts));
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isServerSupported() {
            // Gated by the 2014 Insurance flag, which ACCOUNT_SETTINGS also uses.
            return Session.isFeatureAvailable2014(AuthenticateResponse.Available2014Features.Insurance);
        }


        /**
         * {@inheritDoc}
         */
        @Override
        public String customizeFeatureString() {
            return "insurance";
        }

        private String _name;
    },

    /**
     * QUICKSCHEDULE feature type.
     */
    QUICKSCHEDULE() {

        // Quick video scheduling tile opened in the web scheduling activity in its on-demand mode.
        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return WebSchedulingActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            // isSecurityEnabled is overridden below with its own combination, so this set only
            // matters to callers that read it directly; it lacks the deny point the override
            // checks.
            return getSecurityPoints("MAKEAPPT", "TELEMEDICINESCHEDULING",
                    "ONDEMANDVIDEOVISITS", "QUICKSCHEDULE");
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public boolean isSecurityEnabled(IWPPerson person) {
            // Requires telemedicine scheduling plus on-demand video visits or quick scheduling,
            // and joining video visits must not be denied.
            boolean isTelemedicineAvailable = Session.isFeatureEnabled("MAKEAPPT", person)
                    && Session.isFeatureEnabled("TELEMEDICINESCHEDULING", person);
            boolean isOnDemandAvailable = Session.isFeatureEnabled("ONDEMANDVIDEOVISITS", person);
            boolean isQuickScheduleAvailable = Session.isFeatureEnabled("QUICKSCHEDULE", person);
            boolean isJoiningVideoVisitsDenied = Session.isFeatureEnabled("DENYJOININGVIDEOVISITS", person);
            // Examples: MAKEAPPT, TELEMEDICINESCHEDULING and QUICKSCHEDULE on with no deny gives
            // true; the same plus DENYJOININGVIDEOVISITS gives false; MAKEAPPT and
            // ONDEMANDVIDEOVISITS without TELEMEDICINESCHEDULING gives false.
            return isTelemedicineAvailable
                    && (isOnDemandAvailable || isQuickScheduleAvailable)
                    && !isJoiningVideoVisitsDenied;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.get(context, CustomStrings.StringType.QuickScheduleTitle);
        }

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return context.getDrawable(R.drawable.branding_springboard_quickschedule);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {
            if (allowedTypes.contains(this)) {
                stampedFeatures.add(new BaseFeature(featureId, this, badgeCounts));
            }
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            // Puts the OnDemandTelehealth scheduling mode, then a fresh extraParameters list
            // holding the workflow name and the isXorgFeatureAvailable value rendered as "true" or
            // "false"; any queryparameters extra is left untouched.
            intent.putExtra("epic.mychart.android.library.appointments.WebSchedulingActivity#extramode", WebSchedulingActivity.WebSchedulingType.OnDemandTelehealth.getValue());
            ArrayList<Parameter> parameters = new ArrayList<>();
            parameters.add(new Parameter("workflow", "OnDemandTelehealth"));
            parameters.add(new Parameter("isXorgFeatureAvailable",
                    Boolean.toString(TelemedicineUtil.isXorgFeatureAvailable())));
            intent.putParcelableArrayListExtra("extraParameters", parameters);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String customizeFeatureString() {
            return "quickschedule";
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isServerSupported() {
            // Only the mobile-optimized web flag gates the server side.
            return WebPageService.isMobileOptimizedFeatureAvailable();
        }

        private String _name;
    },

    /**
     * EVisit jump feature type.
     */
    EVISIT() {

        // Web e-visit tile gated by the mobile-optimized web flag and the 2017 EVISIT flag.
        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return EVisitWebViewActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("EVISIT");
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.get(context, CustomStrings.StringType.EVisitTitle);
        }

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return context.getDrawable(R.drawable.branding_springboard_evisits);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {
            if (allowedTypes.contains(this)) {
                stampedFeatures.add(new BaseFeature(featureId, this, badgeCounts));
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String customizeFeatureString() {
            return "evisit";
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isServerSupported() {
            return WebPageService.isMobileOptimizedFeatureAvailable() &&
                    Session.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.EVISIT);
        }

        // Empty: no extras are added, and the one-argument form is not reached for this type.
        @Override
        public void modifyIntent(Intent intent, Context context) {
        }

        private String _name;
    },

    /**
     * ECheck In jump feature type.
     */
    ECHECKIN() {

        // Check-in web page; never stamped, but its echeckin key still puts it in
        // getAllCustomFeatureMap.
        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return WebCheckInOnlineActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("ECHECKIN");
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.get(context, CustomStrings.StringType.ECheckIn);
        }

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return null;
        }

        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {
            // Don't show this on the springboard
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String customizeFeatureString() {
            return "echeckin";
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isServerSupported() {
            return WebPageService.isMobileOptimizedFeatureAvailable();
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
        }

        private String _name;
    },

    /**
     * Ask a Question jump feature type
     */
    ASK_QUESTION() {

        // Generic question compose: opens the component compose fragment when messages access is
        // allowed, otherwise MessagesActivity with the intent adjusted by
        // updateIntentForAskQuestion.
        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return MessagesActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            // Either advice or customer service permission is enough.
            return getSecurityPoints("MEDICALADVICE", "CUSTOMERSERVICE");
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            // No configured default title: an unset name gives an empty string.
            return "";
        }

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return context.getDrawable(R.drawable.branding_springboard_messages);
        }

        @Override
        public boolean isComponentFeature() {
            IMessagesComponentAPI messagesComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Messages, IMessagesComponentAPI.class);
            return messagesComponentAPI != null
                    && messagesComponentAPI.hasAccessForMOMessages(ContextProvider.get().getContext(
                    Session.getServer(), Session.getUser(), Session.getCurrentPatient())) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext patientContext) {
            IMessagesComponentAPI messagesComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Messages, IMessagesComponentAPI.class);
            // Access is rechecked with the patient context passed in, which may differ from the
            // session patient that isComponentFeature uses.
            return messagesComponentAPI != null && messagesComponentAPI.hasAccessForMOMessages(patientContext) == ComponentAccessResult.ACCESS_ALLOWED ?
                    ComponentActivity.makeIntent(context, messagesComponentAPI.getComposeFragment(patientContext, context)) : null;
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            MessagesActivity.updateIntentForAskQuestion(intent);
        }

        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {
            // do nothing
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String customizeFeatureString() {
            return "";
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isServerSupported() {
            return true;
        }

        private String _name;
    },

    /**
     * Compose a Get Medical Advice Message
     */
    LEGACY_GET_MEDICAL_ADVICE() {

        // Legacy compose screen for a medical advice message; modifyIntent adds the message type
        // and, from a deep link, the organization to send to.
        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComposeActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("MEDICALADVICE");
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.get(context, CustomStrings.StringType.MedAdviceTitle);
        }

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return context.getDrawable(R.drawable.branding_springboard_messages);
        }

        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {
            // do nothing
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String customizeFeatureString() {
            return "";
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public void modifyIntent(Intent intent) {
            // These two extras are set before the parameter check, so even a launch without query
            // parameters opens compose with the medical advice type and the web view refresh flag.
            intent.putExtra("extras_messagetype", Message.MessageType.kMessageTypeMedicalAdvice.toString());
            intent.putExtra("extras_msgShouldRefreshWebview", true);

            ArrayList<Parameter> parameters = intent.getParcelableArrayListExtra("queryparameters");
            if (parameters == null) {
                return;
            }

            String parametersOrg = "";
            String parametersOrgName = "";
            // The org id gets spaces turned back into '+', while the org name gets '+' turned into
            // spaces; for example h2g_org_id "a b" becomes "a+b" and remoteOrgName "North+Clinic"
            // becomes "North Clinic". The last matching parameter of each name wins.
            for (Parameter p : parameters) {
                if ("h2g_org_id".equals(p.getName())) {
                    parametersOrg = p.getValue().replace(" ", "+");
                } else if ("remoteOrgName".equals(p.getName())) {
                    parametersOrgName = p.getValue().replace("+", " ");
                }
            }

            if (!StringUtil.isNullOrEmpty(parametersOrg)) {
                // No organization extra is put without an id; the name may still be empty, and the
                // third argument is true for every organization built here.
                intent.putExtra("extras_msgOrganization", new OrganizationInfo(parametersOrg, parametersOrgName, true));
            }
        }

        private String _name;
    },
    /**
     * Medical advice compose that runs either as a component fragment or as the legacy
     * ComposeActivity; deep links may preselect a provider or supply a subject.
     */
    GET_MEDICAL_ADVICE() {

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComposeActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("MEDICALADVICE");
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.get(context, CustomStrings.StringType.MedAdviceTitle);
        }

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return context.getDrawable(R.drawable.branding_springboard_messages);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {
            // do nothing
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String customizeFeatureString() {
            return "";
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public boolean isComponentFeature() {
            IMessagesComponentAPI messagesComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Messages, IMessagesComponentAPI.class);
            return messagesComponentAPI != null && messagesComponentAPI.hasAccessForMOMessages(ContextProvider.get().getContext(
                    Session.getServer(), Session.getUser(), Session.getCurrentPatient())) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext patientContext) {
            IMessagesComponentAPI messagesComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Messages, IMessagesComponentAPI.class);
            return messagesComponentAPI != null && messagesComponentAPI.hasAccessForMOMessages(patientContext) == ComponentAccessResult.ACCESS_ALLOWED ?
                    ComponentActivity.makeIntent(context, messagesComponentAPI.getComposeMedicalAdviceFragment(patientContext, context)) : null;
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            // Without query parameters, only the message type extra is added.
            ArrayList<Parameter> parameters = intent.getParcelableArrayListExtra("queryparameters");
            if (parameters == null) {
                intent.putExtra("extras_messagetype", Message.MessageType.kMessageTypeMedicalAdvice.toString());
                return;
            }

            boolean isComponentFeature = isComponentFeature();
            Provider provider = null;
            PatientContext patientContext = ContextProvider.get().getContext(Session.getServer(), Session.getUser(), Session.getCurrentPatient());
            String messageSubject = "";
            String activityID = "";
            String orgId = "";

            // Collects provider, subject, fromActivity and org id; a provider value that fails to
            // URL-decode or parse as Provider JSON is skipped silently, leaving provider null.
            for (Parameter p : parameters) {
                if ("provider".equals(p.getName())) {
                    try {
                        // Decode the provider JSON before parsing it
                        String providerString = URLDecoder.decode(p.getValue(), "UTF-8");
                        Gson gson = new Gson();
                        provider = gson.fromJson(providerString, Provider.class);
                    } catch (JsonSyntaxException | UnsupportedEncodingException ignored) {
                    }
                } else if ("subject".equals(p.getName())) {
                    messageSubject = p.getValue();
                } else if ("fromActivity".equals(p.getName())) {
                    activityID = p.getValue();
                } else if ("h2g_org_id".equals(p.getName())) {
                    // Same '+' restoration as the other org ids.
                    orgId = p.getValue().replace(" ", "+");
                }
            }

            if (provider != null) {
                // The component path swaps in provider message arguments only when the intent
                // already has fragmentArguments; the legacy path lets ComposeActivity rewrite the
                // intent for the provider.
                if (isComponentFeature) {
                    IMessagesComponentAPI messagesComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Messages, IMessagesComponentAPI.class);
                    if (messagesComponentAPI == null) {
                        // Returning here also skips the subject step below.
                        return;
                    }

                    if (intent.getBundleExtra("fragmentArguments") != null) {
                        intent.removeExtra("fragmentArguments");
                        intent.putExtra("fragmentArguments", messagesComponentAPI.getFragmentArgumentsForProviderMessage(patientContext, provider));
                    }
                } else {
                    intent = ComposeActivity.updateIntentForProviderMessage(intent, provider);
                }
            }

            // The subject step runs after the provider step; if a link has both and this is a
            // component launch, the arguments set here replace the provider ones.
            if (!StringUtils.isNullOrWhiteSpace(messageSubject) && !StringUtils.isNullOrWhiteSpace(activityID)) {
                // Only fromActivity values 4 and 2 are handled; since the string then equals one
                // of them, the Integer.parseInt below cannot throw.
                if (activityID.equalsIgnoreCase(Integer.toString(4))
                        || activityID.equalsIgnoreCase(Integer.toString(2))) {
                    if (isComponentFeature) {
                        IMessagesComponentAPI messagesComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Messages, IMessagesComponentAPI.class);
                        if (messagesComponentAPI == null) {
                            return;
                        }

                        if (intent.getBundleExtra("fragmentArguments") != null) {
                            intent.removeExtra("fragmentArguments");
                            // The org id collected above goes along with the subject and may be
                            // empty.
                            intent.putExtra("fragmentArguments", messagesComponentAPI.getFragmentArgumentsForMARMessageWithSubject(patientContext, messageSubject, orgId));
                        }
                    } else {
                        ComposeActivity.updateIntentForMessageWithSubject(intent, messageSubject, Integer.parseInt(activityID));
                    }
                }
            }
        }

        private String _name;
    },

    /**
     * Compose a Customer Service Message
     */
    LEGACY_GET_CUSTOMER_SERVICE() {

        // Legacy compose for a customer service message; modifyIntent matches
        // LEGACY_GET_MEDICAL_ADVICE apart from the message type.
        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComposeActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("CUSTOMERSERVICE");
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.get(context, CustomStrings.StringType.CustSvcTitle);
        }

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return context.getDrawable(R.drawable.branding_springboard_messages);
        }

        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {
            // do nothing
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String customizeFeatureString() {
            return "";
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isServerSupported() {
            // Requires the 2019 CUSTOMER_SERVICE_MESSAGES flag, unlike the medical advice types.
            return Session.isFeatureAvailable2019(AuthenticateResponse.Available2019Features.CUSTOMER_SERVICE_MESSAGES);
        }

        @Override
        public void modifyIntent(Intent intent) {
            intent.putExtra("extras_messagetype", Message.MessageType.kMessageTypeCustomerService.toString());
            // Tell the compose activity to refresh the webview
            intent.putExtra("extras_msgShouldRefreshWebview", true);

            ArrayList<Parameter> parameters = intent.getParcelableArrayListExtra("queryparameters");
            if (parameters == null) {
                return;
            }

            String parametersOrg = "";
            String parametersOrgName = "";
            for (Parameter p : parameters) {
                if ("h2g_org_id".equals(p.getName())) {
                    parametersOrg = p.getValue().replace(" ", "+");
                } else if ("remoteOrgName".equals(p.getName())) {
                    parametersOrgName = p.getValue().replace("+", " ");
                }
            }

            if (!StringUtil.isNullOrEmpty(parametersOrg)) {
                intent.putExtra("extras_msgOrganization", new OrganizationInfo(parametersOrg, parametersOrgName, true));
            }
        }

        private String _name;
    },
    /**
     * Customer service compose, component or legacy like GET_MEDICAL_ADVICE; a deep link carrying
     * an account opens a billing customer service message.
     */
    GET_CUSTOMER_SERVICE() {

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComposeActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("CUSTOMERSERVICE");
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.get(context, CustomStrings.StringType.CustSvcTitle);
        }

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return context.getDrawable(R.drawable.branding_springboard_messages);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {
            // do nothing
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String customizeFeatureString() {
            return "";
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isServerSupported() {
            return Session.isFeatureAvailable2019(AuthenticateResponse.Available2019Features.CUSTOMER_SERVICE_MESSAGES);
        }

        @Override
        public boolean isComponentFeature() {
            IMessagesComponentAPI messagesComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Messages, IMessagesComponentAPI.class);
            return messagesComponentAPI != null && messagesComponentAPI.hasAccessForMOMessages(ContextProvider.get().getContext(
                    Session.getServer(), Session.getUser(), Session.getCurrentPatient())) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext patientContext) {
            IMessagesComponentAPI messagesComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Messages, IMessagesComponentAPI.class);
            return messagesComponentAPI != null && messagesComponentAPI.hasAccessForMOMessages(patientContext) == ComponentAccessResult.ACCESS_ALLOWED ?
                    ComponentActivity.makeIntent(context, messagesComponentAPI.getComposeCustomerServiceFragment(patientContext, context)) : null;
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            // The type extra is set first, so it is present even when there are no query
            // parameters.
            intent.putExtra("extras_messagetype", Message.MessageType.kMessageTypeCustomerService.toString());
            ArrayList<Parameter> parameters = intent.getParcelableArrayListExtra("queryparameters");

            if (parameters == null) {
                return;
            }

            boolean isComponentFeature = isComponentFeature();
            PatientContext patientContext = ContextProvider.get().getContext(Session.getServer(), Session.getUser(), Session.getCurrentPatient());
            String account = "";
            String contextValue = "";
            String messageInfo = "";

            for (Parameter p : parameters) {
                // Each parameter's value is replaced in place by its URI-encoded form before
                // matching, so the captured values are the encoded strings; names are matched in
                // any case.
                p.setValue(p.getUriEncodedValue());
                if ("account".equalsIgnoreCase(p.getName())) {
                    account = p.getValue();
                } else if ("context".equalsIgnoreCase(p.getName())) {
                    contextValue = p.getValue();
                } else if ("messageinfo".equalsIgnoreCase(p.getName())) {
                    messageInfo = p.getValue();
                }
            }

            // Nothing changes without an account. Component launches replace existing fragment
            // arguments with billing customer service arguments built from account and context;
            // legacy launches get the messageinfo value, possibly empty, as extras_encmsginfo.
            if (!StringUtils.isNullOrWhiteSpace(account)) {
                if (isComponentFeature) {
                    IMessagesComponentAPI messagesComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Messages, IMessagesComponentAPI.class);
                    if (messagesComponentAPI == null) {
                        return;
                    }

                    if (intent.getBundleExtra("fragmentArguments") != null) {
                        intent.removeExtra("fragmentArguments");
                        intent.putExtra("fragmentArguments", messagesComponentAPI.getFragmentArgumentsForBillingCustSvcMessage(patientContext, account, contextValue));
                    }
                } else {
                    intent.putExtra("extras_encmsginfo", messageInfo);
                }
            }
        }

        private String _name;
    },

    /**
     * Premium Billing
     */
    PREMIUM_BILLING() {

        // Web premium billing tile; its badge shows without a number when an insurance invoice
        // alert exists.
        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return WebPremiumBillingActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("PREMIUMBILLING");
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NEW_INSURANCE_INVOICE};
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.get(context, CustomStrings.StringType.PremiumBilling);
        }

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return context.getDrawable(R.drawable.branding_springboard_premium_billing);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {
            if (allowedTypes.contains(this)) {
                stampedFeatures.add(new BaseFeature(featureId, this, badgeCounts));
            }
        }

        @Override
        public int makeBadgeNum(Map<String, Integer> badgeCounts) {
            // Any NEW_INSURANCE_INVOICE entry gives -1 regardless of its count; otherwise 0.
            if (badgeCounts.containsKey(AlertType.NEW_INSURANCE_INVOICE.getTypeString())) {
                return -1;
            }
            return 0;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String customizeFeatureString() {
            return "premiumbilling";
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isServerSupported() {
            // Needs the mobile-optimized web flag and the 2018 MO_PREMIUM_BILLING flag.
            return WebPageService.isMobileOptimizedFeatureAvailable() &&
                    Session.isFeatureAvailable2018(AuthenticateResponse.Available2018Features.MO_PREMIUM_BILLING);
        }

        @Override
        public void modifyIntent(Intent intent) {

            // hasExtra guards the loop, which reads the list without its own null check.
            if (!intent.hasExtra("queryparameters")) {
                return;
            }

            ArrayList<Parameter> parameters = new ArrayList<>();
            Parameter idParam;
            // Builds a new list rather than editing queryparameters: id maps to payment and
            // accountId to autopay, each value URI-encoded first. Example: [id=12] gives
            // [payment=12] stored under the parameters key; the queryparameters extra is not
            // removed.
            for (Parameter p : intent.<Parameter>getParcelableArrayListExtra("queryparameters")) {
                p.setValue(p.getUriEncodedValue());
                String paramMode = null;
                if (p.getName().equals("id")) {
                    paramMode = "payment";
                } else if (p.getName().equals("accountId")) {
                    paramMode = "autopay";
                }
                idParam = new Parameter(paramMode, p.getValue());
                parameters.add(idParam);
            }
            intent.putParcelableArrayListExtra("parameters", parameters);
        }

        private String _name;
    },

    /**
     * Account settings
     */
    ACCOUNT_SETTINGS() {
        // Account settings screen, never stamped; getSecurityPoints() with no arguments returns an
        // empty set, so base security always passes.
        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return AccountSettingsActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints();
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NONE};
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.get(context, CustomStrings.StringType.AccountSettingsTitle);
        }

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return context.getDrawable(R.drawable.branding_springboard_accountsettings);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {
            // do nothing
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isServerSupported() {
            // Uses the insurance feature flag
            return Session.isFeatureAvailable2014(AuthenticateResponse.Available2014Features.Insurance);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String customizeFeatureString() {
            return "accountsettings";
        }

        private String _name;
    },
    /**
     * Notification preferences
     */
    NOTIFICATION_PREFERENCES() {
        // Notification preferences screen, never stamped; whether it is enabled depends only on
        // DeviceService.
        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return NotificationPreferencesActivity.class;
        }
        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<String>();
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NONE};
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            // Default title comes from a plain string resource instead of a CustomStrings entry.
            return context.getString(R.string.wp_notificationpreferences_title);
        }

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {
            // don't show in springboard.
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String customizeFeatureString() {
            return "notification_preferences";
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isFeatureEnabled(IWPPerson person) {
            // Replaces the base rule: server support, security points and the person are all
            // ignored.
            return DeviceService.isAccountSettingsAvailable();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isServerSupported() {
            return true;
        }

        private String _name;
    },

    CARE_TEAM() {

        // Care team entry that opens MainActivity; CARE_TEAM_ACTIVITY is the full-screen component
        // version sharing its point and title.
        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return MainActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            // PROVIDERWIDGETLIST gates both care team types.
            return getSecurityPoints("PROVIDERWIDGETLIST");
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return context.getString(R.string.wp_fragment_pt_careteam_header);
        }

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return context.getDrawable(R.drawable.wp_icon_careteam);
        }

        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {
            // don't show on the landing page
        }

        @Override
        public String customizeFeatureString() {
            return "careteam";
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public String getActivityDescriptor() {
            return "WB_CARETEAM";
        }

        private String _name;
    },

    /**
     * A full screen version of care team.
     */
    CARE_TEAM_ACTIVITY() {

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("PROVIDERWIDGETLIST");
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return context.getString(R.string.wp_fragment_pt_careteam_header);
        }

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public boolean isFeatureEnabled(IWPPerson person) {
            // If we're a patient in the session, see if care team component is enabled for them.
            boolean isPatientAllowed = false;
            if (person instanceof IWPPatient) {
                IWPPatient patient = (IWPPatient) person;
                ICareTeamComponentAPI careTeamAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.CareTeam, ICareTeamComponentAPI.class);
                PatientContext context = ContextProvider.get().getContext(Session.getServer(), Session.getUser(), patient);
                isPatientAllowed = careTeamAPI != null && careTeamAPI.hasAccessForCareTeam(context) == ComponentAccessResult.ACCESS_ALLOWED;
            }

            return isPatientAllowed;
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return context.getDrawable(R.drawable.wp_icon_careteam);
        }

        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {
            // don't show on the landing page
        }

        @Override
        public String customizeFeatureString() {
            return "careteam_activity";
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public String getActivityDescriptor() {
            return "WB_CARETEAM_ACTIVITY";
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext patientContext) {
            ICareTeamComponentAPI careTeamAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.CareTeam, ICareTeamComponentAPI.class);
            // The fragment title is getName, so a custom name carries into the screen; a missing
            // component gives null.
            return careTeamAPI != null ?
                    ComponentActivity.makeIntent(context, careTeamAPI.getFullscreenCareTeamFragment(patientContext, getName(context))) :
                    null;
        }

        private String _name;
    },

    /**
     * Stampable and listed in getAllTypesInOrder, but enabled only when the infection control
     * component grants access for a patient.
     */
    COVID_STATUS() {

        /**
         * {@inheritDoc}
         */
        @Override
        public String customizeFeatureString() {
            return "covidstatus";
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isServerSupported() {
            // Server support is the server's own COVID_STATUS feature flag.
            return Session.getServer().isFeatureAvailable(SupportedFeature.COVID_STATUS);
        }

        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {
            if (allowedTypes.contains(this)) {
                stampedFeatures.add(new BaseFeature(featureId, this, badgeCounts));
            }
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public boolean isFeatureEnabled(IWPPerson person) {
            // Patient-only; any other person gives false without touching the component.
            boolean hasAccess = false;
            if (person instanceof IWPPatient) {
                IInfectionControlComponentAPI infectionControlComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.InfectionControl, IInfectionControlComponentAPI.class);
                PatientContext patientContext = ContextProvider.get().getContext(Session.getServer(), Session.getUser(),
                        (IWPPatient) person);
                hasAccess = infectionControlComponentAPI != null &&
                        infectionControlComponentAPI.hasAccessForCovidStatus(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;
            }

            return hasAccess;
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext patientContext) {
            IInfectionControlComponentAPI infectionControlComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.InfectionControl, IInfectionControlComponentAPI.class);
            if (infectionControlComponentAPI != null) {
                return ComponentActivity.makeIntent(context, infectionControlComponentAPI.makeCovidStatusFragment(patientContext, getName(context)));
            } else {
                return null;
            }
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            // No points, so base security would always pass; isFeatureEnabled above does not use
            // it anyway.
            return getSecurityPoints();
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return context.getString(R.string.wp_springboard_covid_activity_title);
        }

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return context.getDrawable(R.drawable.branding_springboard_covidstatus);
        }

        private String _name;
    },

    /**
     * Component-backed full-screen home, never stamped and without a custom key; access comes only
     * from its component for a patient.
     */
    MYCHART_NOW_HOME() {
        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            // No security points for MyChart Now.
            return getSecurityPoints();
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            // No configured default title: an unset name gives an empty string.
            return "";
        }

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public boolean isFeatureEnabled(IWPPerson person) {
            // Patient-only component access check, the same shape as COVID_STATUS.
            boolean hasAccess = false;
            if (person instanceof IWPPatient) {
                IMyChartNowComponentAPI myChartNowComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
                PatientContext patientContext = ContextProvider.get().getContext(Session.getServer(), Session.getUser(), (IWPPatient) person);
                hasAccess = myChartNowComponentAPI != null &&
                        myChartNowComponentAPI.hasAccessForMyChartNow(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;
            }

            return hasAccess;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String customizeFeatureString() {
            return "";
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isServerSupported() {
            return true;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {
            // don't show MyChart Now home on landing page
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return null;
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext patientContext) {
            IMyChartNowComponentAPI myChartNowAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
            if (myChartNowAPI != null) {
                return ComponentActivity.makeIntent(context, myChartNowAPI.getMyChartNowFullscreenFragment(patientContext));
            } else {
                return null;
            }
        }

        private String _name;
    },

    /**
     * Token for unsupported BaseFeatureTypes
     */
    UNSUPPORTED() {

        /**
         * {@inheritDoc}
         */
        @Override
        public String customizeFeatureString() {
            // Token for unknown types, with no key so getAllCustomFeatureMap never maps it.
            return "";
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isServerSupported() {
            // Always false, so filterAvailableFeatures always drops this token.
            return false;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {
            // do nothing
        }

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return null;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return null;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(Context context) {
            // Returns the stored name with no fallback, so it is null until set.
            return _name;
        }

        @Override
        public void setName(String name) {
            _name = "";
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return null;
        }

        private String _name;
    },

    /**
     * Symptom checker web page gated by a release flag and the SELFTRIAGE point.
     */
    SYMPTOMCHECKER() {

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return SymptomCheckerWebViewActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("SELFTRIAGE");
        }

        @Override
        public String getName(Context context) {
            // Uses an empty check rather than a whitespace check, so a custom name of only spaces
            // is returned as-is instead of falling back.
            if (!StringUtil.isNullOrEmpty(_name)) {
                return _name;
            }
            return CustomStrings.get(context, CustomStrings.StringType.SymptomCheckerTitle);
        }

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return context.getDrawable(R.drawable.branding_springboard_symptom_checker);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {
            if (allowedTypes.contains(this)) {
                stampedFeatures.add(new BaseFeature(featureId, this, badgeCounts));
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isServerSupported() {
            // Needs the 2018 MO_SYMPTOMCHECKER flag and the mobile-optimized web flag.
            return Session.isFeatureAvailable2018(AuthenticateResponse.Available2018Features.MO_SYMPTOMCHECKER)
                    && WebPageService.isMobileOptimizedFeatureAvailable();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String customizeFeatureString() {
            return "symptomchecker";
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
        }

        private String _name;
    },

    FAMILY_ACCESS() {

        // Family access web page, never stamped and without a default name; security is judged
        // against the logged-in user, whatever person is passed in.
        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return WebFamilyAccessActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            // With the 2019 HomePage flag the PERSONALIZE point applies; otherwise
            // SENDPROXYINVITE.
            if (Session.isFeatureAvailable2019(AuthenticateResponse.Available2019Features.HomePage)) {
                return getSecurityPoints("PERSONALIZE");
            }
            return getSecurityPoints("SENDPROXYINVITE");
        }

        @Override
        public String getName(Context context) {
            // No fallback: null until setName stores a name.
            return _name;
        }

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public boolean isFeatureEnabled() {
            if (!isServerSupported()) {
                return false;
            }
            // The no-argument form also requires the logged-in user to be a patient.
            // filterEnabledFeatures calls the one-argument form, which here is the base rule and
            // does not include that patient check.
            return Session.getUser().isPatient() && isSecurityEnabled(Session.getUserAccess());
        }

        @Override
        public boolean isSecurityEnabled(IWPPerson person) {
            // Security is always checked against the logged-in user
            return super.isSecurityEnabled(Session.getUser());
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isServerSupported() {
            return WebPageService.isMobileOptimizedFeatureAvailable();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {
            // do nothing
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return null;
        }

        private String _name;
    },

    /**
     * EDUCATION feature type.
     */
    EDUCATION() {

        // Education titles screen backed by the education component.
        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            // Listed for direct readers; isFeatureEnabled below asks only the component.
            return getSecurityPoints("EDUCATIONLIST");
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return CustomStrings.get(context, CustomStrings.StringType.EducationTitle);
        }

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return context.getDrawable(R.drawable.branding_springboard_education);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {
            if (allowedTypes.contains(this)) {
                stampedFeatures.add(new BaseFeature(featureId, this, badgeCounts));
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String customizeFeatureString() {
            return "education";
        }

        @Override
        public boolean isFeatureEnabled(IWPPerson person) {
            // Patient-only check against outpatient education access.
            boolean shouldEnable = false;
            if (person instanceof IWPPatient) {
                IWPPatient patient = (IWPPatient)person;
                IEducationComponentAPI educationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Education, IEducationComponentAPI.class);
                PatientContext context = ContextProvider.get().getContext(Session.getServer(), Session.getUser(), patient);
                shouldEnable = educationComponentAPI != null && educationComponentAPI.hasAccessForOutpatientEducation(context) == ComponentAccessResult.ACCESS_ALLOWED;
            }
            return shouldEnable;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isComponentFeature() {
            return true;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext patientContext) {
            IEducationComponentAPI educationComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Education, IEducationComponentAPI.class);

            // getName becomes the fragment title; a missing component gives null.
            return educationComponentAPI != null ?
                    ComponentActivity.makeIntent(context, educationComponentAPI.getOutpatientEducationTitlesFragment(patientContext, getName(context))) :
                    null;
        }

        @Override
        public String getActivityDescriptor() {
            return "WB_EDUCATION";
        }

        private String _name;
    },

    DOCUMENT_CENTER() {

        // Document center web page gated by the 2019 MO_DOCUMENT_CENTER flag and the MYDOCUMENTS
        // point.
        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return WebDocumentCenterActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("MYDOCUMENTS");
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(Context context) {
            // Like SYMPTOMCHECKER, only an empty or null name falls back to the default.
            if (!StringUtil.isNullOrEmpty(_name)) {
                return _name;
            }
            return CustomStrings.get(context, CustomStrings.StringType.DocumentCenterTitle);
        }

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return context.getDrawable(R.drawable.branding_springboard_document_center);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {
            if (allowedTypes.contains(this)) {
                stampedFeatures.add(new BaseFeature(featureId, this, badgeCounts));
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String customizeFeatureString() {
            return "documentcenter";
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isServerSupported() {
            // Needs both the 2019 flag and the mobile-optimized web flag.
            return Session.isFeatureAvailable2019(AuthenticateResponse.Available2019Features.MO_DOCUMENT_CENTER) && WebPageService.isMobileOptimizedFeatureAvailable();
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
        }

        private String _name;
    },

    DOCUMENT_HUB() {

        // Documents web page shown inside the component host; any of nine document-related points
        // enables it.
        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            // Base isSecurityEnabled passes when any one of these nine points is enabled for the
            // person.
            return getSecurityPoints(
                    "MYDOCUMENTS",
                    "DOWNLOADCCD",
                    "DOWNLOADVISITSUMMARY",
                    "TRANSMITVISITSUMMARYCE",
                    "TRANSMITVISITSUMMARYDIRECT",
                    "TRANSMITVISITSUMMARYEMAIL",
                    "ROIACCESS",
                    "USERAUDITTRAIL",
                    "MYCHARTAUDITTRAIL");
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(Context context) {
            // No fallback: null until a name is set.
            return _name;
        }

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return context.getDrawable(R.drawable.wp_external_data);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {
            // do nothing
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String customizeFeatureString() {
            return "";
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isServerSupported() {
            // Uses the overload of the mobile-optimized check that takes the session's NPP state,
            // together with the 2019 HomePage flag.
            return Session.isFeatureAvailable2019(AuthenticateResponse.Available2019Features.HomePage) &&
                    WebPageService.isMobileOptimizedFeatureAvailable(Session.isNPP());
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext patientContext) {
            // Builds the web view fragment directly with mode documents, no manager, a resource
            // title and no button; null context or no user context gives null.
            UserContext user = ContextProvider.get().getContext(Session.getServer(), Session.getUser());
            if (context != null && user != null) {
                MyChartWebViewFragment webViewFragment = MyChartWebViewFragment.newInstance(
                        new MyChartWebArgs(user, patientContext, "documents", null), null,
                        context.getString(R.string.wp_document_hub_title), MyChartWebViewFragment.ButtonStyle.NONE);
                return ComponentActivity.makeIntent(context, webViewFragment);
            }
            return null;
        }

        private String _name;
    },
    /**
     * Allows the customization behavior with personalize shortcuts
     */
    SHORTCUT_PERSONALIZATION() {

        // Component screen for personalizing shortcuts; it keeps no name, since getName is always
        // empty and setName ignores its argument.
        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(Context context) {
            return "";
        }

        @Override
        public void setName(String name) {
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return context.getDrawable(R.drawable.wp_external_data);
        }

        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {
            // Don't show this on the springboard
        }

        @Override
        public boolean isServerSupported() {
            // Server support is the server's MO_SHORTCUT_PERSONALIZATION feature flag.
            return Session.getServer().isFeatureAvailable(SupportedFeature.MO_SHORTCUT_PERSONALIZATION);
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public boolean isFeatureEnabled(IWPPerson person) {
            if (person instanceof IWPPatient) {
                IWPPatient patient = (IWPPatient) person;
            }
            // The result depends on the session's current user context and the home page
            // component, not on the person passed in.
            IHomePageComponentAPI homePageComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
            UserContext userContext = Session.getCurrentUserContext();
            return homePageComponentAPI != null
                    && userContext != null
                    && homePageComponentAPI.hasAccessForPersonalizeShortcuts(userContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext patientContext) {
            UserContext user = ContextProvider.get().getContext(Session.getServer(), Session.getUser());
            IHomePageComponentAPI homePageComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
            return homePageComponentAPI != null && context != null ?
                    ComponentActivity.makeIntent(context, homePageComponentAPI.getPersonalizeShortcutsFragment(user, patientContext, context)) : null;
        }
    },
    /**
     * Link to see upcoming orders.
     */
    UPCOMING_ORDERS() {

        // Upcoming orders web view inside the component host; never stamped and without a key.
        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("UPCOMINGORDERS");
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(Context context) {
            return "";
        }

        @Override
        public void setName(String name) {
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return context.getDrawable(R.drawable.wp_external_data);
        }

        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {
            // Don't show this on the springboard
        }

        @Override
        public boolean isServerSupported() {
            // Needs the mobile-optimized web flag and the server's UPCOMING_ORDERS feature.
            return
                    WebPageService.isMobileOptimizedFeatureAvailable() &&
                        Session.getServer().isFeatureAvailable(SupportedFeature.UPCOMING_ORDERS);
        }

        @Override
            public String customizeFeatureString() {
            return "";
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public boolean isFeatureEnabled(IWPPerson person) {
            // A non-patient person becomes null before the context lookup; the component's access
            // answer alone decides the result.
            IWPPatient patient = (person instanceof IWPPatient) ? (IWPPatient) person : null;
            IUpcomingOrdersComponentAPI upcomingOrdersComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.UpcomingOrders, IUpcomingOrdersComponentAPI.class);
            PatientContext patientContext = ContextProvider.get().getContext(Session.getServer(), Session.getUser(), patient);
            return upcomingOrdersComponentAPI != null
                    && upcomingOrdersComponentAPI.hasAccessForUpcomingOrders(patientContext) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext patientContext) {
            IUpcomingOrdersComponentAPI upcomingOrdersComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.UpcomingOrders, IUpcomingOrdersComponentAPI.class);
            return upcomingOrdersComponentAPI != null && context != null ?
                    ComponentActivity.makeIntent(context, upcomingOrdersComponentAPI.getUpcomingOrdersWebViewFragment(patientContext, context)) : null;
        }
    },

    /**
     * Link to see the upcoming visits.
     */
    FUTURE_APPOINTMENT() {

        // Future appointment details screen, reached by key or intent only.
        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            // Either appointment details or preadmission permission enables it.
            return getSecurityPoints("APPTDETAILS", "PREADMISSION");
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            // Falls back to APPOINTMENTS_LIST's name, including any custom name set on that
            // constant.
            return APPOINTMENTS_LIST.getName(context);
        }

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return context.getDrawable(R.drawable.branding_springboard_appointments);
        }

        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {
            // Don't show this on the springboard
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext patientContext) {
            // Like the list, the intent is built by a fragment helper from the context alone.
            return FutureAppointmentFragment.makeFutureAppointmentDetailsComponentActivityIntent(context);
        }

        private String _name;
    },

    /**
     * Link to see the previous summaries.
     */
    PAST_APPOINTMENT() {

        // Past visit summaries open the after-visit summary activity directly; it is not a
        // component feature.
        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return AppointmentAfterVisitSummaryActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            // Either visit summary or admissions permission enables it.
            return getSecurityPoints("VISITSUMMARY", "ADMISSIONS");
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            // Same fallback to the appointments list name as FUTURE_APPOINTMENT.
            return APPOINTMENTS_LIST.getName(context);
        }

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return context.getDrawable(R.drawable.branding_springboard_appointments);
        }

        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {
            // Don't show this on the springboard
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        private String _name;
    },

    /**
     * Legacy message detail.
     */
    LEGACY_MESSAGE_DETAIL() {
        // Opens MessagesActivity with no deep-link handling of its own; never stamped.
        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return MessagesActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("INBOX");
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            // Falls back to MESSAGES_LIST's name, including any custom name set there.
            return MESSAGES_LIST.getName(context);
        }

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return context.getDrawable(R.drawable.branding_springboard_messages);
        }

        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {
            // don't stamp to the springboard
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        private String _name;
    },

    /**
     * Message Details as a deep link
     */
    MESSAGE_DETAIL() {
        // Message detail deep link: the component path opens the message list fragment and
        // modifyIntent swaps its arguments for one message; the legacy path updates
        // MessagesActivity's intent.
        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return MessagesActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("INBOX");
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return MESSAGES_LIST.getName(context);
        }

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return context.getDrawable(R.drawable.branding_springboard_messages);
        }

        @Override
        public boolean isComponentFeature() {
            IMessagesComponentAPI messagesComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Messages, IMessagesComponentAPI.class);
            return messagesComponentAPI != null
                    && messagesComponentAPI.hasAccessForMOMessages(ContextProvider.get().getContext(
                    Session.getServer(), Session.getUser(), Session.getCurrentPatient())) == ComponentAccessResult.ACCESS_ALLOWED;
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext patientContext) {
            IMessagesComponentAPI messagesComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Messages, IMessagesComponentAPI.class);
            // The list fragment is the starting point; modifyIntent replaces its arguments to open
            // a single message.
            return messagesComponentAPI != null && patientContext != null && context != null ?
                    ComponentActivity.makeIntent(context, messagesComponentAPI.getMessageListFragment(patientContext, context)) : null;
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            // Nothing is changed without query parameters.
            ArrayList<Parameter> parameters = intent.getParcelableArrayListExtra("queryparameters");
            if (parameters == null) {
                return;
            }

            boolean isComponentFeature = isComponentFeature();
            PatientContext patientContext = ContextProvider.get().getContext(Session.getServer(), Session.getUser(), Session.getCurrentPatient());
            boolean isEncrypted = false;
            String messageId = null;
            String encMessageId = "";
            String paramName = "message";
            String parametersOrg = "";

            // Later parameters overwrite earlier ones: mid, emid and messageid all fill the
            // encrypted id, and emid also sets isEncrypted. paramName stays "message" unless an id
            // parameter appears. Example: [emid=x y] gives messageId "x+y", isEncrypted true and
            // paramName "message".
            for (Parameter p : parameters) {
                if ("id".equals(p.getName())) {
                    messageId = p.getValue().replace(" ", "+");
                    paramName = "id";
                } else if ("mid".equals(p.getName())) {
                    encMessageId = p.getValue().replace(" ", "+");
                } else if ("isencrypted".equals(p.getName())) {
                    isEncrypted = Boolean.parseBoolean(p.getValue());
                } else if ("emid".equals(p.getName())) {
                    encMessageId = p.getValue().replace(" ", "+");
                    isEncrypted = true;
                } else if ("h2g_org_id".equals(p.getName())) {
                    parametersOrg = p.getValue().replace(" ", "+");
                } else if ("messageid".equals(p.getName())) {
                    encMessageId = p.getValue().replace(" ", "+");
                }
            }

            // Without an "id" parameter, fall back to the other message id parameters
            if (messageId == null) {
                messageId = encMessageId;
            }

            if (!StringUtil.isNullOrEmpty(messageId)) {
                // A component launch needs existing fragmentArguments to replace; a missing
                // component returns with the intent unchanged.
                if (isComponentFeature) {
                    IMessagesComponentAPI messagesComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Messages, IMessagesComponentAPI.class);
                    if (messagesComponentAPI == null) {
                        return;
                    }

                    if (intent.getBundleExtra("fragmentArguments") != null) {
                        intent.removeExtra("fragmentArguments");
                        intent.putExtra("fragmentArguments", messagesComponentAPI.
                                getFragmentArgumentsForMessageDetails(patientContext, messageId, paramName,
                                        isEncrypted, parametersOrg));
                    }
                } else {
                    // The legacy path passes only the id and the encrypted flag; paramName and the
                    // org id are not used there.
                    MessagesActivity.updateIntentForMessageDetail(intent, messageId, isEncrypted);
                }
            }
        }

        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {
            // don't stamp to the springboard
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        private String _name;
    },

    /**
     * Result Details as a deep link
     */
    TEST_RESULTS_DETAIL() {
        // Result detail deep link opening TestResultDetailActivity directly; never stamped.
        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return TestResultDetailActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            // Needs LABDETAILS, a different point from the LABS point of the list.
            return getSecurityPoints("LABDETAILS");
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            // Falls back to TEST_RESULTS_LIST's name, including any custom name set there.
            return TEST_RESULTS_LIST.getName(context);
        }

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return context.getDrawable(R.drawable.branding_springboard_testresults);
        }

        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {
            // don't stamp to the springboard
        }

        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        private String _name;
    },

    /**
     * Community Manage My Accounts
     */
    COMMUNITY_MANAGE() {

        // Web page for managing linked external accounts; availability comes from CommunityUtil
        // and security from the rule below.
        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return WebCommunityManageMyAccountsActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("MANAGEEXTERNALACCOUNTS");
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(Context context) {
            if (!StringUtils.isNullOrWhiteSpace(_name)) {
                return _name;
            }
            return context.getString(R.string.wp_community_link_my_accounts_title);
        }

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return context.getDrawable(R.drawable.wp_external_data);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String customizeFeatureString() {
            return "";
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isServerSupported() {
            // Availability is decided entirely by CommunityUtil.
            return CommunityUtil.isCommunityManageMyAccountsFeatureAvailable();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isSecurityEnabled(IWPPerson person) {
            // Without the home page, an NPP session checks security against the user.
            if (ContextProvider.get().getContext() != null && ContextProvider
                    .get()
                    .getContext()
                    .getOrganization()
                    .isFeatureAvailable(SupportedFeature.HOME_PAGE)) {
                return super.isSecurityEnabled(person);
            }
            return super.isSecurityEnabled(Session.isNPP() ? Session.getUser() : person);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String getActivityDescriptor() {
            // An empty descriptor is not null, so isFeatureFiltered hides this type only when the
            // hidden list contains an empty string.
            return "";
        }

        private String _name;
    },
    /**
     * Launch the FDI Link activity.
     */
    FDI_LINK_ACTIVITY() {
        // Launcher activity with no points, name or stamping; always server supported.
        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return FDILauncherActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NONE};
        }

        @Override
        public String getName(Context context) {
            return "";
        }

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {
            // don't stamp to the springboard
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String customizeFeatureString() {
            // Keyed fdi_launch_activity in getAllCustomFeatureMap even though it is never stamped.
            return "fdi_launch_activity";
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {

        }
        private String _name;
    },

    /**
     * Generic custom web mode jump with the fixed key custom_web_mode; no points, always server
     * supported, and no extras added here.
     */
    CUSTOM_MODE {

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[] {
                    AlertType.NONE
            };
        }

        @Override
        public String getName(Context context) {
            return "";
        }

        @Override
        public void setName(String name) { _name = name; }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return null;
        }


        /**
         * {@inheritDoc}
         */
        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return CustomWebModeJumpActivity.class;
        }


        /**
         * {@inheritDoc}
         */
        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String customizeFeatureString() {
            // PREGNANCY_HUB_ENROLL uses the same jump activity but has no key; this constant is
            // the one reachable by key.
            return "custom_web_mode";
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isServerSupported() {
            return true;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {
            // don't stamp to the springboard
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
        }

        private String _name;
    },

    /**
     * Generic web jump inside the component host; HEALTH_SUMMARY reuses its intent for its
     * web-only route.
     */
    GENERIC_MO_JUMP() {
        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {
            // do nothing
        }

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NONE};
        }

        @Override
        public String getName(Context context) {
            return "";
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String customizeFeatureString() {
            return "generic_mo";
        }

        @Override
        public boolean isFeatureEnabled(IWPPerson person) {
            // Replaces the base rule with the 2019 GENERIC_MO_JUMP flag alone; the person and the
            // mobile-optimized web flag are not consulted.
            return Session.isFeatureAvailable2019(AuthenticateResponse.Available2019Features.GENERIC_MO_JUMP);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isServerSupported() {
            // Server support additionally needs the mobile-optimized web flag.
            return WebPageService.isMobileOptimizedFeatureAvailable() && Session.isFeatureAvailable2019(AuthenticateResponse.Available2019Features.GENERIC_MO_JUMP);
        }

        @Override
        public String getActivityDescriptor() {
            return "WB_GENERIC_MO";
        }

        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext patientContext) {
            // Builds the web view fragment with mode handleepichttp, no manager, no title and a
            // close button; it returns null when there is no user context.
            UserContext user = ContextProvider.get().getContext(Session.getServer(), Session.getUser());
            if (user != null) {
                MyChartWebViewFragment myChartWebViewFragment = MyChartWebViewFragment.newInstance(
                        new MyChartWebArgs(user, patientContext, "handleepichttp", null),
                        null, null, MyChartWebViewFragment.ButtonStyle.CLOSE);
                return ComponentActivity.makeIntent(context, myChartWebViewFragment);
            }

            return null;
        }

        private String _name;
    },

    /**
     * Adds the ability to personalize the app
     */
    PERSONALIZE() {
        // Personalize screen: a component fragment when the organization has the home page,
        // otherwise the legacy activity.
        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return LegacyPersonalizeActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {
            // do nothing
        }

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NONE};
        }

        @Override
        public String getName(Context context) {
            return "";
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String customizeFeatureString() {
            return "personalize";
        }

        @Override
        public boolean isFeatureEnabled(IWPPerson person) {
            // Enabled only by the legacy personalize service, whatever the person.
            return LegacyPersonalizeService.isPersonalizeFeatureEnabled();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public String getActivityDescriptor() {
            return "WB_PERSONALIZE";
        }

        @Override
        public boolean isComponentFeature() {
            // True only when the organization context, its organization and its HOME_PAGE feature
            // are all present.
            OrganizationContext organizationContext = ContextProvider.get().getContext();
            return organizationContext != null &&
                    organizationContext.getOrganization() != null &&
                    organizationContext.getOrganization().isFeatureAvailable(SupportedFeature.HOME_PAGE);
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext patientContext) {
            // The fragment is built for the session user context; the patientContext argument is
            // not used.
            return ComponentActivity.makeIntent(context, PersonalizeFragment.getInstance(
                            ContextProvider.get().getContext(Session.getServer(), Session.getUser())),
                    false, false);
        }

        private String _name;
    },

    MOBILE_ACCOUNT_SETTINGS() {

        // Mobile account settings screen, never stamped and without points.
        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return AccountSettingsActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {
            // don't show account settings
        }

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NONE};
        }

        @Override
        public String getName(Context context) {
            return "";
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String customizeFeatureString() {
            return "mobile_account_settings";
        }

        @Override
        public boolean isFeatureEnabled(IWPPerson person) {
            // Same DeviceService rule as NOTIFICATION_PREFERENCES, ignoring the person.
            return DeviceService.isAccountSettingsAvailable();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public String getActivityDescriptor() {
            return "WP_MOBILE_ACCOUNT_SETTINGS";
        }

        private String _name;
    },

    CHANGE_PASSWORD() {

        // Password change screen opened in reset mode.
        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return PasswordChangeActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NONE};
        }

        @Override
        public boolean isFeatureEnabled(IWPPerson person) {
            // Requires both account settings and password services to be available on the device
            // service.
            return DeviceService.isAccountSettingsAvailable() && DeviceService.isPasswordServicesFeatureAvailable();
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {
            // The base forwards to the one-argument form, a no-op here, before the password helper
            // marks the intent as PasswordReset.
            super.modifyIntent(intent, context);
            PasswordChangeActivity.updatePasswordChangeIntent(intent,
                    PasswordChangeActivity.PasswordChangeType.PasswordReset);
        }

        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {
            // don't stamp to the springboard
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String customizeFeatureString() {
            return "change_password";
        }

        @Override
        public String getActivityDescriptor() {
            return "CHANGE_PASSWORD";
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return null;
        }

        @Override
        public String getName(Context context) {
            return "";
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isServerSupported() {
            return true;
        }

        private String _name;
    },

    APP_PREFERENCES() {

        // App preferences activity with no points, name or stamping.
        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return PreferencesFragmentActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {
        }

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NONE};
        }

        @Override
        public String getName(Context context) {
            return "";
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return null;
        }

        @Override
        public String customizeFeatureString() {
            return "mobile_app_preferences";
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public String getActivityDescriptor() {
            // Descriptor used only by isFeatureFiltered.
            return "WP_APP_PREFERENCES";
        }

        private String _name;
    },

    /**
     * Paperless statements sign-up; same account inquiry points as billing, never stamped.
     */
    PAPERLESS_STATEMENTS()
    {
        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return PaperlessSignupActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("ACCOUNTINQUIRY",
                    "HBACCOUNTINQUIRY",
                    "SBOACCOUNTINQUIRY");
        }

        @Override
        public AlertType[] getAlertTypes() {
            // Summed by base makeBadgeNum under the PAPERLESS_SIGNUP key.
            return new AlertType[]{AlertType.PAPERLESS_SIGNUP};
        }

        @Override
        public String getName(Context context) {
            return "";
        }

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {
            // do not show this feature on the landing page.
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String customizeFeatureString() {
            return "paperless";
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public String getActivityDescriptor() {
            return "WP_PAPERLESS";
        }
        private String _name;
    },

    /**
     * Financial Assistance
     */
    FINANCIAL_ASSISTANCE()
    {

        // Financial assistance web page, never stamped.
        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return WebFinancialAssistanceActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return getSecurityPoints("FINANCIALASSISTANCE");
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NONE};
        }

        @Override
        public String getName(Context context)
        {
            return "";
        }

        @Override
        public void setName(String name)
        {
            _name = name;
        }

        @Override
        public Drawable getDefaultIcon(Context context)
        {
            return null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes)
        {

        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String customizeFeatureString()
        {
            return "financialassistance";
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isServerSupported()
        {
            // Available only when mobile-optimized billing is.
            return BillingUtils.isBillingMOAvailable();
        }

        private String _name;
    },
    /**
     * For testing the appointment monitoring.
     */
    TEST_APPOINTMENT_MONITORING() {

        // Appointment monitoring debug screen, keyed internal_appointment_monitoring and always
        // enabled.
        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return AppointmentMonitoringDebugActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NONE};
        }

        @Override
        public String getName(Context context) {
            // A fixed label that is not localized and ignores any stored name.
            return "Test Appointment Monitoring";
        }

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {
            // don't stamp to the springboard
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String customizeFeatureString() {
            return "internal_appointment_monitoring";
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isFeatureEnabled(IWPPerson person) {
            // Always true, bypassing server support and security points.
            return true;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isServerSupported() {
            return true;
        }

        private String _name;
    },

    /**
     * Jump Actions for attachments to open elsewhere
     */
    OPEN_ATTACHMENT() {

        // Attachment launcher with no points, name, key or stamping; always server supported.
        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return AttachmentLauncherActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NONE};
        }

        @Override
        public String getName(Context context) {
            return "";
        }

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {
            // don't show an attachment jump on the landing page.
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String customizeFeatureString() {
            return "";
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {

        }

        private String _name;
    },

    /**
     * Contact verification feature type.
     */
    CONTACT_VERIFICATION() {

        // Contact verification web page inside the component host; the email and mobile variants
        // below differ only in their web mode string.
        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(Context context) {
            return "";
        }

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public boolean isServerSupported() {
            // Needs the 2020 MO_CONTACT_VERIFICATION flag and the NPP-aware mobile-optimized
            // check.
            return Session.isFeatureAvailable2020(AuthenticateResponse.Available2020Features.MO_CONTACT_VERIFICATION)
                    && WebPageService.isMobileOptimizedFeatureAvailable(Session.isNPP());
        }
        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return context.getDrawable(R.drawable.wp_external_data);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {

        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String customizeFeatureString() {
            return "";
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Intent getComponentIntent(Context context, PatientContext patientContext) {
            UserContext contextUser = ContextProvider.get().getContext(Session.getServer(), Session.getUser());
            if (contextUser != null) {
                // Builds the web fragment with mode contactverification, the contact verification
                // manager, a personal information title and a close button; no user context gives
                // null.
                MyChartWebViewFragment webViewFragment = MyChartWebViewFragment.newInstance(
                        new MyChartWebArgs(contextUser, patientContext, "contactverification", null),
                        new ContactVerificationWebViewFragmentManager(),
                        context.getString(R.string.wp_personal_information_title), MyChartWebViewFragment.ButtonStyle.CLOSE);
                return ComponentActivity.makeIntent(context, webViewFragment);
            }
            return null;
        }

        private String _name;

    },

    /**
     * Email verification feature type.
     */
    EMAIL_VERIFICATION() {

        // Email variant of contact verification, same gates and manager.
        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(Context context) {
            return "";
        }

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public boolean isServerSupported() {
            return Session.isFeatureAvailable2020(AuthenticateResponse.Available2020Features.MO_CONTACT_VERIFICATION)
                    && WebPageService.isMobileOptimizedFeatureAvailable(Session.isNPP());
        }
        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return context.getDrawable(R.drawable.wp_external_data);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {

        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String customizeFeatureString() {
            return "";
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Intent getComponentIntent(Context context, PatientContext patientContext) {
            UserContext contextUser = ContextProvider.get().getContext(Session.getServer(), Session.getUser());
            if (contextUser != null) {
                // Same construction as CONTACT_VERIFICATION with mode emailverification.
                MyChartWebViewFragment webViewFragment = MyChartWebViewFragment.newInstance(
                        new MyChartWebArgs(contextUser, patientContext, "emailverification", null),
                        new ContactVerificationWebViewFragmentManager(),
                        context.getString(R.string.wp_personal_information_title), MyChartWebViewFragment.ButtonStyle.CLOSE);
                return ComponentActivity.makeIntent(context, webViewFragment);
            }
            return null;
        }

        private String _name;

    },

    /**
     * Mobile number variant of contact verification, same gates and manager.
     */
    MOBILE_VERIFICATION() {

        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(Context context) {
            return "";
        }

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public boolean isServerSupported() {
            return Session.isFeatureAvailable2020(AuthenticateResponse.Available2020Features.MO_CONTACT_VERIFICATION)
                    && WebPageService.isMobileOptimizedFeatureAvailable(Session.isNPP());
        }
        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return context.getDrawable(R.drawable.wp_external_data);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {

        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String customizeFeatureString() {
            return "";
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Intent getComponentIntent(Context context, PatientContext patientContext) {
            UserContext contextUser = ContextProvider.get().getContext(Session.getServer(), Session.getUser());
            if (contextUser != null) {
                // Same construction as CONTACT_VERIFICATION with mode mobileverification.
                MyChartWebViewFragment webViewFragment = MyChartWebViewFragment.newInstance(
                        new MyChartWebArgs(contextUser, patientContext, "mobileverification", null),
                        new ContactVerificationWebViewFragmentManager(),
                        context.getString(R.string.wp_personal_information_title), MyChartWebViewFragment.ButtonStyle.CLOSE);
                return ComponentActivity.makeIntent(context, webViewFragment);
            }
            return null;
        }

        private String _name;

    },

    /**
     * Logout feature type.
     */
    LOGOUT() {

        // Carries no name, points or key and is never stamped; isComponentFeature stays false, so
        // only the host activity class is provided.
        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return ComponentActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(Context context) {
            return "";
        }

        @Override
        public void setName(String name) {
            _name = "";
        }

        @Override
        public boolean isServerSupported() {
            return true;
        }


        @Override
        public Drawable getDefaultIcon(Context context) {
            return null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {

        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String customizeFeatureString() {
            return "";
        }
        private String _name;

    },

    APPOINTMENT_ARRIVAL_SETUP() {

        // Setup screen for appointment arrival, gated by the 2017 GEOLOCATION_SIGNIN flag.
        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return AppointmentArrivalSetupActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            // Either self-arrival or appointment review permission enables it.
            return getSecurityPoints("GEOLOCATIONSELFARRIVAL", "APPTREVIEW");
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(Context context) {
            return "";
        }

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public boolean isServerSupported() {
            return Session.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.GEOLOCATION_SIGNIN);
        }


        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {

        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String customizeFeatureString() {
            return "";
        }

        @Override
        public Intent getComponentIntent(Context context, PatientContext patientContext) {
            // When arrival is already ENABLED there is nothing to set up, so no intent is
            // returned.
            if (AppointmentLocationManager.getAppointmentArrivalFeatureStatus(context) == AppointmentArrivalFeatureStatus.ENABLED) {
                return null;
            }

            UserContext currentUser = ContextProvider.get().getContext(Session.getServer(), Session.getUser());
            if (currentUser == null) return null;

            // The setup activity builds its own intent from the user context; the patientContext
            // argument is not used.
            return AppointmentArrivalSetupActivity.makeIntent(context, currentUser);
        }

        private String _name;
    },

    APPOINTMENT_ARRIVAL_CHECKIN() {

        // Arrival check-in launched from a deep link through the three-argument
        // getComponentIntent; the two-argument form returns null.
        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return AppointmentArrivalCheckInActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public AlertType[] getAlertTypes() {
            return null;
        }

        @Override
        public String getName(Context context) {
            return "";
        }

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public boolean isServerSupported() {
            return Session.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.GEOLOCATION_SIGNIN);
        }


        @Override
        public boolean isComponentFeature() {
            return true;
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {

        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String customizeFeatureString() {
            return "";
        }

        // Parses the deep link's query parameters by lower-cased name, then returns the arrival
        // intent only when csn, a start time and a patient were all resolved; a missing or
        // unparseable value in any of the three yields null.
        @Override
        public Intent getComponentIntent(Context context, PatientContext patientContext, String deepLinkURL) {
            Uri deepLink = Uri.parse(deepLinkURL);
            String csn = null;
            Date startTime = null;
            PatientAccess patientAccess = null;
            boolean initiatedWithBeacons = false;
            boolean userInitiated = false;

            if (deepLink != null) {
                Set<String> paramNames = deepLink.getQueryParameterNames();
                for (String paramName : paramNames) {
                    String paramValue = deepLink.getQueryParameter(paramName);

                    if (paramValue == null) {
                        continue;
                    }

                    // Names are compared after usLowerCase, so CSN, Csn and csn all match.
                    if (StringUtil.usLowerCase(paramName).equals("csn")) {
                        csn = paramValue;
                    } else if (StringUtil.usLowerCase(paramName).equals("starttime")) {
                        String unencodedTime = Uri.decode(paramValue);
                        // The start time must parse as ISO 8601; a failed parse leaves startTime
                        // null and the result null.
                        startTime = DateUtil.stringToDate(unencodedTime, DateUtil.DateFormatType.ISO_8601);
                    } else if (StringUtil.usLowerCase(paramName).equals("patientindex")) {
                        try {
                            // The index selects one of the session's patients; a non-integer value
                            // is caught and leaves the patient unresolved.
                            patientAccess = Session.getPatientAtIndex(Integer.valueOf(paramValue));
                        } catch (NumberFormatException ignored) {
                            // A value that is not an integer leaves the patient unresolved.
                        }
                    } else if (StringUtil.usLowerCase(paramName).equals("isinitiatedwithbeacons")) {
                        // Boolean.valueOf gives true only for "true" in any case; anything else
                        // leaves the flag false.
                        initiatedWithBeacons = Boolean.valueOf(paramValue);
                    } else if (StringUtil.usLowerCase(paramName).equals("isuserinitiated")) {
                        userInitiated = Boolean.valueOf(paramValue);
                    }
                }
            }

            // Example: ?CSN=5&PatientIndex=x resolves csn "5" but no patient, so null is returned.
            if (!StringUtil.isNullOrEmpty(csn) && startTime != null && patientAccess != null) {
                return AppointmentLocationManager.getArrivalIntent(context, csn, startTime, patientAccess, initiatedWithBeacons, userInitiated);
            }

            return null;
        }

        private String _name;
    },

    /**
     * Jump Actions for tiff attachments to open elsewhere
     */
    TIFF_ATTACHMENT() {

        // Launcher for TIFF attachments, otherwise the same as OPEN_ATTACHMENT.
        @Override
        public Class<? extends AppCompatActivity> getActivityClass() {
            return TiffLauncherActivity.class;
        }

        @Override
        public Set<String> getSecurityPointStrings() {
            return new HashSet<>();
        }

        @Override
        public AlertType[] getAlertTypes() {
            return new AlertType[]{AlertType.NONE};
        }

        @Override
        public String getName(Context context) {
            return "";
        }

        @Override
        public void setName(String name) {
            _name = name;
        }

        @Override
        public Drawable getDefaultIcon(Context context) {
            return null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void addToSpringboard(String featureId, List<IFeature> stampedFeatures, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes) {
            // don't show an attachment jump on the landing page.
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String customizeFeatureString() {
            return "";
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isServerSupported() {
            return true;
        }

        @Override
        public void modifyIntent(Intent intent, Context context) {

        }

        private String _name;
    };

    /**
     * Every constant, built once; getFeatureSet hands out copies so callers cannot change it.
     */
    private static final EnumSet<BaseFeatureType> ALL_FEATURES;
    /**
     * Downloaded icons keyed by type, shared by all callers and cleared by resetAllFeatures;
     * EnumMap is not synchronized.
     */
    private static final Map<BaseFeatureType, Bitmap> WEB_ICON_MAP;

    static {
        // Java initializes enum constants before this static block runs, so both collections exist
        // only once every constant is built.
        ALL_FEATURES = EnumSet.allOf(BaseFeatureType.class);
        WEB_ICON_MAP = new EnumMap<>(BaseFeatureType.class);
    }



    /**
     * Get the default feature name
     */
    public abstract String getName(Context context);

    /**
     * May return null; base makeBadgeNum treats null as no alert types.
     */
    public abstract AlertType[] getAlertTypes();

    // Returns a copy so that filtering the result never changes ALL_FEATURES
    public static Set<BaseFeatureType> getFeatureSet() {
        return EnumSet.copyOf(ALL_FEATURES);
    }

    /**
     * Keeps the types whose server side supports them. The result is a plain HashSet, so its
     * iteration order does not follow declaration order; an empty input gives an empty set.
     */
    public static Set<BaseFeatureType> filterAvailableFeatures(Set<BaseFeatureType> types) {
        Set<BaseFeatureType> features = new HashSet<>(types.size());
        for (BaseFeatureType base : types) {
            if (base.isServerSupported()) {
                features.add(base);
            }
        }
        return features;
    }

    /**
     * Keeps the types enabled for this patient through the one-argument isFeatureEnabled, which
     * several constants override to ask only their component.
     */
    public static Set<BaseFeatureType> filterEnabledFeatures(IWPPatient patient, Set<BaseFeatureType> types) {
        Set<BaseFeatureType> features = new HashSet<>(types.size());
        for (BaseFeatureType base : types) {
            if (base.isFeatureEnabled(patient)) {
                features.add(base);
            }
        }
        return features;
    }

    public static List<BaseFeatureType> getAllTypesInOrder() {
        // Fixed order of the 24 types that can appear as landing tiles; Arrays.asList gives a
        // fixed-size list, so adding or removing entries throws.
        return Arrays.asList(TEST_RESULTS_LIST, MESSAGES_LIST, APPOINTMENTS_LIST, COVID_STATUS, SCHEDULE_APPOINTMENT, WEB_SCHEDULE_APPOINTMENT,
                MEDICATIONS_LIST, TODO, ONMYWAY, DOCUMENT_CENTER, HEALTH_REMINDERS_LIST, HEALTH_SUMMARY, BILLING_ACCOUNTS_LIST,
                PREMIUM_BILLING, PATIENT_ESTIMATES, LETTERS, QUESTIONNAIRES, TRACK_MY_HEALTH, SHARE_EVERYWHERE, INSURANCE_LEGACY,
                QUICKSCHEDULE, EVISIT, SYMPTOMCHECKER, EDUCATION);
    }

    /**
     * Returns a map with all the customizable feature's custom id string as
     * the key and the feature as the value.
     *
     * @return map with all the customizable feature's custom id string as
     * the key and the feature as the value
     */
    public static Map<String, BaseFeatureType> getAllCustomFeatureMap() {
        Map<String, BaseFeatureType> featureMap = new HashMap<>();
        for (BaseFeatureType feature : BaseFeatureType.values()) {
            String customFeatureString = feature.customizeFeatureString();
            // Empty strings mark non-customizable types and are left out.
            if (!StringUtil.isNullOrEmpty(customFeatureString)) {
                featureMap.put(customFeatureString, feature);
            }
        }

        return featureMap;
    }

    public static void resetAllFeatures() {
        // Clears downloaded icons first, so getIcon falls back to default drawables.
        WEB_ICON_MAP.clear();
        for (BaseFeatureType base : EnumSet.allOf(BaseFeatureType.class)) {
            // setName(null) restores the default title for types whose getName falls back on a
            // null name; types without a fallback then return null.
            base.setName(null);
        }
    }

    /**
     * Whether the feature's activity descriptor is among the given hidden features.
     */
    static boolean isFeatureFiltered(BaseFeatureType featureType, List<String> hiddenFeatures) {
        // A null hidden list or a null descriptor never hides a type; most types keep the base
        // null descriptor.
        if(hiddenFeatures == null || featureType.getActivityDescriptor() == null)
            return false;
        else
            return hiddenFeatures.contains(featureType.getActivityDescriptor());
    }

    public String getActivityDescriptor() {
        // Base default; only types that override this can be hidden by isFeatureFiltered.
        return null;
    }

    /**
     * @param notificationItems Contains the number of badge notifications for each AlertType
     */
    public int makeBadgeNum(Map<String, Integer> notificationItems) {
        // Sums the counts under this type's alert keys, skipping null types, NONE and null values.
        // Example: types {NEW_LABS, NEW_INPATIENT_LAB} with map {NEW_LABS: 2, NEW_INPATIENT_LAB:
        // null} give 2; null alert types give 0.
        int totalBadgeNum = 0;
        if (getAlertTypes() != null) {
            for (AlertType type : getAlertTypes()) {
                if (type != null && !type.equals(AlertType.NONE) && notificationItems.containsKey(type.getTypeString())) {
                    Integer badgeNum = notificationItems.get(type.getTypeString());
                    totalBadgeNum += (badgeNum == null) ? 0 : badgeNum;
                }
            }
        }
        return totalBadgeNum;
    }

    public boolean isSecurityEnabled() {
        // Uses the session's current person.
        return isSecurityEnabled(Session.getCurrentPerson());
    }

    public boolean isSecurityEnabled(IWPPerson person) {
        // Passes as soon as one listed point is enabled for the person; for {INBOX, OUTBOX} with
        // only OUTBOX enabled the result is true.
        Set<String> securityPointStrings = getSecurityPointStrings();
        for (String securityPoint : securityPointStrings) {
            if (Session.isFeatureEnabled(securityPoint, person)) {
                return true;
            }
        }

        // Reached when no point matched: an empty set counts as allowed, a non-empty set with none
        // enabled as denied.
        return securityPointStrings.isEmpty();
    }

    /**
     * Whether or not this feature is enabled for the current person, based on both the server supporting it and the security points
     * @return whether or not this feature is enabled
     */
    public boolean isFeatureEnabled() {
        // Uses the session's current person; constants may override either form.
        return isFeatureEnabled(Session.getCurrentPerson());
    }

    public boolean isFeatureEnabled(IWPPerson person) {
        // Base rule: the server must support the type and the person must pass isSecurityEnabled;
        // several constants replace it with a component access check.
        return isServerSupported() && isSecurityEnabled(person);
    }

    public void modifyIntent(Intent intent, Context from) {
        // Forwards to the one-argument form, so constants that override only that form are still
        // reached through this entry point.
        modifyIntent(intent);
    }

    /**
     * Override this if you need modify the intent before loading it.
     *
     * If you need context, override {@link BaseFeatureType#modifyIntent(Intent, Context)}
     */
    public void modifyIntent(Intent intent) { }

    /**
     * Returns the intent to launch this feature; null by default.
     */
    public Intent getComponentIntent(Context context, PatientContext patientContext) {
        // Base default for non-component types; component constants override this.
        return null;
    }

    /**
     * Returns an intent to launch this feature for the given feature id; null by default.
     */
    public Intent getComponentIntent(Context context, PatientContext patientContext, String featureId) {
        // Only ASK_QUESTIONNAIRE and APPOINTMENT_ARRIVAL_CHECKIN override this form.
        return null;
    }

    public void putWebIcon(Bitmap bitmap) {
        // Replaces any earlier icon for this type; the entry stays until resetAllFeatures clears
        // the map.
        WEB_ICON_MAP.put(this, bitmap);
    }

    public Bitmap getBitmap() {
        return WEB_ICON_MAP.get(this);
    }

    public Drawable getIcon(Context context) {
        // A downloaded bitmap takes priority; without one, the constant's default drawable is
        // used, which may be null.
        Bitmap webIcon = getBitmap();
        if (webIcon != null) {
            return new BitmapDrawable(context.getResources(), webIcon);
        } else {
            return getDefaultIcon(context);
        }
    }

    /**
     * Implementations append at most one BaseFeature, and only when their rules allow it;
     * APPOINTMENTS_LIST also edits badgeCounts in place.
     */
    public abstract void addToSpringboard(String featureId, List<IFeature> springboard, Map<String, Integer> badgeCounts, Set<BaseFeatureType> allowedTypes);

    // Custom id string of the feature; null or empty when it is not customizable
    public abstract String customizeFeatureString();

    /**
     * May return null for types that are never stamped.
     */
    public abstract Drawable getDefaultIcon(Context context);

    /**
     * May return null, as UNSUPPORTED does.
     */
    public abstract Class<? extends AppCompatActivity> getActivityClass();

    /**
     * An empty set means no point is required by base isSecurityEnabled.
     */
    public abstract Set<String> getSecurityPointStrings();

    /**
     * Base default: launched through getActivityClass rather than getComponentIntent.
     */
    public boolean isComponentFeature() { return false; }

    /**
     * Checked first by base isFeatureEnabled and by filterAvailableFeatures.
     */
    public abstract boolean isServerSupported();

    /**
     * Implementations usually store the value on the constant; a few ignore it.
     */
    public abstract void setName(String name);

    /**
     * Builds a new mutable set on each call, so callers may change it freely; no arguments give an
     * empty set, and duplicate names collapse into one entry.
     */
    private static Set<String> getSecurityPoints(String ... securityPoints) {
        Set<String> securityPointSet = new HashSet<>();
        Collections.addAll(securityPointSet, securityPoints);
        return securityPointSet;
    }
}
