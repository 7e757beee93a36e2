/*
 * Turns the results of launched activities and permission requests into WebView JavaScript calls
 * or MainActivity method calls. The callbackId given at construction picks the branch. Ids 0 and 1
 * read result codes and extras from returned screens, 2 takes speech recognition text, and 3 hands
 * a picked file to the pending WebView upload callback. Id 4 and every higher id read the value as
 * a permission map. Branches 1, 2 and 3 also clear MainActivity fields (telaCorridaAberta,
 * vozJanelaAberta, uploadCallback) when the result arrives.
 */
package app.uber.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.ligeiro.app.MainActivity;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONObject;

/**
 * One instance serves one launcher. The value passed to onActivityResult is cast according to the
 * branch, so pairing an id with the wrong result type throws ClassCastException.
 */
public final class ActivityResultHandler implements ActivityResultCallback {
    /**
     * Selects the branch in onActivityResult. Any value other than 0 to 4 falls to the default
     * permission branch.
     */
    public final int callbackId;

    public final MainActivity activity;

    public ActivityResultHandler(MainActivity mainActivity, int callbackId) {
        this.callbackId = callbackId;
        this.activity = mainActivity;
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public final void onActivityResult(Object value) {
        // Starts true and is only cleared in the default branch, when no permission in the map
        // came back granted.
        boolean granted = true;
        switch (this.callbackId) {
            case 0: {
                ActivityResult result = (ActivityResult) value;
                MainActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Any result other than RESULT_OK leaves the page untouched.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    activity.getWebView().evaluateJavascript("if(window.marcarUberConectado){marcarUberConectado();}", null);
                    return;
                }
                return;
            }
            case 1: {
                MainActivity activity = this.activity;
                ActivityResult result = (ActivityResult) value;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.telaCorridaAberta = false;
                Intent data = result.getData();
                // An expired session wins over the result code. Any result carrying
                // sessaoExpirada=true marks the stored user as not connected and sends the page to
                // onboarding, even when the screen was cancelled.
                if (data != null && data.getBooleanExtra("sessaoExpirada", false)) {
                    activity.getWebView().evaluateJavascript("(function(){try{var u=pegarUsuario();if(u){u.uberConectado=false;salvarUsuario(u);}}catch(e){}window.location.href='onboarding.html?expirou=1';})()", null);
                    return;
                } else {
                    // The driver-not-found notice needs both RESULT_OK and the flag. The name
                    // extra goes through JSONObject.quote, so quotes inside it stay part of the JS
                    // string literal.
                    if (result.getResultCode() == Activity.RESULT_OK && data != null && data.getBooleanExtra("motoristaNaoEncontrado", false)) {
                        activity.getWebView().evaluateJavascript("if(window.avisarMotoristaNaoEncontrado){avisarMotoristaNaoEncontrado(" + JSONObject.quote(data.getStringExtra("nome")) + ");}", null);
                        return;
                    }
                    return;
                }
            }
            case 2: {
                ActivityResult result = (ActivityResult) value;
                MainActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.vozJanelaAberta = false;
                String spoken = null;
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    // Only the first entry of the recognizer's RESULTS list is used. A missing
                    // intent, a missing list or an empty list all leave spoken null.
                    List<String> results = data != null ? data.getStringArrayListExtra("android.speech.extra.RESULTS") : null;
                    if (results != null) {
                        spoken = results.isEmpty() ? null : results.get(0);
                    }
                }
                // A cancelled or failed recognition, or blank text, reports
                // 'cancelado' to the page.
                if (spoken == null || StringsKt.isBlank(spoken)) {
                    activity.getWebView().evaluateJavascript("if(window.__ligeiroVozErro){window.__ligeiroVozErro('cancelado');}", null);
                    return;
                } else {
                    activity.getWebView().evaluateJavascript("if(window.__ligeiroVozResultado){window.__ligeiroVozResultado(" + JSONObject.quote(spoken) + ");}", null);
                    return;
                }
            }
            case 3: {
                ActivityResult result = (ActivityResult) value;
                MainActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Uri[] uris = null;
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    Uri uri = data != null ? data.getData() : null;
                    if (uri != null) {
                        uris = new Uri[]{uri};
                    }
                }
                // When an upload callback is pending it is always answered, with null on cancel or
                // when no URI came back, and then cleared. For example, one picked file yields a
                // one-element array.
                ValueCallback valueCallback = activity.uploadCallback;
                if (valueCallback != null) {
                    valueCallback.onReceiveValue(uris);
                }
                activity.uploadCallback = null;
                return;
            }
            case 4: {
                Map map = (Map) value;
                MainActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Collection values = map.values();
                // Branch 4 starts a location request as soon as any entry in the map is granted.
                // An empty map, or denial of every entry, reports permissao_negada instead.
                if (!(values instanceof Collection) || !values.isEmpty()) {
                    Iterator it = values.iterator();
                    while (it.hasNext()) {
                        if (((Boolean) it.next()).booleanValue()) {
                            activity.requestLocation();
                            return;
                        }
                    }
                }
                activity.notifyLocationError("permissao_negada");
                return;
            }
            default: {
                Map map = (Map) value;
                MainActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Collection values = map.values();
                // This is the same scan as branch 4, but the outcome goes to
                // notifyLocationPermission as true or false instead of starting a request.
                if (!(values instanceof Collection) || !values.isEmpty()) {
                    Iterator it = values.iterator();
                    while (it.hasNext()) {
                        if (((Boolean) it.next()).booleanValue()) {
                            activity.notifyLocationPermission(granted);
                            return;
                        }
                    }
                }
                granted = false;
                activity.notifyLocationPermission(granted);
                return;
            }
        }
    }
}
