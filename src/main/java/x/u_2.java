/* Stands for androidx.core's NotificationManagerCompat under the name R8 gave it: a posts. */
package x;

import android.app.Notification;
import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

public final class u_2 {
    public final NotificationManagerCompat manager;

    public u_2(Context context) {
        this.manager = NotificationManagerCompat.from(context);
    }

    public void a(int id, Notification notification) {
        manager.notify(id, notification);
    }
}
