/*
 * Runs as a started service that puts itself in the foreground with a low-importance ongoing
 * notification. The notification's text is the texto extra of the intent that started it, and the
 * service refuses binding.
 */
package com.ligeiro.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

/**
 * Keeps the app alive in the foreground, with an ongoing notification, while a ride is followed.
 */
public class CorridaForegroundService extends Service {
    public static final int NOTIFICATION_ID = 1001;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Re-creating a channel with an existing id updates it rather than adding another, so
        // doing this on every start is allowed.
        getSystemService(NotificationManager.class).createNotificationChannel(
                new NotificationChannel("corrida", "Corrida em andamento", NotificationManager.IMPORTANCE_LOW));
        // A null intent gives a notification with no text line.
        String texto = intent == null ? null : intent.getStringExtra("texto");
        startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, "corrida")
                .setContentTitle("Ligeiro").setContentText(texto).setSmallIcon(R.drawable.ic_notificacao)
                .setOngoing(true).build());
        // If the process is killed, the system does not recreate the service until something
        // starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null tells the system that binding is not supported.
        return null;
    }
}
