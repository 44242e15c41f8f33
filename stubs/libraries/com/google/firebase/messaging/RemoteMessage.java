// Stand-in for Firebase Messaging: a received message, read from the extras of its intent. Keys
// "gcm.notification.title" and "gcm.notification.body" make the notification payload; "from" is
// the sender; every other key is data.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private static final String NOTIFICATION_KEY = "gcm.notification.";

    private final String from;
    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle extras) {
        from = extras.getString("from");
        for (String key : extras.keySet()) {
            if (!key.equals("from") && !key.startsWith(NOTIFICATION_KEY)) {
                data.put(key, extras.getString(key));
            }
        }
        String title = extras.getString(NOTIFICATION_KEY + "title");
        String body = extras.getString(NOTIFICATION_KEY + "body");
        notification = title == null && body == null ? null : new Notification(title, body);
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
