package epic.mychart.android.library.general;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IH2GManageMyAccountComponentAPI;
import com.brivitra.patientengagement.core.component.IHomePageComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.component.IToDoComponentAPI;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.homepage.HomePageComponentAPI;
import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuGroup;
import com.brivitra.patientengagement.homepage.menu.webservice.items.MenuItem;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.general.WPAccessResult;
import epic.mychart.android.library.api.shared.IWPPerson;
import epic.mychart.android.library.api.springboard.WPAPIHomepage;
import epic.mychart.android.library.api.user.WPAPIUserManager;
import epic.mychart.android.library.appointments.AppointmentAfterVisitSummaryActivity;
import epic.mychart.android.library.appointments.FutureAppointmentFragment;
import epic.mychart.android.library.community.WebCommunityManageMyAccountsActivity;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.dialogs.DialogUtil;
import epic.mychart.android.library.healthsummary.HealthSummaryType;
import epic.mychart.android.library.pushnotifications.DeepLinkDataHolder;
import epic.mychart.android.library.pushnotifications.PushNotificationService;
import epic.mychart.android.library.springboard.BaseFeature;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.testresults.TestResultDetailActivity;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.webapp.Parameter;
import epic.mychart.android.library.webapp.WebPageService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Handles getting activities for deep linking into MyChart.
 **/
@SuppressWarnings({"SameParameterValue", "unused"})
public class DeepLinkManager {
    public static final String EpicMychartUrlPrefix = "epicmychart://";
    public static final String EpicHttpUrlPrefix = "epichttp://";
    // All epichttp constants are compared against the lowercased URL, so they must stay lowercase.
    public static final String EpicHttpDirectUrl = "epichttp://url";
    public static final String EpicHttpAddFlowsheetReadingsUrl = "epichttp://pefltdtl";
    public static final String EpicHttpStartVideoVisit = "epichttp://startvideovisit";
    public static final String EpicHttpMessages = "epichttp://messages";
    public static final String EpicHttpPastAppointmentNotes = "epichttp://visitsummary/notes";
    public static final String EpicHttpPastAdmissionNotes = "epichttp://admissionsummary/notes";
    public static final String EpicHttpToDoChanges = "epichttp://todo/changes";
    public static final String ImmunizationsKey = "immunizations";
    public static final String AllergiesKey = "allergies";
    public static final String HealthIssuesKey = "healthissues";
    public static final String H2G_ORGANIZATION_ID_KEY = "h2g_org_id";
    public static final String EpicHttpH2GOrgID = "remoteOrgID";
    public static final String EpicHttpH2GOrgName = "remoteOrgName";
    public static final String QUERY_PARAMETERS = "queryparameters";

    public interface IDeepLinkActionListener{
        /**
         * Returning true means the listener handled the link, and every caller then stops its own
         * handling.
         */
        boolean onDeepLinkInvoked(Map<String, String> deepLinkInfo);
    }

    // A single static slot: setting a listener replaces the previous one, and it stays referenced
    // until removed.
    private static IDeepLinkActionListener sDeepLinkActionListener = null;

    public static void setDeepLinkActionListener(IDeepLinkActionListener callback){
        sDeepLinkActionListener = callback;
    }

    public static void removeDeepLinkActionListener(){
        sDeepLinkActionListener = null;
    }

    public static IDeepLinkActionListener getDeepLinkActionListener(){
        return sDeepLinkActionListener;
    }

    /**
     * The possible results of an attempt to launch a deep link.
     */
    public enum DeepLinkLaunchResult {

        /**
         * The deep link was successfully launched.
         */
        LaunchSuccess,

        /**
         * The deep link could not be launched and the reason is not known to be caused by any of the below listed reasons.
         */
        LaunchFailedUnknown,

        /**
         * The deep link could not be launched because its launch target is not supported by the server.
         */
        LaunchFailedUnsupported,

        /**
         * The deep link could not be launched because its launch target requires security that is not present.
         */
        LaunchFailedNoSecurity,

        /**
         * The deep link could not be launched because the URL is invalid for a deep link.
         */
        LaunchFailedBadUrl,

        /**
         * The deep link could not be launched because the patient is not correct.
         */
        LaunchFailedPatientNotCurrent,

        /**
         * The deep link could not be launched because the patient was not found in the patient list.
         */
        LaunchFailedPatientNotFound,

        /**
         * The deep link could not be launched because something needed was not available.
         */
        LaunchFailedUnable,
    }

    //region Epic HTTP Deep Link

    /**
     * Returns the error message for the given DeepLinkLaunchResult.
     */
    public static String getErrorMessageForDeepLinkLaunchResult(Context context, DeepLinkLaunchResult result) {
        String message;

        // Only security, support and unknown failures have user-facing text. Every other result,
        // LaunchSuccess included, maps to an empty string.
        switch (result) {
            case LaunchFailedNoSecurity:
                message = context.getString(R.string.wp_deeplink_nosecurity);
                break;
            case LaunchFailedUnsupported:
            case LaunchFailedUnable:
            case LaunchFailedUnknown:
                message = context.getString(R.string.wp_deeplink_notsupported);
                break;
            default:
                message = "";
        }

        return message;
    }

    /**
     * Handles the launching of an Epic HTTP deep link.  Shows an OK dialog if it can't be launched.
     * @param epicHttpDeepLinkUrl An epichttp:// URL.
     */
    public static void tryLaunchActivityForEpicHttpDeepLink(Context context, String epicHttpDeepLinkUrl) {
        tryLaunchActivityForEpicHttpDeepLink(context, null, epicHttpDeepLinkUrl, null);
    }

    // The patient is switched first so the feature checks and the intent reflect the target. The
    // switch result is ignored, and a null target keeps the current patient.
    public static void tryLaunchActivityForEpicHttpDeepLink(Context context, IPEPerson target, String epicHttpDeepLinkUrl, String orgId){
        //Switch to the appropriate patient.
        switchContextForPerson(context, target);
        DeepLinkLaunchResult result = launchActivityForEpicHttpDeepLink(context, epicHttpDeepLinkUrl, orgId);
        if (result != DeepLinkLaunchResult.LaunchSuccess) {
            String errorMsg = getErrorMessageForDeepLinkLaunchResult(context, result);
            // Results with no message (bad URL, patient not current or not found) fail without any
            // dialog.
            if(!StringUtil.isNullOrEmpty(errorMsg)) {
                DialogUtil.showOkDialog(context, context.getString(R.string.wp_generic_failure_title), errorMsg);
            }
        }
    }

    /**
     * Launches an Epic HTTP deep link and shows the appropriate MyChart screen.
     * @param context The context.
     * @param epicHttpDeepLinkUrl An epichttp:// link
     */
    public static DeepLinkLaunchResult launchActivityForEpicHttpDeepLink(Context context, String epicHttpDeepLinkUrl, String orgId) {
        boolean wasHandled = false;
        IDeepLinkActionListener deepLinkActionListener = DeepLinkManager.getDeepLinkActionListener();
        // The external listener gets an unmodifiable map holding only "url". If it returns true,
        // success is reported and nothing is launched here.
        if (deepLinkActionListener != null) { //Ask the external listener if it wants to handle the deeplink first
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("url", epicHttpDeepLinkUrl);
            wasHandled = deepLinkActionListener.onDeepLinkInvoked(Collections.unmodifiableMap(hashMap));
        }
        if (wasHandled) {
            return DeepLinkLaunchResult.LaunchSuccess;
        }

        BaseFeatureType feature = getBaseFeatureFromEpicHttpUrl(epicHttpDeepLinkUrl);
        Intent activityIntent = getIntentForEpicHttpDeepLink(context, feature, epicHttpDeepLinkUrl, orgId);
        return doLaunchDeepLinkActivity(context, feature, activityIntent);
    }

