/*
 * Hosts the page in a WebView served from the app's assets, exposes LigeiroBridge as
 * window.Ligeiro, and turns bridge calls into screen launches, speech, location fixes and reverse
 * geocoding. Results go back by evaluating window.__ligeiro hooks. Each hook call is wrapped in an
 * if, so a page that lacks the hook simply ignores it. All launchers are registered in onCreate,
 * and their results go to ActivityResultHandler under a mode number. The two open flags stop a
 * second ride screen or voice window from being launched, and this class only ever sets them.
 */
package com.ligeiro.app;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.emoji2.text.EmojiCompat;
import androidx.webkit.WebViewAssetLoader;

import org.json.JSONObject;

import java.util.List;
import java.util.Locale;

import app.uber.login.ActivityResultHandler;
import app.uber.login.Backend;
import app.uber.login.GeoLookup;
import app.uber.login.LicenseVerifier;
import app.uber.login.LoginController;
import app.uber.login.LocationUpdateListener;
import app.uber.login.RideRequest;
import app.uber.login.SavedLocation;
import app.uber.login.TtsProgressListener;

/**
 * The app's start: the page (assets/index.html) in a WebView, the bridge it calls and the screens
 * it opens.
 */
public class MainActivity extends ComponentActivity {
    /**
     * The asset loader's default domain. Requests under /assets/ are served from the app's assets
     * folder, so ASSETS + "index.html" loads assets/index.html.
     */
    public static final String ASSETS = "https://appassets.androidplatform.net/assets/";
    public static final String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Set by openRide and never cleared here. While it is true, every openRide call returns at
     * once.
     */
    public boolean telaCorridaAberta;
    public boolean vozJanelaAberta;
    /**
     * The page's pending file-chooser answer. Only one is kept at a time.
     */
    public ValueCallback<Uri[]> uploadCallback;
    public TextToSpeech tts;
    public String ttsWarmupTag = "ligeiro_aquecimento";

    private WebView webView;
    private ActivityResultLauncher<Intent> contaLauncher;
    private ActivityResultLauncher<Intent> corridaLauncher;
    private ActivityResultLauncher<Intent> vozLauncher;
    private ActivityResultLauncher<Intent> arquivoLauncher;
    private ActivityResultLauncher<String[]> localizacaoLauncher;
    public ActivityResultLauncher<String[]> permissaoLauncher;
    public Geocoder geocoder;
    private LocationManager locationManager;
    private LocationUpdateListener locationListener;

