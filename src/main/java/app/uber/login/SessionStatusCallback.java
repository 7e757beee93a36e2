/*
 * Writes the page summary returned by a WebView script to DebugLog under L03, prefixed with DOM.
 */
package app.uber.login;

import android.webkit.ValueCallback;

import org.json.JSONTokener;

public final class SessionStatusCallback implements ValueCallback<String> {
    @Override
    public final void onReceiveValue(String str) {
        String str2;
        DebugLog debugLog = DebugLog.INSTANCE;
        String str3 = "DOM ";
        // A null or literal null result, a non-string JSON value or a parse error is logged as sem
        // resposta instead of throwing.
        if (str == null || str.equals("null")) {
            str2 = null;
        } else {
            try {
                Object nextValue = new JSONTokener(str).nextValue();
                str2 = nextValue instanceof String ? (String) nextValue : null;
            } catch (Exception e) {
                str2 = null;
            }
        }
        debugLog.log("L03", str3.concat(str2 == null ? "sem resposta" : str2));
    }
}
