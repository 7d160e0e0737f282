package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

/**
 * Stand-in for AndroidX core's NotificationCompat: its Builder hands on to the platform's
 * Notification.Builder.
 */
public class NotificationCompat {
    public static class Builder {
        private final Notification.Builder b;

        public Builder(Context context) {
            b = new Notification.Builder(context);
        }

        public Builder(Context context, String channelId) {
            b = new Notification.Builder(context, channelId);
        }

        public Builder setContentTitle(CharSequence title) { b.setContentTitle(title); return this; }
        public Builder setContentText(CharSequence text) { b.setContentText(text); return this; }
        public Builder setSmallIcon(int icon) { b.setSmallIcon(icon); return this; }
        public Builder setContentIntent(PendingIntent intent) { b.setContentIntent(intent); return this; }
        public Builder setDeleteIntent(PendingIntent intent) { b.setDeleteIntent(intent); return this; }
        public Builder setChannelId(String channelId) { b.setChannelId(channelId); return this; }
        public Builder setPriority(int priority) { b.setPriority(priority); return this; }
        public Notification build() { return b.build(); }
    }
}