    public WebView getWebView() {
        return webView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Config constructor is protected, hence the empty anonymous subclass. Font metadata
        // loads through l_2 on its own one-thread executor.
        EmojiCompat.init(new EmojiCompat.Config(new androidx.emoji2.text.l_2(this)) {
        });
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // The page needs JavaScript for itself and for the bridge, and needs DOM storage for
        // localStorage.
        webView.getSettings().setDomStorageEnabled(true);
        WebViewAssetLoader assetLoader = new WebViewAssetLoader.Builder()
                .addPathHandler("/assets/", new WebViewAssetLoader.AssetsPathHandler(this)).build();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Requests the loader does not match return null, and WebView then loads them
                // normally.
                return assetLoader.shouldInterceptRequest(request.getUrl());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs on every load of a URL ending in index.html, reloads included, so the page
                // always gets a fresh connection status.
                if (url.endsWith("index.html")) {
                    new LoginController(MainActivity.this).check();
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // An earlier chooser that was never answered is completed with null, as cancelled,
                // before the new callback replaces it.
                if (uploadCallback != null) {
                    uploadCallback.onReceiveValue(null);
                }
                uploadCallback = callback;
                arquivoLauncher.launch(params.createIntent());
                // Returning true tells WebView that the app will answer the callback itself.
                return true;
            }
        });
        webView.addJavascriptInterface(new LigeiroBridge(this), "Ligeiro");
        setContentView(webView);

        // registerForActivityResult must run before the activity is started, so all six launchers
        // are registered here. Modes: 0 account, 1 ride, 2 voice, 3 file, 4 location permission, 5
        // permission check.
        contaLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultHandler(this, 0));
        corridaLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultHandler(this, 1));
        vozLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultHandler(this, 2));
        arquivoLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultHandler(this, 3));
        localizacaoLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultHandler(this, 4));
        permissaoLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultHandler(this, 5));

        // A pt-BR geocoder returns Brazilian address lines and state names that GeoLookup.ufOf can
        // map to a UF.
        geocoder = new Geocoder(this, new Locale("pt", "BR"));
        tts = new TextToSpeech(this, status -> {
            if (status == TextToSpeech.SUCCESS) {
                tts.setLanguage(new Locale("pt", "BR"));
                // Once the engine is ready, speaking a single space under the warm-up tag sets
                // pt-BR and primes speech before the page's first falar.
                tts.speak(" ", TextToSpeech.QUEUE_FLUSH, null, ttsWarmupTag);
            }
        });
        // The listener is attached right after construction, so it is in place before any falar
        // utterance.
        tts.setOnUtteranceProgressListener(new TtsProgressListener(this));

        webView.loadUrl(ASSETS + "index.html");
        LicenseVerifier.check(this);
        // This must come after the launchers are registered, because openRide launches through
        // corridaLauncher.
        resumePendingRide();
    }

    @Override
    protected void onDestroy() {
        tts.shutdown();
        super.onDestroy();
    }

    /** Reopens the ride screen for a ride requested less than 10 minutes ago; drops an older one. */
    private void resumePendingRide() {
        SharedPreferences prefs = getSharedPreferences("corrida_pendente", MODE_PRIVATE);
        // Missing keys read as "" or 0, so an empty store yields a time of 0.
        RideRequest ride = new RideRequest(prefs.getString("pickupJson", ""), prefs.getString("dropJson", ""),
                prefs.getString("veiculo", ""), prefs.getString("nome", ""), prefs.getLong("horarioChamadoMs", 0L),
                prefs.getString("status", ""));
        // Zero means no ride was saved, and nothing is cleared.
        if (ride.requestTimeMs == 0L) {
            return;
        }
        // 600000 ms is 10 minutes. A ride saved 9 minutes ago (540000 ms) reopens; at 600000 ms or
        // more the whole store is cleared. A clock set back before the saved time gives a negative
        // gap, and that ride reopens.
        if (System.currentTimeMillis() - ride.requestTimeMs >= 600000L) {
            prefs.edit().clear().apply();
            return;
        }
        openRide(ride.pickupJson, ride.dropJson, ride.name, ride.vehicle, ride.requestTimeMs);
    }

    /** Opens the ride screen unless one is open; requestTimeMs > 0 resumes a requested ride. */
    public void openRide(String pickupJson, String dropJson, String nome, String veiculo, long requestTimeMs) {
        if (telaCorridaAberta) {
            return;
        }
        telaCorridaAberta = true;
        Intent intent = new Intent(this, UberActivity.class).putExtra("modoTela", "corrida")
                .putExtra("pickupJson", pickupJson).putExtra("dropJson", dropJson)
                .putExtra("nome", nome).putExtra("veiculo", veiculo);
        // Only a positive time is passed on, which lets UberActivity tell a resumed ride from a
        // new one.
        if (requestTimeMs > 0L) {
            intent.putExtra("horarioChamado", requestTimeMs);
        }
        corridaLauncher.launch(intent);
    }

    public void openConnectAccount() {
        // Unlike openRide, this has no open-screen guard.
        contaLauncher.launch(new Intent(this, UberActivity.class).putExtra("modoTela", "conectar"));
    }

    public void listen() {
        if (vozJanelaAberta) {
            return;
        }
        vozJanelaAberta = true;
        vozLauncher.launch(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE, "pt-BR"));
    }

    public void locate() {
        // Either permission alone is enough, so coarse location by itself still leads to
        // requestLocation.
        for (String permission : LOCATION_PERMISSIONS) {
            if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                requestLocation();
                return;
            }
        }
        // Neither permission is held, so both are requested; the result goes to
        // ActivityResultHandler mode 4.
        localizacaoLauncher.launch(LOCATION_PERMISSIONS);
    }

    /** One location fix through LocationUpdateListener. */
    public void requestLocation() {
        locationManager = getSystemService(LocationManager.class);
        // With enabledOnly true, null means no location provider is switched on, and the page gets
        // localizacao_desligada.
        String provider = locationManager.getBestProvider(new Criteria(), true);
        if (provider == null) {
            notifyLocationError("localizacao_desligada");
            return;
        }
        // Removes the previous listener first, so repeated calls never leave two listeners
        // registered.
        stopLocationUpdates();
        locationListener = new LocationUpdateListener(this);
        try {
            // Zero interval and zero distance ask for updates as often as the provider gives them.
            // The main looper delivers them on the UI thread. A permission revoked since locate
            // checked it throws SecurityException, and the page gets permissao_negada.
            locationManager.requestLocationUpdates(provider, 0L, 0f, locationListener, Looper.getMainLooper());
        } catch (SecurityException e) {
            notifyLocationError("permissao_negada");
        }
    }

    public void stopLocationUpdates() {
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    /** Reverse-geocodes a fix off the main thread and sends the page its SavedLocation. */
    public void resolveAddress(Location location) {
        // Geocoder lookups block, so this runs on Backend's single thread, queued behind any other
        // work there.
        Backend.executor.execute(() -> {
            String placeName = null;
            String uf = "";
            try {
                List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    placeName = address.getAddressLine(0);
                    // For example, an admin area of "São Paulo" loses its accent in ufOf and maps
                    // to "SP". A null or unknown name gives "".
                    uf = GeoLookup.ufOf(address.getAdminArea());
                }
            } catch (Exception e) {
                // No address: the page still gets the coordinates.
            }
            SavedLocation saved = new SavedLocation(location.getLatitude(), location.getLongitude(), placeName, uf, location.getTime());
            // evaluateJavascript has to be called on the UI thread, so the result hops back there.
            runOnUiThread(() -> {
                try {
                    // Putting a Java null would remove the key, so JSONObject.NULL keeps nome
                    // present as JSON null.
                    JSONObject json = new JSONObject().put("lat", saved.latitude).put("lng", saved.longitude)
                            .put("nome", saved.placeName == null ? JSONObject.NULL : saved.placeName)
                            .put("uf", saved.uf).put("horario", saved.timestamp);
                    webView.evaluateJavascript("if(window.__ligeiroLocalizacao){window.__ligeiroLocalizacao(" + json + ");}", null);
                } catch (Exception e) {
                    // put throws JSONException for a NaN or infinite coordinate, and the page then
                    // gets the error code erro instead of a location.
                    notifyLocationError("erro");
                }
            });
        });
    }

    public void notifyLocationError(String code) {
        // quote turns the code into an escaped JavaScript string literal.
        webView.evaluateJavascript("if(window.__ligeiroLocalizacaoErro){window.__ligeiroLocalizacaoErro(" + JSONObject.quote(code) + ");}", null);
    }

    public void notifyLocationPermission(boolean granted) {
        // The boolean is spliced into the script as the bare literal true or false.
        webView.evaluateJavascript("if(window.__ligeiroPermissaoLocalizacao){window.__ligeiroPermissaoLocalizacao(" + granted + ");}", null);
    }

    public void notifyConnectionStatus(String estado, String msg) {
        // Both values are quoted, so any quotes or newlines in the message cannot break the
        // script.
        webView.evaluateJavascript("if(window.__ligeiroStatusConexao){window.__ligeiroStatusConexao(" + JSONObject.quote(estado) + ", " + JSONObject.quote(msg) + ");}", null);
    }
}
