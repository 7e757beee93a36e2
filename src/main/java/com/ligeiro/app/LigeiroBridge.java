/*
 * Each method is exposed to page script through addJavascriptInterface. WebView calls these
 * methods on its own background thread, so each one hands its work to the UI thread with
 * runOnUiThread before touching the activity, launchers, speech or lookups. Results come back to
 * the page later through the activity's script hooks, not through return values.
 */
package com.ligeiro.app;

import android.speech.tts.TextToSpeech;
import android.webkit.JavascriptInterface;

import java.util.UUID;

import app.uber.login.BackgroundTask;
import app.uber.login.GeoLookup;
import app.uber.login.LicenseVerifier;
import app.uber.login.LoginController;
import app.uber.login.PlacesSuggestionsCallback;

/**
 * The object the page calls as window.Ligeiro: one method per job, each run on the UI thread.
 */
public final class LigeiroBridge {
    public final MainActivity activity;

    public LigeiroBridge(MainActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void conectarUber() {
        activity.runOnUiThread(activity::openConnectAccount);
    }

    @JavascriptInterface
    public void chamarCorrida(String pickupJson, String dropJson, String nome, String veiculo) {
        // Zero means a fresh ride, so openRide puts no horarioChamado extra.
        activity.runOnUiThread(() -> activity.openRide(pickupJson, dropJson, nome, veiculo, 0L));
    }

    @JavascriptInterface
    public void ouvir() {
        activity.runOnUiThread(activity::listen);
    }

    @JavascriptInterface
    public void falar(String texto) {
        // QUEUE_FLUSH drops whatever is still being spoken. Each call gets a fresh random
        // utterance id.
        activity.runOnUiThread(() -> activity.tts.speak(texto, TextToSpeech.QUEUE_FLUSH, null, UUID.randomUUID().toString()));
    }

    @JavascriptInterface
    public void localizar() {
        activity.runOnUiThread(activity::locate);
    }

    @JavascriptInterface
    public void verificarPermissaoLocalizacao() {
        // Asks for both location permissions; the result goes to ActivityResultHandler mode 5.
        activity.runOnUiThread(() -> activity.permissaoLauncher.launch(MainActivity.LOCATION_PERMISSIONS));
    }

    @JavascriptInterface
    public void sugerirEnderecos(String texto, String uf, boolean restringir) {
        activity.runOnUiThread(() -> GeoLookup.suggest(activity, texto, uf, restringir, new PlacesSuggestionsCallback(activity, texto, 0)));
    }

    @JavascriptInterface
    public void corrigirEndereco(String texto, String uf) {
        activity.runOnUiThread(new BackgroundTask(this, texto, uf, 2));
    }

    /** The text search for texto (with its state, when given) whose first place corrects it. */
    public static void runCorrigirComGooglePlacesNativo(LigeiroBridge bridge, String texto, String uf) {
        // Null or blank uf gives texto alone. Otherwise uf is trimmed but not upper-cased, so
        // texto "Rua A" with uf " sp " gives "Rua A, sp".
        String query = uf == null || uf.trim().isEmpty() ? texto : texto + ", " + uf.trim();
        // The callback keeps the text the page sent, not the query with the state added.
        GeoLookup.searchText(bridge.activity, query, new PlacesSuggestionsCallback(bridge.activity, texto, 1));
    }

    @JavascriptInterface
    public void ativarLicenca(String email) {
        activity.runOnUiThread(() -> LicenseVerifier.activate(activity, email));
    }

    @JavascriptInterface
    public void verificarLicenca() {
        activity.runOnUiThread(() -> LicenseVerifier.verify(activity));
    }

    @JavascriptInterface
    public void statusConexao() {
        // A new controller per call; each one runs its own cookie check.
        activity.runOnUiThread(() -> new LoginController(activity).check());
    }
}
