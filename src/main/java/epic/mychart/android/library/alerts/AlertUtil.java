package epic.mychart.android.library.alerts;

import android.content.Context;
import android.content.Intent;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.models.Alert;
import epic.mychart.android.library.alerts.models.DummyAlert;
import epic.mychart.android.library.alerts.models.JumpToWebAlert;
import epic.mychart.android.library.alerts.models.NewFeatureAlert;
import epic.mychart.android.library.alerts.models.ProxyAccessExpirationAlert;
import epic.mychart.android.library.alerts.models.PushNotificationRegistrationAlert;
import epic.mychart.android.library.alerts.models.TelemedicineAlert;
import epic.mychart.android.library.alerts.models.UpcomingAppointmentsAlert;
import epic.mychart.android.library.api.alerts.IWPNewFeatureAlert;
import epic.mychart.android.library.community.CommunityOnboardingActivity;
import epic.mychart.android.library.community.WebCommunityManageMyAccountsActivity;
import epic.mychart.android.library.familyaccess.WebFamilyAccessActivity;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringUtil;
import epic.mychart.android.library.utilities.ThisDevice;
import epic.mychart.android.library.webapp.WebPageService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A utility class for the Alert fetching.
 */
public final class AlertUtil {

    /**
     * This class is not meant to be instantiated.
     */
    private AlertUtil() {}

    /**
     * Given a list of alerts, removes duplicate single-appointment alerts sharing an appointment id
     *
     * @param alerts The input list of alerts.
     */
    static void consolidateAlerts(List<? extends Alert> alerts) {
        // Maps an appointment id to the one alert kept for it so far in the backward walk. The
        // list passed in must support removal.
        Map<String, Alert> appointmentAlertMap = new HashMap<>();

        // loop through the list in reversed so we don't need to care about the removed entries
        for (int i = alerts.size() - 1; i >= 0 ; i--) {
            Alert alert = alerts.get(i);

            if (alert instanceof UpcomingAppointmentsAlert) {
                // Alerts covering several appointments, or with a null or empty appointment id,
                // are left untouched.
                if (alert.getCount() == 1) {
                    // Only consolidate alerts with exactly one appointment
                    String apptId = ((UpcomingAppointmentsAlert) alert).getAppointmentId();
                    if (!StringUtil.isNullOrEmpty(apptId)) {
                        // An upcoming-appointment alert never displaces one already kept,
                        // whichever kind that is; it is dropped instead. Removing it drops the
                        // element at position i, so positions below i, still to be visited, do not
                        // shift.
                        if (appointmentAlertMap.containsKey(apptId)) {
                            // an alert for this appointment was already seen, drop this one
                            alerts.remove(alert);
                        } else {
                            appointmentAlertMap.put(apptId, alert);
                        }
                    }
                }
            } else if (alert instanceof TelemedicineAlert) {
                if (alert.getCount() == 1) {
                    String apptId = ((TelemedicineAlert) alert).getAppointmentId();
                    if (!StringUtil.isNullOrEmpty(apptId)) {
                        // The previously kept alert sits above position i, so removing it does not
                        // shift the elements still to be visited. [Upcoming(id 7), Telemedicine(id
                        // 7)] and [Telemedicine(id 7), Upcoming(id 7)] both end as
                        // [Telemedicine(id 7)].
                        if (appointmentAlertMap.containsKey(apptId)) {
                            // remove the alert with same appt id
                            alerts.remove(appointmentAlertMap.get(apptId));
                        }
                        // the telemedicine alert replaces the previously seen one
                        appointmentAlertMap.put(apptId, alert);
                    }
                }
            }
        }
    }

    /**
     * Removes all web only alerts from list of alerts
     * @param alerts Input list of alerts
     * @return A set of indices with web only alerts
     */
    public static Set<Integer> removeWebOnlyAlerts(List<Alert> alerts) {
        // Collects patient indexes, not list positions. Several removed alerts for the same
        // patient add only one entry.
        Set<Integer> ids = new HashSet<>();

        // Loop through reversed list, so we don't need to care about previously removed entries
        for (int i = alerts.size() - 1; i >= 0; i--) {
            Alert alert = alerts.get(i);

            // Alerts with no count are removed here as well, not only web-only ones.
            if (alert.isWebOnlyOrNoCount()) {
                ids.add(alert.getPatientIndex());
                // Removing by position while walking backwards leaves the unvisited lower
                // positions unchanged.
                alerts.remove(i);
            }
        }

        return ids;
    }

