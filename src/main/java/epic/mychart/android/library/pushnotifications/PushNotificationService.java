package epic.mychart.android.library.pushnotifications;

import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.StringUtil;

/**
 * Class to be used for the push notification service. Should not be instantiated directly.
 */
public final class PushNotificationService {
    private PushNotificationService(){}

    /**
     * The interface definition of a listener for the get push notification details call.
     */
    public interface IOnGetPushNotificationDetailsListener {
        void onComplete(PushNotification pushNotification);
    }

    /**
     * Web service call to get the details for the given push notification id.
     **/
    public static void getPushNotificationDetails(String pushNotificationId,
                                                  final IOnGetPushNotificationDetailsListener listener) {
        // A null listener means nobody can receive the result, so the request is never sent.
        if(listener == null) {
            return;
        }
        // The feature check and the empty-id check answer null right away, on the caller's thread,
        // without a web service call.
        if(!isPushNotificationDeepLinkSupported() || StringUtil.isNullOrEmpty(pushNotificationId)) {
            listener.onComplete(null);
            return;
        }
        // The request runs for the current session's user context. Success and error both end in
        // one onComplete call.
        GeneratedGetPushNotificationDetailsWebServiceAPI.getApi().getPushNotificationDetails(
                Session.getCurrentUserContext(),
                pushNotificationId)
                .setCompleteListener(new OnWebServiceCompleteListener<GetPushNotificationDetailsResponse>() {
                    @Override
                    public void onWebServiceComplete(GetPushNotificationDetailsResponse response) {
                        listener.onComplete(response.getPushNotification());
                    }
                })
                .setErrorListener(new OnWebServiceErrorListener() {
                    @Override
                    public void onWebServiceError(WebServiceFailedException e) {
                        // A failed call is reported the same way as an unsupported or empty
                        // request: the listener gets null and cannot tell these cases apart.
                        listener.onComplete(null);
                    }
                })
                .run();
    }

    /**
     * Return if push notification deep linking is enabled for this organization
     **/
    public static boolean isPushNotificationDeepLinkSupported() {
        return Session.isFeatureAvailable2019(AuthenticateResponse.Available2019Features.PushNotificationDeepLink);
    }

    /**
     * Return if the push notification's org id match the one in the current session, only match until the first dash.
     * Or does the current session orgID start with pushNotificationOrgId -
     **/
    public static boolean pushNotificationOrgIdMatchCurrentServer(String pushNotificationOrgId) {
        // With no server selected there is no org to compare against, so the answer is false.
        WebServer server = Session.getServer();
        if(server == null) {
            return false;
        }
        String currentOrgId = Session.getServer().getOrgId();
        // An exact match, or the current org id beginning with the given id plus a dash. For
        // example, current "ABC-1" matches "ABC", but current "ABCD" does not.
        return currentOrgId.equals(pushNotificationOrgId) || currentOrgId.startsWith(pushNotificationOrgId + "-");
    }

    /**
     * Returns whether the WPR Org ID specified in the deep link matches the current server's org.
     */
    public static boolean deepLinkOrgIdMatchCurrentServer() {
        // Without a deep link the holder's org id is not read.
        if(!DeepLinkManager.hasEpicMyChartDeepLink()) {
            return false;
        }
        DeepLinkDataHolder deepLinkDataHolder = DeepLinkDataHolder.getInstance();
        String orgId = deepLinkDataHolder.getOrgId();
        return pushNotificationOrgIdMatchCurrentServer(orgId);
    }

    /**
     * Returns whether the WPR Id specified in the notification matches the selected patient's primary Id.
     */
    public static boolean deepLinkWprIdMatchCurrentPatient() {
        // Both a deep link and a selected patient are needed before the holder's ids are compared.
        if (!DeepLinkManager.hasEpicMyChartDeepLink() || Session.getCurrentPatient() == null) {
            return false;
        }
        DeepLinkDataHolder deepLinkDataHolder = DeepLinkDataHolder.getInstance();
        String wprId = deepLinkDataHolder.getWprId();
        // An exact, case-sensitive match against the current patient's account id.
        return wprId.equals(Session.getCurrentPatient().getAccountId());
    }
}
