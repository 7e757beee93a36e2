/*
 * Routes taps on the ride screen's buttons into the shared UberActivity, choosing the behaviour by
 * an integer action code fixed when the listener is built. Branches toggle the options popup and
 * the blocking overlay, reverse the trip's pickup and drop, cancel a driver search or a running
 * ride, or close the screen. Several branches first clear every pending callback on
 * activity.handler, so polls or retries queued earlier cannot run against the changed screen. The
 * ride-cancel branch hands control to UberDelayedTask with action 5 as a timeout. View fields read
 * here must be set on the activity first; an unset one throws
 * UninitializedPropertyAccessException.
 */
package app.uber.login;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.ligeiro.app.UberActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import service.CorridaServiceController;

/**
 * One instance is attached per button, and both fields are final, so a given listener always
 * performs the same branch against the same activity.
 */
public final class UberClickListener implements View.OnClickListener {
    /**
     * Codes 0 to 9 each have a branch; any other value falls to the default branch, which finishes
     * the activity with RESULT_CANCELED.
     */
    public final int action;
    public final UberActivity activity;

    public UberClickListener(UberActivity uberActivity, int action) {
        this.action = action;
        this.activity = uberActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        UberActivity activity = this.activity;
        switch (this.action) {
            case 0:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Passes null, where cases 3, 4 and 5 pass Boolean.FALSE; what null means is
                // decided inside setPopupOpcoesVisible.
                activity.setPopupOpcoesVisible(null);
                return;
            case 1:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.toggleOverlayBloqueio();
                return;
            case 2:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.toggleOverlayBloqueio();
                return;
            case 3:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.setPopupOpcoesVisible(Boolean.FALSE);
                return;
            case 4:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.setPopupOpcoesVisible(Boolean.FALSE);
                // Reversing only acts in the "corrida" screen mode; in any other mode this tap
                // just closes the popup.
                if (Intrinsics.areEqual(activity.modoTela, "corrida")) {
                    activity.overlayAtivo = false;
                    // Dropping all queued tasks keeps scheduled page checks for the old direction
                    // from firing after the reload below.
                    activity.handler.removeCallbacksAndMessages(null);
                    View view2 = activity.telaAguardandoMotorista;
                    if (view2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("telaAguardandoMotorista");
                        throw null;
                    }
                    view2.setVisibility(View.GONE);
                    View view3 = activity.btnCancelarViagem1;
                    if (view3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("btnCancelarViagem1");
                        throw null;
                    }
                    view3.setVisibility(View.GONE);
                    activity.hideSearchBar();
                    activity.overlayOculto = false;
                    WebView webView = activity.webView;
                    if (webView != null) {
                        // Removes the injected overlay wrapper and highlight style from the page,
                        // when present, before any reload.
                        webView.evaluateJavascript("(function(){var w=document.getElementById('ligeiroOverlayWrapper'); if(w) w.remove(); var s=document.getElementById('ligeiroEstiloDestaque'); if(s) s.remove();})();", null);
                        String pickupExtra = activity.getIntent().getStringExtra("pickupJson");
                        String drop = "";
                        // Missing extras become empty strings, so the blank check below catches
                        // both absent and whitespace-only values.
                        String pickup = pickupExtra == null ? "" : pickupExtra;
                        String dropExtra = activity.getIntent().getStringExtra("dropJson");
                        if (dropExtra != null) {
                            drop = dropExtra;
                        }
                        // When either end is blank the swap is skipped and logged, but the
                        // overlay, waiting screen and search bar have already been cleared, so the
                        // screen stays in that state.
                        if (StringsKt.isBlank(pickup) || StringsKt.isBlank(drop)) {
                            Log.w("UberActivity", "Reverso ignorado: pickup/drop vazios");
                            return;
                        }
                        // Swap pickup and drop, then reload the product selection
                        activity.getIntent().putExtra("pickupJson", drop);
                        activity.getIntent().putExtra("dropJson", pickup);
                        // Resets the flow markers (started flag, list attempt counter, current
                        // vehicle back to the initial one, no previous vehicle) so product
                        // selection restarts from the beginning on the reloaded page.
                        activity.fluxoIniciado = false;
                        activity.tentativasLista = 0;
                        activity.veiculoAtual = activity.veiculoInicial;
                        activity.veiculoAnterior = null;
                        View view4 = activity.viewEscurecido;
                        if (view4 != null) {
                            // The dimmed layer is shown before loading, covering the page while it
                            // reloads.
                            view4.setVisibility(View.VISIBLE);
                            // pickup and drop are the old ones, matching the swapped
                            // extras. Pickup A and drop B give drop[0]=A and pickup=B, where
                            // %5B0%5D is the encoded "[0]".
                            String url = "https://m.uber.com/go/product-selection?drop%5B0%5D=" + Uri.encode(pickup) + "&pickup=" + Uri.encode(drop);
                            Log.d("UberActivity", "Reverso: recarregando product-selection com pickup/drop invertidos");
                            WebView webView2 = activity.webView;
                            if (webView2 != null) {
                                webView2.loadUrl(url);
                                return;
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("webView");
                                throw null;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("viewEscurecido");
                            throw null;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("webView");
                        throw null;
                    }
                } else {
                    return;
                }
            case 5:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.setPopupOpcoesVisible(Boolean.FALSE);
                activity.toggleOverlayBloqueio();
                return;
            case 6:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.cancelWaitingDriver(false);
                return;
            case 7:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                View view5 = activity.painelAvisoErro;
                if (view5 != null) {
                    view5.setVisibility(View.GONE);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("painelAvisoErro");
                    throw null;
                }
            case 8:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Removes the stored pending-ride preferences and stops the ride service before
                // tearing down the screen.
                activity.getSharedPreferences("corrida_pendente", Context.MODE_PRIVATE).edit().clear().apply();
                CorridaServiceController.stopCorridaService(activity);
                Handler handler = activity.handler;
                // Clearing happens before the timeout below is posted, so that timeout is not
                // removed by this clear.
                handler.removeCallbacksAndMessages(null);
                // Once cancelling starts, the screen may turn off again.
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                // Only the timer references are dropped; their queued callbacks were already
                // removed with the handler clear above.
                activity.timerAguardando = null;
                activity.timerChegada = null;
                // Hides the ride block, arrival details, plate, arrival notice and code panel,
                // then shows the cancelling screen in their place.
                View view6 = activity.viewBloqueioCorrida;
                if (view6 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("viewBloqueioCorrida");
                    throw null;
                }
                view6.setVisibility(View.GONE);
                View view7 = activity.blocoChegada;
                if (view7 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("blocoChegada");
                    throw null;
                }
                view7.setVisibility(View.GONE);
                View view8 = activity.txtPlacaChegada;
                if (view8 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("txtPlacaChegada");
                    throw null;
                }
                view8.setVisibility(View.GONE);
                View view9 = activity.txtChegouAviso;
                if (view9 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("txtChegouAviso");
                    throw null;
                }
                view9.setVisibility(View.GONE);
                View view10 = activity.painelUCodigo;
                if (view10 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("painelUCodigo");
                    throw null;
                }
                view10.setVisibility(View.GONE);
                View view11 = activity.telaCancelandoCorrida;
                if (view11 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("telaCancelandoCorrida");
                    throw null;
                }
                view11.setVisibility(View.VISIBLE);
                // The action 5 task finishes the activity after timeoutCancelamentoMs, returning a
                // driver-not-found result if cancelado is set. It is posted before
                // clickCancelButton(1) starts pressing cancel on the page, which bounds how long
                // the cancelling screen stays up if those clicks never succeed.
                handler.postDelayed(new UberDelayedTask(activity, 5), activity.timeoutCancelamentoMs);
                activity.clickCancelButton(1);
                return;
            case 9:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.handler.removeCallbacksAndMessages(null);
                // Finishes without setting a result, unlike the default branch, which sets
                // RESULT_CANCELED.
                activity.finish();
                return;
            default:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.handler.removeCallbacksAndMessages(null);
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
                return;
        }
    }
}