    /**
     * Returns an Intent for the given MyChart Mobile deep link URL.  The deep link URL will also the parsed for any
     * query parameters.
     *
     * @param feature     The feature for the given deep link URL.  See {@link DeepLinkManager#getBaseFeatureFromEpicHttpUrl}
     * @param deepLinkUrl The deep link URL to get an intent for.
     * @return An Intent object for the default Activity for the given deep link, or {@code null} if there is no default
     * Activity.
     */
    public static Intent getIntentForEpicHttpDeepLink(Context context, BaseFeatureType feature, String deepLinkUrl, String orgId) {
        // A null feature covers non-epichttp links, unknown modes without the generic jump, and
        // having no user session.
        if (feature == null) {
            return null;
        }

        Intent result = BaseFeature.getDefaultIntent(context, feature, deepLinkUrl);
        // Query parameters are processed only when the feature has a default intent.
        if (result != null) {
            processQueryParameters(deepLinkUrl, result, feature, orgId);
        }

        return result;
    }

    /**
     * A helper method that adds any query parameters in the URL to the given intent.
     */
    private static void processQueryParameters(String deepLinkUrl, Intent intent, BaseFeatureType feature, String orgId) {
        Uri deepLinkUri = Uri.parse(deepLinkUrl);
        ArrayList<Parameter> queryParameters = new ArrayList<>();
        if (deepLinkUri != null) {
            String organizationId = orgId;
            for (String parameterName : deepLinkUri.getQueryParameterNames()) {
                // The remoteOrgID query parameter overrides the orgId argument, is not forwarded
                // under its own name, and comes back below as h2g_org_id.
                if (EpicHttpH2GOrgID.equalsIgnoreCase(parameterName)) {
                    organizationId = deepLinkUri.getQueryParameter(parameterName);
                    //this is not passed through as a regular query parameter
                } else {
                    // feature is non-null here because getIntentForEpicHttpDeepLink returns early
                    // on null. A message detail link with an id gets the extra flag added just
                    // before the id parameter itself.
                    if("id".equalsIgnoreCase(parameterName) && feature.equals(BaseFeatureType.MESSAGE_DETAIL)) {
                        queryParameters.add(new Parameter("MyChartWebViewFragment.KEY_LAUNCH_H2G_FROM_LOCAL_ORG", "1"));
                    }
                    queryParameters.add(new Parameter(parameterName, deepLinkUri.getQueryParameter(parameterName)));
                }
            }
            orgId = organizationId;
        }

        if (feature == BaseFeatureType.HEALTH_SUMMARY) {
            if (StringUtil.usLowerCase(deepLinkUrl).contains(ImmunizationsKey)) {
                queryParameters.add(new Parameter("tab", HealthSummaryType.Immunizations.getURLQueryParameter()));
            } else if (StringUtil.usLowerCase(deepLinkUrl).contains(AllergiesKey)) {
                queryParameters.add(new Parameter("tab", HealthSummaryType.Allergies.getURLQueryParameter()));
            } else if (StringUtil.usLowerCase(deepLinkUrl).contains(HealthIssuesKey)) {
                queryParameters.add(new Parameter("tab", HealthSummaryType.HealthIssues.getURLQueryParameter()));
            }
        }

        // Pick the appropriate tab to launch for the To Do activity.
        if (StringUtil.usLowerCase(deepLinkUrl).startsWith(EpicHttpToDoChanges)) {
            queryParameters.add(new Parameter("tab", "changes"));
        }

        // The prefixes are lowercase constants compared against the lowercased URL, so the link's
        // case does not matter. The returned intent replaces the local one and receives the
        // parameter list at the end.
        if (StringUtil.usLowerCase(deepLinkUrl).startsWith(EpicHttpStartVideoVisit)) {
            intent = FutureAppointmentFragment.updateIntentToStartVideoVisit(intent);
        }

        if (StringUtil.usLowerCase(deepLinkUrl).startsWith(EpicHttpPastAppointmentNotes) || StringUtil.usLowerCase(deepLinkUrl).startsWith(EpicHttpPastAdmissionNotes) ) {
            queryParameters.add(new Parameter("submode", "notes"));
        }
        //Clears the baseurl and includes the actual url.
        if (StringUtil.usLowerCase(deepLinkUrl).startsWith(EpicHttpDirectUrl) && StringUtil.usLowerCase(deepLinkUrl).contains("url=")) {
            queryParameters = new ArrayList<Parameter>();
            queryParameters.add(new Parameter("url", deepLinkUrl.substring(StringUtil.usLowerCase(deepLinkUrl).indexOf("url=")+4)));
        }

        if (feature == BaseFeatureType.GENERIC_MO_JUMP) {
            intent = ComponentActivity.addToFragmentParameters(intent, "KEY_GENERIC_LINK", deepLinkUrl);
        }
        // A blank org id, from both the argument and the URL, adds no parameter.
        if(!StringUtils.isNullOrWhiteSpace(orgId)) {
            queryParameters.add(new Parameter(H2G_ORGANIZATION_ID_KEY, orgId));
        }

        // The list is attached even when it is empty.
        intent.putParcelableArrayListExtra(QUERY_PARAMETERS, queryParameters);
    }

    /**
     * Returns whether or not the given URL is an Epic HTTP deep link.
     *
     * @param epicHttpDeepLinkUrl The URL to check.
     * @return True if the given URL is an Epic HTTP deep link, false otherwise.
     */
    public static boolean isEpicHttpDeepLinkUrl(String epicHttpDeepLinkUrl) {
        // This is false without a user session even for a well-formed link, since
        // getBaseFeatureFromEpicHttpUrl needs Session.getUser.
        return getBaseFeatureFromEpicHttpUrl(epicHttpDeepLinkUrl) != null;
    }

    /**
     * Returns the BaseFeature for the given deep link URL.
     */
    public static BaseFeatureType getBaseFeatureFromEpicHttpUrl(String deepLinkUrl) {
        if (StringUtil.isNullOrEmpty(deepLinkUrl)) {
            return null;
        }
        String mode;

        //If we have not retrieved the list of available patients, we cannot know which feature to launch
        if(Session.getUser() == null){
            return null;
        }
        //Get the feature from the url.
        String modifiedUrl = StringUtil.usLowerCase(deepLinkUrl);
        // This rejects both a missing prefix (-1) and a prefix that is not at the very start.
        int index = modifiedUrl.indexOf(EpicHttpUrlPrefix);
        if (index != 0) {
            return null;
        }
        String urlSubstring = modifiedUrl.substring(index + EpicHttpUrlPrefix.length());
        String[] urlParams = urlSubstring.split("\\?");
        String[] noBrackets = urlParams[0].split("\\[");
        mode = noBrackets[0];
        index = mode.indexOf('[');
        if(index != -1){
            mode = mode.substring(0, index);
        }
        return getBaseFeatureTypeFromFeature(mode);
    }

    /**
     * Converts the String mode into a BaseFeatureType. The String mode is originally from an EpicHTTP deep link.
     * @param feature The String version of the mode.
     * @return A corresponding BaseFeatureType for the given feature.
     */
    static BaseFeatureType getBaseFeatureTypeFromFeature(String feature){
        //Determine what feature the mode represents.
        DeepLinkType deepLinkType = DeepLinkType.getEnum(feature);

        //If the feature is not supported (a generic link), launch the generic jump.
        if(deepLinkType == DeepLinkType.UNSUPPORTED){
            // Only go to generic link if it's enabled
            return Session.isFeatureAvailable2019(AuthenticateResponse.Available2019Features.GENERIC_MO_JUMP) && WebPageService.isMobileOptimizedFeatureAvailable() ? BaseFeatureType.GENERIC_MO_JUMP : null;
        }

        // Known modes map through the constant's own getBaseFeature, several of which read session
        // state at call time. An unknown mode maps to GENERIC_MO_JUMP only when both the server
        // feature and mobile-optimized pages are available, and otherwise to null.
        return deepLinkType.getBaseFeature();
    }