    /**
     * Creates a list of the fetched alerts
     * @param context Current context
     * @param allAlerts List of alerts to be processed into friendly alert objects
     * @return List of alerts
     */
    static List<Alert> getAlerts(Context context, List<DummyAlert> allAlerts) {
        // The returned list is mutable, which consolidateAlerts and removeWebOnlyAlerts need
        // because they remove entries from it.
        List<Alert> alerts = new LinkedList<>();
        // A null context yields an empty list, never null, and allAlerts is not read in that case.
        if (context == null) {
            // Return an empty list if there is no context
            return alerts;
        }
        // allAlerts must not be null. None of its entries may carry a negative-code type, because
        // those createAlert calls throw.
        for (DummyAlert alert : allAlerts) {
            AlertType alertType = alert.getAlertType();
            Alert a = alertType.createAlert(context, alert);
            if (a != null) {
                alerts.add(a);
            }
        }
        return alerts;
    }

    /**
     * Returns whether or not a new feature alert should be added to the list of alerts.
     * @param newFeatureKey enum representing new feature to be added
     * @return true if the new feature alert should be added to the list of alerts, false otherwise
     */
    static boolean shouldAddNewFeatureAlert(IWPNewFeatureAlert.WPAPINewFeatureKey newFeatureKey) {
        boolean shouldAddNewFeatureAlert = false;

        // Keys other than HappyTogether and FamilyAccess leave the result false. A null key throws
        // NullPointerException from the enum switch.
        switch (newFeatureKey) {
            case HappyTogether:
                // Add community onboarding alert when the following conditions are met:
                //   - Community consent status is "Prompt"
                //   - The current user has the right privileges to manage their external accounts
                //   - The "NewCommunityConnectionAlert" feature isn't available
                boolean isCommunityConsentPrompt = Session.getCommunityConsentStatus() ==
                        CommunityUtil.CommunityConsentStatus.Prompt;
                // Exact, case-sensitive match against the user's enabled privilege strings.
                boolean userCanAutoSelfOnboard =
                        Session.getUser().getEnabled().contains("MANAGEEXTERNALACCOUNTS");
                boolean showFeatureAlert = Session.isFeatureAvailable2019(
                        AuthenticateResponse.Available2019Features.NewCommunityConnectionAlert);

                // All three conditions must hold. Availability of the NewCommunityConnectionAlert
                // feature alone suppresses this alert.
                shouldAddNewFeatureAlert =
                        isCommunityConsentPrompt && userCanAutoSelfOnboard && !showFeatureAlert;
                break;
            // This path checks only whether the feature is enabled, not the device's already-read
            // flag that makeNewFeatureAlert consults.
            case FamilyAccess:
                // Add onboarding alert for Family Access
                shouldAddNewFeatureAlert = BaseFeatureType.FAMILY_ACCESS.isFeatureEnabled();
                break;
        }

        return shouldAddNewFeatureAlert;
    }

    /**
     * Creates an AccessExpirationAlert.
     * @param patientIndex Index of the patient whose access expires
     * @param patientName Name of the patient whose access expires
     * @return Access expiration alert
     */
    static Alert makeAccessExpirationAlert(final int patientIndex, final String patientName) {
        return new ProxyAccessExpirationAlert(patientIndex, patientName);
    }

    /**
     * Creates a Push notifications registration alert
     * @return Push notifications alert
     */
    public static Alert makePushNotificationRegistrationAlert() {
        return new PushNotificationRegistrationAlert(0);
    }

