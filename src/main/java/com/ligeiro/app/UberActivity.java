/*
 * Requests and follows a ride, or connects the account, by loading the ride site's mobile pages
 * into a WebView and running the script constants against them. Each script answers a string,
 * which text() unquotes and which a lambda or an indexed callback from app.uber.login turns into
 * the next step. That step is mostly posted on the main-thread handler after a delay. The public
 * flag, deadline and timer fields are the state this class shares with those callbacks and tasks.
 * onDestroy drops every step still queued on the handler.
 */
package com.ligeiro.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import org.json.JSONObject;

import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import kotlin.text.StringsKt;

import app.uber.login.DebugLog;
import app.uber.login.UberClickListener;
import app.uber.login.UberClickRetryCallback;
import app.uber.login.UberDelayedTask;
import app.uber.login.UberResultCallback;
import app.uber.login.UberRetryTask;
import service.CorridaServiceController;

/**
 * The ride screen: drives the ride site's mobile page in a WebView for the user. Mode "corrida"
 * requests a ride from pickupJson to dropJson and follows it; any other mode connects the account.
 * Each step runs a script in the page; its answer goes to the callbacks in app.uber.login.
 */
public class UberActivity extends ComponentActivity {
    /**
     * A JavaScript array literal spliced into click scripts; the words stay lowercase because
     * click compares them with lowercased text as prefixes, so a button "OK, entendi" matches
     * 'ok'.
     */
    private static final String BANNER_WORDS = "['fechar','ok','entendi','agora não','close','got it','not now']";
    /**
     * The card selector is shared by SESSION_CHECK, PRICE and tapVehicleCard, and is pasted inside
     * single-quoted script strings, so it may hold only double quotes.
     */
    private static final String PRODUCT_ITEM = "li[data-testid=\"product_selector.list_item\"]";
    /**
     * Answers 'ok' when any vehicle card is listed, even if login words also appear; 'pendente'
     * when the page text has a login word; '' otherwise.
     */
    private static final String SESSION_CHECK = "(function(){if(document.querySelectorAll('" + PRODUCT_ITEM + "').length)return 'ok';"
            + "return /(entrar|fazer login|log in|sign in)/.test((document.body?document.body.innerText:'').toLowerCase())?'pendente':'';})();";
    /**
     * 'ok' only on the mobile host while no link's href contains "login"; checkCurrentPage runs it
     * in account mode.
     */
    private static final String LOGGED_IN = "(function(){return location.host==='m.uber.com'&&!document.querySelector('a[href*=\"login\"]')?'ok':'';})();";
    /**
     * The selected card comes first, then the first card; from "Comfort\nR$ 23,90" it answers "R$
     * 23,90", and '' with no card or no price.
     */
    private static final String PRICE = "(function(){var a=document.querySelector('" + PRODUCT_ITEM + "[aria-selected=\"true\"]')"
            + "||document.querySelector('" + PRODUCT_ITEM + "');var m=a&&a.innerText.match(/R\\$\\s?[\\d.,]+/);return m?m[0]:'';})();";
    /**
     * Answers a JSON string in which no-driver text outranks on-the-way text, which outranks
     * searching. For example "chega em 4 min" gives status 'aceito' and minutos '4'. The code is
     * four digits after pin or código, modelo and cor are the first two lines of the vehicle
     * element, and chegou is a boolean.
     */
    private static final String RIDE_STATE = "(function(){var t=document.body?document.body.innerText:'';var l=t.toLowerCase();"
            + "var s=/nenhum motorista|no drivers|não há motoristas/.test(l)?'sem_motorista':/a caminho|on the way|chega em|arriving/.test(l)?'aceito':'procurando';"
            + "var m=l.match(/(\\d+)\\s?min/);var c=t.match(/(?:pin|código)[:\\s]*(\\d{4})/i);"
            + "var v=document.querySelector('[data-testid*=\"vehicle\"]');var d=v?v.innerText.split('\\n'):[];"
            + "return JSON.stringify({status:s,modelo:d[0]||'',cor:d[1]||'',minutos:m?m[1]:'',codigo:c?c[1]:'',chegou:/chegou|has arrived|está no local/.test(l)});})();";
    /**
     * The first h1, h2 or status element in document order, trimmed, or '' when there is none.
     */
    private static final String STATUS_TEXT = "(function(){var h=document.querySelector('h1,h2,[data-testid*=\"status\"]');return h?h.innerText.trim():'';})();";
    /**
     * Answers 'sem_botao' when no button starts with a request or confirm word. The style and the
     * dimming layer are added only while the style id is absent, so repeated runs don't stack
     * layers. The button's z-index of 10001 and its relative position lift it above the 10000
     * layer.
     */
    private static final String HIGHLIGHT = "(function(){var b=Array.from(document.querySelectorAll('button')).find(function(e){"
            + "return /^(solicitar|request|confirmar|confirm)/.test(e.innerText.trim().toLowerCase());});if(!b)return 'sem_botao';"
            + "if(!document.getElementById('ligeiroEstiloDestaque')){var s=document.createElement('style');s.id='ligeiroEstiloDestaque';"
            + "s.textContent='.ligeiroDestaque{outline:4px solid #ffd600;position:relative;z-index:10001}';document.head.appendChild(s);"
            + "var w=document.createElement('div');w.id='ligeiroOverlayWrapper';w.style.cssText='position:fixed;inset:0;background:rgba(0,0,0,.6);z-index:10000';"
            + "document.body.appendChild(w);}b.classList.add('ligeiroDestaque');return b.innerText.trim();})();";
    /**
     * Host, first 40 characters of the path and first 40 of the title; onSessionInvalid hands it
     * to callback kind 5.
     */
    private static final String PAGE_SUMMARY = "(function(){return location.host+location.pathname.slice(0,40)+' | '+(document.title||'').slice(0,40);})();";

