/*
 * Starts and stops the ride's foreground service through intents.
 */
package service;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.ligeiro.app.CorridaForegroundService;

/**
 * Starts and stops the foreground service that keeps a followed ride alive.
 */
public final class CorridaServiceController {
    public static void startCorridaService(Context context, String texto) {
        // A service started this way must enter the foreground soon after; "texto" goes along as
        // its extra.
        ContextCompat.startForegroundService(context, new Intent(context, CorridaForegroundService.class).putExtra("texto", texto));
    }

    public static void stopCorridaService(Context context) {
        context.stopService(new Intent(context, CorridaForegroundService.class));
    }
}
