/*
 * Keeps an ongoing, low-importance notification up while the service runs, and leaves the room
 * when the user removes the app's task. Each start command posts the notification again under one
 * fixed ID, so repeated starts replace it instead of adding more, and onDestroy cancels it. The
 * injected RoomManager supplies the room name shown in the text and also performs the disconnect
 * in onTaskRemoved.
 */
package com.twilio.video.app.ui.room;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.twilio.video.Room;
import com.twilio.video.app.R;
import com.twilio.video.app.sdk.RoomManager;

import javax.inject.Inject;

import dagger.android.AndroidInjection;

/**
 * Runs while a room is connected and shows an ongoing notification that reopens the room screen;
 * removing the app's task leaves the room.
 */
public class VideoService extends Service {
    /**
     * The channel is created and the builder is given this same ID; if they differ, the
     * notification has no channel on API 26 and later.
     */
    static final String CHANNEL_ID = "video_room";
    static final int NOTIFICATION_ID = 1111;

    @Inject RoomManager roomManager;

    @Override
    public void onCreate() {
        // Injection runs before super.onCreate, so roomManager is set before onStartCommand builds
        // the notification.
        AndroidInjection.inject(this);
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        getSystemService(NotificationManager.class).notify(NOTIFICATION_ID, notification());
        // Not sticky: if the process is killed, the system does not restart the service on its
        // own.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        getSystemService(NotificationManager.class).cancel(NOTIFICATION_ID);
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Disconnect first, then stopSelf, which leads to onDestroy removing the notification.
        roomManager.disconnect();
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }

    private Notification notification() {
        // Channels exist only from API 26. Creating a channel that already exists with this ID
        // does not make a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.room_notification_channel_title), NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        // REORDER_TO_FRONT brings an existing RoomActivity forward instead of stacking another
        // copy.
        Intent open = new Intent(this, RoomActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_IMMUTABLE);
        // The room is null when none is connected, and the message then gets an empty name.
        Room room = roomManager.getRoom();
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.icons_small_twilio_cam_on)
                .setContentTitle(getString(R.string.room_notification_title))
                .setContentText(getString(R.string.room_notification_message, room != null ? room.getName() : ""))
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .build();
    }
}
