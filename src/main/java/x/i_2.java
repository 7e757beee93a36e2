/*
 * Stands for androidx.core's NotificationCompat.Builder under the name R8 gave it: e title, f text,
 * h priority, m the notification whose icon is used, b limits a text's length, c sets a flag and a
 * builds.
 */
package x;

import android.app.Notification;
import android.content.Context;

import androidx.core.app.NotificationCompat;

public final class i_2 extends NotificationCompat.Builder {
    public CharSequence e;
    public CharSequence f;
    public int h;
    public final Notification m = new Notification();
    private int flags;

    public i_2(Context context, String channelId) {
        super(context, channelId);
    }

    public static CharSequence b(CharSequence text) {
        return limitCharSequenceLength(text);
    }

    public void c(int flag) {
        flags |= flag;
    }

    public Notification a() {
        Notification notification = setContentTitle(e).setContentText(f).setPriority(h).setSmallIcon(m.icon).build();
        notification.flags |= flags;
        return notification;
    }
}
