package epic.mychart.android.library.pushnotifications;

import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.utilities.NotificationUtil;
import epic.mychart.android.library.utilities.Storage;
import epic.mychart.android.library.utilities.StringUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service receiving Firebase Cloud Messaging messages
 */

public class CustomFcmListenerService extends FirebaseMessagingService
{
    // Intent extra key carrying the new token to RegistrationIntentService
    public static String RECEIVED_FIREBASE_TOKEN = "CustomFcmListenerService.RECEIVED_FIREBASE_TOKEN";
    /**
     * Action of the local broadcast sent for care companion and virtual care notifications.
     */
    public static String RECEIVED_COMPANION_NOTIFICATION = "CustomFcmListenerService.RECEIVED_COMPANION_NOTIFICATION";

     /**
     * Callback when token catches refresh
     * @param s the new token
     */
    @Override
    public void onNewToken(String s) 
    {
        super.onNewToken(s);
        // Hand the token to the registration service
        Intent fcmListenerServiceIntent = new Intent(this, RegistrationIntentService.class);
        fcmListenerServiceIntent.putExtra(RECEIVED_FIREBASE_TOKEN, s);
        RegistrationIntentService.enqueueWork(this, fcmListenerServiceIntent);
    }

    /**
     * Retrieve org id from a given string. format: <someString>-<orgId>
     * 
     * @param customerId a String that contains a appendix
     * 
     * @return The part after the last hyphen, or an empty string
     */
    public static String getOrgId(String customerId)
    {
        // Only the segment after the last hyphen counts: "abc-def-123" gives "123". "abc-", a
        // blank tail, or no hyphen gives "". customerId must not be null.
        int indexOfLastHyphen = customerId.lastIndexOf('-');
        if (indexOfLastHyphen >= 0)
        {
            String orgId = customerId.substring(indexOfLastHyphen + 1);
            if (!StringUtils.isNullOrWhiteSpace(orgId))
            {
                return orgId;
            }
        }
        return "";
    }

    /**
     * Service initialization and receives message.
     * 
     * @param remoteMessage the push notification message from Google Firebase
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) 
    {
        // Messages without a data map are dropped without logging.
        if (remoteMessage != null && remoteMessage.getData() != null)
        {
            processRemoteMessage(remoteMessage.getData());
        }
    }

    /**
     * Process the push notification message that has been received
     * 
     * @param remoteMessageData the push notification data map from the remote message
     */
    public void processRemoteMessage(Map<String, String> remoteMessageData)
    {
        if (remoteMessageData == null)
        {
            return;
        }

        // Extract the "payload" string.
        String payload = remoteMessageData.get("payload");
        // A missing or blank payload posts nothing.
        if (StringUtils.isNullOrWhiteSpace(payload))
        {
            return;
        }
        try
        {
            // Get the "payload" object Data as JSONObject
            JSONObject jsonObjectPayload = getJsonObjectPayload(payload);
            // Both "alert" and "customerID" must be present and non-null; otherwise the message is
            // dropped without logging and no client id is used.
            if (!jsonObjectPayload.isNull("alert") && !jsonObjectPayload.isNull("customerID"))
            {
                String msg = jsonObjectPayload.getString("alert");
                String orgId = getOrgId(jsonObjectPayload.getString("customerID"));

                String messageTitle = "";

                // The title falls back to the application name. If that is empty too, no
                // notification is posted.
                if (jsonObjectPayload.isNull("messageTitle"))
                {
                    messageTitle = MyChartManager.getApplicationName(this);
                    if (StringUtil.isNullOrEmpty(messageTitle))
                    {
                        return; // Without an application name, the title must come from the payload.
                    }
                }
                else
                {
                    messageTitle = jsonObjectPayload.getString("messageTitle");
                }

                // pull down the notificationId from the payload Object
                String pushNotificationId = jsonObjectPayload.isNull("notificationID") ? "" : jsonObjectPayload.getString("notificationID");
                // getting a new client id from storage
                int clientId = getAndIncrementClientNotificationId();

                // A missing source becomes "", which leads to a general notification.
                String source = jsonObjectPayload.isNull("notificationSource") ? "" : jsonObjectPayload.getString("notificationSource");

                // Care companion and virtual care notifications are broadcast locally;
                // task notifications among them are posted as To Do notifications.
                boolean isCompanionNotification = StringUtil.equalIgnoreCase(source, "CareCompanion");
                // Only the text before the first "#" is compared, so "VirtualCare" and
                // "VirtualCare#Tasks" both match. "CareCompanion" must match whole. Both
                // comparisons ignore case.
                boolean isNewTaskNotification = StringUtil.equalIgnoreCase(source.split("#")[0], "VirtualCare") || isCompanionNotification;
                if (isNewTaskNotification)
                {
                    // Sent before the notification is posted, and whether or not any receiver is
                    // registered.
                    sendBroadcastToLocalBroadcastManager(new Intent(RECEIVED_COMPANION_NOTIFICATION));

                    // Care companion sources are always To Do notifications. Virtual care sources
                    // are To Do notifications only when StringUtil.contains matches "#" and
                    // "Tasks".
                    boolean isToDoNotification = StringUtil.contains(source, "#", "Tasks", false) || isCompanionNotification;
                    if (isToDoNotification)
                    {
                        sendToDoNotification(messageTitle, msg, clientId, pushNotificationId, orgId);
                    }
                    else
                    {
                        sendNotification(messageTitle, msg, clientId, pushNotificationId, orgId);
                    }
                }
                else
                {
                    sendNotification(messageTitle, msg, clientId, pushNotificationId, orgId);
                }
            }
        }
        catch (JSONException e)
        {
            // Parse errors and any other failure are logged and swallowed, so one bad message
            // never ends the service with an exception.
            Log.e("JSONException", e.toString());
        }
        catch (Exception e)
        {
            Log.e("PayloadException", e.toString());
        }
    }

