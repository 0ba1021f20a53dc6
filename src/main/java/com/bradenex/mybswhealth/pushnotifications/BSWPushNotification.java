/*
 * Extends the library's push notification to pick an Android notification channel from the
 * payload, and to skip the open action while LimboTimer holds a timer.
 */
package com.bradenex.mybswhealth.pushnotifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.bradenex.mybswhealth.timeout.LimboTimer;
import com.wix.reactnativenotifications.core.AppLaunchHelper;
import com.wix.reactnativenotifications.core.AppLifecycleFacade;
import com.wix.reactnativenotifications.core.JsIOHelper;
import com.wix.reactnativenotifications.core.notification.PushNotification;

public class BSWPushNotification extends PushNotification {
    public BSWPushNotification(Context context, Bundle bundle, AppLifecycleFacade appLifecycleFacade, AppLaunchHelper appLaunchHelper, JsIOHelper jsIoHelper) {
        super(context, bundle, appLifecycleFacade, appLaunchHelper, jsIoHelper);
    }

    @Override
    protected Notification.Builder getNotificationBuilder(PendingIntent intent) {
        // The channel comes from the payload. A non-blank channelId wins, then a non-blank
        // android_channel_id, then a fixed default. For example, channelId "  " with
        // android_channel_id "alerts" yields "alerts", because the blank value fails the trim
        // check.
        final String channelId = mNotificationProps.asBundle().getString("channelId");
        final String android_channelId = mNotificationProps.asBundle().getString("android_channel_id");
        final Notification.Builder notification = super.getNotificationBuilder(intent);

        // Channels only exist from Android 8.0 (API 26), so on older versions the builder from
        // super is returned unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String finalChannelId;
            if (channelId != null && !channelId.trim().isEmpty()) {
                finalChannelId = channelId;
            } else if (android_channelId != null && !android_channelId.trim().isEmpty()) {
                finalChannelId = android_channelId;
            } else {
                finalChannelId = "mybsw_epic_notification_channel_id";
            }

            notification.setChannelId(finalChannelId);
        }

        return notification;
    }

    @Override
    public void onOpened() {
        // While LimboTimer holds a timer, opening the notification does nothing, because
        // super.onOpened and the library's open handling inside it are skipped.
        if (LimboTimer.INSTANCE.getTimer() == null) {
            super.onOpened();
        }
    }
}
