/*
 * Receives Firebase push messages and routes each one by its data map. A message whose "payload"
 * string contains both alert and customerID is treated as an Epic notification: its JSON is parsed
 * and flattened into a bundle, and the Epic channel id and name are added. Any other message with
 * data is passed on as its intent extras. Both paths build a BSWPushNotification from the
 * application context and the extras, then call onReceived. A message with no data is only logged.
 */
package com.bradenex.mybswhealth.pushnotifications

import androidx.core.os.bundleOf
import com.bradenex.mybswhealth.R
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import epic.mychart.android.library.api.pushnotifications.WPAPIFirebaseMessagingService
import timber.log.Timber

class BswFirebaseMessagingService : WPAPIFirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Timber.i("Notification received ${remoteMessage.data}")
        // The Epic check must come first, because Epic messages also have non-empty data and would
        // otherwise take the BSW path.
        if (isNotificationFromEpic(remoteMessage)) {
            handleEpicNotification(remoteMessage)
        } else if (remoteMessage.data.isNotEmpty()) {
            handleBswNotification(remoteMessage)
        } else{
            //log and drop notification
            Timber.e("Notification was not Epic and did not contain data. Not processing ${remoteMessage.data}")
        }

    }

    private fun handleBswNotification(remoteMessage: RemoteMessage) {
        Timber.i("Handle remote message $remoteMessage")
        val bswPushNotification = BSWPushNotification.get(
            applicationContext,
            remoteMessage.toIntent().extras
        )
        bswPushNotification.onReceived()
    }

    private fun handleEpicNotification(remoteMessage: RemoteMessage) {
        Timber.i("Handle epic message $remoteMessage")
        // isNotificationFromEpic has already checked that this value is present and not blank.
        val payloadJson =  remoteMessage.data["payload"]
        try {
            val epicNotificationData = Gson().fromJson(payloadJson, EpicNotificationPayload::class.java)
            // The bundle keys are the Kotlin property names, such as customerId and ticklerType,
            // not the JSON keys, such as customerID.
            val extras = bundleOf(
                EpicNotificationPayload::customerId.name to epicNotificationData.customerId,
                EpicNotificationPayload::ticklerType.name to epicNotificationData.ticklerType,
                EpicNotificationPayload::title.name to epicNotificationData.title,
                EpicNotificationPayload::notificationId.name to epicNotificationData.notificationId,
                EpicNotificationPayload::body.name to epicNotificationData.body,
                "channelId" to getString(R.string.mybsw_epic_notification_channel_id),
                "channelName" to getString(R.string.mybsw_epic_notification_channel_name),
            )
            val bswPushNotification = BSWPushNotification.get(applicationContext, extras)
            bswPushNotification.onReceived()



        } catch (e: JsonSyntaxException) {
            // Only malformed JSON is caught; the message is then dropped without a notification.
            Timber.e(e, "Error is deserializing Epic Notification Payload: $payloadJson")
        }

    }

    /**
     * The test is a plain substring match on the raw payload text. For example,
     * {"alert":"Hi","customerID":"7"} passes without being parsed.
     */
    private fun isNotificationFromEpic(remoteMessage: RemoteMessage): Boolean {
        return remoteMessage.data.isNotEmpty()
                &&remoteMessage.data["payload"]?.isNotBlank() == true
                && remoteMessage.data["payload"]?.contains("alert") == true
                && remoteMessage.data["payload"]?.contains("customerID") == true

    }
}
