/*
 * Runs one Google Places autocomplete request and hands up to four suggestion strings to a
 * PlacesSuggestionsCallback by posting to GeoLookup.mainHandler. It builds a pt-BR request limited
 * to Brazil and, for a known UF, adds a rectangle from GeoLookup.stateBounds. It then sends the
 * request over the connection GeoLookup opens and reads placePrediction texts from the reply.
 * Failures never escape as exceptions: an HTTP error posts EmptySuggestionsDispatcher, and any
 * exception posts an empty list.
 */
package app.uber.login;

import android.content.Context;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONObject;

import tasks.EmptySuggestionsDispatcher;

public final class PlacesAutocompleteTask implements Runnable {
    public final Context context;
    /**
     * When true, the state rectangle is sent as locationRestriction and results are also filtered
     * by the UF suffix. When false, the rectangle is only sent as locationBias.
     */
    public final boolean restrictToRegion;
    /**
     * Used both as the key into GeoLookup.stateBounds and as the suffix matched by the filter. An
     * unknown UF sends no rectangle, and an empty one also skips the filter.
     */
    public final String cleanUf;
    public final String text;
    public final R0.l_2 callback;

    public PlacesAutocompleteTask(Context context, boolean restrictToRegion, String cleanUf, String text, PlacesSuggestionsCallback placesSuggestionsCallback) {
        this.context = context;
        this.restrictToRegion = restrictToRegion;
        this.cleanUf = cleanUf;
        this.text = text;
        this.callback = placesSuggestionsCallback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        HttpURLConnection connection;
        Handler handler = GeoLookup.mainHandler;
        Context context = this.context;
        Intrinsics.checkNotNullParameter(context, "$context");
        String ufLimpo = this.cleanUf;
        Intrinsics.checkNotNullParameter(ufLimpo, "$ufLimpo");
        String texto = this.text;
        Intrinsics.checkNotNullParameter(texto, "$texto");
        R0.l_2 callback = this.callback;
        Intrinsics.checkNotNullParameter(callback, "$onResultado");
        try {
            connection = GeoLookup.openGeocodeConnection(context, "https://places.googleapis.com/v1/places:autocomplete");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("input", texto);
            jsonObject.put("languageCode", "pt-BR");
            jsonObject.put("regionCode", "BR");
            jsonObject.put("includedRegionCodes", new JSONArray().put("br"));
            // bounds is read as minimum latitude, maximum latitude, minimum longitude, maximum
            // longitude. The low corner takes indices 0 and 2, and the high corner takes 1 and 3.
            double[] bounds = GeoLookup.stateBounds.get(ufLimpo);
            if (bounds != null) {
                String boundsKey = this.restrictToRegion ? "locationRestriction" : "locationBias";
                JSONObject locationJson = new JSONObject();
                JSONObject rectangleJson = new JSONObject();
                JSONObject jsonLow = new JSONObject()
                        .put("latitude", bounds[0])
                        .put("longitude", bounds[2]);
                rectangleJson.put("low", jsonLow);
                JSONObject jsonHigh = new JSONObject()
                        .put("latitude", bounds[1])
                        .put("longitude", bounds[3]);
                rectangleJson.put("high", jsonHigh);
                locationJson.put("rectangle", rectangleJson);
                jsonObject.put(boundsKey, locationJson);
            }
            // The writer is closed by closeFinally on both success and failure. Closing flushes
            // the body before the response code is read.
            Writer writer = new OutputStreamWriter(connection.getOutputStream());

            try {
                writer.write(jsonObject.toString());
            } catch (Throwable ex) {
                CloseableKt.closeFinally(writer, ex);
                throw ex;
            }
            CloseableKt.closeFinally(writer, null);

            int responseCode = connection.getResponseCode();
            // Non-2xx responses are read from the error stream, so the body is drained either way.
            InputStream stream = 200 <= responseCode && responseCode < 300 ?
                    connection.getInputStream() :
                    connection.getErrorStream();

            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(stream)
            );

            String textoResposta;
            try {
                textoResposta = TextStreamsKt.readText(reader);
            } catch (Throwable ex) {
                CloseableKt.closeFinally(reader, ex);
                throw ex;
            }
            CloseableKt.closeFinally(reader, null);

            int finalResponseCode = connection.getResponseCode();

            // Error responses are read but not parsed. The handler gets EmptySuggestionsDispatcher
            // (mode 7) instead.
            if (!(200 <= finalResponseCode && finalResponseCode < 300)) {
                handler.post(new EmptySuggestionsDispatcher(7, (PlacesSuggestionsCallback) callback));
                return;
            }

            JSONObject jsonObject2 = new JSONObject(textoResposta);
            JSONArray optJSONArray = jsonObject2.optJSONArray("suggestions");

            if (optJSONArray == null) {
                optJSONArray = new JSONArray();
            }

            ArrayList arrayList = new ArrayList();
            int i = 0;

            int suggestionCount = optJSONArray.length();

            // Keep at most four non-blank suggestions
            while (i < suggestionCount) {
                // Every level is fetched with an opt method, so a malformed entry yields null or
                // an empty string and is skipped rather than throwing.
                JSONObject suggestionObj = optJSONArray.optJSONObject(i);
                JSONObject predictionObj =
                        suggestionObj != null
                                ? suggestionObj.optJSONObject("placePrediction")
                                : null;

                JSONObject textObj =
                        predictionObj != null
                                ? predictionObj.optJSONObject("text")
                                : null;

                String predictionText =
                        textObj != null
                                ? textObj.optString("text")
                                : null;

                // Entries without placePrediction.text, or whose text is blank, are skipped
                // and don't count toward the cap.
                if (predictionText != null && !StringsKt.isBlank(predictionText)) {
                    arrayList.add(predictionText);
                }

                // The cap is checked after each addition. For example, with six valid entries the
                // loop stops at index 3 holding four.
                if (arrayList.size() >= 4) {
                    break;
                }

                i++;
            }

            // Prefer suggestions that end with the state suffix, if any
            if (
                    this.restrictToRegion &&
                            ufLimpo.length() > 0
            ) {
                // Filtering only narrows the list, and the match is case-sensitive. With UF SP,
                // "Rua X, Campinas - SP" is kept and "Rua X - RJ" is dropped. If nothing matches,
                // the unfiltered list stays.
                ArrayList filtradas = new ArrayList();
                for (Object item : arrayList) {
                    if (StringsKt.endsWith((String) item, " - " + ufLimpo, false)) {
                        filtradas.add(item);
                    }
                }

                if (!filtradas.isEmpty()) {
                    arrayList = filtradas;
                }
            }

            // Success and the exception path both use SuggestionsDispatcher mode 1; only the list
            // differs.
            handler.post(
                    new SuggestionsDispatcher(
                            (PlacesSuggestionsCallback) callback,
                            1,
                            arrayList
                    )
            );

        } catch (Exception e) {
            // Any exception, including unparsable JSON, posts the empty list through the same
            // callback path.
            handler.post(
                    new SuggestionsDispatcher(
                            (PlacesSuggestionsCallback) callback,
                            1,
                            CollectionsKt.emptyList()
                    )
            );
        }
    }
}
