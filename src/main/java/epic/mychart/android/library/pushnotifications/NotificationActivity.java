/*
 * Handles a tap on a posted notification. It reads the push notification id, org id,
 * arrived-appointment JSON and community-update extras from the launching intent and records them
 * in the CurrentNotification and DeepLinkDataHolder singletons. When the user is logged in and the
 * org matches the current server, it fetches the notification's details through
 * PushNotificationService. It then opens the deep link directly, or by local broadcast for
 * self-submitted apps, and finishes. In every other case it sets a flag so that onResume finishes
 * it, leaving the cached state for later use.
 */
package epic.mychart.android.library.pushnotifications;

import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.user.WPAPIUserManager;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.utilities.GenericUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringUtil;

public class NotificationActivity extends MyChartActivity {

    /**
     * Only the value "PushNotifications" makes setupPushNotification keep the org id from the
     * intent. Any other value, or no value, clears the stored org id.
     */
    public static final String                  FROM        = "epic.mychart.android.library.device.notificationactivity#from";
    public static final String                  ARRIVED_APPT = "epic.mychart.android.library.device.notificationactivity#arrivedappt";
    /**
     * Action of the local broadcast sent in self-submitted apps in place of launching the deep
     * link directly.
     */
    public static final String                  LAUNCH_EPIC_MYCHART_DEEP_LINK_ACTIVITY = "LAUNCH_EPIC_MYCHART_DEEP_LINK_ACTIVITY";
    /**
     * Set when this activity cannot route the user itself. onResume then finishes it.
     */
    private             boolean                 _finishOnResume;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wp_web_view);

        //Grab the page  that needs to be navigated to by this click.
        Intent intent = getIntent();

        String from = intent.getStringExtra(FROM);

        String pnIdServer = intent.getStringExtra("epic.mychart.android.library.utilities.NotificationUtil#pnidserver");
        String orgIdServer = intent.getStringExtra("epic.mychart.android.library.utilities.NotificationUtil#orgid");
        String monitoredArrivalAppointmentJson = intent.getStringExtra(ARRIVED_APPT);

        // The arrived appointment is built and stored only when its JSON is non-empty.
        if (!StringUtil.isNullOrEmpty(monitoredArrivalAppointmentJson))
        {
            MonitoredForArrivalAppointment arrivedAppointment = new MonitoredForArrivalAppointment(monitoredArrivalAppointmentJson);

            AppointmentLocationManager.setArrivedAppointment(arrivedAppointment);
        }

        // This must run before the org check below, because it sets or clears the org id that the
        // check reads and caches that org id before login.
        CurrentNotification.getInstance().setupPushNotification(from, pnIdServer, orgIdServer);

        // The check is computed once here and passed to checkDeepLinkAndClose.
        boolean validOrg = PushNotificationService.pushNotificationOrgIdMatchCurrentServer(DeepLinkDataHolder.getInstance().getOrgId());

        // When logged in, verifyPushNotification either flags a wrong org or clears the cached org
        // and requests a badge update. Otherwise the arrive-before-login flag is set, to be read
        // once login completes.
        if (GenericUtil.isLoggedIn())
        {
            CurrentNotification.getInstance().verifyPushNotification(true);
        }
        else
        {
            CurrentNotification.getInstance().setArriveBeforeLogin(true);
        }

        checkDeepLinkAndClose(validOrg);

        // Check for Community Updates notification
        boolean isCommUpdatesStatus = intent.getBooleanExtra("H2GPPAsynNotifications", false);
        // The community-update path runs after the routing above, whatever the org check returned.
        if (isCommUpdatesStatus)
        {
            String wprId = intent.getStringExtra("epic.mychart.android.library.utilities.NotificationUtil#wprid");
            String deeplinkUrl = intent.getStringExtra("epic.mychart.android.library.utilities.NotificationUtil#deeplinkurl");
            String customerID = intent.getStringExtra("customerID");
            handleDeepLinkForCommunityUpdateStatusWithResponse(wprId, deeplinkUrl, customerID);
        }

    }

    /**
     * Navigate to activity that can handle this deep link.
     * 
     * @param isValidOrg - Is the organization contained in the push notification, the current active organization?
     */
    private void checkDeepLinkAndClose(final boolean isValidOrg)
    {
        //Launch the main activity if needed.
        if (this.isTaskRoot())
        {
            // When nothing lies beneath this activity in its task, the app's launch intent is
            // started first, so the app has a screen behind this activity once it finishes.
            Intent launchIntent = MyChartManager.getLaunchIntent(this);
            startActivity(launchIntent);
        }

        if (GenericUtil.isLoggedIn())
        {
            if (isValidOrg)
            {
                // The details request is keyed by the id that setupPushNotification stored. The
                // listener runs later, and a null notification is treated as an empty URL.
                PushNotificationService.getPushNotificationDetails(DeepLinkDataHolder.getInstance().getPushNotificationId(), new PushNotificationService.IOnGetPushNotificationDetailsListener()
                {
                    @Override
                    public void onComplete(PushNotification pushNotification)
                    {
                        String deepLinkUrl = pushNotification == null ? "" : pushNotification.getDeepLinkUrl();

                        // Remove push notification id
                        DeepLinkDataHolder.getInstance().removePushNotificationId();

                        // Only a non-empty deep link URL is stored and acted on. The activity
                        // finishes either way.
                        if (!StringUtil.isNullOrEmpty(deepLinkUrl))
                        {
                            DeepLinkDataHolder.getInstance().setEpicMyChartUrl(deepLinkUrl);

                            // Self-submitted apps get a broadcast so that a receiver can handle
                            // the link.
                            if (!MyChartManager.isSelfSubmittedApp())
                            {
                                DeepLinkManager.launchActivityForEpicMyChartDeepLink(NotificationActivity.this, false);
                            }
                            else
                            {
                                //Perform the notification broadcast, for the interceptor to handle
                                Intent intent = new Intent(LAUNCH_EPIC_MYCHART_DEEP_LINK_ACTIVITY);
                                LocalBroadcastManager.getInstance(NotificationActivity.this).sendBroadcast(intent);
                            }
                        }

                        finish();
                    }

                });
            }
            else
            {
                // Finish this activity here because user will be notified to change server
                _finishOnResume = true;
            }
        }
        else
        {
            // Finish this activity here because there will be a login page prompting the user to log in
            _finishOnResume = true;
        }
    }

    /**
     * Handle the deeplink from url
     *
     * @param wprId WPRID from the community status update push notification
     * @param deeplinkUrl deeplink url
     * @param customerID customer ID
     */
    public void handleDeepLinkForCommunityUpdateStatusWithResponse(String wprId, final String deeplinkUrl
            , final String customerID)
    {
        // Before authentication, the URL and org id are cached. setOrgIdCachePreLogin then copies
        // the org id just set, so both remain available after login.
        if (WPAPIUserManager.getAuthenticationStatus() == WPAPIUserManager.AuthenticationStatus.NOT_AUTHENTICATED)
        {
            DeepLinkDataHolder.getInstance().setEpicMyChartUrl(deeplinkUrl);
            DeepLinkDataHolder.getInstance().setOrgId(customerID);
            CurrentNotification.getInstance().setOrgIdCachePreLogin();
        }

        // The link is launched only when the user is fully authenticated and the current patient's
        // WPRID equals the one in the notification.
        if (WPAPIUserManager.getAuthenticationStatus() == WPAPIUserManager.AuthenticationStatus.FULLY_AUTHENTICATED
                && Session.getCurrentPatient() != null
                && wprId.equals(Session.getCurrentPatient().getWPRID())
                && deeplinkUrl != null)
        {
            DeepLinkDataHolder.getInstance().setEpicMyChartUrl(deeplinkUrl);
            DeepLinkManager.launchActivityForEpicMyChartDeepLink(this, false);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // This carries out the deferred finish from checkDeepLinkAndClose, unless the activity is
        // already finishing.
        if (!isFinishing() && _finishOnResume)
        {
            finish();
        }
    }

    /**
     * This activity only routes, so its load and state-saving hooks do nothing, and data is never
     * reported as ready or displayed.
     */
    @Override
    protected void doLoad() {

    }

    @Override
    protected boolean isDataReady() {
        return false;
    }

    @Override
    protected boolean isDataDisplayed() {
        return false;
    }

    @Override
    protected void setupBasicLayout() {

    }

    @Override
    protected void displayData() {

    }

    @Override
    protected void packInstanceState(Bundle outState) {

    }

    @Override
    protected void unpackInstanceState(Bundle savedInstanceState) {

    }

    @Override
    protected Object packNonConfigurationInstance() {
        return null;
    }

    @Override
    protected boolean unpackNonConfigurationInstance(Object retainedObject) {
        return false;
    }
}
