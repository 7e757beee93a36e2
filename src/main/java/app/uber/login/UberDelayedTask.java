/*
 * Runnable posted on UberActivity's handler, whose action code picks what happens when it fires.
 * Many codes re-enter the activity's page-driving steps (page check, screen refresh, ride polling,
 * retries of product selection, pickup confirmation, ride request and address filling), so these
 * tasks form the polling and retry loops those methods schedule. Other codes act as timeouts:
 * closing the cancelling screen, cancelling a request no driver accepted, showing the cancel
 * button once the search deadline passes, and ending the screen on session expiry or a redirect to
 * the auth host. Code 11 clicks the cancel confirmation in the page and passes the script's result
 * to UberClickRetryCallback. Code 26 starts ride tracking once, guarded by fluxoAtivo.
 */
package app.uber.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.ligeiro.app.UberActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import service.CorridaServiceController;

/**
 * Several codes share a target: 0, 7, 13 and 20 call checkCurrentPage; 1, 4 and 14 call
 * refreshScreenState; 2, 9 and 10 call pollRideState; 3 and 21 call retryPendingAction; 18 and 27
 * call trySelectProduct(1); 15 and the default branch clear the handler and finish.
 */
public final class UberDelayedTask implements Runnable {
    public final int action;
    public final UberActivity activity;

