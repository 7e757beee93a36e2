/*
 * Runs one of several background jobs chosen by the integer kind, casting the untyped receiver,
 * input and callback to whatever that job expects. Kind 0 forwards two strings to a
 * LoginController's reporter, and kind 2 hands off to a LigeiroBridge static runner. Kinds 1 and 3
 * each do a blocking POST with a JSON body, read the reply from the input or error stream
 * according to the status, and post the outcome through a poster Runnable on a handler taken from
 * LicenseVerifier or GeoLookup. Every other kind runs a step on an l_2 receiver that shares the
 * ThreadPoolExecutor passed as callback.
 */
package app.uber.login

import com.ligeiro.app.LigeiroBridge
import callbacks.StatusCodePoster
import P0.a_2
import androidx.emoji2.text.i_2
import androidx.emoji2.text.k_2
import androidx.emoji2.text.l_2
import androidx.emoji2.text.q_2
import java.io.BufferedReader
import java.io.OutputStreamWriter
import java.util.concurrent.ThreadPoolExecutor
import org.json.JSONObject

/**
 * Runnable that runs one of several background tasks, selected by [kind].
 */
class BackgroundTask(val receiver: Any?, val input: Any?, val callback: Any?, val kind: Int) : Runnable {
    /**
     * The casts at the top of each branch sit outside the try blocks, so an argument of the wrong
     * type for the chosen kind throws ClassCastException out of run instead of reaching a poster.
     */
    override fun run() {
        when (kind) {
            0 -> (receiver as LoginController).onResult.report(input as String, callback as String)
            1 -> {
                val handler = LicenseVerifier.mainHandler
                val context = receiver as android.content.Context
                val email = input as String
                val onResult = callback as R0.q_2
                try {
                    // The endpoint can be replaced through the licenca.url system property. Both
                    // timeouts are 15000 ms, so a stalled server ends up in the catch below.
                    val url = java.net.URL(System.getProperty("licenca.url", "https://functions.example/checkLicense"))
                    val urlConnection = (url.openConnection() as java.net.HttpURLConnection).apply {
                        requestMethod = "POST"
                        setRequestProperty("Content-Type", "application/json")
                        doOutput = true
                        connectTimeout = 15000
                        readTimeout = 15000
                    }

                    // Assina "email|deviceId|timestamp"; o timestamp segue junto no cabeçalho.
                    val timestampMs = System.currentTimeMillis()
                    // ANDROID_ID can be null, and then a fixed placeholder keeps both the signed
                    // string and the body non-null.
                    val deviceId = android.provider.Settings.Secure.getString(
                        context.contentResolver,
                        android.provider.Settings.Secure.ANDROID_ID
                    ) ?: "desconhecido"

                    // Example: email x, device id d and time 1000 give the string x|d|1000. The
                    // server needs that same timestamp to rebuild it.
                    val dadosParaAssinar = "$email|$deviceId|$timestampMs"
                    val assinaturaHmac = LicenseVerifier.signWithHmac(dadosParaAssinar)

                    // These headers have to be set before outputStream is opened below, because
                    // HttpURLConnection rejects request properties once it is connected.
                    urlConnection.apply {
                        setRequestProperty("X-Ligeiro-Timestamp", timestampMs.toString())
                        setRequestProperty("X-Ligeiro-Assinatura", assinaturaHmac)
                    }

                    val jsonInputObj = JSONObject().apply {
                        put("email", email)
                        put("deviceId", deviceId)
                    }

                    // Closing the writer through use flushes the body. Reading responseCode
                    // afterwards sends the request and waits for the reply.
                    OutputStreamWriter(urlConnection.outputStream).use { writer ->
                        writer.write(jsonInputObj.toString())
                    }

                    val httpCode = urlConnection.responseCode
                    // Non-2xx replies are read from errorStream, because inputStream throws for
                    // those statuses.
                    val inputStream = if (httpCode in 200..299) urlConnection.inputStream else urlConnection.errorStream
                    val responseBodyText = BufferedReader(java.io.InputStreamReader(inputStream)).use { it.readText() }

                    if (httpCode in 200..299) {
                        val jsonResponseObj = JSONObject(responseBodyText)
                        // A missing ativo counts as false, and motivo is null when it is absent or
                        // JSON null.
                        val ativo = jsonResponseObj.optBoolean("ativo", false)
                        val motivo = if (jsonResponseObj.has("motivo") && !jsonResponseObj.isNull("motivo")) {
                            jsonResponseObj.getString("motivo")
                        } else null
                        handler.post(ResultPoster(onResult, ativo, motivo))
                    } else {
                        // Non-2xx replies pass the status code itself. Exceptions from the
                        // network, the JSON parsing or I/O post FailurePoster with 0 instead, so
                        // the two cases stay apart.
                        handler.post(StatusCodePoster(onResult, httpCode, 1))
                    }
                } catch (e: Exception) {
                    handler.post(FailurePoster(onResult, 0))
                }
            }
            2 -> LigeiroBridge.runCorrigirComGooglePlacesNativo(receiver as LigeiroBridge, input as String, callback as String)
            3 -> {
            val handler = GeoLookup.mainHandler
            val context = receiver as android.content.Context
            val query = input as String
            val onResult = callback as R0.l_2
            try {
                val url = "https://places.googleapis.com/v1/places:searchText"
                // GeoLookup.openGeocodeConnection does the connection setup, and this adds only
                // the field mask that limits the reply to name, address, location and address
                // components.
                val urlConnection = GeoLookup.openGeocodeConnection(context, url).apply {
                    setRequestProperty("X-Goog-FieldMask", "places.displayName,places.formattedAddress,places.location,places.addressComponents")
                }

                val jsonInputObj = JSONObject().apply {
                    put("textQuery", query)
                    put("languageCode", "pt-BR")
                    put("regionCode", "BR")
                }

                OutputStreamWriter(urlConnection.outputStream).use { writer ->
                    writer.write(jsonInputObj.toString())
                }

                val httpCode = urlConnection.responseCode
                val inputStream = if (httpCode in 200..299) urlConnection.inputStream else urlConnection.errorStream
                val responseBodyText = BufferedReader(java.io.InputStreamReader(inputStream)).use { it.readText() }

                // This default echoes the query as both name and address, with null coordinates
                // and state. It is what gets sent when the status is non-2xx or places is missing
                // or empty.
                var resultJson = JSONObject().apply {
                    put("nome", query)
                    put("endereco", query)
                    put("lat", JSONObject.NULL)
                    put("lng", JSONObject.NULL)
                    put("estado", JSONObject.NULL)
                }

                if (httpCode in 200..299) {
                    val jsonResponseObj = JSONObject(responseBodyText)
                    val placesArray = jsonResponseObj.optJSONArray("places")
                    if (placesArray != null && placesArray.length() > 0) {
                        val firstResult = placesArray.getJSONObject(0)

                        val addrArray = firstResult.optJSONArray("addressComponents") ?: org.json.JSONArray()
                        var estado: String? = null
                        // Finds the first address component whose types include
                        // administrative_area_level_1 and takes its shortText. The labeled break
                        // leaves both loops at that first match, so no later component can replace
                        // it.
                        outer@ for (j in 0 until addrArray.length()) {
                            val comp = addrArray.getJSONObject(j)
                            val typesArr = comp.optJSONArray("types") ?: org.json.JSONArray()
                            for (k in 0 until typesArr.length()) {
                                if (typesArr.getString(k) == "administrative_area_level_1") {
                                    estado = comp.optString("shortText", null)
                                    break@outer
                                }
                            }
                        }

                        val location = firstResult.optJSONObject("location")
                        resultJson = JSONObject().apply {
                            // Each field falls back on its own: a missing displayName text or
                            // formattedAddress uses the query, and lat and lng become JSON null
                            // only when location itself is absent.
                            put("nome", firstResult.optJSONObject("displayName")?.optString("text") ?: query)
                            put("endereco", firstResult.optString("formattedAddress", query))
                            put("lat", location?.optDouble("latitude") ?: JSONObject.NULL)
                            put("lng", location?.optDouble("longitude") ?: JSONObject.NULL)
                            put("estado", estado ?: JSONObject.NULL)
                        }
                    }
                }
                // The flag is 1 for any 2xx, even when no place was found and the echo object is
                // what gets sent.
                handler.post(ResultDispatcher(onResult as PlacesSuggestionsCallback, resultJson, if (httpCode in 200..299) 1 else 0))
            } catch (e: Exception) {
                val fallback = JSONObject().apply {
                    put("nome", query)
                    put("endereco", query)
                    put("lat", JSONObject.NULL)
                    put("lng", JSONObject.NULL)
                    put("estado", JSONObject.NULL)
                }
                // The exception path posts the echo-the-query object with flag 0, as a non-2xx does.
                handler.post(ResultDispatcher(onResult as PlacesSuggestionsCallback, fallback, 0))
            }
        }
        else -> with(receiver as l_2) {
                // Any Throwable, including the exception thrown below when the lookup returns
                // null, goes to input's B method, and the executor is shut down so it takes no
                // more tasks.
                try {
                    val metadata = a_2.m(a);
                    if (metadata == null) {
                        throw RuntimeException("EmojiCompat font provider not available on this device.");
                    }
                    val r = (metadata.b as q_2).d;
                    // The executor is stored in f while holding the lock on d, and then the same
                    // executor is handed to k_2 together with input.
                    synchronized(r) {
                        (metadata.b as q_2).f = callback as ThreadPoolExecutor;
                    }
                    (metadata.b as i_2).a(k_2(input as a_2, callback as ThreadPoolExecutor));
                } catch (t: Throwable) {
                    (input as a_2).B(t);
                    (callback as ThreadPoolExecutor).shutdown();
                }
            }
        }
    }
}
