/*
 * Robolectric tests that drive UberActivity's embedded WebView flow: a test fires the
 * page-finished callback on the activity's own WebViewClient, then alternates Support.answer
 * calls, which hand it a reply string, with Support.later calls that take a delay. The outcome is
 * checked on activity fields and views, on the "corrida_pendente" preferences, on the service
 * start and result intent Robolectric records, and on script text read back through Support.js.
 * Most tests build the activity from Support.ride(), whose pickup is "Rua A" and whose drop is
 * "Rua B", as the expected URLs and top-bar texts show.
 */
package com.ligeiro.app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import app.uber.login.DebugLog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Robolectric runner supplies the Android framework and its shadows, so shadowOf can read the
 * WebView's client, the activity's result and the application's started services without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class UberActivityTest {
    /** The page finished loading: the activity's own client starts its checks. */
    static void pageFinished(UberActivity activity) {
        WebView webView = activity.webView;
        // The shadow returns the client the activity installed, so calling onPageFinished directly
        // runs the activity's handler without a real page load; the URL passed is whatever the
        // WebView last recorded from loadUrl.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, webView.getUrl());
        Support.later(1500);
    }

    @Test
    public void requestsTheRideStepByStep() {
        UberActivity activity = Support.uber(Support.ride());
        WebView webView = activity.webView;
        // Decoded, the query is drop[0]={"addressLine1":"Rua B"} and pickup={"addressLine1":"Rua
        // A"}, so the ride's addresses go into the product-selection URL as URL-encoded JSON.
        assertEquals("https://m.uber.com/go/product-selection?drop%5B0%5D=%7B%22addressLine1%22%3A%22Rua%20B%22%7D"
                + "&pickup=%7B%22addressLine1%22%3A%22Rua%20A%22%7D", webView.getUrl());
        pageFinished(activity);
        Support.answer(webView, "ok");
        // After the "ok" reply the next script looks the vehicle up by the lower-case key "uberx",
        // not by the display name "UberX".
        assertTrue(Support.js(webView).contains("(\"uberx\")"));
        Support.answer(webView, "UberX");
        Support.answer(webView, "R$ 20,00");
        Support.later(500);
        Support.answer(webView, "Escolher UberX");
        Support.later(700);
        Support.answer(webView, "Confirmar");
        Support.later(700);
        Support.answer(webView, "Solicitar UberX");
        assertTrue(activity.awaitingRequestConfirmation);
        Support.later(1500);
        // A "true" reply alone does not mark the ride as requested; only the later "false" reply
        // does, as the next two assertions show.
        Support.answer(webView, "true");
        assertFalse(activity.rideRequested);
        Support.later(500);
        Support.answer(webView, "false");
        assertTrue(activity.rideRequested);
        SharedPreferences pending = activity.getSharedPreferences("corrida_pendente", 0);
        // The pending ride is stored with status "procurando" and the card's display name "UberX"
        // rather than its key.
        assertEquals("procurando", pending.getString("status", null));
        assertEquals("UberX", pending.getString("veiculo", null));
        // getNextStartedService returns the earliest recorded start, so the foreground service
        // must be the first service this test starts.
        assertEquals(CorridaForegroundService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertTrue(Support.js(webView).contains("solicitar viagem"));
        assertEquals(View.VISIBLE, activity.telaAguardandoMotorista.getVisibility());
    }

    @Test
    public void sessionCheckRetriesThenGoesOnOrEnds() throws Exception {
        UberActivity activity = Support.uber(Support.ride());
        pageFinished(activity);
        // i runs from 1 to 9, so nine empty replies arrive and the script still checks for
        // "pendente"; the tenth empty reply, below, gives up, moves on to the product list and
        // logs "após 10 tentativas".
        for (int i = 1; i < 10; i++) {
            Support.answer(activity.webView, "");
            Support.later(700);
        }
        assertTrue(Support.js(activity.webView).contains("pendente"));
        Support.answer(activity.webView, "");
        assertTrue(Support.js(activity.webView).contains("product_selector.list_item"));
        assertTrue(new String(Files.readAllBytes(DebugLog.logFile.toPath())).contains("após 10 tentativas"));

        // A fresh activity: after two "pendente" replies it stays open, and the third ends it with
        // sessaoExpirada set in the result intent.
        activity = Support.uber(Support.ride());
        pageFinished(activity);
        Support.answer(activity.webView, "pendente");
        Support.later(900);
        Support.answer(activity.webView, "pendente");
        Support.later(900);
        assertFalse(activity.isFinishing());
        Support.answer(activity.webView, "pendente");
        Support.later(0);
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("sessaoExpirada", false));
    }

    @Test
    public void vehicleNotListedFallsBackToTheFirstCard() {
        UberActivity activity = Support.uber(Support.ride());
        // Five empty replies leave the vehicle unfound; veiculoAnterior then holds "uberx" and the
        // script is run again with an empty key "".
        activity.tapVehicleCard(1);
        for (int i = 0; i < 5; i++) {
            Support.answer(activity.webView, "");
            Support.later(700);
        }
        assertEquals("uberx", activity.veiculoAnterior);
        assertTrue(Support.js(activity.webView).contains("(\"\")"));
    }

    @Test
    public void connectModeReturnsOkOnceLoggedIn() {
        // With modoTela "conectar" the activity opens the home page instead; an empty reply keeps
        // it open and "ok" finishes it with RESULT_OK.
        UberActivity activity = Support.uber(new Intent(RuntimeEnvironment.getApplication(), UberActivity.class).putExtra("modoTela", "conectar"));
        assertEquals("https://m.uber.com/go/home", activity.webView.getUrl());
        Support.later(2000);
        Support.answer(activity.webView, "");
        assertFalse(activity.isFinishing());
        Support.later(2000);
        Support.answer(activity.webView, "ok");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void authPageEndsTheSessionOnce() {
        UberActivity activity = Support.uber(Support.ride());
        activity.webView.loadUrl("https://auth.uber.com/login");
        pageFinished(activity);
        // A reply naming the auth login page ends the session; resetting the result to
        // RESULT_CANCELED and sending one more reply shows that the ending runs only once, since
        // the code stays RESULT_CANCELED.
        Support.answer(activity.webView, "auth.uber.com/login | Entrar");
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("sessaoExpirada", false));
        activity.setResult(Activity.RESULT_CANCELED);
        Support.answer(activity.webView, "de novo");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void controls() {
        UberActivity activity = Support.uber(Support.ride());
        View popup = activity.findViewById(R.id.popupOpcoes);
        // btnOpcoes toggles the options popup: the first click shows it, the second hides it.
        activity.findViewById(R.id.btnOpcoes).performClick();
        assertEquals(View.VISIBLE, popup.getVisibility());
        activity.findViewById(R.id.btnOpcoes).performClick();
        assertEquals(View.GONE, popup.getVisibility());

        // onRideRequested puts the activity in its requested state, after which btnOlho toggles
        // the blocking view, first hiding it, then showing it again.
        activity.onRideRequested();
        activity.btnOlho.performClick();
        assertEquals(View.GONE, activity.viewBloqueioCorrida.getVisibility());
        activity.btnOlho.performClick();
        assertEquals(View.VISIBLE, activity.viewBloqueioCorrida.getVisibility());

        // Inverting swaps the addresses: pickupJson becomes the old drop, "Rua B", and the WebView
        // reloads with that pickup.
        activity.findViewById(R.id.opcaoInverter).performClick();
        assertEquals("{\"addressLine1\":\"Rua B\"}", activity.getIntent().getStringExtra("pickupJson"));
        assertTrue(activity.webView.getUrl().endsWith("&pickup=%7B%22addressLine1%22%3A%22Rua%20B%22%7D"));
        // With a blank dropJson the swap does nothing, so the URL stays as it was.
        activity.getIntent().putExtra("dropJson", " ");
        String before = activity.webView.getUrl();
        activity.findViewById(R.id.opcaoInverter).performClick();
        assertEquals(before, activity.webView.getUrl());

        activity.painelAvisoErro.setVisibility(View.VISIBLE);
        activity.painelAvisoErro.performClick();
        assertEquals(View.GONE, activity.painelAvisoErro.getVisibility());
        activity.btnFecharUber.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void bannerSweepStopsAtTheCapOrOnceRequested() {
        UberActivity activity = Support.uber(Support.ride());
        // With a cap of 3, the first call plus two "Fechar" replies use up three attempts, so the
        // empty reply after them schedules no further try.
        activity.maxDismissAttempts = 3;
        activity.dismissBanner(1);
        for (int i = 0; i < 2; i++) {
            Support.answer(activity.webView, "Fechar");
            Support.later(900);
        }
        Support.answerAndExpectNoRetry(activity.webView, "", 900);
        activity.dismissBanner(1);
        // A fresh sweep also stops, before reaching the cap, once rideRequested is true.
        activity.rideRequested = true;
        Support.answerAndExpectNoRetry(activity.webView, "", 900);
    }

    @Test
    public void confirmHighlightFillsTheTopBar() {
        UberActivity activity = Support.uber(Support.ride());
        activity.checkConfirmOverlay();
        // "sem_botao" leaves the top bar hidden; a button label shows it, filled with the ride's
        // origin and destination.
        Support.answer(activity.webView, "sem_botao");
        assertEquals(View.GONE, activity.barraBuscaTopo.getVisibility());
        activity.checkConfirmOverlay();
        Support.answer(activity.webView, "Solicitar UberX");
        assertEquals(View.VISIBLE, activity.barraBuscaTopo.getVisibility());
        assertEquals("Origem: Rua A", activity.txtOrigemTopo.getText().toString());
        assertEquals("Destino: Rua B", activity.txtDestinoTopo.getText().toString());
    }
}