    public UberDelayedTask(UberActivity uberActivity, int action) {
        this.action = action;
        this.activity = uberActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        UberActivity activity = this.activity;
        switch (this.action) {
            case 0:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.checkCurrentPage();
                return;
            case 1:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.refreshScreenState();
                return;
            case 2:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.pollRideState();
                return;
            case 3:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.retryPendingAction();
                return;
            case 4:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.refreshScreenState();
                return;
            case 5:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Log.d("UberActivity", "Tempo da tela 'Cancelando sua corrida...' esgotado - voltando pro index.html.");
                // Queued polls and retries are dropped so none runs while the activity is
                // finishing.
                activity.handler.removeCallbacksAndMessages(null);
                // With cancelado set, the caller gets RESULT_OK carrying
                // motoristaNaoEncontrado=true and the original nome extra; otherwise the activity
                // finishes without setting a result here.
                if (activity.cancelado) {
                    Intent putExtra = new Intent().putExtra("motoristaNaoEncontrado", true);
                    putExtra.putExtra("nome", activity.getIntent().getStringExtra("nome"));
                    activity.setResult(Activity.RESULT_OK, putExtra);
                    activity.finish();
                    return;
                }
                activity.finish();
                return;
            case 6:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Log.d("UberActivity", "Tempo esgotado sem motorista aceitar - cancelando sozinho.");
                // The timer reference and acceptance deadline are zeroed before
                // cancelWaitingDriver(true); the manual button in UberClickListener calls the same
                // method with false.
                activity.timerAguardando = null;
                activity.prazoAceite = 0L;
                activity.cancelWaitingDriver(true);
                return;
            case 7:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.checkCurrentPage();
                return;
            case 8:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // The search deadline has passed: the timer and deadline are cleared and the first
                // cancel button becomes visible.
                activity.timerBusca = null;
                activity.prazoBusca = 0L;
                View view = activity.btnCancelarViagem1;
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("btnCancelarViagem1");
                    throw null;
                }
            case 9:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.pollRideState();
                return;
            case 10:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.pollRideState();
                return;
            case 11:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                WebView webView = activity.webView;
                if (webView != null) {
                    // The script lowercases each button's text or aria-label and clicks the first
                    // one that contains both 'sim' and 'cancelar', equals 'confirmar' or contains
                    // 'confirmar cancelamento', returning its trimmed text. Failing that, it
                    // clicks the first unchecked reason option and returns "motivo_selecionado",
                    // or returns an empty string. UberClickRetryCallback, built with 1 and 4,
                    // receives that value.
                    webView.evaluateJavascript("(function(){\n    var botoes = Array.from(document.querySelectorAll('button'));\n    var alvo = botoes.find(function(b){\n        var t = (b.innerText || b.getAttribute('aria-label') || '').trim().toLowerCase();\n        return (t.indexOf('sim') !== -1 && t.indexOf('cancelar') !== -1) ||\n               t === 'confirmar' || t.indexOf('confirmar cancelamento') !== -1;\n    });\n    if(alvo){\n        var texto = (alvo.innerText || alvo.getAttribute('aria-label') || '').trim();\n        alvo.click();\n        return texto;\n    }\n\n    // Antes do motorista aceitar, o Uber às vezes pede pra\n    // escolher um MOTIVO do cancelamento antes de liberar o\n    // botão de confirmar - tenta marcar a primeira opção da\n    // lista pra destravar o botão na próxima tentativa.\n    var opcaoMotivo = document.querySelector(\n        'input[type=\"radio\"]:not(:checked), ' +\n        'li[role=\"radio\"]:not([aria-checked=\"true\"]), ' +\n        '[role=\"listitem\"] input[type=\"radio\"]:not(:checked), ' +\n        'li[data-testid*=\"reason\"]:not([aria-checked=\"true\"])'\n    );\n    if(opcaoMotivo){\n        opcaoMotivo.click();\n        return \"motivo_selecionado\";\n    }\n\n    return \"\";\n})();", new UberClickRetryCallback(activity, 1, 4));
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
            case 12:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // The flag ensures the expiry result is set and finish called at most once, even
                // if several of these tasks fire.
                if (!activity.sessaoExpiradaNotificada) {
                    activity.sessaoExpiradaNotificada = true;
                    activity.setResult(Activity.RESULT_OK, new Intent().putExtra("sessaoExpirada", true));
                    activity.finish();
                    return;
                }
                return;
            case 13:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.checkCurrentPage();
                return;
            case 14:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.refreshScreenState();
                return;
            case 15:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.handler.removeCallbacksAndMessages(null);
                activity.finish();
                return;
            case 16:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                View view2 = activity.blocoChegada;
                if (view2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("blocoChegada");
                    throw null;
                }
                view2.setVisibility(View.GONE);
                View view3 = activity.txtPlacaChegada;
                if (view3 != null) {
                    view3.setVisibility(View.GONE);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("txtPlacaChegada");
                    throw null;
                }
            case 17:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // The name is trimmed, and a missing or whitespace-only extra gives the greeting
                // without a name; an extra of only spaces leaves nome null.
                String nomeExtra = activity.getIntent().getStringExtra("nome");
                String nome = null;
                String mensagem;
                if (nomeExtra != null) {
                    String trimmed = StringsKt.trim(nomeExtra).toString();
                    if (trimmed.length() != 0) {
                        nome = trimmed;
                    }
                }
                if (nome != null) {
                    mensagem = "Ótima viagem, " + nome + "! Equipe Ligeiro agradece!!!";
                } else {
                    mensagem = "Ótima viagem! Equipe Ligeiro agradece!!!";
                }
                // After the arrival screen is shown with the message, every ride panel and control
                // is hidden so only that screen remains.
                activity.showArrivedScreen(mensagem);
                View view4 = activity.painelChegada;
                if (view4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("painelChegada");
                    throw null;
                }
                view4.setVisibility(View.GONE);
                View view5 = activity.blocoChegada;
                if (view5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("blocoChegada");
                    throw null;
                }
                view5.setVisibility(View.GONE);
                View view6 = activity.txtPlacaChegada;
                if (view6 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("txtPlacaChegada");
                    throw null;
                }
                view6.setVisibility(View.GONE);
                View view7 = activity.txtChegouAviso;
                if (view7 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("txtChegouAviso");
                    throw null;
                }
                view7.setVisibility(View.GONE);
                View view8 = activity.painelUCodigo;
                if (view8 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("painelUCodigo");
                    throw null;
                }
                view8.setVisibility(View.GONE);
                View view9 = activity.viewBloqueioCorrida;
                if (view9 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("viewBloqueioCorrida");
                    throw null;
                }
                view9.setVisibility(View.GONE);
                View view10 = activity.btnFecharUber;
                if (view10 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("btnFecharUber");
                    throw null;
                }
                view10.setVisibility(View.GONE);
                View view11 = activity.btnCancelarDiscreto;
                if (view11 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("btnCancelarDiscreto");
                    throw null;
                }
                view11.setVisibility(View.GONE);
                View view12 = activity.btnOlho;
                if (view12 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("btnOlho");
                    throw null;
                }
                view12.setVisibility(View.GONE);
                View view13 = activity.txtEtapaDebug;
                if (view13 != null) {
                    view13.setVisibility(View.GONE);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("txtEtapaDebug");
                    throw null;
                }
            case 18:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.trySelectProduct(1);
                return;
            case 19:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.tryConfirmPickup(1);
                return;
            case 20:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.checkCurrentPage();
                return;
            case 21:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.retryPendingAction();
                return;
            case 22:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Finishes only in "corrida" mode while sessaoInvalida is false; case 26 sets
                // sessaoInvalida to true, so once tracking has started this task does nothing.
                if (Intrinsics.areEqual(activity.modoTela, "corrida") && !activity.sessaoInvalida) {
                    activity.handler.removeCallbacksAndMessages(null);
                    activity.finish();
                    return;
                }
                return;
            case 23:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.tryRequestRide(1);
                return;
            case 24:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Skipped when a session failure was already handled, sessaoInvalida is set, or
                // the activity is finishing or destroyed; a null page URL also ends without
                // action.
                if (!activity.falhaSessaoTratada && !activity.sessaoInvalida && !activity.isFinishing() && !activity.isDestroyed()) {
                    WebView webView2 = activity.webView;
                    if (webView2 != null) {
                        String url = webView2.getUrl();
                        if (url != null) {
                            // The match is a case-sensitive substring test, since ignoreCase is
                            // false; a page on the auth host reports the session as invalid.
                            if (StringsKt.contains(url, "auth.uber.com", false)) {
                                activity.onSessionInvalid("o Uber mandou para auth.uber.com");
                                return;
                            }
                        }
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("webView");
                        throw null;
                    }
                }
                return;
            case 25:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.tryFillAddresses(1);
                return;
            case 26:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // fluxoAtivo makes this block run only once; it also sets sessaoInvalida, which
                // turns cases 22 and 24 into no-ops.
                if (!activity.fluxoAtivo) {
                    activity.fluxoAtivo = true;
                    activity.sessaoInvalida = true;
                    // The screen stays on while the ride is being followed.
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    CorridaServiceController.startCorridaService(activity, "Acompanhando sua corrida...");
                    // Without a horarioChamado extra the current time is used, giving the full
                    // 600000 ms. A request made 4 minutes ago gives 600000 - 240000 = 360000 ms;
                    // one made 12 minutes ago gives -120000, clamped to 0.
                    long longExtra = activity.getIntent().getLongExtra("horarioChamado", System.currentTimeMillis());
                    // What is left of the ten minutes since the ride was requested, never below zero
                    long remainingMs = 600000L - (System.currentTimeMillis() - longExtra);
                    if (remainingMs < 0L) {
                        remainingMs = 0L;
                    }
                    activity.checkConfirmOverlay();
                    // checkConfirmOverlay runs before the timeout is scheduled with the remaining
                    // milliseconds.
                    activity.scheduleTimeout(remainingMs);
                    return;
                }
                return;
            case 27:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.trySelectProduct(1);
                return;
            default:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.handler.removeCallbacksAndMessages(null);
                activity.finish();
                return;
        }
    }
}
