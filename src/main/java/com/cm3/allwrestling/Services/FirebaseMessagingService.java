/*
 * Turns incoming push messages into system notifications. A message with a notification payload is
 * shown under the fixed id 0, so the newest such message replaces the last. A data-only message is
 * shown under a clock-based id, so several can stand side by side. In both cases the tapped
 * notification opens PostViewActivity when the data carries a post_id, and MainActivity otherwise.
 * On Android 8+ the shared channel is registered before each post, through a NotificationManager
 * cached on first use. Each token refresh subscribes the device to the global topic.
 */
package com.cm3.allwrestling.Services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.cm3.allwrestling.R;
import com.cm3.allwrestling.activities.MainActivity;
import com.cm3.allwrestling.activities.MainTabModeActivity;
import com.cm3.allwrestling.activities.PostViewActivity;
import com.cm3.allwrestling.activities.SplashActivity;
import com.cm3.allwrestling.util.AppUtils;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Routes each push message. One with a non-null getNotification() goes only to sendNotification.
 * One with a null getNotification() and a non-empty getData() map goes to the channel or legacy
 * path, depending on Android version.
 */
public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    private static final String TAG = "FirebaseMessagingService";
    /**
     * Filled on first use by getNotificationManager and reused afterwards; the three posting
     * methods do not use it and look up their own manager instead.
     */
    private NotificationManager notificationManager;

    /**
     * Builds and posts a notification for a message that carries a notification payload.
     */
    private void sendNotification(String title, String messageBody, Map<String, String> data) {
        // MainActivity is the target whenever the data map is empty or has no post_id key.
        Intent intent = new Intent(this, MainActivity.class);
        // always false: the tab mode activity is never chosen
        if(Boolean.TRUE.equals(false)) intent = new Intent(this, MainTabModeActivity.class);

        if(data.size() > 0) {
            if(data.containsKey("post_id")){
                intent = new Intent(this, PostViewActivity.class);
                // The post id is prefixed with P, so a post_id of 42 becomes the extra P42;
                // post_title is copied as given, or null if absent.
                intent.putExtra("post_id", "P" + data.get("post_id"));
                intent.putExtra("post_title", data.get("post_title"));
            }
        }
        // CLEAR_TOP closes any activities above an existing instance of the target in the task
        // instead of stacking another copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_UPDATE_CURRENT puts this message's extras in the PendingIntent that request code 0
        // hands back for every such message.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        // The default notification sound, used before Android 8; from Android 8 on, sound belongs
        // to the channel.
        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Same channel id as the two data-only paths use, so all notifications from this service
        // share one channel.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "blogpress_notification_01")
                .setSmallIcon(R.drawable.drawer_icon)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(notificationSound)
                .setContentIntent(pendingIntent);

        // On Android 8+ the channel must exist before notify is called; older versions have no
        // channels, so the call is skipped there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 means each new notification-payload message replaces the one this method
        // posted before rather than adding another.
        notificationManager.notify(0, notificationBuilder.build());
    }

    /* Create and show a simple notification containing the received push message
     */
    private void sendLegacyNotification(Map<String, String> data) {
        // Collects the activities started together when the notification is tapped: the manifest
        // parent chain of cls, then intent on top.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

        //distinct Id for each notification that you send
        int notificationID = (int) System.currentTimeMillis();

        // An empty data map posts nothing; onMessageReceived only calls this with a non-empty map.
        if (data.size() > 0) {
            Intent intent = new Intent(this, MainActivity.class);
            Class<?> cls;

            if(data.containsKey("post_id")){
                // With a post_id the notification opens PostViewActivity with the id prefixed by
                // P, for example 42 becoming P42, on top of MainActivity's parent chain.
                intent = new Intent(this, PostViewActivity.class);
                intent.putExtra("post_id", "P" + data.get("post_id"));
                intent.putExtra("post_title", data.get("post_title"));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                if(Boolean.TRUE.equals(false)) cls = MainTabModeActivity.class; else cls= MainActivity.class;
            } else {
                // Without a post_id the intent keeps MainActivity as its target with CLEAR_TOP
                // only, and SplashActivity supplies the parent chain.
                cls = SplashActivity.class;
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            stackBuilder.addParentStack(cls);
            stackBuilder.addNextIntent(intent);
            // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
            PendingIntent pendingIntent = stackBuilder.getPendingIntent(notificationID, PendingIntent.FLAG_ONE_SHOT);
            // Title and body come from the data keys title and message, passed through
            // AppUtils.fromHtml and turned into plain Strings.
            String title = AppUtils.fromHtml(data.get("title")).toString();
            String alert = AppUtils.fromHtml(data.get("message")).toString();

            // Constructs the Builder object.
            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(getApplicationContext(), "blogpress_notification_01")
                            .setAutoCancel(true)
                            .setColor(Color.WHITE)
                            .setContentTitle(title)
                            .setSmallIcon(R.drawable.drawer_icon)
                            .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(),
                                    R.drawable.drawer_icon))
                            .setContentText(alert);
            // The expanded view shows the whole message text, with the title used as both its
            // heading and its summary line.
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            style.bigText(alert);
            style.setBigContentTitle(title);
            style.setSummaryText(title);
            builder.setStyle(style);
            // This path runs only below Android 8, where the builder's priority rather than a
            // channel sets how prominently the notification appears.
            builder.setPriority(Notification.PRIORITY_MAX);

            builder.setContentIntent(pendingIntent);
            NotificationManager manager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Posted under the clock-based id, so earlier data-only notifications stay in place.
            manager.notify(notificationID, builder.build());

        }
    }

    /**
     * Returns the cached manager, looking it up only on the first call; createNotificationChannel
     * is its only caller.
     */
    private NotificationManager getNotificationManager(){
        if(notificationManager == null){
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * Android 8+ only. The id must equal the one given to the Builders. Creating it again on every
     * message leaves any settings the user changed in place.
     */
    private void createNotificationChannel() {
        NotificationChannel notificationChannel = new NotificationChannel("blogpress_notification_01",
                getString(R.string.notification_channel_default),
                NotificationManager.IMPORTANCE_DEFAULT);
        // VISIBILITY_PRIVATE hides the notification's content on a secure lock screen.
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        getNotificationManager().createNotificationChannel(notificationChannel);
    }

    /**
     * Builds the same intent, back stack and content as sendLegacyNotification, and in addition
     * registers the channel; onMessageReceived calls it only on Android 8 and newer.
     */
    private void sendChannelNotification(Map<String, String> data) {
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

        //distinct Id for each notification that you send
        int notificationID = (int) System.currentTimeMillis();

        if (data.size() > 0) {
            Intent intent = new Intent(this, MainActivity.class);
            Class<?> cls;

            if(data.containsKey("post_id")){
                intent = new Intent(this, PostViewActivity.class);
                intent.putExtra("post_id", "P" + data.get("post_id"));
                intent.putExtra("post_title", data.get("post_title"));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                if(Boolean.TRUE.equals(false)) cls = MainTabModeActivity.class; else cls= MainActivity.class;
            } else {
                cls = SplashActivity.class;
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            stackBuilder.addParentStack(cls);
            stackBuilder.addNextIntent(intent);
            PendingIntent pendingIntent = stackBuilder.getPendingIntent(notificationID, PendingIntent.FLAG_ONE_SHOT);
            String title = AppUtils.fromHtml(data.get("title")).toString();
            String alert = AppUtils.fromHtml(data.get("message")).toString();
            // Registers the channel before notify, under the same id the builder below names.
            createNotificationChannel();

            // Constructs the Builder object.
            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(getApplicationContext(), "blogpress_notification_01")
                            .setAutoCancel(true)
                            .setColor(Color.WHITE)
                            .setContentTitle(title)
                            .setSmallIcon(R.drawable.drawer_icon)
                            .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(),
                                    R.drawable.drawer_icon))
                            .setContentText(alert);
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            style.bigText(alert);
            style.setBigContentTitle(title);
            style.setSummaryText(title);
            builder.setStyle(style);
            // On Android 8+, where this path runs, the channel's IMPORTANCE_DEFAULT governs how
            // intrusive the notification is.
            builder.setPriority(Notification.PRIORITY_MAX);

            builder.setContentIntent(pendingIntent);
            NotificationManager manager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(notificationID, builder.build());

        }
    }

    private void subscribeToTopic(String token) {
        // Subscribes to the global topic, so messages sent to that topic reach this device.
        FirebaseMessaging.getInstance().subscribeToTopic("global");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            // getData() is passed along, so a post_id in the data still chooses which activity the
            // notification opens.
            sendNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), remoteMessage.getData());
        }

        // Runs only when there was no notification payload, so one message never posts two
        // notifications; a message with neither payload posts nothing.
        if (remoteMessage.getNotification() == null && remoteMessage.getData().size() > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                sendChannelNotification(remoteMessage.getData());
            } else {
                sendLegacyNotification(remoteMessage.getData());
            }
        }

    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token");

        // Every token refresh repeats the global topic subscription.
        subscribeToTopic(token);
    }
}
