package epic.mychart.android.library.api.pushnotifications;

import epic.mychart.android.library.pushnotifications.CustomFcmListenerService;

/**
 * The messaging service a host app extends when it registers its own Firebase service: new
 * tokens are registered with the library's server, and messages the host passes to
 * super.onMessageReceived (or processRemoteMessage) are shown as library notifications.
 */
public class WPAPIFirebaseMessagingService extends CustomFcmListenerService {
}
