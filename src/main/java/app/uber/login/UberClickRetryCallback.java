/*
 * Handles the string results that WebView script evaluations send back for UberActivity's
 * click-and-retry steps, and kind chooses which step a result belongs to. Each branch reads the
 * returned text and updates counters on the shared activity. It then either moves the flow on or
 * posts a UberRetryTask on the activity's handler with the same attempt number. That task calls
 * the activity with attempt + 1, so the cycle of evaluate, callback, delay and evaluate repeats
 * until a success value, an attempt cap or a deadline stops it.
 */
package app.uber.login;

import android.os.Handler;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.ligeiro.app.UberActivity;

import java.io.File;

import kotlin.text.StringsKt;

import org.json.JSONTokener;

public final class UberClickRetryCallback implements ValueCallback<String> {
    /**
     * Selects the branch in onReceiveValue. Going by the log texts, 0 is the ride-request click, 1
     * the first cancel click, 2 the session check, 3 the banner sweep, and any other value the
     * cancel confirmation.
     */
    public final int kind;
    /**
     * Number of tries already made for this step; it is logged and passed unchanged to the next
     * UberRetryTask, which adds one.
     */
    public final int attempt;
    public final UberActivity activity;

    public UberClickRetryCallback(int attempt, UberActivity uberActivity, int kind) {
        this.kind = kind;
        this.attempt = attempt;
        this.activity = uberActivity;
    }

    /**
     * Sets the same fields as the other constructor, with the parameters in a different order;
     * neither constructor checks its values.
     */
    public UberClickRetryCallback(UberActivity uberActivity, int attempt, int kind) {
        this.kind = kind;
        this.activity = uberActivity;
        this.attempt = attempt;
    }