    // Each constant lists the lowercase modes it accepts. Lookups are case-insensitive and the
    // first matching constant in declaration order wins, so a mode repeated in a later constant
    // would never reach it.
    public enum DeepLinkType {
        LAB("labs", "clinical/testresults"){
            public BaseFeatureType getBaseFeature(){return BaseFeatureType.TEST_RESULTS_LIST;}
        },
        APPOINTMENTS("appointments", "visits"){
            public BaseFeatureType getBaseFeature(){return BaseFeatureType.APPOINTMENTS_LIST;}
        },
        /**
         * Evaluated on every call, so the result follows whether native scheduling is currently
         * enabled.
         */
        SCHEDULING("apptmake", "apptsched", "scheduling"){
            public BaseFeatureType getBaseFeature(){
                return BaseFeatureType.SCHEDULE_APPOINTMENT.isFeatureEnabled() ? BaseFeatureType.SCHEDULE_APPOINTMENT : BaseFeatureType.WEB_SCHEDULE_APPOINTMENT;
            }
        },
        MEDICATIONS("medslist", "clinical/medications"){
            public BaseFeatureType getBaseFeature(){return BaseFeatureType.MEDICATIONS_LIST;}
        },
        HEALTHMAINT("healthmaint"){
            public BaseFeatureType getBaseFeature(){return Session.getServer().isFeatureAvailable(SupportedFeature.LAUNCH_PREVENTIVE_CARE_FOR_HEALTH_MAINT) ? BaseFeatureType.PREVENTIVE_CARE : TODO.getBaseFeature();}
        },
        TODO("todo", "todochanges", "todo/changes"){
            public BaseFeatureType getBaseFeature(){return Session.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.TODO)? BaseFeatureType.TODO : BaseFeatureType.HEALTH_REMINDERS_LIST;}
        },
        TODO_CHANGE_DETAILS("app/todo/change"){
            public BaseFeatureType getBaseFeature(){return BaseFeatureType.TODO_CHANGE_DETAIL;}
        },
        PREVENTIVE_CARE("healthadvisories"){
            public BaseFeatureType getBaseFeature(){return BaseFeatureType.PREVENTIVE_CARE;}
        },
        HEALTH_SUMMARY("snapshot", "immunizations", "healthsummary", "healthissues", "clinical/healthissues", "clinical/allergies", "clinical/immunizations"){
            public BaseFeatureType getBaseFeature(){return BaseFeatureType.HEALTH_SUMMARY;}
        },
        QUESTIONNAIRES("questionnairelist","questionnaires"){
            public BaseFeatureType getBaseFeature(){return BaseFeatureType.QUESTIONNAIRES;}
        },
        ASK_QUESTIONNAIRE("questionnaire/mychartquestionnaire/askquestionnaire", "questionnaire/mychartquestionnaire/askfromseries"){
            public BaseFeatureType getBaseFeature(){return BaseFeatureType.ASK_QUESTIONNAIRE;}
        },
        LEGACY_GENERAL_QUESTIONNAIRE("questionnaire"){
            public BaseFeatureType getBaseFeature(){return BaseFeatureType.LEGACY_GENERAL_QUESTIONNAIRE;}
        },
        HISTORY_QUESTIONNAIRE("histques"){
            public BaseFeatureType getBaseFeature(){return BaseFeatureType.HISTORY_QUESTIONNAIRE;}
        },
        TRACK_MY_HEALTH("pefltlst", "trackmyhealth"){
            public BaseFeatureType getBaseFeature(){return BaseFeatureType.TRACK_MY_HEALTH;}
        },
        ADD_FLOWSHEET_READINGS("pefltdtl", "addflowsheetreadings"){
            public BaseFeatureType getBaseFeature(){return BaseFeatureType.ADD_FLOWSHEET_READINGS;}
        },
        INSURANCE_LEGACY("htmlinsuranceidcard"){
            public BaseFeatureType getBaseFeature(){return BaseFeatureType.INSURANCE_LEGACY;}
        },
        ONMYWAY("onmyway", "scheduling/onmyway/postlogin"){
            public BaseFeatureType getBaseFeature(){return BaseFeatureType.ONMYWAY;}
        },
        LETTERS("letters"){
            public BaseFeatureType getBaseFeature(){return BaseFeatureType.LETTERS;}
        },
        BILLING("accountsummary", "billing/summary"){
            public BaseFeatureType getBaseFeature(){return BaseFeatureType.BILLING_ACCOUNTS_LIST;}
        },
        BILLING_PAYMENT("billing/payment/makepayment"){
            public BaseFeatureType getBaseFeature(){return BaseFeatureType.BILLING_PAYMENTS;}
        },
        BILLING_AUTO_PAY_SIGNUP("billing/autopay/signup"){
            public BaseFeatureType getBaseFeature(){return BaseFeatureType.BILLING_AUTO_PAY_SIGNUP;}
        },
        BILLING_DETAILS("billing/details"){
            public BaseFeatureType getBaseFeature(){return BaseFeatureType.BILLING_DETAILS;}
        },
        PREMIUM_BILLING("premiumbilling", "insurance/premiumbilling", "insurance/premiumpayment/paymentlanding", "insurance/premiumautopay/start"){
            public BaseFeatureType getBaseFeature(){return BaseFeatureType.PREMIUM_BILLING;}
        },
        ONDEMANDTELEHEALTH("ondemandtelehealth","telehealth") {
            public BaseFeatureType getBaseFeature() { return BaseFeatureType.QUICKSCHEDULE; }
        },
        DOCUMENT_CENTER("mydocs"){
            public BaseFeatureType getBaseFeature(){return BaseFeatureType.DOCUMENT_CENTER;}
        },
        DOCUMENT_HUB("documents"){
            public BaseFeatureType getBaseFeature(){return BaseFeatureType.DOCUMENT_HUB;}
        },
        UPCOMING_ORDERS("app/upcoming-orders"){
            public BaseFeatureType getBaseFeature(){return BaseFeatureType.UPCOMING_ORDERS;}
        },
        FUTURE_APPOINTMENT("visitdetails", "startvideovisit"){
            @Override
            public BaseFeatureType getBaseFeature(){return BaseFeatureType.FUTURE_APPOINTMENT;}
        },
        SHORTCUT_PERSONALIZATION("menu/changeshortcuts"){
            @Override
            public BaseFeatureType getBaseFeature(){ return BaseFeatureType.SHORTCUT_PERSONALIZATION; }
        },
        PAST_APPOINTMENT("visitsummary", "visitsummary/detail", "visitsummary/notes", "admissionsummary/detail", "admissionsummary/notes", "visits/visitdetails"){
            @Override
            public BaseFeatureType getBaseFeature(){return BaseFeatureType.PAST_APPOINTMENT;}
        },
        ECHECKIN("echeckin"){
            public BaseFeatureType getBaseFeature(){return BaseFeatureType.ECHECKIN;}
        },
        MESSAGES("messages", "messaging"){
            @Override
            public BaseFeatureType getBaseFeature(){return BaseFeatureType.MESSAGES_LIST;}
        },
        LEGACY_MESSAGE_DETAIL("legacymessagedetail") {
            public BaseFeatureType getBaseFeature(){return BaseFeatureType.LEGACY_MESSAGE_DETAIL;}
        },
        MESSAGE_DETAIL("messagedetail", "messaging/review", "app/communication-center/conversation"){
            public BaseFeatureType getBaseFeature(){return BaseFeatureType.MESSAGE_DETAIL;}
        },
        ASK_QUESTION("askquestion"){
            public BaseFeatureType getBaseFeature(){return BaseFeatureType.ASK_QUESTION;}
        },
        LEGACY_GET_MEDICAL_ADVICE("legacymedadvice") {
            public BaseFeatureType getBaseFeature() {return BaseFeatureType.LEGACY_GET_MEDICAL_ADVICE;}
        },
        GET_MEDICAL_ADVICE("medadvice"){
            public BaseFeatureType getBaseFeature(){return BaseFeatureType.GET_MEDICAL_ADVICE;}
        },
        LEGACY_SEND_CUSTOMER_SERVICE_MESSAGE("legacycustsvc") {
            public BaseFeatureType getBaseFeature() {return BaseFeatureType.LEGACY_GET_CUSTOMER_SERVICE;}
        },
        SEND_CUSTOMER_SERVICE_MESSAGE("custsvc", "billingcustsvc"){
            public BaseFeatureType getBaseFeature(){return BaseFeatureType.GET_CUSTOMER_SERVICE;}
        },
        LAB_DETAIL("labdetail", "testresults/detail"){
            public BaseFeatureType getBaseFeature(){return BaseFeatureType.TEST_RESULTS_DETAIL;}
        },
        ACCOUNT_SETTINGS("accountsettings"){
            public BaseFeatureType getBaseFeature(){return BaseFeatureType.ACCOUNT_SETTINGS;}
        },
        NOTIFICATION_PREFERENCES("preferences"){
            public BaseFeatureType getBaseFeature(){return BaseFeatureType.NOTIFICATION_PREFERENCES;}
        },
        PATIENT_ESTIMATES("patientestimates", "estimates"){
            public BaseFeatureType getBaseFeature(){return BaseFeatureType.PATIENT_ESTIMATES;}
        },
        PATIENT_ESTIMATES_DETAILS("estimates/getestimatedetails"){
            public BaseFeatureType getBaseFeature(){return BaseFeatureType.PATIENT_ESTIMATE_DETAILS;}
        },
        PREGNANCY_HUB_ENROLL("pregnancyhub/enroll"){
            public BaseFeatureType getBaseFeature(){return BaseFeatureType.PREGNANCY_HUB_ENROLL;}
        },
        COMMUNITY_MANAGE("communitymanage", "community/manage", "communitylinked"){
            public BaseFeatureType getBaseFeature(){return BaseFeatureType.COMMUNITY_MANAGE;}
        },
        MYCHART_NOW_HOME("mychartnowhome", "mychartnow/home"){
            public BaseFeatureType getBaseFeature(){return BaseFeatureType.MYCHART_NOW_HOME;}
        },
        SYMPTOM_CHECKER("symptomchecker"){
            public BaseFeatureType getBaseFeature(){return BaseFeatureType.SYMPTOMCHECKER;}
        },
        CARE_TEAM("clinical/careteam", "careteam"){
            public BaseFeatureType getBaseFeature(){return BaseFeatureType.CARE_TEAM_ACTIVITY;}
        },
        FDI("fdiredirect", "nativeandroidapp", "url"){
            public BaseFeatureType getBaseFeature(){return BaseFeatureType.FDI_LINK_ACTIVITY;}
        },
        CUSTOM_MODE("custommode"){
            public BaseFeatureType getBaseFeature(){return BaseFeatureType.CUSTOM_MODE;}
        },
        SHARE_EVERYWHERE("shareeverywhere"){
            public BaseFeatureType getBaseFeature(){return BaseFeatureType.SHARE_EVERYWHERE;}
        },
        E_VISIT("evisit", "evisit/index", "evisit/landingpage", "evisitredirect"){
            public BaseFeatureType getBaseFeature(){return BaseFeatureType.EVISIT;}
        },
        MOBILE_PERSONALIZE("mobilepersonalize"){
            public BaseFeatureType getBaseFeature(){return BaseFeatureType.PERSONALIZE;}
        },
        APP_PREFERENCES("apppreferences"){
            public BaseFeatureType getBaseFeature(){return BaseFeatureType.APP_PREFERENCES;}
        },
        MOBILE_ACCOUNT_SETTINGS("mobileaccountsettings", "security"){
            public BaseFeatureType getBaseFeature(){return BaseFeatureType.MOBILE_ACCOUNT_SETTINGS;}
        },
        CHANGE_PASSWORD("security/changepassword"){
            public BaseFeatureType getBaseFeature(){return BaseFeatureType.CHANGE_PASSWORD;}
        },
        PAPERLESS_STATEMENTS("paperless", "billing/paperless"){
            public BaseFeatureType getBaseFeature(){return BaseFeatureType.PAPERLESS_STATEMENTS;}
        },
        FAMILY_ACCESS("familyaccess", "proxies/familyaccess"){
            public BaseFeatureType getBaseFeature(){return BaseFeatureType.FAMILY_ACCESS;}
        },
        FINANCIAL_ASSISTANCE("financialassistance", "billing/financialassistance"){
            public BaseFeatureType getBaseFeature(){return BaseFeatureType.FINANCIAL_ASSISTANCE;}
        },
        Education("education"){
            public BaseFeatureType getBaseFeature(){return BaseFeatureType.EDUCATION;}
        },
        TEST_APPOINTMENT_MONITORING("internal_appointment_monitoring") {
            public BaseFeatureType getBaseFeature() {return BaseFeatureType.TEST_APPOINTMENT_MONITORING;}
        },
        OPEN_ATTACHMENT("attachment") {
            public BaseFeatureType getBaseFeature() {return BaseFeatureType.OPEN_ATTACHMENT;}
        },
        COVID_STATUS("covidstatus") {
            public BaseFeatureType getBaseFeature() { return BaseFeatureType.COVID_STATUS;}
        },
        CONTACT_VERIFICATION("personalinformation/contactverification") {
            public BaseFeatureType getBaseFeature() { return BaseFeatureType.CONTACT_VERIFICATION;}
        },
        EMAIL_VERIFICATION("personalinformation/emailverification") {
            public BaseFeatureType getBaseFeature() { return BaseFeatureType.EMAIL_VERIFICATION;}
        },
        MOBILE_VERIFICATION("personalinformation/mobileverification") {
            public BaseFeatureType getBaseFeature() { return BaseFeatureType.MOBILE_VERIFICATION;}
        },
        LOGOUT("logout") {
            public BaseFeatureType getBaseFeature() { return BaseFeatureType.LOGOUT;}
        },
        APPOINTMENT_ARRIVAL_SETUP("appointmentarrival/setup") {
            public BaseFeatureType getBaseFeature() { return BaseFeatureType.APPOINTMENT_ARRIVAL_SETUP;}
        },
        APPOINTMENT_ARRIVAL_CHECKIN("appointmentarrival/checkin") {
            public BaseFeatureType getBaseFeature() { return BaseFeatureType.APPOINTMENT_ARRIVAL_CHECKIN;}
        },
        TIFF_ATTACHMENT("previewtiff"){
            public BaseFeatureType getBaseFeature() {return BaseFeatureType.TIFF_ATTACHMENT;}
        },
        /**
         * Has no modes, so getEnum never matches it and only returns it as the default for an
         * unknown value.
         */
        UNSUPPORTED() {
            public BaseFeatureType getBaseFeature() {return BaseFeatureType.UNSUPPORTED;}
        }
        ;

