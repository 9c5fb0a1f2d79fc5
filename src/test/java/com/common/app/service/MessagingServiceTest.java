/*
 * Feeds a notification-type push message into JCurveFirebaseMessagingService and checks that it
 * posts a notification with the push's title and body whose tap opens LauncherActivity.
 */
package com.common.app.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.common.app.activities.LauncherActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessagingServiceTest {

    @Test
    public void notificationMessageIsShownAndOpensTheApp() {
        Bundle push = new Bundle();
        push.putString("from", "/topics/localhost:8765");
        // With gcm.n.e set to 1 the bundle counts as a notification message, so RemoteMessage
        // exposes the title and body below as its notification.
        push.putString("gcm.n.e", "1");
        push.putString("gcm.n.title", "Winter sale");
        push.putString("gcm.n.body", "20% off all shirts");
        Robolectric.setupService(JCurveFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(push));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The service is expected to post under notification id 1; the Robolectric shadow returns
        // what was posted under that id.
        Notification shown = shadowOf(manager).getNotification(1);
        assertEquals("Winter sale", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("20% off all shirts", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(LauncherActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