    @Override
    public final void onReceiveValue(String str) {
        int attempt = this.attempt;
        UberActivity uberActivity = this.activity;
        switch (this.kind) {
            case 0: {
                String clicked = StringsKt.trim(str, '"');
                Log.d("UberActivity",
                        "Clique de segurança SOLICITAR VIAGEM (moto), tentativa " + attempt + ": '" + clicked + "'");
                // Retries only when the returned text is blank or the script reports it
                // closed a banner without finding the button; any other text ends the chain. This
                // branch has no attempt cap, and the delay comes from delayCliqueMs.
                if (StringsKt.isBlank(clicked) || "fechou_banner_sem_achar_botao".equals(clicked)) {
                    uberActivity.handler.postDelayed(new UberRetryTask(uberActivity, attempt, 0), uberActivity.delayCliqueMs);
                }
                return;
            }
            case 1: {
                String clicked = StringsKt.trim(str, '"');
                boolean found = !StringsKt.isBlank(clicked);
                Handler handler = uberActivity.handler;
                if (found) {
                    Log.d("UberActivity",
                            "Cancelar viagem - primeiro clique (tentativa " + attempt + "): cliquei em '" + clicked + "'.");
                    // After a successful first click, UberDelayedTask kind 11 runs 900 ms later to
                    // carry on to the next cancel step.
                    handler.postDelayed(new UberDelayedTask(uberActivity, 11), 900L);
                } else if (System.currentTimeMillis() < uberActivity.cancelDeadlineMs) {
                    Log.d("UberActivity",
                            "Cancelar viagem - tentativa " + attempt
                            + ": nenhum dos 3 métodos achou o botão, tentando de novo.");
                    handler.postDelayed(new UberRetryTask(uberActivity, attempt, 1), uberActivity.cancelRetryDelayMs);
                } else {
                    Log.w("UberActivity",
                            "Cancelar viagem: não achei o botão depois de " + attempt
                            + " tentativas - 15s esgotados.");
                }
                return;
            }
            case 2: {
                // Ignores the result once closing has been requested or the activity is finishing
                // or destroyed, so no new retries are posted for a screen that is going away.
                if (!uberActivity.closingRequested && !uberActivity.isFinishing() && !uberActivity.isDestroyed()) {
                    String result;
                    // The WebView hands back the script value JSON-encoded, so a string arrives in
                    // quotes and JSONTokener unwraps it. A literal null, a non-string value or a
                    // parse failure all become null here and then sem-resposta.
                    if (str != null && !str.equals("null")) {
                        try {
                            Object nextValue = new JSONTokener(str).nextValue();
                            if (nextValue instanceof String) {
                                result = (String) nextValue;
                            } else {
                                result = null;
                            }
                        } catch (Exception e) {
                            result = null;
                        }
                    } else {
                        result = null;
                    }
                    if (result == null) {
                        result = "sem-resposta";
                    }
                    // An ok result resets the pending counter and moves on to tapping the first
                    // vehicle card.
                    if (result.equals("ok")) {
                        uberActivity.loginPendingCount = 0;
                        uberActivity.tapVehicleCard(1);
                    } else {
                        boolean pending = result.equals("pendente");
                        Handler handler = uberActivity.handler;
                        if (pending) {
                            // Three pending results in a row (counts 1, 2, 3) end in
                            // reportLoginRequired, while fewer retry after 900 ms. The counter
                            // resets only on ok or on an unrecognized result.
                            if (++uberActivity.loginPendingCount >= 3) {
                                uberActivity.reportLoginRequired("a página do Uber pede login e não mostra veículos");
                            } else {
                                handler.postDelayed(new UberRetryTask(uberActivity, attempt, 3), 900L);
                            }
                        } else if (attempt < 10) {
                            uberActivity.loginPendingCount = 0;
                            handler.postDelayed(new UberRetryTask(uberActivity, attempt, 4), 700L);
                        } else {
                            DebugLog debugLog = DebugLog.INSTANCE;
                            // The log file is created lazily, under the app's files directory,
                            // before this branch first writes to it.
                            if (DebugLog.logFile == null) {
                                DebugLog.logFile = new File(uberActivity.getApplicationContext().getFilesDir(), "conexao_uber.log");
                            }
                            debugLog.log("L03",
                                    "sessão: não deu pra saber (" + result + ") após " + attempt
                                    + " tentativas; seguindo o fluxo normal");
                            WebView webView = uberActivity.webView;
                            // Logs a short summary of the page to help diagnose the session state.
                            webView.evaluateJavascript("(function(){\n    try{\n        var bs=Array.prototype.slice.call(document.querySelectorAll('button,a,[role=\"button\"]')), nomes=[];\n        for(var i=0;i<bs.length && nomes.length<10;i++){\n            var t=(bs[i].innerText||bs[i].textContent||'').trim().replace(/\\s+/g,' ').slice(0,24);\n            if(t) nomes.push(t);\n        }\n        return JSON.stringify({host:location.host, caminho:location.pathname.slice(0,40), titulo:(document.title||'').slice(0,40),\n            itensLista:document.querySelectorAll('li[data-testid=\"product_selector.list_item\"]').length, botoes:nomes});\n    }catch(e){ return \"erro:\"+e; }\n})();",
                                    new SessionStatusCallback());
                            // Called straight away, without waiting for the summary script's
                            // result.
                            uberActivity.tapVehicleCard(1);
                        }
                    }
                }
                return;
            }
            case 3: {
                String clicked = StringsKt.trim(str, '"');
                if (!StringsKt.isBlank(clicked)) {
                    Log.d("UberActivity",
                            "Varredura Fechar/OK (tentativa " + attempt + "): cliquei sozinho em '" + clicked + "'.");
                }
                // The sweep repeats every 900 ms whether or not something was clicked, until
                // maxDismissAttempts is reached or a ride has been requested.
                if (attempt < uberActivity.maxDismissAttempts && !uberActivity.rideRequested) {
                    uberActivity.handler.postDelayed(new UberRetryTask(uberActivity, attempt, 2), 900L);
                }
                return;
            }
            default: {
                String clicked = StringsKt.trim(str, '"');
                // motivo_selecionado means the script only ticked a cancellation reason, so it is
                // handled like no click. It is retried after 500 ms to press the confirm button,
                // still bounded by cancelDeadlineMs.
                if (!StringsKt.isBlank(clicked) && !"motivo_selecionado".equals(clicked)) {
                    Log.d("UberActivity", "Cancelar viagem - confirmação: cliquei em '" + clicked + "'.");
                } else if (System.currentTimeMillis() < uberActivity.cancelDeadlineMs) {
                    uberActivity.handler.postDelayed(new UberRetryTask(uberActivity, attempt, 5), 500L);
                } else {
                    Log.w("UberActivity",
                            "Não achei confirmação de cancelamento depois de " + attempt
                            + " tentativas - 15s totais esgotados.");
                }
                return;
            }
        }
    }
}
