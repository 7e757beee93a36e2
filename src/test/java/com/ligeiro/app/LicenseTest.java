/*
 * Tests the trial and license flow kept in the "licenca_ligeiro_pix" preferences. Helpers
 * back-date "inicio_teste_ms" and start the main screen again, then read the toast, the speech,
 * the loaded page or the script sent to the page. Activation and the status check go to the local
 * server whose URL Support stores in the "licenca.url" system property.
 */
package com.ligeiro.app;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import app.uber.login.LicenseVerifier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LicenseTest {
    /**
     * Milliseconds in a day: 24 × 3600 × 1000 = 86,400,000.
     */
    static final long DAY = 86400000L;

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("licenca_ligeiro_pix", 0);
    }

    /**
     * Stores a start time that many days in the past; a fraction is truncated to whole ms (5.5
     * days gives 475,200,000 ms), and a negative count puts the start in the future.
     */
    static MainActivity startedDaysAgo(double days) {
        prefs().edit().putLong("inicio_teste_ms", System.currentTimeMillis() - (long) (days * DAY)).apply();
        return Support.main();
    }

    /**
     * No settle is done before reading the script, so the verification must reach the page
     * synchronously.
     */
    static String verification(MainActivity activity) {
        Support.bridge(activity).verificarLicenca();
        return Support.js(activity.getWebView());
    }

    @Test
    public void trialStartsAtTheFirstStartAndTellsThePage() {
        // The start must be stamped at or after this instant, which proves the first launch wrote
        // it.
        long before = System.currentTimeMillis();
        MainActivity activity = Support.main();
        assertTrue(prefs().getLong("inicio_teste_ms", 0L) >= before);
        LicenseVerifier.check(activity);
        Support.settle();
        assertTrue(Support.js(activity.getWebView()).contains("__ligeiroLicencaMudou(\"TRIAL\")"));
        assertTrue(verification(activity).contains("__ligeiroVerificacaoLicenca(true)"));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void endWarningAtMostOnceEveryTwentyHours() {
        MainActivity activity = startedDaysAgo(5.5);
        String warning = "Seu teste grátis do Ligeiro termina em 2 dias. Depois disso, será preciso fazer um pagamento único para continuar usando.";
        assertEquals(warning, ShadowToast.getTextOfLatestToast());
        assertEquals(warning, shadowOf(activity.tts).getLastSpokenText());
        // Clears the toast so the null check sees only what the next start shows.
        ShadowToast.reset();
        prefs().edit().putLong("ultimo_aviso_dia6_ms", System.currentTimeMillis() - 19 * 3600000L).apply();
        startedDaysAgo(5.5);
        assertNull(ShadowToast.getLatestToast());
        prefs().edit().putLong("ultimo_aviso_dia6_ms", System.currentTimeMillis() - 20 * 3600000L).apply();
        startedDaysAgo(6.5);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Seu teste grátis do Ligeiro termina amanhã."));
    }

    @Test
    public void trialOverOrClockSetBackOpensPayment() {
        // Starting 7.01 days ago is just past the seven-day trial. Starting −1 days ago puts the
        // start a day ahead, as if the clock had been set back. Both open the payment page, while
        // 6.9 days still gets the main page.
        for (double days : new double[]{7.01, -1}) {
            MainActivity activity = startedDaysAgo(days);
            assertEquals(MainActivity.ASSETS + "pix_pagamento.html", shadowOf(activity.getWebView()).getLastLoadedUrl());
            assertTrue(verification(activity).contains("__ligeiroVerificacaoLicenca(false)"));
        }
        assertEquals(MainActivity.ASSETS + "index.html", shadowOf(startedDaysAgo(6.9).getWebView()).getLastLoadedUrl());
    }

    @Test
    public void activationIsRefusedByTheServer() {
        // Eight days in, the server refuses the address: the page gets false with the server's
        // message, and "ativo" stays unset.
        MainActivity activity = startedDaysAgo(8);
        Support.bridge(activity).ativarLicenca("ana@exemplo.com");
        Support.settle();
        assertTrue(Support.js(activity.getWebView()).contains("__ligeiroAtivacaoResultado(false, \"Nenhum pagamento encontrado para ana@exemplo.com\")"));
        assertFalse(prefs().getBoolean("ativo", false));
        assertTrue(verification(activity).contains("(false)"));
    }

    @Test
    public void activationHttpErrorAndFailure() {
        // System properties are shared by the whole JVM, so the real URL is restored in finally
        // for later tests.
        String url = System.getProperty("licenca.url");
        MainActivity activity = Support.main();
        try {
            // Swapping the path to "/outro" yields a 404, reported as erro_http_404. Port 9 on
            // loopback, expected to refuse the connection, yields sem_conexao.
            String[][] cases = {{url.replace("/checkLicense", "/outro"), "erro_http_404"}, {"http://127.0.0.1:9/checkLicense", "sem_conexao"}};
            for (String[] c : cases) {
                System.setProperty("licenca.url", c[0]);
                Support.bridge(activity).ativarLicenca("ana@exemplo.com");
                Support.settle();
                assertTrue(Support.js(activity.getWebView()).contains("__ligeiroAtivacaoResultado(false, \"" + c[1] + "\")"));
            }
        } finally {
            System.setProperty("licenca.url", url);
        }
    }

    @Test
    public void signatureIsLowerCaseHexOfTheHmac() throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        // Recomputes HMAC-SHA256 with the same key lookup, including its fallback, as the verifier
        // is expected to use.
        mac.init(new SecretKeySpec(System.getProperty("licenca.segredo", "defina-licenca.segredo").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        // BigInteger(1, …) reads the 32-byte digest as positive, and %064x pads it to 64 lowercase
        // hex digits, keeping the leading zeros that BigInteger would drop.
        String expected = String.format("%064x", new java.math.BigInteger(1, mac.doFinal("a@b.c|id|1".getBytes(StandardCharsets.UTF_8))));
        assertEquals(expected, LicenseVerifier.signWithHmac("a@b.c|id|1"));
    }
}
