/*
 * Connects the shared patient-engagement component layer to this library by implementing a dozen
 * component API interfaces on one class, nearly every method handing off to a library singleton or
 * static helper such as Session, ThisDevice, DeepLinkManager, CommunityService or IdleTimer. The
 * feature gates come in pairs: a hasAccessFor/hasAccessTo method checks in a fixed order for a
 * missing context, patient or organization (NOT_AUTHENTICATED), then a patient security point
 * (MISSING_SECURITY), then sometimes a server feature (MISSING_SERVER_UPDATE), and its matching
 * intent getter runs that check first and returns null unless the result is ACCESS_ALLOWED. The
 * class keeps no state of its own; session, device and timer state lives in the static helpers it
 * calls. Callers therefore have to null-check every returned Intent, because null is how these
 * getters report denied access.
 */
package epic.mychart.android.library.utilities;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IAppointmentComponentAPI;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IH2GManageMyAccountComponentAPI;
import com.brivitra.patientengagement.core.component.IH2GOrgPopupComponentAPI;
import com.brivitra.patientengagement.core.component.IHealthSummaryBridgingComponentAPI;
import com.brivitra.patientengagement.core.component.IMedicationsBridgingComponentAPI;
import com.brivitra.patientengagement.core.component.IMessagesComponentAPI;
import com.brivitra.patientengagement.core.component.IMessagesComponentAPI.IMessageProvider;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.component.INativeMessagesComponentAPI;
import com.brivitra.patientengagement.core.component.IQuestionnairesBridgingComponentAPI;
import com.brivitra.patientengagement.core.component.ITestResultDetailComponentAPI;
import com.brivitra.patientengagement.core.component.ITrackMyHealthComponentAPI;
import com.brivitra.patientengagement.core.model.IOrganizationInfo;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEPatientIndex;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.ui.H2GDataSourceFragment;

import epic.mychart.android.library.accountsettings.DeviceService;
import epic.mychart.android.library.alerts.AlertsManager;
import epic.mychart.android.library.api.user.WPAPIUserManager;
import epic.mychart.android.library.appointments.FutureAppointmentFragment;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.appointments.WebCheckInOnlineActivity;
import epic.mychart.android.library.appointments.WebSchedulingActivity;
import epic.mychart.android.library.community.CommunityService;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.healthadvisories.HealthAdvisoryMarkCompleteActivity;
import epic.mychart.android.library.healthsummary.HealthIssuesFragment;
import epic.mychart.android.library.location.AppointmentArrivalMonitoringManager;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.medications.MedicationsActivityFragment;
import epic.mychart.android.library.medications.MedicationsTabbedWebViewManager;
import epic.mychart.android.library.messages.ComposeActivity;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.springboard.ProviderDetailViewHolder;
import epic.mychart.android.library.testresults.TestResultDetailActivity;
import epic.mychart.android.library.timer.IdleTimer;
import epic.mychart.android.library.todo.PatientAssignedQuestionnaireWebViewActivity;
import epic.mychart.android.library.trackmyhealth.TrackMyHealthActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Implementation of the IMyChartRefComponentAPI
 */
public class MyChartRefComponentAPI implements IApplicationComponentAPI, IAppointmentComponentAPI, IDeepLinkComponentAPI, IH2GManageMyAccountComponentAPI, IH2GOrgPopupComponentAPI, IHealthSummaryBridgingComponentAPI, IMedicationsBridgingComponentAPI, IMyChartRefComponentAPI, INativeMessagesComponentAPI, IQuestionnairesBridgingComponentAPI, ITestResultDetailComponentAPI, ITrackMyHealthComponentAPI {


    /**
     * Mode string passed to MyChartWebArgs when getMedicationsFragment chooses the web-based
     * medication ordering view over the native list.
     */
    private final static String MEDICATIONS_MO_MODE = "medslist";

    /**
     * The four locale queries pass straight through to LocaleUtil, so they reflect whatever locale
     * state LocaleUtil currently holds.
     */
    @Override
    public boolean isArabicLocale() {
        return LocaleUtil.isArabicLocale();
    }

