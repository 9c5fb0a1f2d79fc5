/*
 * Broadcast receiver that the cart reminder alarm triggers; it takes the prebuilt Notification and
 * its id from the intent extras and posts it through NotificationManager.
 */
package com.common.app.Integrations;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class MyNotificationPublisher extends BroadcastReceiver {

    public static String NOTIFICATION_ID = "notification-id";
    public static String NOTIFICATION = "notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = intent.getParcelableExtra(NOTIFICATION);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later a channel must exist before posting; recreating a channel that
            // already exists with the same values does nothing, so running this on every broadcast
            // is harmless.
            NotificationChannel notificationChannel = new NotificationChannel(CartReminderIntegration.NOTIFICATION_CHANNEL_ID, "NOTIFICATION_CHANNEL_NAME", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Defaults to 0 when the extra is absent; CartReminderIntegration always sends 1, so a new
        // reminder replaces one that is still shown.
        int id = intent.getIntExtra(NOTIFICATION_ID, 0);
        notificationManager.notify(id, notification);
    }
}
