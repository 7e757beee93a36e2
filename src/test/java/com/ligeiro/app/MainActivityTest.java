/*
 * Tests the main screen's bridge to the page: the startup load, the account and ride screens
 * started for a result, speech recognition, text to speech, the file chooser and the connection
 * status. Each test triggers a bridge call or a client callback, feeds a result back through the
 * shadow activity, and checks the last script evaluated in the WebView.
 */
package com.ligeiro.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;

import app.uber.login.TtsProgressListener;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startShowsThePageWithBridgeAndSpeech() {
        MainActivity activity = Support.main();
        assertEquals(MainActivity.ASSETS + "index.html", shadowOf(activity.getWebView()).getLastLoadedUrl());
        assertNotNull(Support.bridge(activity));
        // Completing TTS init and then the warm-up utterance must send the page nothing, so the
        // last script stays unchanged.
        shadowOf(activity.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        String before = Support.js(activity.getWebView());
        new TtsProgressListener(activity).onDone(activity.ttsWarmupTag);
        Support.settle();
        assertEquals(before, Support.js(activity.getWebView()));
    }

    @Test
    public void connectAccountMarksThePageOnlyWhenOk() {
        MainActivity activity = Support.main();
        // Connecting opens the account screen in "conectar" mode. A cancelled result leaves the
        // page untouched; only RESULT_OK marks the account as connected.
        Support.bridge(activity).conectarUber();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("conectar", started.intent.getStringExtra("modoTela"));
        String before = Support.js(activity.getWebView());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals(before, Support.js(activity.getWebView()));
        Support.bridge(activity).conectarUber();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(Support.js(activity.getWebView()).contains("marcarUberConectado()"));
    }

    @Test
    public void rideScreenResults() {
        MainActivity activity = Support.main();
        // A second request while the ride screen is open starts nothing. The first screen's result
        // then clears telaCorridaAberta.
        Support.bridge(activity).chamarCorrida("{}", "{}", "Ana", "UberX");
        Intent ride = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(UberActivity.class.getName(), ride.getComponent().getClassName());
        Support.bridge(activity).chamarCorrida("{}", "{}", "Ana", "UberX");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // When both flags are set, the expired session wins: the page goes to onboarding with
        // expirou=1 instead of the no-driver warning.
        shadowOf(activity).receiveResult(ride, Activity.RESULT_OK, new Intent().putExtra("sessaoExpirada", true).putExtra("motoristaNaoEncontrado", true));
        assertFalse(activity.telaCorridaAberta);
        assertTrue(Support.js(activity.getWebView()).contains("onboarding.html?expirou=1"));

        Support.bridge(activity).chamarCorrida("{}", "{}", "Ana", "UberX");
        ride = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The name is JSON-escaped into the call, so Ana "B" arrives as "Ana \"B\"".
        shadowOf(activity).receiveResult(ride, Activity.RESULT_OK, new Intent().putExtra("motoristaNaoEncontrado", true).putExtra("nome", "Ana \"B\""));
        assertTrue(Support.js(activity.getWebView()).contains("avisarMotoristaNaoEncontrado(\"Ana \\\"B\\\"\")"));
    }

    @Test
    public void voiceReachesThePageOrReportsCancelled() {
        MainActivity activity = Support.main();
        // Recognition asks for pt-BR. A second ouvir while the first is pending starts nothing.
        Support.bridge(activity).ouvir();
        Intent voice = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("pt-BR", voice.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        Support.bridge(activity).ouvir();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // Of several alternatives, the first one, "centro", is passed to the page.
        shadowOf(activity).receiveResult(voice, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("centro", "cento"))));
        assertTrue(Support.js(activity.getWebView()).contains("__ligeiroVozResultado(\"centro\")"));
        // A cancelled result with no data, an empty list and a whitespace-only guess all report
        // 'cancelado'.
        for (Intent data : new Intent[]{null, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>()),
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("  ")))}) {
            // Blanks the last script so each pass must produce its own error call.
            activity.getWebView().evaluateJavascript("", null);
            Support.bridge(activity).ouvir();
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
            assertTrue(Support.js(activity.getWebView()).contains("__ligeiroVozErro('cancelado')"));
        }
    }

    @Test
    public void speakingTellsThePageWhenDone() {
        MainActivity activity = Support.main();
        // Speaking records the text, and finishing the "fala" utterance tells the page after a
        // settle.
        Support.bridge(activity).falar("Olá");
        assertEquals("Olá", shadowOf(activity.tts).getLastSpokenText());
        new TtsProgressListener(activity).onDone("fala");
        Support.settle();
        assertTrue(Support.js(activity.getWebView()).contains("__ligeiroFalaTerminou()"));
    }

    @Test
    public void fileChooserHandsThePickedFileOnce() {
        MainActivity activity = Support.main();
        WebView webView = activity.getWebView();
        // There are two slots because each chooser should deliver exactly once; calls counts the
        // deliveries.
        Uri[][] received = new Uri[2][];
        int[] calls = {0};
        ValueCallback<Uri[]> callback = uris -> received[calls[0]++] = uris;
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[0]; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT); }
        };
        assertTrue(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, params));
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://foto/1")));
        // The callback is cleared after delivery, so a later result cannot fire it twice.
        assertNull(activity.uploadCallback);
        assertEquals(1, calls[0]);
        assertEquals(Uri.parse("content://foto/1"), received[0][0]);

        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, params);
        // A cancelled pick still calls back once, with null, so the page is not left waiting.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, calls[0]);
        assertNull(received[1]);
    }

    @Test
    public void connectionStatusFollowsTheSessionCookie() {
        MainActivity activity = Support.main();
        WebView webView = activity.getWebView();
        // After each page finishes loading, only index.html gets a status push, and without a
        // session cookie that status is "desconectado".
        for (String page : new String[]{"onboarding.html", "pix_pagamento.html", "index.html"}) {
            webView.evaluateJavascript("", null);
            shadowOf(webView).getWebViewClient().onPageFinished(webView, MainActivity.ASSETS + page);
            Support.settle();
            assertEquals(page.equals("index.html"), Support.js(webView).contains("__ligeiroStatusConexao(\"desconectado\""));
        }
        // A "sid" cookie on the ride site's domain makes statusConexao report "conectado".
        CookieManager.getInstance().setCookie("https://m.uber.com", "sid=abc");
        Support.bridge(activity).statusConexao();
        Support.settle();
        assertTrue(Support.js(activity.getWebView()).contains("__ligeiroStatusConexao(\"conectado\""));
    }
}