    /**
     * Bound to the main looper so delayed steps run on the UI thread, where the WebView must be
     * called.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public WebView webView;
    public View viewEscurecido, barraBuscaTopo, btnFecharUber, btnOlho, telaAguardandoMotorista, btnCancelarViagem1,
            painelAvisoErro, viewBloqueioCorrida, blocoChegada, txtPlacaChegada, painelUCodigo, telaCancelandoCorrida,
            painelChegada, btnCancelarDiscreto, txtEtapaDebug;
    public TextView txtOrigemTopo, txtDestinoTopo, txtNumeroChegada, txtChegouAviso, txtStatus;
    /**
     * Public so the app.uber.login classes, which are handed this activity, can reach them.
     */
    public boolean awaitingRequestConfirmation, rideRequested, arrivalCountdownShown, driverArrived, arrivalNotificationSent,
            sessionExpiredHandled, overlayAtivo, overlayOculto, fluxoIniciado, closingRequested, cancelado,
            sessaoExpiradaNotificada, falhaSessaoTratada, sessaoInvalida, fluxoAtivo;
    public String selectedVehicle, rideCode, lastStatusText, modoTela, veiculoAtual, veiculoInicial, veiculoAnterior;
    public int tentativasLista, loginPendingCount, maxDismissAttempts = 20;
    /**
     * Delays are in milliseconds; cancelDeadlineMs, prazoAceite and prazoBusca hold wall-clock
     * deadlines, and onDriverAccepted resets the last two to 0.
     */
    public long timeoutCancelamentoMs = 20000L, delayCliqueMs = 1500L, cancelDeadlineMs, cancelRetryDelayMs = 1000L, prazoAceite, prazoBusca;
    /**
     * Kept so they can be taken off the handler; timerChegada is also compared by identity inside
     * its own loop.
     */
    public Runnable timerAguardando, timerChegada, timerBusca;
    private View popupOpcoes;
    private TextView telaObrigado;