        private final String[] _modes;

        DeepLinkType(String... modes){
            _modes = modes;
        }

        ///Getters

        public String[] getValues(){return _modes;}
        /**
         * An unknown or null value yields UNSUPPORTED, never null.
         */
        public static DeepLinkType getEnum(String value){
            DeepLinkType result = UNSUPPORTED;
            outer:
            for(DeepLinkType v : values()){
                for(String val : v.getValues()){
                    if(StringUtil.equalIgnoreCase(val, value)){
                        result = v;
                        break outer;
                    }
                }
            }
            return result;
        }
        /**
         * Returns the first listed mode, or null for a constant with no modes such as UNSUPPORTED.
         */
        public String getMode(){
            if(_modes == null || _modes.length <= 0){
                return null;
            }
            return _modes[0];
        }
        public abstract BaseFeatureType getBaseFeature();
    }

    //endregion

    //region Epic MyChart Deep Link

    /**
     * The possible status of an Epic MyChart deep link.
     */
    public enum EpicMyChartDeepLinkStatus {

        /**
         * The Epic MyChart deep link is not available.
         */
        Unavailable,

        /**
         * The Epic MyChart deep link is available.
         */
        Available,
    }

    // Set to Available only by parseEpicMyChartDeepLink and reset by clearEpicMyChartDeepLink.
    private static EpicMyChartDeepLinkStatus sEpicMyChartDeepLinkInternalStatus = EpicMyChartDeepLinkStatus.Unavailable;

    /**
     * Launches the pending Epic MyChart deep link and shows the appropriate MyChart screen.
     * @param skipPatientMatchCheck If true, the deep link's patient is not required to match the current patient.
     */
    public static DeepLinkLaunchResult launchActivityForEpicMyChartDeepLink(Context context, boolean skipPatientMatchCheck) {
        if (!hasEpicMyChartDeepLink()) {
            return DeepLinkLaunchResult.LaunchFailedUnknown;
        }

        String feature = DeepLinkDataHolder.getInstance().getFeature();
        // A non-null result ends the attempt, including LaunchSuccess from the external listener.
        // The pending link is cleared either way so it is not launched a second time. On null, the
        // check has already switched to the link's patient.
        DeepLinkLaunchResult result = checkOnEpicMyChartDeepLink(context, skipPatientMatchCheck);
        if (result != null) {
            clearEpicMyChartDeepLink();
            return result;
        }

        BaseFeatureType baseFeature = getBaseFeatureTypeFromFeature(feature);
        // The intent must be built before the holder is cleared on the next line, because
        // getIntentForEpicMyChartDeepLink reads the feature, ids and deep link info from
        // DeepLinkDataHolder.
        Intent activityIntent = getIntentForEpicMyChartDeepLink(context, baseFeature);
        clearEpicMyChartDeepLink();

        DeepLinkDataHolder.getInstance().removeOrgId();

        return doLaunchDeepLinkActivity(context, baseFeature, activityIntent);
    }

    /**
     * A helper method, shared across EpicHttp and MyChart deep links, that starts an Intent meant to
     * launch a deep link activity.  Also, this method will handle other considerations, outside of the Intent itself,
     * required to complete the deep link launch.
     *
     * @param feature        The base feature that the deep link is meant to display.
     * @param activityIntent The Intent to start.
     * @return The {@link DeepLinkLaunchResult} indicating success or failure.
     */
    private static DeepLinkLaunchResult doLaunchDeepLinkActivity(final Context context, BaseFeatureType feature, Intent activityIntent) {
        if (feature == null) {
            return DeepLinkLaunchResult.LaunchFailedUnknown;
        } else if (feature == BaseFeatureType.UNSUPPORTED) {
            return DeepLinkLaunchResult.LaunchFailedUnsupported;
        } else if(feature == BaseFeatureType.LOGOUT) {
            // This reads the QUERY_PARAMETERS extra set by processQueryParameters. An intent built
            // without it is treated as having no parameters.
            ArrayList<Parameter> params = activityIntent.getParcelableArrayListExtra(DeepLinkManager.QUERY_PARAMETERS);
            if (params == null) {
                params = new ArrayList<>();
            }
            for(Parameter parameter : params) {
                if("contactverification".equals(parameter.getName())) {
                    //contactverification shows an alert to the user stating the logout reason
                    final Handler handler = new Handler();
                    // This is a fallback logout after 10000 ms (10 seconds) in case the dialog is
                    // neither confirmed nor dismissed.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            GenericUtil.doLogoutSequence(context, false, false);
                        }
                    }, 10000);
                    // Either confirming or dismissing the dialog logs out at once and cancels the
                    // pending delayed logout.
                    DialogUtil.showOkDialog(context, "", context.getResources().getString(R.string.wp_alert_max_two_factor_attempts_message), null, new DialogUtil.IOnOneButtonClickListener() {
                        @Override
                        public void onOkClick(DialogInterface dialog, int which) {
                            GenericUtil.doLogoutSequence(context, false, false);
                            handler.removeCallbacksAndMessages(null);
                        }

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            GenericUtil.doLogoutSequence(context, false, false);
                            handler.removeCallbacksAndMessages(null);
                        }
                    });
                    return DeepLinkLaunchResult.LaunchSuccess;
                }
            }
            GenericUtil.doLogoutSequence(context, false, false);
            return DeepLinkLaunchResult.LaunchSuccess;
        } else if (!feature.isSecurityEnabled()) {
            return DeepLinkLaunchResult.LaunchFailedNoSecurity;
        } else if (!feature.isServerSupported()) {
            return DeepLinkLaunchResult.LaunchFailedUnsupported;
        } else if (!feature.isFeatureEnabled()) {
            return DeepLinkLaunchResult.LaunchFailedUnable;
        }

        // The intent is checked only after the feature checks, so a disabled or unsupported
        // feature reports its own reason rather than LaunchFailedUnknown.
        if (activityIntent == null) {
            return DeepLinkLaunchResult.LaunchFailedUnknown;
        }
        // The feature may adjust the intent before it is started.
        feature.modifyIntent(activityIntent, context);
        context.startActivity(activityIntent);
        return DeepLinkLaunchResult.LaunchSuccess;
    }

    /**
     * Returns an Intent for the given feature of an Epic MyChart deep link.  The contents of the deep link will also be
     * parsed if more information may be needed to create a context-specific Intent.
     *
     * @param baseFeatureType The feature to get an Intent for.
     * @return An Intent corresponding to the given feature, or {@code null} if there is no Intent.
     */
    private static Intent getIntentForEpicMyChartDeepLink(Context context, BaseFeatureType baseFeatureType) {
        if (baseFeatureType == null) {
            return null;
        }

        switch (baseFeatureType) {
            case TODO:
                String questionnaireId = DeepLinkDataHolder.getInstance().getFeatureId("ltkid");
                String questionnaireInstId = DeepLinkDataHolder.getInstance().getFeatureId("ltkinst");
                String todoOverdue = DeepLinkDataHolder.getInstance().getFeatureId("overdue");
                boolean isToDoChanges = StringUtils.isEqual(DeepLinkDataHolder.getInstance().getFeature(), "todochanges") || StringUtils.isEqual(DeepLinkDataHolder.getInstance().getFeature(), "todo/changes");
                IToDoComponentAPI toDoAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.ToDo, IToDoComponentAPI.class);
                if(toDoAPI != null) {
                    // The changes view is used only when neither questionnaire id is present. The
                    // questionnaire view needs both ids. The overdue view is checked last, so a
                    // link carrying both ids and overdue opens the questionnaire.
                    if (isToDoChanges && StringUtil.isNullOrEmpty(questionnaireId) && StringUtil.isNullOrEmpty(questionnaireInstId)) {
                        return ComponentActivity.makeIntent(context, toDoAPI.getToDoFragment(ContextProvider.get().getContext(Session.getServer(), Session.getUser(), Session.getCurrentPatient()), true));
                    } else if (!StringUtil.isNullOrEmpty(questionnaireId) && !StringUtil.isNullOrEmpty(questionnaireInstId)) {
                        return ComponentActivity.makeIntent(context, toDoAPI.getToDoFragment(ContextProvider.get().getContext(Session.getServer(), Session.getUser(), Session.getCurrentPatient()), questionnaireId, questionnaireInstId));
                    } else if(!StringUtil.isNullOrEmpty(todoOverdue)) {
                        return ComponentActivity.makeIntent(context, toDoAPI.getToDoOverdueFragment(ContextProvider.get().getContext(Session.getServer(), Session.getUser(), Session.getCurrentPatient())));
                    }
                }

                break;
            case COMMUNITY_MANAGE:
                String feature = DeepLinkDataHolder.getInstance().getFeature();
                // Only the "communitylinked" mode gets the linking screen; "communitymanage" and
                // "community/manage" fall through to the default intent.
                if(feature.equals("communitylinked")){
                    return WebCommunityManageMyAccountsActivity.makeIntentForLinking(context, IH2GManageMyAccountComponentAPI.CommunityUpdateContext.MANAGEMYACCOUNT);
                }
                break;
            case TEST_RESULTS_DETAIL:
                String labId = DeepLinkDataHolder.getInstance().getFeatureId();
                //Id should be a result ID, error occurred so return the default screen
                if (StringUtil.isNullOrEmpty(labId)) {
                    return new Intent(context, BaseFeatureType.TEST_RESULTS_LIST.getActivityClass());
                }
                return TestResultDetailActivity.makeIntent(context, Session.getPatientIndex(), labId);
            case MESSAGE_DETAIL:
                String messageId = DeepLinkDataHolder.getInstance().getFeatureId();
                //Id should be a message ID, error occurred so return the default screen
                if (StringUtil.isNullOrEmpty(messageId)) {
                    // The rebuilt epichttp link goes through makeIntentForEpicHttpDeepLink, which
                    // asks the external listener again. If the listener handles it, this returns
                    // null and the launch ends with no activity, reported as LaunchFailedUnknown
                    // once the feature checks pass.
                    return makeIntentForEpicHttpDeepLink(context, constructEpicHttpDeepLinkUrl("messages", null));
                }

                HashMap<String, String> queryParams = new HashMap<>();
                queryParams.put("messageid", messageId);
                queryParams.put("isencrypted", Boolean.toString(false));

                String epicHttpDeepLinkUrl = constructEpicHttpDeepLinkUrl("messagedetail", queryParams);
                return makeIntentForEpicHttpDeepLink(context, epicHttpDeepLinkUrl);
            case FUTURE_APPOINTMENT:
                String apptId = DeepLinkDataHolder.getInstance().getFeatureId();
                //Id should be an appointment ID, error occurred so return the default screen
                if (StringUtil.isNullOrEmpty(apptId)) {
                    return new Intent(context, BaseFeatureType.APPOINTMENTS_LIST.getActivityClass());
                }
                return FutureAppointmentFragment.makeFutureAppointmentDetailsComponentActivityIntent(context, apptId, false, null, null, false);
            case PAST_APPOINTMENT:
                String pastApptId = DeepLinkDataHolder.getInstance().getFeatureId();
                //Id should be an appointment ID, error occurred so return the default screen
                if (StringUtil.isNullOrEmpty(pastApptId)) {
                    return new Intent(context, BaseFeatureType.APPOINTMENTS_LIST.getActivityClass());
                }
                return AppointmentAfterVisitSummaryActivity.makeIntent(context, pastApptId);
            case HEALTH_SUMMARY:
                return adjustForImmunizationOrHealthIssues(new Intent(context, baseFeatureType.getActivityClass()));
            case WEB_SCHEDULE_APPOINTMENT:
                String ticketId = DeepLinkDataHolder.getInstance().getFeatureId();
                //Id should be a ticket ID, error occurred so return the Scheduling screen
                if (StringUtil.isNullOrEmpty(ticketId)) {
                    return makeIntentForEpicHttpDeepLink(context, constructEpicHttpDeepLinkUrl("scheduling", null));
                }

                HashMap<String, String> queryParameters = new HashMap<>();
                queryParameters.put("workflow", "ticket");
                queryParameters.put("tktId", ticketId);

                String schedulingLink = constructEpicHttpDeepLinkUrl("scheduling", queryParameters);
                return makeIntentForEpicHttpDeepLink(context, schedulingLink);
            case MYCHART_NOW_HOME:
                //check myChartNow component first
                IMyChartNowComponentAPI myChartNowComponent = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
                if (myChartNowComponent != null) {
                    Intent myChartNowIntent = myChartNowComponent.getMyChartNowDeepLinkIntent(context, Session.getCurrentPEPerson(), DeepLinkDataHolder.getInstance().getDeepLinkInfo());
                    if (myChartNowIntent != null) {
                        return myChartNowIntent;
                    }
                }
                //get homepage component
                //check if the home page is accessible
                IHomePageComponentAPI homePageComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.HomePage, IHomePageComponentAPI.class);
                UserContext userContext = ContextProvider.get().getContext(Session.getServer(), Session.getUser());
                if(userContext != null && homePageComponentAPI != null && homePageComponentAPI.hasAccessForHomePage(userContext) == ComponentAccessResult.ACCESS_ALLOWED) {
                    return BaseFeature.getDefaultIntent(context, baseFeatureType);
                }
                //otherwise fall back to the main activity
                return MyChartManager.getMainActivityIntentInternal(context);
        }

        return BaseFeature.getDefaultIntent(context, baseFeatureType);
    }

    private static Intent adjustForImmunizationOrHealthIssues(Intent intent) {
        // This is an exact match on the stored feature, which parsing lowercased.
        // "clinical/immunizations" or "snapshot" therefore get no tab. The tab value here is the
        // key itself, not HealthSummaryType's URL parameter as on the epichttp path.
        if (DeepLinkDataHolder.getInstance().getFeature().equals(ImmunizationsKey)) {
            ArrayList params = new ArrayList<Parameter>(){{add(new Parameter("tab", ImmunizationsKey));}};
            intent.putParcelableArrayListExtra(QUERY_PARAMETERS, params);
        } else if (DeepLinkDataHolder.getInstance().getFeature().equals(HealthIssuesKey)) {
            ArrayList params = new ArrayList<Parameter>(){{add(new Parameter("tab", HealthIssuesKey));}};
            intent.putParcelableArrayListExtra(QUERY_PARAMETERS, params);
        }
        return intent;
    }

    /**
     * Resets the Epic MyChart deep link URL to indicate that it has not been parsed.
     */
    public static void clearEpicMyChartDeepLink() {
        sEpicMyChartDeepLinkInternalStatus = EpicMyChartDeepLinkStatus.Unavailable;
        DeepLinkDataHolder.getInstance().clearDeepLinkInfo();
    }

    /**
     * Returns whether or not a pending Epic MyChart deep link URL exists.
     *
     * @return {@code true} if an Epic MyChart deep link URL exists, {@code false} otherwise.
     */
    public static boolean hasEpicMyChartDeepLink() {
        // The raw URL is removed before parsing, so it is parsed only once. Later calls rely on
        // the parsed state alone.
        String deepLinkUrl = DeepLinkDataHolder.getInstance().getEpicMyChartUrl();
        if (!StringUtil.isNullOrEmpty(deepLinkUrl)) {
            DeepLinkDataHolder.getInstance().removeEpicMyChartUrl();
            parseEpicMyChartDeepLink(Uri.parse(deepLinkUrl));
        }

        return getEpicMyChartDeepLinkStatus() == EpicMyChartDeepLinkStatus.Available;
    }

    public static EpicMyChartDeepLinkStatus getEpicMyChartDeepLinkStatus() {
        // A link counts as available only when org id, WPR id and feature are all non-empty and
        // parsing flagged it.
        if (StringUtil.isNullOrEmpty(DeepLinkDataHolder.getInstance().getOrgId())) {
            return EpicMyChartDeepLinkStatus.Unavailable;
        } else if (StringUtil.isNullOrEmpty(DeepLinkDataHolder.getInstance().getWprId())) {
            return EpicMyChartDeepLinkStatus.Unavailable;
        } else if (StringUtil.isNullOrEmpty(DeepLinkDataHolder.getInstance().getFeature())) {
            return EpicMyChartDeepLinkStatus.Unavailable;
        }

        return sEpicMyChartDeepLinkInternalStatus;
    }

    /**
     * Checks whether the deep link can be launched or not.  Returns a {@code DeepLinkLaunchResult} that indicates
     * success or the failure reason, or {@code null} if the deep link can continue to be launched.
     *
     * @param skipPatientMatchCheck If true, the deep link's patient is not required to match the current patient.
     */
    private static DeepLinkLaunchResult checkOnEpicMyChartDeepLink(Context context, boolean skipPatientMatchCheck) {
        // A null return means the link may proceed. The external listener sees the full deep link
        // info map and can claim the link before any validation.
        IDeepLinkActionListener deepLinkActionListener = sDeepLinkActionListener;
        if(deepLinkActionListener != null){ //Ask the external listener if it wants to handle the deeplink first
            if(deepLinkActionListener.onDeepLinkInvoked(getEpicMyChartDeepLinkInfo())){
                return DeepLinkLaunchResult.LaunchSuccess;
            }
        }

        if (StringUtil.isNullOrEmpty(DeepLinkDataHolder.getInstance().getFeature())) {
            return DeepLinkLaunchResult.LaunchFailedBadUrl;
        } else if (!PushNotificationService.deepLinkOrgIdMatchCurrentServer()) {
            return DeepLinkLaunchResult.LaunchFailedBadUrl;
        }

        String wprId = DeepLinkDataHolder.getInstance().getWprId();
        if (StringUtil.isNullOrEmpty(wprId)) {
            return DeepLinkLaunchResult.LaunchFailedBadUrl;
        } else if (!skipPatientMatchCheck && !PushNotificationService.deepLinkWprIdMatchCurrentPatient()) {
            return DeepLinkLaunchResult.LaunchFailedPatientNotCurrent;
        } else if (!switchPatientForEpicMyChartDeepLink(context, wprId)) {
            return DeepLinkLaunchResult.LaunchFailedPatientNotFound;
        }

        //Deep link is OK.
        return null;
    }

    /**
     * Returns a String->String dictionary with information about the current deep link.
     */
    public static Map<String,String> getEpicMyChartDeepLinkInfo(){
        // This is the map the listener receives in checkOnEpicMyChartDeepLink, holding the query
        // parameters plus "feature" and "url".
        return DeepLinkDataHolder.getInstance().getDeepLinkInfo();
    }

    // Returns false, with no switch, for null or for a person that is neither type. IPEPatient is
    // tested first, so an object implementing both is treated as a patient.
    public static boolean switchContextForPerson(Context context, IPEPerson person) {
        if(person != null) {
            if(person instanceof IPEPatient) {
                IPEPatient peUser = (IPEPatient) person;
                return switchPatientForEpicMyChartDeepLink(context, peUser.getWPRID());
            } else if(person instanceof IPEUser) {
                // A user rather than a patient is selected with proxy index -1.
                Session.changeProxyContext(context, -1);
                return true;
            }
        }
        return false;
    }



    /**
     * Switches to the given patient's account by finding the index in the patient list and passing it
     * off to the switching call.
     *
     * @param patientId The patient's id to switch to.
     * @return {@code true} if the patients were successfully switched, {@code false} otherwise.
     */
    private static boolean switchPatientForEpicMyChartDeepLink(Context context, String patientId) {
        // The index is the position in Session.getPatientList and is what changeProxyContext
        // receives. The first match wins.
        int index = 0;
        for (PatientAccess patient : Session.getPatientList()) {
            // patientId must be non-null. The comparison is case-sensitive, unlike the person
            // lookups further down.
            if (patientId.equals(patient.getAccountId())) {
                Session.changeProxyContext(context, index);
                return true;
            }
            index++;
        }
        return false;
    }

    // queryParams must not be null here, unlike in constructEpicHttpDeepLinkUrl.
    public static String constructEpicMyChartDeepLinkUrl(String mode, HashMap<String, String> queryParams){
        String mychartLink = mode;
        for (Map.Entry<String, String> param : queryParams.entrySet()){
            mychartLink = appendQueryParam(mychartLink, param.getKey().toString(), param.getValue().toString());
        }
        return EpicMychartUrlPrefix + mychartLink;
    }

    public static String constructEpicHttpDeepLinkUrl(String mode, Map<String, String> queryParams){
        if(queryParams == null) {
            return EpicHttpUrlPrefix + mode;
        }
        String mychartLink = mode;
        for (Map.Entry<String, String> param : queryParams.entrySet()){
            mychartLink = appendQueryParam(mychartLink, param.getKey().toString(), param.getValue().toString());
        }
        return EpicHttpUrlPrefix + mychartLink;
    }

    public static String appendQueryParam(String url, String param, String value){
        // A pair with an empty name or value is skipped silently.
        if(param.isEmpty() || value.isEmpty()) return url;
        // Only the value is encoded. appendQueryParam("scheduling", "tktId", "a b") gives
        // "scheduling?tktId=a%20b", and a second pair is joined with "&".
        String queryParam = param + "=" + Uri.encode(value);
        StringBuilder result = new StringBuilder();
        if (!url.contains("?")) {
            result.append(url).append("?").append(queryParam);
        }
        else {
            result.append(url).append("&").append(queryParam);

        }
        return result.toString();
    }

    /**
     * Parse the Uri, looking for the target patient and the target feature.  If both are present, save them away and mark that a Deep Link is pending.
     */
    private static void parseEpicMyChartDeepLink(Uri deepLinkUri) {
        // Clearing first means a link that fails any check below leaves nothing pending and the
        // status Unavailable.
        clearEpicMyChartDeepLink();

        //Get the feature from the url.
        String feature = deepLinkUri.getHost();
        if(StringUtil.isNullOrEmpty(feature)){return;}

        feature = feature.toLowerCase();
        BaseFeatureType type = getBaseFeatureTypeFromFeature(feature);
        // The mode is rejected here if it is unknown and the generic jump is not available.
        if(type == null){return;}

        //Get all params

        Set<String> queryParameterNames = deepLinkUri.getQueryParameterNames();
        Map<String,String> paramMap = new HashMap<>();
        for(String param : queryParameterNames){
            // Names are lowercased, so "OrgID" and "orgid" land on the same key and one value
            // overwrites the other. getQueryParameter returns the first value for a repeated name.
            paramMap.put(param.toLowerCase(), deepLinkUri.getQueryParameter(param));
        }

        //Validate params.
        if(paramMap.containsKey("orgid") && paramMap.containsKey("wprid")) {
            // These are put after the query parameters, so a query parameter named "feature" or
            // "url" is overwritten.
            paramMap.put("feature", feature);
            paramMap.put("url", deepLinkUri.toString());

            DeepLinkDataHolder.getInstance().setDeepLinkInfo(paramMap);
            DeepLinkDataHolder.getInstance().setOrgId(paramMap.get("orgid"));

            //We have all the requirements, so flag it.
            sEpicMyChartDeepLinkInternalStatus = EpicMyChartDeepLinkStatus.Available;
        }
    }

    //endregion

    //region Linking MyChart Mobile features

    public static Intent makeIntentForActivity(String link, IWPPerson person, Context parentContext) {
        // The person is matched by identifier against account id, ignoring case. A person not in
        // the current user's list gives null.
        for(IPEPerson peUser : Session.getCurrentUserContext().getPersonList()) {
            if(peUser.getIdentifier().equalsIgnoreCase(person.getAccountId())) {
                return DeepLinkManager.makeIntentForActivity(link, peUser, parentContext);
            }
        }
        return null;
    }

    /**
     * Returns an Intent for an activity path.  The activity path described by this link will have its access
     * checked (see {@link DeepLinkManager#accessResultForActivity(String, IPEPerson)}) before an Intent can be returned.
     *
     * @param link          The raw URL / deep link to turn into an Intent.
     * @param person        The patient/proxy we are trying to get the screen for
     * @param parentContext The Context to create the Intent with.
     * @return              The Intent for the screen described by the given deep link, or {@code null}.
     */
    public static Intent makeIntentForActivity(String link, IPEPerson person, Context parentContext) {
        if (StringUtils.isNullOrWhiteSpace(link)) {
            return null;
        }

        IDeepLinkActionListener deepLinkActionListener = DeepLinkManager.getDeepLinkActionListener();
        if(deepLinkActionListener != null){ //Ask the external listener if it wants to handle the deeplink first
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("url", link);

            boolean wasHandled = deepLinkActionListener.onDeepLinkInvoked(Collections.unmodifiableMap(hashMap));
            // A link handled by the listener also returns null, so the caller cannot tell it apart
            // from denied access.
            if(wasHandled){
                return null;
            }
        }

        // Access here checks server support and security but not whether the feature is enabled,
        // which doLaunchDeepLinkActivity also checks.
        if(accessResultForActivity(link, person) == WPAccessResult.ACCESS_ALLOWED) {
            BaseFeatureType baseFeatureType = DeepLinkManager.getBaseFeatureFromEpicHttpUrl(link);
            Intent intent = getIntentForEpicHttpDeepLink(parentContext, baseFeatureType, link, null);
            if(intent != null) {
                // baseFeatureType is non-null whenever an intent exists, since
                // getIntentForEpicHttpDeepLink returns null for a null feature.
                baseFeatureType.modifyIntent(intent);
            }
            return intent;
        }

        return null;
    }


    // A person missing from the current user's list yields UNKNOWN_ERROR.
    public static WPAccessResult accessResultForActivity(String link, IWPPerson person) {
        for(IPEPerson peUser : Session.getCurrentUserContext().getPersonList()) {
            if(peUser.getIdentifier().equalsIgnoreCase(person.getAccountId())) {
                return DeepLinkManager.accessResultForActivity(link, peUser);
            }
        }
        return WPAccessResult.UNKNOWN_ERROR;
    }

    /**
     * Returns the access result for a link. This will decide whether or not this link should be launchable or not.
     * @param link The link to launch.
     * @param person The current person
     * @return The access result.
     */
    public static WPAccessResult accessResultForActivity(String link, IPEPerson person) {
        if (StringUtils.isNullOrWhiteSpace(link)) {
            return WPAccessResult.UNKNOWN_ERROR;
        }

        // Any authentication state short of fully authenticated is refused before the link is
        // parsed.
        if (WPAPIUserManager.getAuthenticationStatus() != WPAPIUserManager.AuthenticationStatus.FULLY_AUTHENTICATED) {
            return WPAccessResult.NOT_AUTHENTICATED;
        }

        BaseFeatureType feature = DeepLinkManager.getBaseFeatureFromEpicHttpUrl(link);

        if (feature == null) {
            return WPAccessResult.UNKNOWN_ERROR;
        }

        if (feature == BaseFeatureType.UNSUPPORTED) {
            return WPAccessResult.MISSING_SERVER_UPDATE;
        }

        // A generic jump is allowed only when the link matches an item in the person's loaded home
        // page menus.
        if (feature == BaseFeatureType.GENERIC_MO_JUMP) {
            WPAccessResult homepageResult = WPAPIHomepage.accessResultForHomepage();
            if (homepageResult != WPAccessResult.ACCESS_ALLOWED) {
                return homepageResult;
            }

            if (!Session.getServer().shouldLoadHomepageMenus()) {
                return WPAccessResult.MENUS_NOT_LOADED;
            }

            Map menuMap = HomePageComponentAPI.getStaticMenus();
            if (menuMap == null || menuMap.size() == 0) {
                return WPAccessResult.MENUS_NOT_LOADED;
            }

            // The menus are keyed by person identifier, so another person's menus never grant
            // access.
            MenuGroup[] menuGroupsForTarget = (MenuGroup[])menuMap.get(person.getIdentifier());
            if (menuGroupsForTarget == null || menuGroupsForTarget.length == 0) {
                return WPAccessResult.UNKNOWN_ERROR;
            }

            for (MenuGroup currMenuGroup : menuGroupsForTarget) {
                for (MenuItem currMenuItem : currMenuGroup.getMenuItems()) {
                    // The menu URI is decoded before comparison, and the match is exact apart from
                    // case, so the link must be the decoded full URI.
                    if (Uri.decode(currMenuItem.getLaunchUri()).equalsIgnoreCase(link)) {
                        //We have a link that matches home page, so we can allow it
                        return WPAccessResult.ACCESS_ALLOWED;
                    }
                }
            }

            return WPAccessResult.UNKNOWN_ERROR;
        }

        // Server support is checked before security here, the reverse of the launch path, so the
        // two can report different reasons for the same link.
        if (!feature.isServerSupported()) {
            return WPAccessResult.MISSING_SERVER_UPDATE;
        }

        if (!feature.isSecurityEnabled()) {
            return WPAccessResult.MISSING_SECURITY;
        }

        return WPAccessResult.ACCESS_ALLOWED;
    }

    /**
     * Returns an Intent for the given Epic HTTP deep link, or {@code null} if the link is empty, was handled by the
     * external listener, or has no Intent.
     */
    public static Intent makeIntentForEpicHttpDeepLink(Context context, String epicHttpDeepLinkUrl) {
        // The URL must be non-null. An empty one gives null without consulting the listener.
        if (epicHttpDeepLinkUrl.isEmpty()) {
            return null;
        }

        IDeepLinkActionListener deepLinkActionListener = DeepLinkManager.getDeepLinkActionListener();
        if(deepLinkActionListener != null){ //Ask the external listener if it wants to handle the deeplink first
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("url", epicHttpDeepLinkUrl);

            boolean wasHandled = deepLinkActionListener.onDeepLinkInvoked(Collections.unmodifiableMap(hashMap));
            // Handled by the listener means null is returned, the same as having no intent.
            if(wasHandled){
                return null;
            }
        }

        BaseFeatureType baseFeatureType = DeepLinkManager.getBaseFeatureFromEpicHttpUrl(epicHttpDeepLinkUrl);
        Intent intent = getIntentForEpicHttpDeepLink(context, baseFeatureType, epicHttpDeepLinkUrl, null);
        if(intent != null) {
            baseFeatureType.modifyIntent(intent);
        }
        return intent;
    }
    //endregion
}
