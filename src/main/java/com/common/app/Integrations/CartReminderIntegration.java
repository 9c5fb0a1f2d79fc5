/*
 * Schedules a local notification that reminds the user about items left in the cart, and cancels
 * it again. scheduleCartReminderIfNecessary builds the notification, puts it into a broadcast
 * intent for MyNotificationPublisher and sets a wakeup alarm thirty minutes ahead.
 * clearCartReminderIfNecessary rebuilds a matching intent with the same request code and cancels
 * that alarm if one is pending. Both methods return early unless IntegrationUtil's cart reminder
 * switch is on, and both read the context that the latest getInstance call stored.
 */
package com.common.app.Integrations;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import com.common.app.R;
import com.common.app.activities.LauncherActivity;
import com.common.app.managers.DataManagerHelper;
import com.common.app.utils.ObjectUtil;

import java.util.Arrays;
import java.util.List;

public class CartReminderIntegration  {

    /**
     * getNotification sets this channel id on the notification, and MyNotificationPublisher
     * creates its channel under the same id; on Android O and later the two must match or the
     * notification is not shown.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "90001";
    /**
     * Passed to the builder constructor, but setChannelId in getNotification later replaces it
     * with NOTIFICATION_CHANNEL_ID.
     */
    private static final String care_reminder_notification_channel_id = "cart_reminder";
    private static CartReminderIntegration mInstance = null;

    private Context mContext;

    /**
     * 1000 ms * 60 * 30 = 1,800,000 ms, the delay used when scheduling; the long literal keeps the
     * multiplication in long arithmetic.
     */
    long thirtyMininReminder = 1000L * 60 * 30;
    long fiveMinSnoozeReminder = 1000L * 60 * 5;
    long tenSecSnoozeReminder = 10_000;


    /**
     * Used by both schedule and clear; PendingIntent matching compares this request code and the
     * intent's target class but not its extras, so clear finds the alarm only while both stay the
     * same.
     */
    int cartReminderAlaramRequestCode = 1004;

    /**
     * Keeps one shared instance but overwrites its context on every call, so the context passed
     * most recently is the one used.
     */
    public static CartReminderIntegration getInstance(Context context) {
        if(null == mInstance)
            mInstance = new CartReminderIntegration();

        mInstance.setContext(context);
        return mInstance;
    }

    private void setContext(Context context) {
        mContext = context;
    }

    public void scheduleCartReminderIfNecessary() {
        if(!IntegrationUtil.getInstance(mContext).isSupportCartReminderIntegration())
            return;

        // The cart badge count serves as the cart quantity; at zero or below nothing is scheduled.
        int mQTY = DataManagerHelper.getInstance().getCartBadgeNumber();

        if(mQTY > 0) {
            Notification notification = getNotification();

            Intent notificationIntent = new Intent(mContext, MyNotificationPublisher.class);
            notificationIntent.putExtra(MyNotificationPublisher.NOTIFICATION_ID, 1);
            notificationIntent.putExtra(MyNotificationPublisher.NOTIFICATION, notification);

            // Because the request code and target are fixed, each call yields the same
            // PendingIntent with refreshed extras, and setting an alarm with it replaces any
            // earlier alarm, so the reminder is pushed back to thirty minutes after the latest
            // call.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, cartReminderAlaramRequestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // elapsedRealtime counts from boot and includes sleep, matching
            // ELAPSED_REALTIME_WAKEUP; at 100,000 ms the alarm is due at 1,900,000 ms.
            long futureInMillis = SystemClock.elapsedRealtime() + thirtyMininReminder;
            AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
        }
    }

    /**
     * Tapping the notification opens LauncherActivity with CLEAR_TOP, and FLAG_ONE_SHOT lets that
     * content intent be used only once.
     */
    private Notification getNotification() {
        Intent intent = new Intent(mContext, LauncherActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(mContext,
                cartReminderAlaramRequestCode /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext, care_reminder_notification_channel_id);

        String content = mContext.getString(R.string.dont_forget_item_content);

        String title =  mContext.getString(R.string.dont_forget_item_title);

        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(content);

        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);

        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentIntent(pendingIntent);

        notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);

        return notificationBuilder.build();
    }

    public void clearCartReminderIfNecessary() {

        if(!IntegrationUtil.getInstance(mContext).isSupportCartReminderIntegration())
            return;

        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

        // The notification only fills the extras here; it plays no part in finding the pending
        // alarm.
        Notification notification = getNotification();

        Intent notificationIntent = new Intent(mContext, MyNotificationPublisher.class);
        notificationIntent.putExtra(MyNotificationPublisher.NOTIFICATION_ID, 1);
        notificationIntent.putExtra(MyNotificationPublisher.NOTIFICATION, notification);

        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so when nothing was
        // scheduled the cancel is skipped.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, cartReminderAlaramRequestCode, notificationIntent, PendingIntent.FLAG_NO_CREATE);

        if(ObjectUtil.isNotNull(pendingIntent))
            alarmManager.cancel(pendingIntent);
    }

    List<String> cart_reminder_contents = Arrays.asList(
            "It looks like you left some great items in your cart.",
            "Hi, you added items to your shopping cart and haven't completed your purchases. You can complete it now while they're still available");
}
