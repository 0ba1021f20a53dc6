package epic.mychart.android.library.utilities;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.customactivities.ResumeAppActivity;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.pushnotifications.NotificationActivity;
import epic.mychart.android.library.telemedicine.TelehealthWaitingRoomActivity;

/**
 * A utility class for dealing with Android notifications for both custom created notifications and push notifications.
 */

public class NotificationUtil
{
    /**
     * Private so the class is used only through its static members.
     */
    private NotificationUtil() {}

    public static final int NOTIFICATION_ID_GOOGLE_FIT_REAUTHENTICATION = 50000;
    public static final int NOTIFICATION_ID_DOWNLOAD_SUCCESS = 50001;
    public static final int NOTIFICATION_ID_COMMUNITY_UPDATE_COMPLETE = 50002;
    public static final String PUSH_NOTIFICATIONS_ORG_ID = "epic.mychart.android.library.utilities.NotificationUtil#orgid";
    public static final String PUSH_NOTIFICATIONS_ID_SERVER= "epic.mychart.android.library.utilities.NotificationUtil#pnidserver";
    public static final String PUSH_NOTIFICATIONS_SOURCE = "PushNotifications";
    public static final String NOTIFICATION_H2GPP_ASYN_WPRID = "epic.mychart.android.library.utilities.NotificationUtil#wprid";
    public static final String NOTIFICATION_H2GPP_ASYN_DEEPLINKURL = "epic.mychart.android.library.utilities.NotificationUtil#deeplinkurl";
    public static final String NOTIFICATION_H2GPP_ASYN_SOURCE= "H2GPPAsynNotifications";
    public static final String NOTIFICATION_H2GPP_ASYN_ORGID = "customerID";

    /**
     * Channel ids are stored on the device once created. Renaming one creates a second channel,
     * and the old one stays in the user's settings.
     */
    private static final String NOTIFICATION_GENERAL_CHANNEL_ID = "wp_general_notification_channel";
    private static final String NOTIFICATION_VIDYO_CHANNEL_ID = "wp_vidyo_notification_channel";
    private static final String NOTIFICATION_TODO_CHANNEL_ID = "wp_todo_notification_channel";
    private static final String NOTIFICATION_APPT_ARRIVAL_CHANNEL_ID = "wp_appt_arrival_notification_channel";

    //region Generic Notifications

