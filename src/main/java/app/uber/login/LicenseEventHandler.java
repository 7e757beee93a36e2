/*
 * Passes license and connection events into MainActivity. b reacts to a LicenseStatus: it either
 * warns that the trial is ending or opens the payment page. c either sends an activation result to
 * the page or forwards a connection status to MainActivity. d sends a license verification flag to
 * the page. The mode given at construction only changes what c does.
 */
package app.uber.login;

import android.content.SharedPreferences;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import com.ligeiro.app.MainActivity;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import java.util.UUID;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public final class LicenseEventHandler extends S0.d_2 implements R0.p_2, R0.q_2, R0.l_2 {

    public final int mode;

    public final MainActivity activity;

    public LicenseEventHandler(MainActivity mainActivity, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
    }

    @Override
    public final void b(Object state, Object daysLeft, Object flag) {
        // Every call first posts MainActivityTask mode 2 to the UI thread, then branches on the
        // enum ordinal. Ordinal 3 warns, 4 and 6 load the payment page, and all others do nothing,
        // so reordering the LicenseStatus constants changes this behaviour.
        LicenseStatus estado = (LicenseStatus) state;
        Integer days = (Integer) daysLeft;
        ((Boolean) flag).booleanValue();
        Intrinsics.checkNotNullParameter(estado, "estado");
        MainActivity mainActivity = this.activity;
        mainActivity.runOnUiThread(new MainActivityTask(mainActivity, 2));
        int ordinal = estado.ordinal();
        if (ordinal == 3) {
            ExecutorService executor = Backend.executor;
            SharedPreferences prefs = mainActivity.getSharedPreferences("licenca_ligeiro_pix", 0);
            // The last warning time is kept in SharedPreferences, so the spacing holds across
            // restarts. A value of 0 means no warning was ever given.
            long lastWarningMs = prefs.getLong("ultimo_aviso_dia6_ms", 0L);
            // Warn at most once every 20 hours
            if (lastWarningMs == 0 || System.currentTimeMillis() - lastWarningMs >= 72000000L) {
                // A null day count is treated as 1. For example, days=1 gives the ends-tomorrow
                // text, and days=3 gives the text that says it ends in 3 days.
                int intValue = days != null ? days.intValue() : 1;
                String texto = intValue <= 1 ? "Seu teste grátis do Ligeiro termina amanhã. Depois disso, será preciso fazer um pagamento único para continuar usando." : "Seu teste grátis do Ligeiro termina em " + intValue + " dias. Depois disso, será preciso fazer um pagamento único para continuar usando.";
                // The warning is shown as a long toast. It is also spoken when the TTS engine
                // exists, flushing queued speech, under a fresh random utterance id.
                Toast.makeText(mainActivity, texto, 1).show();
                Intrinsics.checkNotNullParameter(texto, "texto");
                TextToSpeech textToSpeech = mainActivity.tts;
                if (textToSpeech != null) {
                    textToSpeech.speak(texto, 0, null, UUID.randomUUID().toString());
                }
                // The timestamp is written only after the warning has been shown.
                prefs.edit().putLong("ultimo_aviso_dia6_ms", System.currentTimeMillis()).apply();
                return;
            }
            return;
        }
        if (ordinal != 4 && ordinal != 6) {
            return;
        }
        mainActivity.getWebView().loadUrl("https://appassets.androidplatform.net/assets/pix_pagamento.html");
    }

    @Override
    public final Object c(Object first, Object second) {
        String quote;
        MainActivity mainActivity = this.activity;
        switch (this.mode) {
            case 0: {
                boolean booleanValue = ((Boolean) first).booleanValue();
                String message = (String) second;
                // A null message becomes the JS literal null, so the page can tell a missing
                // message from an empty one.
                if (message == null || (quote = JSONObject.quote(message)) == null) {
                    quote = "null";
                }
                mainActivity.getWebView().evaluateJavascript("if(window.__ligeiroAtivacaoResultado){window.__ligeiroAtivacaoResultado(" + booleanValue + ", " + quote + ");}", null);
                return Unit.INSTANCE;
            }
            // Mode 1 and every higher mode both forward to notifyConnectionStatus. estado and msg
            // must be non-null, or checkNotNullParameter throws.
            case 1: {
                String estado = (String) first;
                String msg = (String) second;
                Intrinsics.checkNotNullParameter(estado, "estado");
                Intrinsics.checkNotNullParameter(msg, "msg");
                mainActivity.notifyConnectionStatus(estado, msg);
                return Unit.INSTANCE;
            }
            default: {
                String estado = (String) first;
                String msg = (String) second;
                Intrinsics.checkNotNullParameter(estado, "estado");
                Intrinsics.checkNotNullParameter(msg, "msg");
                mainActivity.notifyConnectionStatus(estado, msg);
                return Unit.INSTANCE;
            }
        }
    }

    @Override
    public final Object d(Object verified) {
        // The Boolean is written into the script as the bare literal true or false.
        boolean booleanValue = ((Boolean) verified).booleanValue();
        this.activity.getWebView().evaluateJavascript("if(window.__ligeiroVerificacaoLicenca){window.__ligeiroVerificacaoLicenca(" + booleanValue + ");}", null);
        return Unit.INSTANCE;
    }
}