    @Override
    public Locale getFormatterLocale() {
        return LocaleUtil.getFormatterLocale();
    }

    @Override
    public Locale getLanguageLocale() {
        return LocaleUtil.getLanguageLocale();
    }

    @Override
    public boolean isOrderMonthWeekday() {
        return LocaleUtil.isOrderMonthWeekday();
    }

    @Override
    public Date getDateFromServerDateFormat(String dateString) {
        // Parses with DateUtil's SERVER_DATE format type; what comes back for a string that does
        // not match that format is decided by DateUtil.
        return DateUtil.stringToDate(dateString, DateUtil.DateFormatType.SERVER_DATE);
    }

    @Override
    public void invalidateAlertsForPatient(Context context) {
        // Alerts are invalidated for the session's current patient, not for a patient chosen by
        // the caller.
        AlertsManager.getInstance().invalidateAlertsForPatient(context, Session.getCurrentPatient());
    }

    @Override
    public View getProviderDetailedView(Context context, String prefix, String name, String organizationName, String phoneNumber, String wprOrgId, boolean isEmail, boolean isExternal, boolean isProvider, boolean isScheduleView, String orgIdWithPrefix, boolean openInBrowser, String zipCode, String address) {
        // Builds a Provider from the flat arguments, with its final flag fixed to false, then
        // keeps only the holder's base view and discards the ProviderDetailViewHolder itself.
        Provider provider = new Provider(prefix, name, organizationName, phoneNumber, wprOrgId, isEmail, isExternal, isProvider, isScheduleView, orgIdWithPrefix, openInBrowser, zipCode, address, false);
        return new ProviderDetailViewHolder(context, provider, false, false).getBaseView();
    }

