/*
 * Tests the push notification path in two Robolectric tests. The first gives the messaging service
 * a new Firebase token and runs the registration work item by hand, with the same token in its
 * extras. It then reads the fake server's store for a single device row holding that token, and
 * asks the account settings API for the push status, expecting ON. The second hands the messaging
 * service a raw payload map. It then checks the notification manager's shadow for one notification
 * whose text is the alert and whose tap intent targets a library class.
 */
package epic.mychart.android.library.pushnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.bradenex.mybswhealth.pushnotifications.BswFirebaseMessagingService;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.List;

import epic.mychart.android.library.api.accountsettings.WPAPIAccountSettings;
import testsupport.AppTestCase;

public class RegistrationIntentServiceTest extends AppTestCase {

    @Test
    public void newFirebaseTokenIsRegisteredForTheSignedInUsersDevice() {
        startAppAndLogin();
        Robolectric.setupService(BswFirebaseMessagingService.class).onNewToken("token-1");
        // The job the token enqueued, run as the job system would.
        Intent work = new Intent(app(), RegistrationIntentService.class).putExtra(CustomFcmListenerService.RECEIVED_FIREBASE_TOKEN, "token-1");
        Robolectric.setupService(RegistrationIntentService.class).onHandleWork(work);

        // Takes the devices array of the first user in the fake server's store. The wait below
        // rereads the size of this same array object.
        JsonArray devices = server.store().root().getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("devices");
        waitFor("the device on the server", () -> devices.size() == 1);
        JsonObject device = devices.get(0).getAsJsonObject();
        assertEquals("token-1", device.get("PNToken").getAsString());

        // The one-element array lets the anonymous listener pass its result out, since a captured
        // local must be effectively final. It stays null until the callback runs, which is what
        // the wait below tests.
        WPAPIAccountSettings.WPPushNotificationsStatus[] status = new WPAPIAccountSettings.WPPushNotificationsStatus[1];
        WPAPIAccountSettings.getPushNotificationsStatus(new WPAPIAccountSettings.WPAPIPushNotificationsListener() {
            @Override
            public void onPushNotificationsStatusReturned(WPAPIAccountSettings.WPPushNotificationsStatus result) {
                status[0] = result;
            }

            // Only the status query is made here, so the set-result callback is left empty.
            @Override
            public void onSetPushNotificationsStatusResultReturned(WPAPIAccountSettings.WPSetPushNotificationsStatusResult result) {
            }
        });
        waitFor("the push status", () -> status[0] != null);
        assertEquals(WPAPIAccountSettings.WPPushNotificationsStatus.ON, status[0]);
    }

    @Test
    public void portalMessageIsShownAsANotificationThatOpensTheLibrary() {
        startAppAndLogin();
        BswFirebaseMessagingService service = Robolectric.setupService(BswFirebaseMessagingService.class);
        // The message is a single-entry map whose payload value is a JSON string with the alert
        // text, a customer ID and a tickler type.
        service.processRemoteMessage(Collections.singletonMap("payload",
                "{\"alert\":\"You have a new message\",\"customerID\":\"mychart-LOCAL\",\"ticklerType\":\"1\"}"));
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("You have a new message", shadowOf(shown.get(0)).getContentText().toString());
        // getSavedIntent recovers the intent wrapped in the notification's PendingIntent. Only the
        // package prefix of its component is checked, not the exact screen.
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertTrue(open.getComponent().getClassName(), open.getComponent().getClassName().startsWith("epic.mychart.android.library"));
    }
}
