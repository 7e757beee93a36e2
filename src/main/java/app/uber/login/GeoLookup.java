package app.uber.login;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ligeiro.app.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.Normalizer;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kotlin.text.StringsKt;

/**
 * Places API access: the connection, each state's rectangle and the calls that start a search.
 */
public final class GeoLookup {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Each UF's rectangle as [minLat, maxLat, minLng, maxLng]. */
    public static final Map<String, double[]> stateBounds = new HashMap<>();
    /** State names, without accents and in lower case, to their UF. */
    public static final Map<String, String> stateCodes = new HashMap<>();

    static {
        String states = "AC,Acre,-11.15,-7.11,-73.99,-66.62;AL,Alagoas,-10.5,-8.81,-38.24,-35.15;"
                + "AP,Amapá,-1.24,4.44,-54.88,-49.88;AM,Amazonas,-9.82,2.25,-73.79,-56.1;"
                + "BA,Bahia,-18.35,-8.53,-46.62,-37.34;CE,Ceará,-7.86,-2.78,-41.42,-37.25;"
                + "DF,Distrito Federal,-16.05,-15.5,-48.29,-47.31;ES,Espírito Santo,-21.3,-17.89,-41.88,-39.66;"
                + "GO,Goiás,-19.5,-12.39,-53.25,-45.91;MA,Maranhão,-10.26,-1.04,-48.76,-41.8;"
                + "MT,Mato Grosso,-18.04,-7.35,-61.63,-50.22;MS,Mato Grosso do Sul,-24.07,-17.17,-58.17,-50.92;"
                + "MG,Minas Gerais,-22.92,-14.23,-51.05,-39.86;PA,Pará,-9.84,2.59,-58.9,-46.06;"
                + "PB,Paraíba,-8.3,-6.02,-38.77,-34.79;PR,Paraná,-26.72,-22.52,-54.62,-48.02;"
                + "PE,Pernambuco,-9.48,-3.83,-41.36,-32.39;PI,Piauí,-10.93,-2.74,-45.99,-40.37;"
                + "RJ,Rio de Janeiro,-23.37,-20.76,-44.89,-40.96;RN,Rio Grande do Norte,-6.98,-4.83,-38.58,-34.97;"
                + "RS,Rio Grande do Sul,-33.75,-27.08,-57.65,-49.69;RO,Rondônia,-13.69,-7.97,-66.81,-59.77;"
                + "RR,Roraima,-1.58,5.27,-64.83,-58.89;SC,Santa Catarina,-29.35,-25.96,-53.84,-48.33;"
                + "SP,São Paulo,-25.31,-19.78,-53.11,-44.16;SE,Sergipe,-11.57,-9.51,-38.25,-36.39;"
                + "TO,Tocantins,-13.47,-5.17,-50.74,-45.7";
        for (String state : states.split(";")) {
            String[] f = state.split(",");
            stateBounds.put(f[0], new double[]{Double.parseDouble(f[2]), Double.parseDouble(f[3]), Double.parseDouble(f[4]), Double.parseDouble(f[5])});
            stateCodes.put(plain(f[1]), f[0]);
        }
    }

    private static String plain(String name) {
        return Normalizer.normalize(name, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }

    /** The UF of a state name (or of a UF itself), or "" when unknown. */
    public static String ufOf(String state) {
        if (state == null) {
            return "";
        }
        String uf = state.trim().toUpperCase(Locale.ROOT);
        if (stateBounds.containsKey(uf)) {
            return uf;
        }
        uf = stateCodes.get(plain(state).replaceFirst("^(state of|estado de|estado do) ", ""));
        return uf == null ? "" : uf;
    }

    /**
     * A POST connection for a Places API URL. The JVM system property places.url, when set,
     * replaces the API's address.
     */
    public static HttpURLConnection openGeocodeConnection(Context context, String url) throws IOException {
        String base = System.getProperty("places.url");
        if (base != null) {
            url = url.replace("https://places.googleapis.com", base);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("X-Goog-Api-Key", context.getString(R.string.places_api_key));
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        return connection;
    }

    /** Address suggestions for texto in the state uf (a bias, or a limit when restrict). */
    public static void suggest(Context context, String texto, String uf, boolean restrict, PlacesSuggestionsCallback callback) {
        String cleanUf = uf == null ? "" : StringsKt.trim(uf).toString().toUpperCase(Locale.ROOT);
        Backend.executor.execute(new PlacesAutocompleteTask(context, restrict, cleanUf, texto, callback));
    }

    /** The first place that a text search for query finds. */
    public static void searchText(Context context, String query, PlacesSuggestionsCallback callback) {
        Backend.executor.execute(new BackgroundTask(context, query, callback, 3));
    }
}