    /**
     * Send the broadcast message to LocalBroadcastManager from getApplicationContext.
     *
     * @param intentToBroadcast the intent to send as a broadcast
     *
     * @return true if there was a receiver
     */
    public boolean sendBroadcastToLocalBroadcastManager(Intent intentToBroadcast)
    {
        // get the instance of the LocalBroadcastManager using getApplicationContext
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this.getApplicationContext());
        // send the broadcast using sendBroadcast
        return manager.sendBroadcast(intentToBroadcast);
    }

    /**
     * Parses the payload string into a JSONObject
     *
     * @param messagePayload the payload string from the remote message
     * @return The payload JSONObject
     * @throws JSONException
     */
    public JSONObject getJsonObjectPayload(String messagePayload) throws JSONException
    {
        // Throws JSONException when the payload is not a JSON object.
        return new JSONObject(messagePayload);
    }

    /**
     * Post a notification with the parameters.
     *
     * @param contentTitle Title of the Message for the notification
     * @param alert use for the main body message of the notification
     * @param clientId A unique Id
     * @param notId the push notification id, empty if none
     * @param orgId use to identify the org link to the notification, default is empty
     */
    public void sendNotification(String contentTitle, String alert, int clientId,
                                 String notId, String orgId)
    {
        // With FLAG_ONE_SHOT, the notification's pending intent can be used only once.
        NotificationUtil.postGeneralNotification(this, contentTitle, alert, clientId, notId, orgId, PendingIntent.FLAG_ONE_SHOT);
    }

    /**
     * Posts a ToDo notification with the parameters.
     *
     * @param messageTitle The title of the Message for the notification.
     * @param alertMessage The body message of the notification.
     * @param clientId A unique Id
     * @param pushNotificationId The unique Id for this notification
     * @param orgId use to identify the org link to the notification, default is empty
     */
    public void sendToDoNotification(String messageTitle, String alertMessage, int clientId, String pushNotificationId, String orgId)
    {
        NotificationUtil.postToDoNotification(this, messageTitle, alertMessage, clientId, pushNotificationId, orgId, PendingIntent.FLAG_ONE_SHOT);
    }

    /**
     * Synchronized so two messages handled at once cannot read the same stored value and share an
     * id. The ids returned are 0, 1, 2 and so on. After Integer.MAX_VALUE, the stored value wraps
     * to Integer.MIN_VALUE.
     */
    private synchronized static int getAndIncrementClientNotificationId()
    {
        int notificationId = Storage.getApplicationInteger("FirebaseMessagingService#PushNotificationID", 0);
        Storage.setApplicationInteger("FirebaseMessagingService#PushNotificationID", notificationId + 1);
        return notificationId;
    }
}
