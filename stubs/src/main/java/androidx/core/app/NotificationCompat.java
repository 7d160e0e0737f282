package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

/**
 * Stand-in for AndroidX core's NotificationCompat: its Builder hands on to the platform's
 * Notification.Builder. The callers use the library's short member names.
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

        /** setContentTitle */
        public Builder g(CharSequence title) { b.setContentTitle(title); return this; }
        /** setContentText */
        public Builder f(CharSequence text) { b.setContentText(text); return this; }
        /** setSmallIcon */
        public Builder j(int icon) { b.setSmallIcon(icon); return this; }
        /** setContentIntent */
        public Builder e(PendingIntent intent) { b.setContentIntent(intent); return this; }
        /** setDeleteIntent */
        public Builder i(PendingIntent intent) { b.setDeleteIntent(intent); return this; }
        /** setChannelId */
        public Builder d(String channelId) { b.setChannelId(channelId); return this; }
        /** setPriority */
        public Builder h(int priority) { b.setPriority(priority); return this; }
        /** build */
        public Notification a() { return b.build(); }
    }
}
