/*
 * Writes the page summary returned by a WebView script to DebugLog under L03, prefixed with DOM.
 */
package app.uber.login;

import android.webkit.ValueCallback;

import org.json.JSONTokener;

public final class SessionStatusCallback implements ValueCallback<String> {
    @Override
    public final void onReceiveValue(String str) {
        String dom;
        DebugLog debugLog = DebugLog.INSTANCE;
        // A null or literal null result, a non-string JSON value or a parse error is logged as sem
        // resposta instead of throwing.
        if (str == null || str.equals("null")) {
            dom = null;
        } else {
            try {
                Object nextValue = new JSONTokener(str).nextValue();
                dom = nextValue instanceof String ? (String) nextValue : null;
            } catch (Exception e) {
                dom = null;
            }
        }
        debugLog.log("L03", "DOM ".concat(dom == null ? "sem resposta" : dom));
    }
}