    /**
     * Checks run in order, and the first failure wins; for example, a patient who has
     * HEALTHREMINDERS at an organization lacking MARK_HMTOPIC_COMPLETE gets MISSING_SERVER_UPDATE,
     * while a null patient gets NOT_AUTHENTICATED before any security check runs.
     */
    @Override
    public ComponentAccessResult hasAccessForHealthAdvisoryActivity(PatientContext context) {
        if (context == null || context.getPatient() == null || context.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        if (!context.getPatient().hasSecurityPoint("HEALTHREMINDERS")) {
            return ComponentAccessResult.MISSING_SECURITY;
        }
        if (!context.getOrganization().isFeatureAvailable(SupportedFeature.MARK_HMTOPIC_COMPLETE)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public List<SecondaryLoginMethod> getAvailableSecondaryLoginMethodsToSetUp(Context context) {
        // The list stays empty unless DeviceService says the secondary-login alert should show; in
        // that case PASSCODE is added first and FINGERPRINT follows only on devices with
        // fingerprint support, so a device without a sensor yields just [PASSCODE].
        List<SecondaryLoginMethod> secondaryLoginMethods = new ArrayList<>();
        boolean secondaryLoginAlertShouldShow = DeviceService.shouldSecondaryLoginAlertShow();
        if (secondaryLoginAlertShouldShow) {
            secondaryLoginMethods.add(SecondaryLoginMethod.PASSCODE);
            if (DeviceUtil.isFingerprintAvailable(context)) {
                secondaryLoginMethods.add(SecondaryLoginMethod.FINGERPRINT);
            }
        }
        return secondaryLoginMethods;
    }

    @Override
    public void setPreventSecondaryLoginAlert() {
        // The suppression is recorded against the WPR ID of the user in the current Session, not
        // against an argument.
        ThisDevice.setNoLoginAlertStatus(Session.getUserWprId());
    }

    @Override
    public String getDefaultPersonWprId(String userWprId) {
        // Default-person choices are kept per user through ThisDevice, keyed by the user's WPR ID,
        // and setDefaultPersonWprId below writes the value this reads.
        return ThisDevice.getDefaultPersonForUser(userWprId);
    }

    @Override
    public void setDefaultPersonWprId(String userWprId, String defaultPersonWprId) {
        ThisDevice.setDefaultPersonForUser(userWprId, defaultPersonWprId);
    }

    @Override
    public String getMonitoredAppointmentCSN(Context context) {
        // Looks up the appointment being watched for arrival in the current organization and
        // returns an empty string instead of null when none is monitored.
        MonitoredForArrivalAppointment monitoredAppointment = AppointmentArrivalMonitoringManager.getMonitoredAppointmentForCurrentOrg(context);
        if (monitoredAppointment != null) {
            return monitoredAppointment.getCsn();
        }
        return "";
    }

    @Override
    public Intent getHealthAdvisoryActivityIntent(PatientContext context, Context contextFrom, String mosKey, String name, String description, String status) {
        // Returns null for every result other than ACCESS_ALLOWED, so the reason for a denial is
        // lost; callers needing the reason should call hasAccessForHealthAdvisoryActivity
        // directly.
        if (hasAccessForHealthAdvisoryActivity(context) != ComponentAccessResult.ACCESS_ALLOWED) {
            return null;
        }
        return HealthAdvisoryMarkCompleteActivity.makeIntent(contextFrom, mosKey, name, description, status);
    }

    @Override
    public Intent getHealthAdvisoryScheduleAppointmentActivityIntent(PatientContext context, Context contextFrom, String mosKey, String orgId, boolean useOrgIdAsIs) {
        // Scheduling from a health advisory is gated by the health advisory check rather than by
        // hasAccessForWebScheduling.
        if (hasAccessForHealthAdvisoryActivity(context) != ComponentAccessResult.ACCESS_ALLOWED) {
            return null;
        }
        return WebSchedulingActivity.makeHMSchedulingIntent(contextFrom, mosKey, orgId, useOrgIdAsIs);
    }

    @Override
    public Intent getTicketSchedulingActivityIntent(PatientContext context, Context contextFrom, String mosKey) {
        // Ticket scheduling is gated only by the global web-scheduling check; the PatientContext
        // argument is not consulted at all.
        if (hasAccessForWebScheduling() != ComponentAccessResult.ACCESS_ALLOWED) {
            return null;
        }
        // The two nulls and the OrganizationInfo built with false are fixed values passed to the
        // scheduling intent, whatever the caller supplies.
        return WebSchedulingActivity.makeTicketSchedulingIntent(contextFrom, mosKey, null, null, new OrganizationInfo(false));
    }

    /**
     * Same three-stage order as the health advisory check, using the PTENTDFLSH security point and
     * the PATIENT_ENTERED_FLOWSHEETS server feature.
     */
    @Override
    public ComponentAccessResult hasAccessForTrackMyHealthActivity(PatientContext context) {
        if (context == null || context.getPatient() == null || context.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        if (!context.getPatient().hasSecurityPoint("PTENTDFLSH")) {
            return ComponentAccessResult.MISSING_SECURITY;
        }
        if (!context.getOrganization().isFeatureAvailable(SupportedFeature.PATIENT_ENTERED_FLOWSHEETS)) {
            return ComponentAccessResult.MISSING_SERVER_UPDATE;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public Intent getTrackMyHealthActivityIntent(PatientContext context, Context contextFrom) {
        if (hasAccessForTrackMyHealthActivity(context) != ComponentAccessResult.ACCESS_ALLOWED) {
            return null;
        }
        return TrackMyHealthActivity.makeIntent(contextFrom);
    }

    /**
     * Two stages only: there is no server feature check, so this never returns
     * MISSING_SERVER_UPDATE.
     */
    @Override
    public ComponentAccessResult hasAccessForEcheckinActivity(PatientContext context) {
        if (context == null || context.getPatient() == null || context.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        if (!context.getPatient().hasSecurityPoint("ECHECKIN")) {
            return ComponentAccessResult.MISSING_SECURITY;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public Intent getEcheckinActivityIntent(PatientContext context, Context contextFrom, String ppId) {
        if (hasAccessForEcheckinActivity(context) != ComponentAccessResult.ACCESS_ALLOWED) {
            return null;
        }
        return WebCheckInOnlineActivity.makeCheckInOnlineIntent(contextFrom, ppId, new OrganizationInfo(false), null, false, null);
    }

    @Override
    public ComponentAccessResult hasAccessForFutureAppointmentActivity(PatientContext context) {
        if (context == null || context.getPatient() == null || context.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        // Either security point grants access; MISSING_SECURITY is returned only when the patient
        // has neither APPTDETAILS nor PREADMISSION.
        if (!context.getPatient().hasSecurityPoint("APPTDETAILS") && !context.getPatient().hasSecurityPoint("PREADMISSION")) {
            return ComponentAccessResult.MISSING_SECURITY;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public Intent getFutureAppointmentActivityIntent(PatientContext context, Context contextFrom, String csn, String orgId) {
        if (hasAccessForFutureAppointmentActivity(context) != ComponentAccessResult.ACCESS_ALLOWED) {
            return null;
        }
        // The organization passed to the details screen is built from the orgId string alone and
        // always marked as internal.
        final OrganizationInfo orgInfo = new OrganizationInfo();
        orgInfo.setOrganizationID(orgId);
        orgInfo.setIsExternal(false);
        return FutureAppointmentFragment.makeFutureAppointmentDetailsComponentActivityIntent(contextFrom, csn, false, orgInfo, null, false);
    }

    @Override
    public ComponentAccessResult hasAccessForWebScheduling() {
        if (!AppointmentService.isWebSchedulingAllowed()) {
            return ComponentAccessResult.MISSING_SECURITY;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public Intent getCareTeamSchedulingIntent(Context contextFrom, IAppointmentProvider provider) {
        if (hasAccessForWebScheduling() != ComponentAccessResult.ACCESS_ALLOWED) {
            return null;
        }
        return WebSchedulingActivity.makeCareTeamSchedulingIntent(contextFrom, provider);
    }

    @Override
    public ComponentAccessResult hasAccessForQuestionnaireActivity(PatientContext context) {
        if (context == null || context.getPatient() == null || context.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public Intent getPatientAssignedQuestionnaireActivityIntent(PatientContext context, Context contextFrom, String id, String title, String url) {
        if (hasAccessForQuestionnaireActivity(context) != ComponentAccessResult.ACCESS_ALLOWED) {
            return null;
        }
        return PatientAssignedQuestionnaireWebViewActivity.makeIntent(contextFrom, id, title, url);
    }

    @Override
    public ComponentAccessResult hasAccessToTestResultDetails(PatientContext context, IOrganizationInfo fromOrg) {
        if (context == null || context.getPatient() == null || context.getOrganization() == null) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        // Without LABDETAILS, access hinges on the source organization's link type matching the
        // Dxr enum value; a null fromOrg gives no exemption and yields MISSING_SECURITY.
        if (!context.getPatient().hasSecurityPoint("LABDETAILS")) {
            // Results from DXR-linked organizations are allowed without the security point
            Boolean isDXL = fromOrg != null &&
                    fromOrg.getOrganizationLinkType() == PEOrganizationInfo.OrganizationLinkType.Dxr.getValue();
            if (!isDXL) {
                return ComponentAccessResult.MISSING_SECURITY;
            }
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public Intent getTestResultDetailIntent(PatientContext context, EncounterContext encounter, Context contextToLaunch, String id, String name, IOrganizationInfo organization, String rslt, String activityTitle) {
        // The source organization takes part in the access check, so a patient lacking LABDETAILS
        // can still open a result coming from a DXR-linked organization.
        if (hasAccessToTestResultDetails(context, organization) != ComponentAccessResult.ACCESS_ALLOWED) {
            return null;
        }
        // Re-derives the DXR rule from the access check so the activity knows the result comes
        // from a DXR-linked organization.
        boolean isDXL = (organization != null && organization.getOrganizationLinkType() == PEOrganizationInfo.OrganizationLinkType.Dxr.getValue());
        if (context.getPatient() == null) {
            return null;
        }
        // The patient object must implement IPEPatientIndex; its patient index, not the context
        // itself, is what the activity uses to select the patient.
        Intent i = TestResultDetailActivity.makeIntent(contextToLaunch, ((IPEPatientIndex)context.getPatient()).getPatientIndex(), id, rslt, isDXL);
        // Extras are attached only when the activity produced an intent; if makeIntent returns
        // null, null is passed back to the caller unchanged.
        if (i != null) {
            i.putExtra("patientContext", context);
            i.putExtra("encounterContext", encounter);
            i.putExtra("id", id);
            // Copies the incoming organization into the library's OrganizationInfo type, or falls
            // back to a default-constructed one, so the fromOrganization extra is never null.
            OrganizationInfo info = organization != null ? new OrganizationInfo(organization) : new OrganizationInfo();
            i.putExtra("fromOrganization", info);
            i.putExtra("testResultName", name);
            i.putExtra("activityTitle", activityTitle);
        }
        return i;
    }

    @Override
    public Fragment getHealthIssuesFragment(Context context) {
        // The fragment is created from its class name with no arguments through
        // Fragment.instantiate, so nothing from the caller is passed into it.
        return HealthIssuesFragment.instantiate(context, HealthIssuesFragment.class.getName());
    }

    @Override
    public Fragment getMedicationsFragment() {
        // The web ordering view needs both the server-side feature and the user's opt-in; for
        // example, the feature being available but the opt-in being off falls through to the
        // native fragment.
        boolean medOrderEnabledServerAuth = Session.isMOMedsFeatureAvailable();
        boolean medOrderEnabledUserOptIn = Session.isMOEnabled();
        if (medOrderEnabledServerAuth && medOrderEnabledUserOptIn) {
            UserContext userContext = ContextProvider.get().getContext(Session.getServer(), Session.getUser());
            // The patient context comes from the session's currently selected patient index and
            // may be null; it is passed to the web arguments as is.
            PatientContext patientContext = ContextProvider.get().getContext(Session.getServer(), Session.getUser(), Session.getPatientAtIndex(Session.getPatientIndex()));
            // Only a missing user context forces the native fallback here, even when both
            // medication-ordering flags are on.
            if (userContext != null) {
                return MyChartWebViewFragment.newInstance(new MyChartWebArgs(userContext, patientContext, MEDICATIONS_MO_MODE, null), new MedicationsTabbedWebViewManager(), null, MyChartWebViewFragment.ButtonStyle.NONE);
            }
        }

        return MedicationsActivityFragment.newInstance();
    }

    @Override
    public Intent getCommunityRefreshActivityIntent(PatientContext context, Context contextFrom, CommunityUpdateContext updateContext) {
        // Unlike the other intent getters, this does only the authentication part of the access
        // check inline, with no security point or server feature test.
        if (context == null || context.getPatient() == null || context.getOrganization() == null) {
            return null;
        }

        // A null update context is replaced with MANAGEMYACCOUNT, so the helper always receives a
        // concrete context.
        return CommunityUtil.getIntentForCommunityUpdateMyAccount(contextFrom, updateContext == null ? CommunityUpdateContext.MANAGEMYACCOUNT : updateContext);
    }

    @Override
    public void setFeatureIsCurrentlyCheckingStatus(String checkingKey) {
        // Marks the given key as having a status check in progress on the shared CommunityService
        // instance.
        CommunityService.getInstance().setFeatureIsCurrentlyCheckingStatus(checkingKey);
    }

    @Override
    public void launchCommunityLoadingStatusRequest(Context context) {
        CommunityService.launchCommunityLoadingStatusRequest(context);
    }

    @Override
    public boolean canAsynLoadingExternalData() {
        // Reports whether external data may be loaded asynchronously, as decided by CommunityUtil.
        return CommunityUtil.canAsynLoadingExternalData();
    }

    @Override
    public void logout(Context context) {
        // Logout and switchOrg run the same logout sequence and differ only in the third flag,
        // which switchOrg sets to true.
        GenericUtil.doLogoutSequence(context, false, false);
    }

    @Override
    public UserContext getCurrentUserContext() {
        return Session.getCurrentUserContext();
    }

    @Override
    public PatientContext getCurrentPatientContext() {
        return Session.getCurrentPatientContext();
    }

    @Override
    public String getApplicationKey() {
        return MyChartManager.getApplicationKey();
    }

    @Override
    public void switchOrg(Context context) {
        GenericUtil.doLogoutSequence(context, false, true);
    }

    @Override
    public boolean isBrandedApp() {
        return MyChartManager.isBrandedApp();
    }

    @Override
    public boolean isSelfSubmittedApp() {
        return MyChartManager.isSelfSubmittedApp();
    }

    @Override
    public boolean shouldEnableLogoutButton() {
        return MyChartManager.shouldEnableLogoutButton();
    }

    @Override
    public void switchCurrentPerson(Context context, IPEPerson person) {
        // After the person switch, the MyChartNow "already shown" flag is cleared so it can show
        // again for the new patient; that reset is skipped when no MyChartNow component is
        // registered.
        DeepLinkManager.switchContextForPerson(context, person);
        IMyChartNowComponentAPI myChartNowComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
        if (myChartNowComponentAPI != null) {
            myChartNowComponentAPI.setMyChartNowHasShownForCurrPatient(false);
        }
    }

    @Override
    public boolean isFullyAuthenticated() {
        // True only for FULLY_AUTHENTICATED; any partial or other authentication status counts as
        // false.
        return WPAPIUserManager.getAuthenticationStatus() == WPAPIUserManager.AuthenticationStatus.FULLY_AUTHENTICATED;
    }

    @Override
    public void resetIdleTimer() {
        // The three idle timer methods delegate to the static IdleTimer, so they act on one shared
        // timer.
        IdleTimer.resetTimer();
    }

    @Override
    public void startIdleTimer() {
        IdleTimer.startTimer();
    }

    @Override
    public void stopIdleTimer() {
        IdleTimer.stopTimer();
    }

    @Override
    public void launchActivity(Context context, IPEPerson expectedPerson, String path, String params) {
        // Hands the path and parameters to DeepLinkManager, which tries to launch the matching
        // activity for the expected person.
        DeepLinkManager.tryLaunchActivityForEpicHttpDeepLink(context, expectedPerson, path, params);
    }

    @Override
    public String constructEpicHttpDeepLinkUrl(String path, HashMap<String, String> params) {
        // Builds the deep-link URL from the path and parameter map using DeepLinkManager's format.
        return DeepLinkManager.constructEpicHttpDeepLinkUrl(path, params);
    }

    @Override
    public Intent makeIntentForActivity(String path, IPEPerson person, Context context) {
        return DeepLinkManager.makeIntentForActivity(path, person, context);
    }

    @Override
    public DialogFragment getH2gErrorPopup(List<PEOrganizationInfo> errorOrgs, String componentTypeKey) {
        // Overload that defaults cancelableIfNoOrgs to true.
        return getH2gErrorPopup(errorOrgs, componentTypeKey, true);
    }

    @Override
    public DialogFragment getH2gErrorPopup(List<PEOrganizationInfo> errorOrgs, String componentTypeKey, boolean cancelableIfNoOrgs) {
        // The two middle flags are always false and true here; only the organization list,
        // component key and cancelable flag vary by caller.
        return H2GDataSourceFragment.newInstance(errorOrgs, componentTypeKey, false, true, cancelableIfNoOrgs);
    }

    @Override
    public Intent getNativeProviderMessageIntent(PatientContext patientContext, Context contextFrom, IMessageProvider provider) {
        // Without a registered Messages component, no compose intent can be built and null is
        // returned.
        IMessagesComponentAPI messagesComponentAPI = ComponentAPIProvider.getComponentAPIProvider().get(ComponentAPIKey.Messages, IMessagesComponentAPI.class);
        if (messagesComponentAPI == null) { return null; }

        // Whether a provider message may be composed is decided by the Messages component's
        // medical-advice check; any other result yields null.
        ComponentAccessResult medicalAdviceAccessResult = messagesComponentAPI.hasAccessForSendingMedicalAdviceMessage(patientContext);
        if (medicalAdviceAccessResult == ComponentAccessResult.ACCESS_ALLOWED) {
            return ComposeActivity.makeIntent(contextFrom, provider);
        }
        return null;
    }

    @Override
    public boolean shouldDisableOutpatientMeds() {
        // Reads the outpatient medications switch from the session.
        return Session.shouldDisableMeds();
    }

    @Override
    public boolean isInternalBuild() {
        // Always returns false.
        return false;
    }
}
