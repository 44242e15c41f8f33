/*
 * Robolectric tests of the app's push messaging and scheduled job services. deliver hands an
 * intent to the messaging service as a received message and returns what the shadow
 * NotificationManager then holds; opened reads where a posted notification's content intent leads.
 * The tests cover data messages, notification payloads, an empty message, a new token subscribing
 * to the "global" topic, and a job that ends by itself.
 */
package com.cm3.allwrestling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.cm3.allwrestling.Services.FirebaseJobService;
import com.cm3.allwrestling.Services.FirebaseMessagingService;
import com.cm3.allwrestling.activities.MainActivity;
import com.cm3.allwrestling.activities.PostViewActivity;
import com.firebase.jobdispatcher.JobService;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /**
     * Sets the message action on the given intent, creates the service and starts it with start id
     * 1, then returns every notification the manager holds afterwards.
     */
    private static List<Notification> deliver(Intent message) {
        Context app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(FirebaseMessagingService.class, message.setAction(
                com.google.firebase.messaging.FirebaseMessagingService.ACTION_MESSAGE)).create().startCommand(0, 1);
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static Intent opened(Notification notification) {
        // A content intent for a stack of activities saves several intents, and the last one is
        // the screen shown on top when the notification is opened.
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        return intents[intents.length - 1];
    }

    @Test
    public void dataMessageBecomesANotificationThatOpensThePost() {
        List<Notification> posted = deliver(new Intent().putExtra("title", "<b>Breaking</b> news")
                .putExtra("message", "Title &amp; belt").putExtra("post_id", "5").putExtra("post_title", "Saturday night results"));

        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("blogpress_notification_01", notification.getChannelId());
        // The title has its HTML tags dropped.
        assertEquals("Breaking news", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The entity in the message is unescaped, so "&amp;" shows as "&".
        assertEquals("Title & belt", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = opened(notification);
        assertEquals(PostViewActivity.class.getName(), open.getComponent().getClassName());
        // The post id "5" from the message becomes "P5" in the intent for the post screen.
        assertEquals("P5", open.getStringExtra("post_id"));
        assertEquals("Saturday night results", open.getStringExtra("post_title"));
    }

    @Test
    public void dataMessageWithoutAPostOpensMainAndAnEmptyOnePostsNothing() {
        // A message that carries only "from" posts nothing.
        assertTrue(deliver(new Intent().putExtra("from", "/topics/global")).isEmpty());

        List<Notification> posted = deliver(new Intent().putExtra("title", "Hello").putExtra("message", "News today"));
        assertEquals(1, posted.size());
        // With a title and message but no post_id, the notification opens the main screen.
        assertEquals(MainActivity.class.getName(), opened(posted.get(0)).getComponent().getClassName());
    }

    @Test
    public void notificationPayloadIsPostedOnAChannelThatExistsAndOpensItsOwnPost() {
        // Keys under "gcm.notification." form a notification payload, delivered here to the same
        // service as data extras.
        List<Notification> posted = deliver(new Intent().putExtra("gcm.notification.title", "Weekly digest")
                .putExtra("gcm.notification.body", "Five new stories").putExtra("post_id", "5"));

        assertEquals(1, posted.size());
        assertEquals("Weekly digest", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Five new stories", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel must be registered on the manager, since Android O and later do not show a
        // notification on a channel that does not exist.
        assertNotNull(manager.getNotificationChannel(posted.get(0).getChannelId()));

        // A payload with only a title still opens its own post, P8.
        posted = deliver(new Intent().putExtra("gcm.notification.title", "Tonight").putExtra("post_id", "8"));
        assertEquals("P8", opened(posted.get(0)).getStringExtra("post_id"));
    }

    @Test
    public void newTokenSubscribesTheGlobalTopic() {
        // Unsubscribing first means the subscription checked below can only come from handling the
        // new token.
        FirebaseMessaging.getInstance().unsubscribeFromTopic("global");

        Robolectric.buildService(FirebaseMessagingService.class, new Intent(
                com.google.firebase.messaging.FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "t1"))
                .create().startCommand(0, 1);

        assertTrue(FirebaseMessaging.getInstance().isSubscribed("global"));
    }

    @Test
    public void scheduledJobRunsAndEndsWithoutRetry() {
        // Starts the job service with the execute action and start id 7; JobService.onStartCommand
        // stops it by itself when onStartJob answers false.
        FirebaseJobService service = Robolectric.buildService(FirebaseJobService.class,
                new Intent(JobService.ACTION_EXECUTE)).create().startCommand(0, 7).get();

        assertTrue(shadowOf(service).isStoppedBySelf());
        // Exactly one service in the app package must declare the execute action.
        assertEquals(1, RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentServices(new Intent(JobService.ACTION_EXECUTE).setPackage("com.cm3.allwrestling"), 0).size());
    }
}
