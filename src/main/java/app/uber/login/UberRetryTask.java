/*
 * Runs one deferred step of the retry chains after the activity's handler delay. Kind chooses
 * which UberActivity method to call, and it passes the next attempt number. That method evaluates
 * a script whose result comes back to UberClickRetryCallback, which may post another task of this
 * class, closing the loop.
 */
package app.uber.login;

import android.webkit.WebView;

import com.ligeiro.app.UberActivity;

public final class UberRetryTask implements Runnable {
    public final int kind;
    public final UberActivity activity;
    /**
     * Attempt number of the evaluation that scheduled this task; most kinds pass attempt + 1
     * onward.
     */
    public final int attempt;

    public UberRetryTask(UberActivity uberActivity, int attempt, int kind) {
        this.kind = kind;
        this.activity = uberActivity;
        this.attempt = attempt;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        int attempt = this.attempt;
        UberActivity uberActivity = this.activity;
        switch (kind) {
            case 0:
                uberActivity.tapRequestMoto(attempt + 1);
                return;
            case 1:
                uberActivity.clickCancelButton(attempt + 1);
                return;
            case 2:
                uberActivity.dismissBanner(attempt + 1);
                return;
            case 3:
                uberActivity.checkLoginPending(attempt + 1);
                return;
            // Kinds 3 and 4 do the same thing. They differ only in the delay used by the code that
            // scheduled them: 900 ms after a pending answer and 700 ms after an unknown one.
            case 4:
                uberActivity.checkLoginPending(attempt + 1);
                return;
            case 5:
                // Evaluates the cancel-confirmation script directly. It clicks a button whose text
                // or aria-label contains both sim and cancelar, equals confirmar, or contains
                // confirmar cancelamento, and returns that text. Failing that, it ticks the first
                // unchecked reason option and returns motivo_selecionado, or otherwise returns an
                // empty string.
                WebView webView = uberActivity.webView;
                webView.evaluateJavascript("(function(){\n    var botoes = Array.from(document.querySelectorAll('button'));\n    var alvo = botoes.find(function(b){\n        var t = (b.innerText || b.getAttribute('aria-label') || '').trim().toLowerCase();\n        return (t.indexOf('sim') !== -1 && t.indexOf('cancelar') !== -1) ||\n               t === 'confirmar' || t.indexOf('confirmar cancelamento') !== -1;\n    });\n    if(alvo){\n        var texto = (alvo.innerText || alvo.getAttribute('aria-label') || '').trim();\n        alvo.click();\n        return texto;\n    }\n\n    // Antes do motorista aceitar, o Uber às vezes pede pra\n    // escolher um MOTIVO do cancelamento antes de liberar o\n    // botão de confirmar - tenta marcar a primeira opção da\n    // lista pra destravar o botão na próxima tentativa.\n    var opcaoMotivo = document.querySelector(\n        'input[type=\"radio\"]:not(:checked), ' +\n        'li[role=\"radio\"]:not([aria-checked=\"true\"]), ' +\n        '[role=\"listitem\"] input[type=\"radio\"]:not(:checked), ' +\n        'li[data-testid*=\"reason\"]:not([aria-checked=\"true\"])'\n    );\n    if(opcaoMotivo){\n        opcaoMotivo.click();\n        return \"motivo_selecionado\";\n    }\n\n    return \"\";\n})();", new UberClickRetryCallback(uberActivity, attempt + 1, 4));
                return;
            case 6:
                uberActivity.tapVehicleCard(attempt + 1);
                return;
            case 7:
                uberActivity.readVehiclePrice(attempt + 1);
                return;
            // Kinds outside 0 to 7 call readVehiclePrice with the same attempt, so the count does
            // not advance.
            default:
                uberActivity.readVehiclePrice(attempt);
                return;
        }
    }
}
