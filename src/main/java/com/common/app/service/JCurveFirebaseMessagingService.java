/*
 * Receives push messages from Firebase Cloud Messaging and turns them into a single system
 * notification that opens the launcher screen when tapped. onMessageReceived chooses the path. A
 * data payload that carries an image list goes to showRichNotification, which builds a flipper of
 * image slides and hands it to showNotification. Otherwise the message's notification part, if
 * there is one, goes straight to showNotification. showNotification makes sure the channel exists,
 * downloads a large icon when an expanded view is supplied, and posts under a fixed id.
 */
package com.common.app.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.common.app.R;
import com.common.app.activities.LauncherActivity;
import com.common.app.utils.ObjectUtil;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.URL;

public class JCurveFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FCM";


    /**
     * These keys are read from the data map, and imageUrl holds one or more image URLs separated
     * by commas.
     */
    private static final String TITLEKEY = "title" ;
    private static final String MESSAGEKEY = "body" ;
    private static final String IMAGESKEY = "imageUrl" ;

    /**
     * The messaging library calls this when the device token changes, and the token is logged
     * before it is handed on.
     */
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);

        sendRegistrationToServer(token);
    }

    private void sendRegistrationToServer(final String token) {
        // TODO: Implement this method to send token to your app server.
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // 분기처리 senddata를 했음에도 불구하고 notification을 오는 경우가 있음.

        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            // When data is present but has no image list, the data values are ignored and only the
            // notification part is shown; with no notification part, nothing is posted. With an
            // image list, the title, body and images all come from the data map and any
            // notification part is ignored.
            if(ObjectUtil.isEmpty(remoteMessage.getData().get(IMAGESKEY))) {
                if (remoteMessage.getNotification() != null) {
                    Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
                    showNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(),
                            null,
                            null
                    );
                }
            }else{

                // RichNotification ( 이미지 슬라이더)
                showRichNotification(remoteMessage.getData().get(IMAGESKEY),
                        remoteMessage.getData().get(TITLEKEY),
                        remoteMessage.getData().get(MESSAGEKEY));
            }
        }else{
            // A message with neither data nor a notification part produces no notification at all.
            if (remoteMessage.getNotification() != null) {
                Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
                showNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(),
                        null,
                        null
                );
            }
        }
    }


    /**
     * expandedView and photoUrl go together: when expandedView is null, photoUrl is never read and
     * a plain notification is built.
     */
    private void showNotification(String title, String message, RemoteViews expandedView, String photoUrl) {

        Intent intent = new Intent(this, LauncherActivity.class);
        // Tapping opens LauncherActivity and clears any activities above it in the task, and
        // FLAG_ONE_SHOT lets the PendingIntent be sent only once.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);



        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


        // manager 통해서 service 해준다.
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The package name serves as the channel id, so every notification from this service
        // shares one channel.
        String channelId = getApplicationContext().getPackageName();

        // Channels exist only from Android 8.0 (API 26); earlier versions take sound and vibration
        // from the builder settings instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "My Notifications", importance);
            notificationChannel.setDescription("Channel description");
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            // The pattern is in milliseconds: start at once, vibrate 1000, pause 500, vibrate
            // 1000.
            notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            notificationChannel.enableVibration(true);
            // Creating a channel whose id already exists does not change its importance, light or
            // vibration settings, so edits to them here don't reach devices that already have the
            // channel.
            notificationManager.createNotificationChannel(notificationChannel);
        }


        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
        // Only the rich path passes an expanded view, and in that case the first image is fetched
        // again here to serve as the large icon.
        if(ObjectUtil.isNotNull(expandedView)){
            try{
                Bitmap bitmap = null;

                // Network read runs on the messaging callback thread; the stream is closed once
                // decoded.
                InputStream inputStream = new URL(photoUrl).openStream();
                // decodeStream returns null when the bytes are not an image, which leaves the
                // large icon unset.
                bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();

                notificationBuilder.setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setWhen(System.currentTimeMillis())
                        .setLargeIcon(bitmap)
                        .setSmallIcon(R.mipmap.ic_launcher) // 아무리 생각해도 보통 push의 경우, app logo 넣어야하는 것이 자명할듯.
                        .setContentTitle(title)
                        .setSound(defaultSoundUri)
                        .setCustomBigContentView(expandedView)
                        .setContentText(message)
                        .setContentIntent(pendingIntent);

            }catch(Exception e){
                // If the URL is bad or the download fails, the notification is still posted with
                // the slider view, only without a large icon.
                e.printStackTrace();
                notificationBuilder.setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setWhen(System.currentTimeMillis())
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(title)
                        .setSound(defaultSoundUri)
                        .setCustomBigContentView(expandedView)
                        .setContentIntent(pendingIntent)
                        .setContentText(message);
            }
        }else{
            notificationBuilder.setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent)
                    .setContentText(message);
        }


        // Because the id is always 1, each new push replaces the notification still on screen
        // instead of stacking beside it.
        notificationManager.notify(1, notificationBuilder.build());
    }

    // 썸네일 추가.
    private void showRichNotification(String photoUrls, String title, String message) {


        // 사진 콤마 기준으로 추출해서 넣어준다.
        String[] photoUrlArray = photoUrls.split(",");



        // RemoteViews 는 스케쥴러 / 위젯 등등에서 사용하는 전용 customizer. 그것도 library상 제한된 것 밖에 쓸 수 없음으로 마음을 비울 것
        RemoteViews expandedView = new RemoteViews( getApplicationContext().getPackageName(), R.layout.notification_slider_layout);
        // The title and message fill the expanded layout's text views, and the same pair is also
        // passed on for the collapsed notification.
        expandedView.setTextViewText(R.id.notification_slider_title, title);
        expandedView.setTextViewText(R.id.notification_slider_message, message);

        // Each split entry becomes one slide, and String.split drops trailing empty entries, so
        // "u1,,u2," gives three slides, with the middle one showing the launcher foreground icon.
        for (String photoUrl : photoUrlArray){
            RemoteViews slideView = new RemoteViews(
                    getApplicationContext().getPackageName(), R.layout.notification_slider_image);

            if(ObjectUtil.isEmpty(photoUrl)){
                slideView.setImageViewResource(R.id.notification_slider_image_view, R.mipmap.ic_launcher_foreground);
            }else {

                try {
                    Bitmap bitmap = null;

                    // create the URL
                    InputStream inputStream = new URL(photoUrl).openStream();
                    bitmap = BitmapFactory.decodeStream(inputStream);
                    inputStream.close();

                    slideView.setImageViewBitmap(R.id.notification_slider_image_view, bitmap);

                } catch (Exception e) {
                    // A failed download still adds the slide, just with no bitmap set on it.
                    e.printStackTrace();
                }
            }

            // Slides are appended to the flipper in the same order as the URLs.
            expandedView.addView(R.id.notification_slider_view_flipper,slideView);
        }

        // The first entry becomes the large icon; if it is empty, the URL constructor throws and
        // showNotification takes its branch without an icon.
        showNotification(title, message, expandedView, photoUrlArray[0]);
    }

}