    /**
     * Creates a 'go to web alert'.
     * @param context Current context
     * @param patientNames List of patient Names which have associated alerts
     * @param patientIndex Patient index
     * @return 'Go to web alert'.
     */
    public static Alert makeJumpToWebAlert(Context context, List<String> patientNames, int patientIndex) {
        // patientNames must not be null because its size is read. The size becomes the alert
        // count, so two names give a count of 2.
        return new JumpToWebAlert(StringUtil.getStringFromList(context, patientNames), patientNames.size(), patientIndex);
    }

    /**
     * Creates a new feature alert of the given feature key if possible
     * @param context Current context
     * @param newFeatureKey new feature of feature to be shown
     * @return new feature alert, null if feature should not be shown
     */
    static Alert makeNewFeatureAlert(Context context, IWPNewFeatureAlert.WPAPINewFeatureKey newFeatureKey) {
        Alert alert = null;
        Intent alertDestination;

        // Keys other than HappyTogether and FamilyAccess return null, and a null key throws
        // NullPointerException from the switch.
        switch (newFeatureKey) {
            case HappyTogether:
                Intent featureDestination = null;
                boolean isFeatureEnabled = Session.isFeatureAvailable2017(AuthenticateResponse.Available2017Features.H2G_ENABLED);
                // Manage-external-accounts availability takes precedence, and on that path the
                // already-read flag is not checked. The fallback path needs both H2G_ENABLED and
                // an unread flag.
                if (Session.isFeatureAvailable2018(AuthenticateResponse.Available2018Features.COMMUNITY_MANAGE_EXTERNAL_ACCOUNTS)) {
                    // When the mobile-optimised page is unavailable, the onboarding screen
                    // pointing to the website is used; otherwise the in-app page opens.
                    if (!WebPageService.isMobileOptimizedFeatureAvailable(Session.isNPP())) {
                        // Go to Manage My Health Accounts Website
                        featureDestination = CommunityOnboardingActivity.makeIntent(context, R.string.wp_community_onboarding_title_generic, R.string.wp_community_onboarding_go_to_website);
                    } else {
                        // Go to Native Browser Manage My Health Accounts Page
                        featureDestination = WebCommunityManageMyAccountsActivity.makeIntent(context, true);
                    }
                } else if (isFeatureEnabled && !ThisDevice.isNewFeatureAlreadyRead(String.valueOf(AuthenticateResponse.Available2017Features.H2G_ENABLED))) {
                    // Go to the web for Community Linking
                    featureDestination = CommunityOnboardingActivity.makeIntent(context, R.string.wp_community_onboarding_title_generic, R.string.wp_community_onboarding_go_to_website);
                }

                // With no destination no alert is built, and the method returns null.
                if (featureDestination != null) {
                    alertDestination = featureDestination;

                    // A null or empty brand name falls back to the app_name string resource.
                    String brandName = !StringUtil.isNullOrEmpty(Session.getMyChartBrandName()) ? Session.getMyChartBrandName() : context.getString(R.string.app_name);
                    String alertMsg = context.getString(R.string.wp_alert_happy_together_onboarding, brandName);
                    alert = new NewFeatureAlert(alertMsg, R.drawable.wp_colored_external_data_icon, alertDestination, -1, newFeatureKey);
                }
                break;
            case FamilyAccess:
                if (BaseFeatureType.FAMILY_ACCESS.isFeatureEnabled() && !ThisDevice.isNewFeatureAlreadyRead(String.valueOf(IWPNewFeatureAlert.WPAPINewFeatureKey.FamilyAccess))) {
                    alertDestination = WebFamilyAccessActivity.makeIntent(context);
                    // If no intent is available for Family Access, no alert is built and null is
                    // returned.
                    if (alertDestination != null) {
                        String brandName = (StringUtil.isNullOrEmpty(Session.getMyChartBrandName())) ?
                                context.getString(R.string.app_name) :
                                Session.getMyChartBrandName();
                        String alertMsg = context.getString(R.string.wp_family_access_onboarding_alert_text, brandName);
                        alert = new NewFeatureAlert(alertMsg, R.drawable.wp_icon_familyaccess_colored, alertDestination, -1, newFeatureKey);
                    }
                }
                break;
        }

        return alert;
    }

}
