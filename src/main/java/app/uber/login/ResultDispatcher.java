/*
 * A Runnable that hands a prepared JSONObject to the callback's d method when run, so a result can
 * be posted to a Handler. Both modes make the same call and differ only in the name used in the
 * null check. A null callback or payload therefore throws when the task runs, not when it is
 * built.
 */
package app.uber.login;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class ResultDispatcher implements Runnable {

    public final int mode;

    public final R0.l_2 callback;
    public final JSONObject payload;

    public ResultDispatcher(PlacesSuggestionsCallback placesSuggestionsCallback, JSONObject payload, int mode) {
        this.mode = mode;
        this.callback = placesSuggestionsCallback;
        this.payload = payload;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0: {
                R0.l_2 callback = this.callback;
                Intrinsics.checkNotNullParameter(callback, "$onResultado");
                JSONObject payload = this.payload;
                Intrinsics.checkNotNullParameter(payload, "$fallback");
                callback.d(payload);
                return;
            }
            default: {
                R0.l_2 callback = this.callback;
                Intrinsics.checkNotNullParameter(callback, "$onResultado");
                JSONObject payload = this.payload;
                Intrinsics.checkNotNullParameter(payload, "$resultado");
                callback.d(payload);
                return;
            }
        }
    }
}
