package com.ligeiro.app;

import android.content.Intent;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.uber.login.Backend;
import standin.LicenseStandIn;
import standin.PlacesStandIn;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps: the stand-ins, starting screens, waiting for work, and the page's side. */
final class Support {
    static {
        try {
            System.setProperty("places.url", "http://127.0.0.1:" + PlacesStandIn.start(0).getAddress().getPort());
            System.setProperty("licenca.url", "http://127.0.0.1:" + LicenseStandIn.start(0).getAddress().getPort() + "/checkLicense");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static MainActivity main() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    static UberActivity uber(Intent intent) {
        return Robolectric.buildActivity(UberActivity.class, intent).setup().get();
    }

    static Intent ride() {
        return new Intent(RuntimeEnvironment.getApplication(), UberActivity.class).putExtra("modoTela", "corrida")
                .putExtra("pickupJson", "{\"addressLine1\":\"Rua A\"}").putExtra("dropJson", "{\"addressLine1\":\"Rua B\"}")
                .putExtra("nome", "Ana").putExtra("veiculo", "UberX");
    }

    static LigeiroBridge bridge(MainActivity activity) {
        return (LigeiroBridge) shadowOf(activity.getWebView()).getJavascriptInterface("Ligeiro");
    }

    /** Waits for the background thread, then runs what it posted to the main thread. */
    static void settle() {
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Backend.executor.submit(() -> { }).get();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The page answers the last script with text; nothing is run again within ms. */
    static void answerAndExpectNoRetry(WebView webView, String text, long ms) {
        answer(webView, text);
        webView.evaluateJavascript("", null);
        later(ms);
        org.junit.Assert.assertEquals("", js(webView));
    }

    static String js(WebView webView) {
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    /** The page answers the last script with text, JSON-encoded as WebView hands it back. */
    @SuppressWarnings("unchecked")
    static void answer(WebView webView, String text) {
        ((ValueCallback<String>) shadowOf(webView).getLastEvaluatedJavascriptCallback()).onReceiveValue(org.json.JSONObject.quote(text));
    }
}
