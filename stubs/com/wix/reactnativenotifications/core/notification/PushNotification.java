// Stand-in for react-native-notifications' PushNotification (an npm-only library whose JavaScript side
// isn't here): a received push is posted to the system tray with its title and body, in the channel the
// builder names; opening it launches the app.
package com.wix.reactnativenotifications.core.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.wix.reactnativenotifications.core.AppLaunchHelper;
import com.wix.reactnativenotifications.core.AppLifecycleFacade;
import com.wix.reactnativenotifications.core.JsIOHelper;

public class PushNotification implements IPushNotification {
    private static final String DEFAULT_CHANNEL_ID = "channel_01";

    protected final Context mContext;
    protected final AppLifecycleFacade mAppLifecycleFacade;
    protected final AppLaunchHelper mAppLaunchHelper;
    protected final JsIOHelper mJsIOHelper;
    protected final PushNotificationProps mNotificationProps;

    public static IPushNotification get(Context context, Bundle bundle) {
        Context appContext = context.getApplicationContext();
        if (appContext instanceof INotificationsApplication) {
            // The application's push class receives a null lifecycle facade here, where the
            // library passes its shared facade, so a subclass must not call into it.
            return ((INotificationsApplication) appContext).getPushNotification(context, bundle, null, new AppLaunchHelper());
        }
        return new PushNotification(context, bundle, null, new AppLaunchHelper(), new JsIOHelper());
    }

    protected PushNotification(Context context, Bundle bundle, AppLifecycleFacade appLifecycleFacade,
                               AppLaunchHelper appLaunchHelper, JsIOHelper jsIoHelper) {
        mContext = context;
        mAppLifecycleFacade = appLifecycleFacade;
        mAppLaunchHelper = appLaunchHelper;
        mJsIOHelper = jsIoHelper;
        mNotificationProps = new PushNotificationProps(bundle == null ? new Bundle() : bundle);
    }

    @Override
    public void onReceived() {
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
                mAppLaunchHelper.getLaunchIntent(mContext), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = getNotificationBuilder(contentIntent).build();
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(notification.getChannelId()) == null) {
            String name = mNotificationProps.asBundle().getString("channelName", notification.getChannelId());
            manager.createNotificationChannel(new NotificationChannel(notification.getChannelId(), name,
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify((int) System.currentTimeMillis(), notification);
    }

    @Override
    public void onOpened() {
        // Opening only starts the launch activity here, while the library also reports the opened
        // notification to its JavaScript side.
        mContext.startActivity(mAppLaunchHelper.getLaunchIntent(mContext));
    }

    protected Notification.Builder getNotificationBuilder(PendingIntent intent) {
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(mContext, DEFAULT_CHANNEL_ID)
                : new Notification.Builder(mContext);
        return builder.setContentTitle(mNotificationProps.getTitle())
                .setContentText(mNotificationProps.getBody())
                .setSmallIcon(mContext.getApplicationInfo().icon != 0 ? mContext.getApplicationInfo().icon : android.R.drawable.ic_dialog_info)
                .setContentIntent(intent)
                .setAutoCancel(true);
    }
}