    /**
     * Creates and posts a generic notification with the given title, text, request code, and a custom Intent that the
     * user goes to from the notification.
     * @param context The context for making the Intent and getting resources and stuff.
     * @param title The title of the notification.
     * @param text The text of the notification.
     * @param requestCode A unique request code so that only one notification of a given requestCode gets displayed.
     * @param intent The Intent that will get started when the user taps on the notification.
     */
    public static void postGeneralNotificationWithIntent(Context context, String title, String text, int requestCode, Intent intent, int flags)
    {
        // Uses the caller's flags and request code. Posting again with the same request code
        // replaces the earlier notification.
        postLocalNotification(context, intent, title, text, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), true, requestCode, flags, false, getGeneralNotificationChannelId(context));
    }

    /**
     * Creates and posts a generic notification with the given title, text, request code, and organization ID.
     * @param context The context for making the Intent and getting resources and stuff.
     * @param title The title of the notification.
     * @param text The text of the notification.
     * @param requestCode A unique request code so that only one notification of a given requestCode gets displayed.
     * @param orgId The ID of the organization the notification belongs to.
     */
    public static void postGeneralNotification(Context context, String title, String text, int requestCode, String orgId, int flags)
    {
        postGeneralNotification(context, title, text, requestCode, "", orgId, flags);
    }

    /**
     * Creates and posts a generic notification with the given title, text, request code, and organization ID which
     * includes the id of the notification so we can use it for tracking
     *
     * @param context The context for making the Intent and getting resources and stuff.
     * @param title The title of the notification.
     * @param text The text of the notification.
     * @param requestCode A unique request code so that only one notification of a given requestCode gets displayed.
     * @param pnidServer The id of the notification.
     * @param orgId The ID of the organization the notification belongs to.
     */
    public static void postGeneralNotification(Context context, String title, String text, int requestCode, String pnidServer, String orgId, int flags)
    {
        // The returned intent carries the organization ID and the server notification id that the
        // tapped notification opens with.
        Intent intent = IntentUtil.getNotificationIntent(context, orgId, pnidServer);

        postLocalNotification(context, intent, title, text, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), true, requestCode, flags, false, getGeneralNotificationChannelId(context));
    }

    //endregion

    //region Vidyo Notification

    /**
     * Creates and posts a notification to inform the user that their vidyo visit is active, for use when the visit is
     * being conducted in a background service.
     * @param context The context for making the Intent and getting resources and stuff.
     */
    public static void postOngoingVidyoVisitNotification(Context context)
    {
        Intent intent = IntentUtil.getVidyoNotificationIntent(context);
        String title = MyChartManager.getApplicationName(context);
        String text = context.getResources().getString(R.string.wp_videovisit_backgroundmsg);
        String channelId = getVidyoNotificationChannelId(context);

        // Both video notifications share the id R.id.wp_VideoCallNotification, so the active-visit
        // and waiting-room notifications replace each other. Only one is shown at a time. No sound
        // is passed, and the notification is ongoing, so the user cannot swipe it away.
        postLocalNotification(context, intent, title, text, null, true, R.id.wp_VideoCallNotification, PendingIntent.FLAG_CANCEL_CURRENT, true, channelId);
    }

    /**
     * Creates and posts a notification to inform the user that they are waiting to be joined into their video visit
     * call.
     * @param context The context for making the Intent and getting resources and stuff.
     * @param appointment appointment object that has joining and waiting room information
     */
    public static void postOngoingVideoVisitWaitRoomNotification(Context context, Appointment appointment) {
        Intent intent = TelehealthWaitingRoomActivity.makeIntent(context, appointment);
        String title = MyChartManager.getApplicationName(context);
        String text = context.getResources().getString(R.string.wp_videovisit_waitroom_backgroundmsg);
        String channelId = getVidyoNotificationChannelId(context);

        // FLAG_CANCEL_CURRENT drops the previous pending intent, so a tap opens the newly supplied
        // appointment rather than stale extras.
        postLocalNotification(context, intent, title, text, null, true, R.id.wp_VideoCallNotification, PendingIntent.FLAG_CANCEL_CURRENT, true, channelId);
    }

    //endregion

    //region To Do Item Notification

    /**
     * Creates and posts a notification to inform the user that an update has been made to an item in their ToDo List.
     * @param context The context for making the Intent and getting resources and stuff.
     * @param title The title of the notification.
     * @param message The text of the notification.
     * @param requestCode A unique request code so that only one notification of a given requestCode gets displayed.
     * @param pnidServer The server id of the push notification.
     * @param orgId The ID of the organization the notification belongs to.
     */
    public static void postToDoNotification(Context context, String title, String message, int requestCode, String pnidServer, String orgId, int flags)
    {
        // Create the intent and the pending intent that will get sent when the notification is tapped.
        Intent intent = IntentUtil.getNotificationIntent(context, orgId, pnidServer);

        postLocalNotification(context, intent, title, message, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), true, requestCode, flags, false, getToDoNotificationChannelId(context));
    }

    //endregion

    //region Google Fit Authentication Failure Notification

    /**
     * Posts a notification letting the user know they need to re-authenticate with Google Fit.
     *
     * @param context The context to be used
     */
    public static void postGoogleFitAuthFailureNotification(Context context) {
        // Uses a fixed id, so repeated auth failures update one notification instead of stacking.
        postLocalNotification(context, new Intent(context, ResumeAppActivity.class), MyChartManager.getApplicationName(context), context.getString(R.string.wp_google_fit_reauthentication_message),
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), true, NOTIFICATION_ID_GOOGLE_FIT_REAUTHENTICATION, PendingIntent.FLAG_CANCEL_CURRENT, false, getGeneralNotificationChannelId(context));
    }

    //endregion

    //region Community Update Complete Notification

    /**
     * Posts a notification regarding the Community update info
     *
     * @param context the context to use
     * @param orgName the name of the org
     * @param successFacilities facilities from which the encounter info was successfully updated
     * @param errorFacilities facilities from which the encounter info failed to update or have been disconnected
     */
    public static void postCommunityUpdateCompleteNotification(Context context, String orgName, String successFacilities, String errorFacilities, String lastupdatedTime, String wprId, String deeplinkurl) {

        boolean bSuccessFacilities = !StringUtils.isNullOrWhiteSpace(successFacilities);
        boolean bErrorFacilities = !StringUtils.isNullOrWhiteSpace(errorFacilities);
        // Nothing is posted when both facility lists are null or blank.
        if(!bSuccessFacilities && !bErrorFacilities) {
            return;
        }
        Intent intent = new Intent(context, NotificationActivity.class);
        String title = MyChartManager.getApplicationName(context);
        String message = "";

        if(bSuccessFacilities && !bErrorFacilities) {
            // Only a single facility (no comma in the list) gets the deep-link extras.
            // Multi-facility and error messages open NotificationActivity with no extras.
            if(!successFacilities.contains(",")) {
                message = context.getString(R.string.wp_community_update_complete_notification_title, orgName, successFacilities, lastupdatedTime, context.getString(R.string.wp_community_tap_view_view_message));
                intent.putExtra(NOTIFICATION_H2GPP_ASYN_SOURCE, true);
                intent.putExtra(NOTIFICATION_H2GPP_ASYN_WPRID, wprId);
                intent.putExtra(NOTIFICATION_H2GPP_ASYN_DEEPLINKURL, deeplinkurl);
                intent.putExtra(NOTIFICATION_H2GPP_ASYN_ORGID, Session.getServer().getOrgId());
            } else {
                message = context.getString(R.string.wp_community_update_complete_notification_title, orgName, successFacilities, lastupdatedTime, context.getString(R.string.wp_community_tap_view_view_message));
            }
        }
        else if(bSuccessFacilities) {
            message = context.getString(R.string.wp_community_update_complete_with_success_and_error_notification_title, orgName, successFacilities, errorFacilities, lastupdatedTime, context.getString(R.string.wp_community_tap_view_view_message));
        }
        else {
            message = context.getString(R.string.wp_community_update_complete_with_error_notification_title, orgName, errorFacilities, lastupdatedTime, context.getString(R.string.wp_community_tap_view_view_message));
        }

        // The request code is "50002" followed by four digits of the epoch seconds, dropping the
        // last digit. For example, requestIdStr "12345678" gives substring(3, 7) = "4567" and id
        // 500024567, which fits in an int. Updates posted within the same 10-second window share
        // an id and replace each other. The digits repeat every 100000 seconds.
        String requestIdStr = Long.valueOf(System.currentTimeMillis() / 1000).toString();
        postLocalNotification(context, intent, title, message, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), true, Integer.parseInt(String.valueOf(NOTIFICATION_ID_COMMUNITY_UPDATE_COMPLETE) + requestIdStr.substring(requestIdStr.length() - 5, requestIdStr.length() - 1)), Intent.FLAG_ACTIVITY_NEW_TASK, false, getGeneralNotificationChannelId(context));

    }

    //endregion

    //region Helpers

    /**
     * Creates a notification with the provided elements and send it with the notification manager
     * @param context The context to be used
     * @param intent The intent that should be started when the notification is tapped
     * @param title The title of the notification
     * @param text The text of the notification
     * @param sound The sound that should play (if null, no sound plays)
     * @param isAutoCanceled If the notification is cancelled when tapped
     * @param requestCode The request code to be used for the pending intent
     * @param flags The flags to be used for the pending intent
     * @param isOngoing If the notification is a persisting one (cannot be swiped)
     */
    private static void postLocalNotification(Context context, Intent intent, String title, String text, Uri sound, boolean isAutoCanceled, int requestCode, int flags, boolean isOngoing, String channelId)
    {
        // Create the builder for the notification, with the content intent, text and title.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        // requestCode serves as both the PendingIntent request code and the notification id. The
        // same code therefore replaces both the shown notification and its tap target.
        builder.setSmallIcon(R.drawable.branding_notification_icon);
        // A null sound means silence on older Android. From Android O on, the channel's settings
        // govern sound rather than this call.
        builder.setSound(sound);
        builder.setContentTitle(title);
        builder.setContentText(text);
        // BigTextStyle lets the expanded notification show the full text, which would otherwise be
        // cut to one line.
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));

        // Set the notification's extra values.
        builder.setAutoCancel(isAutoCanceled);
        builder.setOngoing(isOngoing);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent, flags);
        builder.setContentIntent(pendingIntent);

        // Create the notification and post it!
        Notification notification = builder.build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // When the service is unavailable, the notification is built but silently not posted.
        if (notificationManager != null) {
            notificationManager.notify(requestCode, notification);
        }
    }

    /**
     * For Android O+, builds a new notification channel for all our standard notifications if one does not exist,
     * and then returns the ID.  Otherwise will simply return an empty string.
     * @param context
     * @return
     */
    private static String getGeneralNotificationChannelId(Context context) {
        // Channels exist only from Android O. Below it the channel id is ignored, so an empty one
        // is returned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return "";
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return "";
        }

        // The channel is created only once. After that its importance and sound belong to the
        // user, so editing these settings does not change channels already on a device.
        if (notificationManager.getNotificationChannel(NOTIFICATION_GENERAL_CHANNEL_ID) == null) {
            CharSequence name = context.getString(R.string.wp_general_notification_category_name);
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_GENERAL_CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            channel.setShowBadge(true);
            notificationManager.createNotificationChannel(channel);
        }
        return NOTIFICATION_GENERAL_CHANNEL_ID;
    }

    /**
     * For Android O+, builds a new notification channel for all our ongoing notifications if one does not exist,
     * and then returns the ID.  Otherwise will simply return an empty string.
     * @param context
     * @return
     */
    private static String getVidyoNotificationChannelId(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return "";
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return "";
        }

        if (notificationManager.getNotificationChannel(NOTIFICATION_VIDYO_CHANNEL_ID) == null) {
            CharSequence name = context.getString(R.string.wp_videovisit_notification_category_name);
            // IMPORTANCE_LOW keeps the ongoing video notification from making a sound. A badge is
            // not shown for it.
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_VIDYO_CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            channel.setShowBadge(false);
            notificationManager.createNotificationChannel(channel);
        }
        return NOTIFICATION_VIDYO_CHANNEL_ID;
    }

    /**
     * For Android O+, builds a new notification channel for the TODO List item create/updated notification if one does not exist,
     * and then returns the ID.  Otherwise will simply return an empty string.
     * @param context
     * @return
     */
    private static String getToDoNotificationChannelId(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return "";
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return "";
        }

        if (notificationManager.getNotificationChannel(NOTIFICATION_TODO_CHANNEL_ID) == null) {
            CharSequence name = context.getString(R.string.wp_todo_notification_category_name);
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_TODO_CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            channel.setShowBadge(true);
            notificationManager.createNotificationChannel(channel);
        }
        return NOTIFICATION_TODO_CHANNEL_ID;
    }

    /**
     * @param context The context to use when creating the notificaiton.
     * @return The notification.
     */
    public static Notification getApptArrivalNotification(Context context, boolean hasBLESetup) {
        // Builds but does not post the notification; the caller decides how to show it. Uses the
        // platform builder rather than NotificationCompat.
        Notification.Builder builder = new Notification.Builder(context);
        builder.setSmallIcon(R.drawable.wp_icon_location);
        builder.setAutoCancel(false);
        builder.setContentTitle(context.getString(R.string.wp_appointment_arrival_notification_content_title));
        builder.setContentText(context.getString(
                hasBLESetup ? R.string.wp_appointment_arrival_notification_content_text_bluetooth :
                        R.string.wp_appointment_arrival_notification_content_text
                )
        );
        // Local only, so the notification is not bridged to paired devices. Ongoing, so the user
        // cannot swipe it away.
        builder.setLocalOnly(true);
        builder.setOngoing(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setBadgeIconType(Notification.BADGE_ICON_SMALL);

            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (notificationManager != null) {
                NotificationChannel channel;
                if (notificationManager.getNotificationChannel(NOTIFICATION_APPT_ARRIVAL_CHANNEL_ID) == null) {

                    channel = new NotificationChannel(
                            NOTIFICATION_APPT_ARRIVAL_CHANNEL_ID,
                            context.getString(R.string.wp_appointment_arrival_notification_channel_name),
                            NotificationManager.IMPORTANCE_DEFAULT
                    );

                    channel.setDescription(context.getString(R.string.wp_appointment_arrival_notification_channel_description));

                    channel.setShowBadge(true);
                    // A single zero-length vibration plus a null sound keep this channel silent.
                    // VISIBILITY_SECRET hides it from the lock screen.
                    channel.setVibrationPattern(new long[]{0});
                    channel.setSound(null, null);
                    channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);

                    notificationManager.createNotificationChannel(channel);

                } else {
                    channel = notificationManager.getNotificationChannel(NOTIFICATION_APPT_ARRIVAL_CHANNEL_ID);
                }
                // On Android O and above with no NotificationManager, no channel id is set on the
                // built notification.
                builder.setChannelId(channel.getId());
            }
        } else {
            // No vibration and no sound
            builder.setVibrate(new long[]{0});
            builder.setSound(null, null);
        }

        return builder.build();
    }

    //endregion
}
