/*
 * Each public getter supplies a channel ID, a channel-name string resource and an importance to
 * getBuilder. On each call, getBuilder registers the channel and returns a builder. The event and
 * alarm kinds are high importance; the Bluetooth and background kinds are low. Callers still add
 * anything else, build the notification and post it.
 */
package com.renvatro.android.smartpanicsNG.helper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.renvatro.android.smartpanicsNG.R;

/**
 * One notification channel per kind of notification (created on API 26+ when first used); each
 * getter returns a builder on its channel with the title, text and the app's small icon set.
 */
public class NotificationHelper {

    /**
     * Android keys the channels that users configure by these IDs, so changing one makes a new
     * channel with default settings.
     */
    private static final String CHANNEL_BLUETOOTH = "channel_bluetooth";
    private static final String CHANNEL_EVENT = "channel_event";
    private static final String CHANNEL_BACKGROUND = "channel_background";
    private static final String CHANNEL_ALARM = "channel_alarm";

    private final Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    public NotificationCompat.Builder getBluetoothNotificationChannel(String title, String text) {
        return getBuilder(CHANNEL_BLUETOOTH, R.string.notification_channel_bluetooth, NotificationManager.IMPORTANCE_LOW, title, text);
    }

    public NotificationCompat.Builder getEventNotificationChannel(String title, String text) {
        return getBuilder(CHANNEL_EVENT, R.string.notification_channel_event, NotificationManager.IMPORTANCE_HIGH, title, text);
    }

    public NotificationCompat.Builder getBackgroundNotificationChannel(String title, String text) {
        return getBuilder(CHANNEL_BACKGROUND, R.string.notification_channel_background, NotificationManager.IMPORTANCE_LOW, title, text);
    }

    public NotificationCompat.Builder getAlarmNotificationChannel(String title, String text) {
        return getBuilder(CHANNEL_ALARM, R.string.notification_channel_alarm, NotificationManager.IMPORTANCE_HIGH, title, text);
    }

    private NotificationCompat.Builder getBuilder(String channelId, int channelName, int importance, String title, String text) {
        // Notification channels exist only from API 26. Below that, the builder ignores the
        // channel ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // This runs on every call. Re-registering an existing ID does not change its
            // importance, so the importance given here counts only the first time.
            manager.createNotificationChannel(new NotificationChannel(channelId, context.getString(channelName), importance));
        }
        return new NotificationCompat.Builder(context, channelId)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(R.mipmap.ic_launcher);
    }
}
