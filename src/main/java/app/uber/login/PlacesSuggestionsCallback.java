/*
 * Sends the Places results for one query back to the WebView page, always with the original query
 * quoted as the first argument. Mode 0 expects a list of suggestion strings and passes it as a
 * JSON array to __ligeiroPlacesSugestoes. Any other mode expects a JSONObject and passes it to
 * __ligeiroPlacesCorrecao.
 */
package app.uber.login;

import com.ligeiro.app.MainActivity;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PlacesSuggestionsCallback extends S0.d_2 implements R0.l_2 {

    public final int mode;
    public final MainActivity activity;
    public final String query;

    public PlacesSuggestionsCallback(MainActivity activity, String query, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.query = query;
    }

    @Override
    public final Object d(Object value) {
        switch (this.mode) {
            case 0: {
                List sugestoes = (List) value;
                Intrinsics.checkNotNullParameter(sugestoes, "sugestoes");
                // A JSONArray of strings serializes as a JS array literal, for example ["Rua A -
                // SP"]. An empty list becomes [].
                String jsonSugestoes = new JSONArray(sugestoes).toString();
                Intrinsics.checkNotNullExpressionValue(jsonSugestoes, "toString(...)");
                this.activity.getWebView().evaluateJavascript("if(window.__ligeiroPlacesSugestoes){window.__ligeiroPlacesSugestoes(" + JSONObject.quote(this.query) + ", " + jsonSugestoes + ");}", null);
                return Unit.INSTANCE;
            }
            default: {
                JSONObject resultado = (JSONObject) value;
                Intrinsics.checkNotNullParameter(resultado, "resultado");
                // resultado is inserted through its toString, which produces JSON object text that
                // is also a valid JS object literal.
                this.activity.getWebView().evaluateJavascript("if(window.__ligeiroPlacesCorrecao){window.__ligeiroPlacesCorrecao(" + JSONObject.quote(this.query) + ", " + resultado + ");}", null);
                return Unit.INSTANCE;
            }
        }
    }
}
