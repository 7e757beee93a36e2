/*
 * Stand-in for the Places API (v1), which can't be reached from here: a local HTTP server that
 * answers POST /v1/places:autocomplete and POST /v1/places:searchText in the API's shapes, by
 * filtering the places in stubs/places.json by the request's text and rectangle.
 * The app reaches it through the JVM system property places.url.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class PlacesStandIn {
    public static HttpServer start(int port) throws Exception {
        JSONArray places = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/places.json")), StandardCharsets.UTF_8));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        route(server, "/v1/places:autocomplete", (exchange, request) -> {
            String input = request.optString("input").trim().toLowerCase(Locale.ROOT);
            if (input.isEmpty()) {
                answer(exchange, 400, new JSONObject().put("error", new JSONObject().put("status", "INVALID_ARGUMENT")));
                return;
            }
            JSONArray suggestions = new JSONArray();
            for (JSONObject place : matching(places, request, new String[]{input})) {
                suggestions.put(new JSONObject().put("placePrediction", new JSONObject()
                        .put("placeId", place.getString("id")).put("text", new JSONObject().put("text", text(place)))));
            }
            answer(exchange, 200, suggestions.length() == 0 ? new JSONObject() : new JSONObject().put("suggestions", suggestions));
        });
        // No request header is read, so calls succeed here without the API key, and searchText
        // without the field mask header, that the Places API (New) requires.
        route(server, "/v1/places:searchText", (exchange, request) -> {
            String[] terms = request.optString("textQuery").toLowerCase(Locale.ROOT).split(",");
            JSONArray found = new JSONArray();
            for (JSONObject place : matching(places, request, terms)) {
                found.put(new JSONObject()
                        .put("displayName", new JSONObject().put("text", place.getString("nome")))
                        .put("formattedAddress", text(place) + ", Brasil")
                        .put("location", new JSONObject().put("latitude", place.getDouble("lat")).put("longitude", place.getDouble("lng")))
                        .put("addressComponents", new JSONArray()
                                .put(new JSONObject().put("shortText", place.getString("cidade")).put("types", new JSONArray().put("administrative_area_level_2").put("political")))
                                .put(new JSONObject().put("shortText", place.getString("uf")).put("types", new JSONArray().put("administrative_area_level_1").put("political")))
                                .put(new JSONObject().put("shortText", "BR").put("types", new JSONArray().put("country")))));
            }
            answer(exchange, 200, found.length() == 0 ? new JSONObject() : new JSONObject().put("places", found));
        });
        server.start();
        return server;
    }

    private static String text(JSONObject place) throws JSONException {
        return place.getString("nome") + ", " + place.getString("cidade") + " - " + place.getString("uf");
    }

    /** Places whose text holds every term; a restriction keeps those inside it, a bias puts them first. */
    private static List<JSONObject> matching(JSONArray places, JSONObject request, String[] terms) throws JSONException {
        JSONObject restriction = request.optJSONObject("locationRestriction");
        JSONObject bias = request.optJSONObject("locationBias");
        List<JSONObject> inside = new ArrayList<>();
        List<JSONObject> outside = new ArrayList<>();
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            boolean all = true;
            for (String term : terms) {
                // A place matches only when its text contains each comma-separated term as a plain
                // substring; the real service matches loosely and ranks by relevance, not by file
                // order.
                all &= text(place).toLowerCase(Locale.ROOT).contains(term.trim());
            }
            if (!all) {
                continue;
            }
            if (restriction != null) {
                if (inside(place, restriction)) {
                    inside.add(place);
                }
            } else if (bias == null || inside(place, bias)) {
                inside.add(place);
            } else {
                outside.add(place);
            }
        }
        inside.addAll(outside);
        return inside;
    }

    private static boolean inside(JSONObject place, JSONObject area) throws JSONException {
        // Only a rectangle is read; a circle, which the Places API accepts for locationBias,
        // throws here, and the route answers 500.
        JSONObject low = area.getJSONObject("rectangle").getJSONObject("low");
        JSONObject high = area.getJSONObject("rectangle").getJSONObject("high");
        double lat = place.getDouble("lat");
        double lng = place.getDouble("lng");
        return lat >= low.getDouble("latitude") && lat <= high.getDouble("latitude")
                && lng >= low.getDouble("longitude") && lng <= high.getDouble("longitude");
    }

    interface Route {
        void handle(HttpExchange exchange, JSONObject request) throws Exception;
    }

    /** Serves path with route, which gets the request's JSON body; a failure answers 500. */
    static void route(HttpServer server, String path, Route route) {
        server.createContext(path, exchange -> {
            try {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                route.handle(exchange, body.isEmpty() ? new JSONObject() : new JSONObject(body));
            } catch (Exception e) {
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
            }
        });
    }

    static void answer(HttpExchange exchange, int status, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