    /** The label in bold, then the value. */
    public static CharSequence buildStyledText(String label, String value) {
        SpannableStringBuilder text = new SpannableStringBuilder(label);
        // The bold span covers only the label and is exclusive at both ends, so the appended value
        // stays plain: ("Carro:", "Prata") gives "Carro: Prata" with only "Carro:" bold.
        text.setSpan(new StyleSpan(Typeface.BOLD), 0, label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text.append(' ').append(value);
    }

    /** A script that clicks the first button whose text starts with one of words and answers its text. */
    private static String click(String words, String otherwise) {
        // Elements are scanned in document order against all words, so the first matching element
        // wins, whatever the word order; text falls back to aria-label. The otherwise code runs
        // after the scan with r set, may call c again, and may answer early.
        return "(function(){function c(w){var b=Array.from(document.querySelectorAll('button,[role=\"button\"],a'));"
                + "for(var i=0;i<b.length;i++){var t=(b[i].innerText||b[i].getAttribute('aria-label')||'').trim();"
                + "if(w.some(function(x){return t.toLowerCase().indexOf(x)===0;})){b[i].click();return t;}}return '';}"
                + "var r=c(" + words + ");" + otherwise + "return r;})();";
    }

    private static String text(String value) {
        // evaluateJavascript hands back JSON text, so a string arrives quoted and a missing value
        // as "null"; both null and "null" give "", and "\"ok\"" gives "ok".
        return value == null || value.equals("null") ? "" : StringsKt.trim(value, '"');
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call.
        setContentView(R.layout.activity_uber);
        webView = findViewById(R.id.webView);
        viewEscurecido = findViewById(R.id.viewEscurecido);
        barraBuscaTopo = findViewById(R.id.barraBuscaTopo);
        btnFecharUber = findViewById(R.id.btnFecharUber);
        btnOlho = findViewById(R.id.btnOlho);
        telaAguardandoMotorista = findViewById(R.id.telaAguardandoMotorista);
        btnCancelarViagem1 = findViewById(R.id.btnCancelarViagem1);
        painelAvisoErro = findViewById(R.id.painelAvisoErro);
        viewBloqueioCorrida = findViewById(R.id.viewBloqueioCorrida);
        blocoChegada = findViewById(R.id.blocoChegada);
        txtPlacaChegada = findViewById(R.id.txtPlacaChegada);
        painelUCodigo = findViewById(R.id.painelUCodigo);
        telaCancelandoCorrida = findViewById(R.id.telaCancelandoCorrida);
        painelChegada = findViewById(R.id.painelChegada);
        btnCancelarDiscreto = findViewById(R.id.btnCancelarDiscreto);
        txtEtapaDebug = findViewById(R.id.txtEtapaDebug);
        txtOrigemTopo = findViewById(R.id.txtOrigemTopo);
        txtDestinoTopo = findViewById(R.id.txtDestinoTopo);
        txtNumeroChegada = findViewById(R.id.txtNumeroChegada);
        txtChegouAviso = findViewById(R.id.txtChegouAviso);
        txtStatus = findViewById(R.id.txtStatus);
        popupOpcoes = findViewById(R.id.popupOpcoes);
        telaObrigado = findViewById(R.id.telaObrigado);
        // Each view's place in this list is its UberClickListener index; the last one is the default.
        int[] clickable = {R.id.btnOpcoes, R.id.btnOlho, R.id.viewBloqueioCorrida, R.id.opcaoFechar, R.id.opcaoInverter,
                R.id.opcaoSite, R.id.btnCancelarViagem1, R.id.painelAvisoErro, R.id.btnCancelarDiscreto, R.id.telaObrigado,
                R.id.btnFecharUber};
        for (int i = 0; i < clickable.length; i++) {
            // The listener gets the activity and the index, e.g. btnCancelarDiscreto is index 8.
            findViewById(clickable[i]).setOnClickListener(new UberClickListener(this, i));
        }
        // Notifications on the "status_corrida" channel need it to exist; creating an existing
        // channel again doesn't add a second one.
        getSystemService(NotificationManager.class).createNotificationChannel(
                new NotificationChannel("status_corrida", "Status da corrida", NotificationManager.IMPORTANCE_HIGH));

        String modo = getIntent().getStringExtra("modoTela");
        // No modoTela extra means ride mode.
        modoTela = modo == null ? "corrida" : modo;
        String veiculo = getIntent().getStringExtra("veiculo");
        // Trimmed and lowercased because tapVehicleCard matches it against lowercased card text;
        // selectedVehicle keeps the raw extra until a card is tapped.
        veiculoInicial = veiculo == null ? "" : veiculo.trim().toLowerCase(Locale.ROOT);
        veiculoAtual = veiculoInicial;
        selectedVehicle = veiculo == null ? "" : veiculo;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every page load in ride mode, so each navigation posts tasks 24 and 0
                // again.
                if ("corrida".equals(modoTela)) {
                    handler.postDelayed(new UberDelayedTask(UberActivity.this, 24), 300L);
                    handler.postDelayed(new UberDelayedTask(UberActivity.this, 0), 1500L);
                }
            }
        });
        // Account mode shows the close button, opens the home page and starts task 13 after 2 s.
        if (!"corrida".equals(modoTela)) {
            btnFecharUber.setVisibility(View.VISIBLE);
            webView.loadUrl("https://m.uber.com/go/home");
            handler.postDelayed(new UberDelayedTask(this, 13), 2000L);
        } else if (getIntent().hasExtra("horarioChamado")) {
            // A ride requested before the app restarted: follow it, don't request another.
            fluxoIniciado = true;
            rideRequested = true;
            webView.loadUrl("https://m.uber.com/go/home");
            onRideRequested();
            handler.post(new UberDelayedTask(this, 26));
            startRideMonitoring();
        } else {
            // The screen stays dimmed while the product page loads; Uri.encode escapes the place
            // JSON for the query.
            viewEscurecido.setVisibility(View.VISIBLE);
            webView.loadUrl("https://m.uber.com/go/product-selection?drop%5B0%5D=" + Uri.encode(getIntent().getStringExtra("dropJson"))
                    + "&pickup=" + Uri.encode(getIntent().getStringExtra("pickupJson")));
        }
    }

    @Override
    protected void onDestroy() {
        // The flag is set before the handler is emptied so callbacks still arriving from the page
        // can see the screen is closing.
        closingRequested = true;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /** Routes on the page's address: login demanded, product selection (starts the flow once), or later. */
    public void checkCurrentPage() {
        // Account mode reposts task 13, the one onCreate posts, every 2 s after running LOGGED_IN.
        if (!"corrida".equals(modoTela)) {
            webView.evaluateJavascript(LOGGED_IN, new UberResultCallback(this, 6));
            handler.postDelayed(new UberDelayedTask(this, 13), 2000L);
            return;
        }
        String url = webView.getUrl();
        // Once the flow started or a session failure was handled, later calls do nothing, so page
        // reloads can't restart the steps.
        if (url == null || fluxoIniciado || falhaSessaoTratada) {
            return;
        }
        if (url.contains("auth.uber.com")) {
            onSessionInvalid("o Uber pediu login em " + url);
        } else if (url.contains("product-selection")) {
            // Set before the asynchronous steps begin so a call in the meantime returns at the
            // guard.
            fluxoIniciado = true;
            dismissBanner(1);
            checkLoginPending(1);
        } else {
            // Any other page is checked again through task 7 after 1.5 s.
            handler.postDelayed(new UberDelayedTask(this, 7), 1500L);
        }
    }

    public void refreshScreenState() {
        // FALSE forces the popup closed, where null would toggle it.
        setPopupOpcoesVisible(Boolean.FALSE);
        checkConfirmOverlay();
    }

    public void checkConfirmOverlay() {
        webView.evaluateJavascript(HIGHLIGHT, new UberResultCallback(this, 0));
    }

    public void checkLoginPending(int attempt) {
        webView.evaluateJavascript(SESSION_CHECK, new UberClickRetryCallback(this, attempt, 2));
    }

    /** Taps the chosen vehicle's card; after 5 misses it takes the first card listed. */
    public void tapVehicleCard(int attempt) {
        // The name is passed through JSONObject.quote, so quotes in it can't break the script; an
        // empty name matches the first card, and "comfort" matches "Comfort\n4 min" and answers
        // "Comfort".
        String script = "(function(v){var c=Array.from(document.querySelectorAll('" + PRODUCT_ITEM + "'));"
                + "var a=c.find(function(e){return !v||e.innerText.toLowerCase().indexOf(v)!==-1;});"
                + "if(!a)return '';a.click();return a.innerText.split('\\n')[0];})(" + JSONObject.quote(veiculoAtual) + ");";
        webView.evaluateJavascript(script, value -> {
            String card = text(value);
            if (!card.isEmpty()) {
                // The miss counter is reset only here, on a hit.
                tentativasLista = 0;
                selectedVehicle = card;
                readVehiclePrice(1);
                return;
            }
            // Misses add up across attempts, so on the fifth the requested name is dropped and the
            // next try takes the first card.
            if (++tentativasLista >= 5 && !veiculoAtual.isEmpty()) {
                veiculoAnterior = veiculoAtual;
                veiculoAtual = "";
                DebugLog.INSTANCE.log("L03", "veículo '" + veiculoAnterior + "' não listado; usando o primeiro");
            }
            // Retries go through UberRetryTask kind 6 every 700 ms until attempt 15, then the
            // error panel shows.
            if (attempt < 15) {
                handler.postDelayed(new UberRetryTask(this, attempt, 6), 700L);
            } else {
                showError();
            }
        });
    }

    public void readVehiclePrice(int attempt) {
        webView.evaluateJavascript(PRICE, value -> {
            String price = text(value);
            // An empty price is retried until attempt 5, 600 ms apart; after that the vehicle name
            // shows alone, as trim drops the trailing space.
            if (price.isEmpty() && attempt < 5) {
                handler.postDelayed(new UberRetryTask(this, attempt, 7), 600L);
                return;
            }
            ((TextView) txtEtapaDebug).setText((selectedVehicle + " " + price).trim());
            // Task 1 runs next, then task 18 after 500 ms.
            handler.post(new UberDelayedTask(this, 1));
            handler.postDelayed(new UberDelayedTask(this, 18), 500L);
        });
    }

    /** Runs a click script; an empty answer retries (up to max attempts), any other goes to done. */
    private void step(String script, int attempt, int max, IntConsumer again, Consumer<String> done) {
        webView.evaluateJavascript(script, value -> {
            String answer = text(value);
            // With max 5, attempts 1 to 5 run 700 ms apart and the fifth answer reaches done even
            // when empty, so each done must handle "".
            if (answer.isEmpty() && attempt < max) {
                handler.postDelayed(() -> again.accept(attempt + 1), 700L);
            } else {
                done.accept(answer);
            }
        });
    }

    public void trySelectProduct(int attempt) {
        // 'sem_endereco' means no choose button was found and an input is still empty; it leads to
        // task 25, any other answer to task 19.
        String script = click("['escolher','choose','selecionar']",
                "if(!r&&Array.from(document.querySelectorAll('input')).some(function(e){return !e.value;}))return 'sem_endereco';");
        step(script, attempt, 5, this::trySelectProduct,
                answer -> handler.postDelayed(new UberDelayedTask(this, "sem_endereco".equals(answer) ? 25 : 19), 700L));
    }

    public void tryFillAddresses(int attempt) {
        // The input prototype's native value setter and a bubbling input event let the page notice
        // the change; only the first two inputs, pickup then drop, are filled and only when empty,
        // and fewer than two inputs answers '' to retry.
        String script = "(function(p,d){var i=document.querySelectorAll('input');if(i.length<2)return '';"
                + "var set=Object.getOwnPropertyDescriptor(HTMLInputElement.prototype,'value').set;"
                + "[p,d].forEach(function(v,k){if(!i[k].value){set.call(i[k],v);i[k].dispatchEvent(new Event('input',{bubbles:true}));}});"
                + "return 'ok';})(" + JSONObject.quote(util.UberUtilsKt.decode(getIntent().getStringExtra("pickupJson"))) + ","
                + JSONObject.quote(util.UberUtilsKt.decode(getIntent().getStringExtra("dropJson"))) + ");";
        // The answer is ignored; task 27 always follows after 1.5 s.
        step(script, attempt, 5, this::tryFillAddresses, answer -> handler.postDelayed(new UberDelayedTask(this, 27), 1500L));
    }

    public void tryConfirmPickup(int attempt) {
        // Up to 3 tries; task 23 follows whether or not a confirm button was clicked.
        step(click("['confirmar','confirm']", ""), attempt, 3, this::tryConfirmPickup,
                answer -> handler.postDelayed(new UberDelayedTask(this, 23), 700L));
    }

    public void tryRequestRide(int attempt) {
        step(click("['solicitar','request']", ""), attempt, 10, this::tryRequestRide, answer -> {
            // Ten tries that found no request button end in the error panel.
            if (answer.isEmpty()) {
                showError();
                return;
            }
            awaitingRequestConfirmation = true;
            handler.postDelayed(new UberDelayedTask(this, 21), 1500L);
        });
    }

    /** Answers "true" while the request still waits on the page (a confirmation it clicks, or the request button). */
    public void retryPendingAction() {
        // 'true' when a confirm button was clicked or a request button remains, 'false' otherwise;
        // callback kind 1 gets it.
        webView.evaluateJavascript(click("['confirmar','confirm']", "if(r)return 'true';"
                + "return Array.from(document.querySelectorAll('button')).some(function(b){"
                + "return /^(solicitar|request)/.test(b.innerText.trim().toLowerCase());})?'true':'false';"), new UberResultCallback(this, 1));
    }

    public void onRideRequested() {
        hideSearchBar();
        viewEscurecido.setVisibility(View.GONE);
        telaAguardandoMotorista.setVisibility(View.VISIBLE);
        txtStatus.setText("Procurando motorista...");
        overlayAtivo = true;
        // The block layer stays hidden when the user already chose to see the site.
        viewBloqueioCorrida.setVisibility(overlayOculto ? View.GONE : View.VISIBLE);
        btnCancelarDiscreto.setVisibility(View.VISIBLE);
    }

    public void scheduleSearchTimeout(long ms) {
        // The Runnable is kept in timerBusca so onDriverAccepted can take it off the handler.
        prazoBusca = System.currentTimeMillis() + ms;
        timerBusca = new UberDelayedTask(this, 8);
        handler.postDelayed(timerBusca, ms);
    }

    public void scheduleTimeout(long ms) {
        prazoAceite = System.currentTimeMillis() + ms;
        timerAguardando = new UberDelayedTask(this, 6);
        handler.postDelayed(timerAguardando, ms);
    }

    public void tapRequestMoto(int attempt) {
        // When no request button is found but a banner was closed, the marker answer tells
        // callback kind 0 to try again rather than count a plain miss.
        webView.evaluateJavascript(click("['solicitar viagem','request trip']",
                "if(!r&&c(" + BANNER_WORDS + "))return 'fechou_banner_sem_achar_botao';"), new UberClickRetryCallback(this, attempt, 0));
    }

    public void startRideMonitoring() {
        handler.postDelayed(new UberDelayedTask(this, 2), 1500L);
    }

    public void pollRideState() {
        // The status text goes to callback kind 4 and the ride JSON to kind 3.
        webView.evaluateJavascript(STATUS_TEXT, new UberResultCallback(this, 4));
        webView.evaluateJavascript(RIDE_STATE, new UberResultCallback(this, 3));
    }

    /** The driver took the ride: timers stop, the driver shows and arrival is polled every 3 s. */
    public void onDriverAccepted(JSONObject ride) {
        handler.removeCallbacks(timerBusca);
        handler.removeCallbacks(timerAguardando);
        timerBusca = null;
        timerAguardando = null;
        prazoBusca = 0L;
        prazoAceite = 0L;
        // The pending ride is marked accepted in the "corrida_pendente" preferences.
        getSharedPreferences("corrida_pendente", MODE_PRIVATE).edit().putString("status", "aceito").apply();
        telaAguardandoMotorista.setVisibility(View.GONE);
        btnCancelarViagem1.setVisibility(View.GONE);
        ((TextView) txtPlacaChegada).setText((ride.optString("modelo") + " " + ride.optString("cor")).trim());
        txtPlacaChegada.setVisibility(View.VISIBLE);
        painelChegada.setVisibility(View.VISIBLE);
        timerChegada = new Runnable() {
            @Override
            public void run() {
                // The loop stops after arrival, or when a newer loop replaced timerChegada, so a
                // repeated acceptance leaves one loop running; it reports to kind 2, not kind 3.
                if (driverArrived || timerChegada != this) {
                    return;
                }
                webView.evaluateJavascript(STATUS_TEXT, new UberResultCallback(UberActivity.this, 4));
                webView.evaluateJavascript(RIDE_STATE, new UberResultCallback(UberActivity.this, 2));
                handler.postDelayed(this, 3000L);
            }
        };
        timerChegada.run();
    }

    public void onDriverAlmostArrived(String cor) {
        blocoChegada.setVisibility(View.VISIBLE);
        txtNumeroChegada.setText("1");
        // The car's colour shows only when known.
        if (cor != null) {
            ((TextView) txtPlacaChegada).setText("Procure o carro " + cor);
        }
    }

    public void onDriverArrived(String cor, String modelo) {
        blocoChegada.setVisibility(View.GONE);
        // Null parts become empty: modelo "Onix" with cor null gives "Onix", and both missing give
        // the plain "Seu carro chegou!".
        String carro = ((modelo == null ? "" : modelo) + " " + (cor == null ? "" : cor)).trim();
        txtChegouAviso.setText(carro.isEmpty() ? "Seu carro chegou!" : "Seu carro chegou: " + carro);
        txtChegouAviso.setVisibility(View.VISIBLE);
        if (rideCode != null) {
            ((TextView) painelUCodigo).setText("Código: " + rideCode);
            painelUCodigo.setVisibility(View.VISIBLE);
        }
        // Task 17 follows one minute after arrival.
        handler.postDelayed(new UberDelayedTask(this, 17), 60000L);
    }

    /** The ride is under way: the pending ride ends and the greeting shows before the screen closes. */
    public void showArrivedScreen(String text) {
        // Clearing the pending ride and stopping the service keep a restart from following this
        // ride again.
        getSharedPreferences("corrida_pendente", MODE_PRIVATE).edit().clear().apply();
        CorridaServiceController.stopCorridaService(this);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        telaObrigado.setText(text);
        telaObrigado.setVisibility(View.VISIBLE);
        handler.postDelayed(new UberDelayedTask(this, 15), 8000L);
    }

    public void onNoDriverFound() {
        getSharedPreferences("corrida_pendente", MODE_PRIVATE).edit().clear().apply();
        CorridaServiceController.stopCorridaService(this);
        // Every queued step is dropped before the result goes back with the flag and the caller's
        // nome extra.
        handler.removeCallbacksAndMessages(null);
        setResult(RESULT_OK, new Intent().putExtra("motoristaNaoEncontrado", true).putExtra("nome", getIntent().getStringExtra("nome")));
        finish();
    }

    public void dismissBanner(int attempt) {
        webView.evaluateJavascript(click(BANNER_WORDS, ""), new UberClickRetryCallback(this, attempt, 3));
    }

    /** The site's cancel button; the first attempt starts the 15 s in which cancelling is tried. */
    public void clickCancelButton(int attempt) {
        // Only the first attempt sets the deadline, so retries share one 15 s window.
        if (attempt == 1) {
            cancelDeadlineMs = System.currentTimeMillis() + 15000L;
        }
        webView.evaluateJavascript(click("['cancelar viagem','cancel trip','cancelar','cancel']", ""), new UberClickRetryCallback(this, attempt, 1));
    }

    /** Cancels a ride no driver took (by the user or the timeout); it ends as "no driver found". */
    public void cancelWaitingDriver(boolean automatic) {
        DebugLog.INSTANCE.log("L03", automatic ? "cancelamento automático" : "cancelamento pelo usuário");
        cancelado = true;
        // cancelado is set first so the path behind listener index 8, the same one
        // btnCancelarDiscreto uses, can see the cancel.
        new UberClickListener(this, 8).onClick(btnCancelarDiscreto);
    }

    public void onSessionInvalid(String reason) {
        // The flag makes checkCurrentPage return early, and the queued steps are dropped before
        // the page summary is logged.
        falhaSessaoTratada = true;
        handler.removeCallbacksAndMessages(null);
        DebugLog.INSTANCE.log("L03", "sessão inválida: " + reason);
        webView.evaluateJavascript(PAGE_SUMMARY, new UberResultCallback(this, 5));
    }

    public void reportLoginRequired(String msg) {
        DebugLog.INSTANCE.log("L03", "login necessário: " + msg);
        // Everything queued is dropped before task 12 runs.
        handler.removeCallbacksAndMessages(null);
        handler.post(new UberDelayedTask(this, 12));
    }

    public void setPopupOpcoesVisible(Boolean visible) {
        // null toggles the popup; TRUE or FALSE force it.
        boolean show = visible == null ? popupOpcoes.getVisibility() != View.VISIBLE : visible;
        popupOpcoes.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void toggleOverlayBloqueio() {
        overlayOculto = !overlayOculto;
        // The layer shows only while a ride is active and the user hasn't hidden it.
        viewBloqueioCorrida.setVisibility(overlayAtivo && !overlayOculto ? View.VISIBLE : View.GONE);
        ((TextView) btnOlho).setText(overlayOculto ? "Ocultar site" : "Ver site");
    }

    public void hideSearchBar() {
        barraBuscaTopo.setVisibility(View.GONE);
        btnFecharUber.setVisibility(View.VISIBLE);
        btnOlho.setVisibility(View.VISIBLE);
    }

    private void showError() {
        viewEscurecido.setVisibility(View.GONE);
        painelAvisoErro.setVisibility(View.VISIBLE);
    }
}
