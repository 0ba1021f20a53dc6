/*
 * Feeds RemoteMessages straight into the app's messaging service and reads the notifications
 * through Robolectric's shadow NotificationManager. A portal push carries one "payload" JSON
 * string; its messageTitle and alert become the title and text, in the MyChart channel. An app
 * push carries title, body and android_channel_id as separate data keys, and a push with no data
 * posts nothing.
 */
package com.bradenex.mybswhealth.pushnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;

import com.bradenex.mybswhealth.AppShellTestCase;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** Pushes that Firebase hands the app's messaging service become notifications in the tray. */
public class BswFirebaseMessagingServiceTest extends AppShellTestCase {

    /**
     * The Bundle becomes the message's data map, here with the single key and value.
     */
    private static RemoteMessage push(String key, String value) {
        Bundle data = new Bundle();
        data.putString(key, value);
        return new RemoteMessage(data);
    }

    /**
     * This is read again after each message, so it includes every notification posted so far in
     * the test.
     */
    private static List<Notification> tray() {
        return shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void portalPushShowsItsTitleAndTextInTheMyChartChannel() throws Exception {
        startApp();
        BswFirebaseMessagingService service = Robolectric.buildService(BswFirebaseMessagingService.class).create().get();

        service.onMessageReceived(push("payload", "{\"alert\": \"You have a new message\", \"customerID\": \"LOCAL\","
                + " \"ticklerType\": 1, \"messageTitle\": \"MyChart\", \"notificationID\": \"N1\"}"));

        // Exactly one notification proves the payload produced one post and no more.
        assertEquals(1, tray().size());
        Notification shown = tray().get(0);
        assertEquals("MyChart", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("You have a new message", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("mybsw_epic_notification_channel_id", shown.getChannelId());
    }

    @Test
    public void appPushesUseTheirOwnFieldsAndEmptyPushesAreDropped() throws Exception {
        startApp();
        BswFirebaseMessagingService service = Robolectric.buildService(BswFirebaseMessagingService.class).create().get();

        // The empty push is sent first, so the app push afterwards is the tray's only entry at
        // index 0.
        service.onMessageReceived(new RemoteMessage(new Bundle()));
        assertTrue(tray().isEmpty());

        Bundle data = new Bundle();
        data.putString("title", "Flu shots");
        data.putString("body", "Walk-in flu shots this week");
        data.putString("android_channel_id", "reminders");
        service.onMessageReceived(new RemoteMessage(data));
        assertEquals("Flu shots", tray().get(0).extras.getString(Notification.EXTRA_TITLE));
        // The channel comes from the push's android_channel_id, not the MyChart channel used for
        // portal pushes.
        assertEquals("reminders", tray().get(0).getChannelId());
    }
}
