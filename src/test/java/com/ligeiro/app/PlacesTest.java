/*
 * Tests address suggestions and corrections fetched from the local places server at "places.url".
 * Each test calls the bridge, settles the background request, and parses the array or object
 * handed to the page's callback.
 */
package com.ligeiro.app;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PlacesTest {
    /** The list the page got from window.__ligeiroPlacesSugestoes for query. */
    static JSONArray suggestions(MainActivity activity, String query, String uf, boolean restrict) throws Exception {
        // The request runs in the background; settle waits for it and for the script it posts.
        Support.bridge(activity).sugerirEnderecos(query, uf, restrict);
        Support.settle();
        // The prefix carries the JSON-quoted query, so the answer is matched to the query that
        // produced it.
        String prefix = "if(window.__ligeiroPlacesSugestoes){window.__ligeiroPlacesSugestoes(" + JSONObject.quote(query) + ", ";
        String js = Support.js(activity.getWebView());
        assertTrue(js, js.startsWith(prefix));
        // Cuts the prefix and the three closing characters to leave the JSON array.
        return new JSONArray(js.substring(prefix.length(), js.length() - 3));
    }

    @Test
    public void suggestionsPreferTheStateSuffix() throws Exception {
        MainActivity activity = Support.main();
        // Restricting to SP keeps four results, each ending in " - SP".
        JSONArray list = suggestions(activity, "Rua", "SP", true);
        assertEquals(4, list.length());
        for (int i = 0; i < list.length(); i++) {
            assertTrue(list.getString(i).endsWith(" - SP"));
        }
        // The MG rectangle also holds Campinas and Rio: the suffix keeps Minas Gerais' only.
        assertEquals("[\"Rua da Bahia, Belo Horizonte - MG\"]", suggestions(activity, "Rua", " mg ", true).toString());
    }

    @Test
    public void biasKeepsOtherStatesAndAnUnknownStateKeepsAll() throws Exception {
        MainActivity activity = Support.main();
        // With restrict false, the RJ place is moved to the front and the other states stay (4
        // results). Restricting leaves 1, and the unknown state "XX" filters nothing.
        JSONArray biased = suggestions(activity, "Rua", "RJ", false);
        assertEquals("Rua do Ouvidor, Rio de Janeiro - RJ", biased.getString(0));
        assertEquals(4, biased.length());
        assertEquals(1, suggestions(activity, "Rua", "RJ", true).length());
        assertEquals(4, suggestions(activity, "Rua", "XX", true).length());
    }

    @Test
    public void errorStatusGivesTheEmptyList() throws Exception {
        // A blank query makes the server answer with an error status, which becomes an empty list.
        assertEquals(0, suggestions(Support.main(), " ", "SP", true).length());
    }

    @Test
    public void correctionGivesThePlaceOrEchoesTheQuery() throws Exception {
        MainActivity activity = Support.main();
        // A state that matches the place gives its name, address, coordinates and state.
        Support.bridge(activity).corrigirEndereco("avenida paulista", "SP");
        Support.settle();
        String js = Support.js(activity.getWebView());
        String prefix = "if(window.__ligeiroPlacesCorrecao){window.__ligeiroPlacesCorrecao(\"avenida paulista\", ";
        assertTrue(js, js.startsWith(prefix));
        JSONObject place = new JSONObject(js.substring(prefix.length(), js.length() - 3));
        assertEquals("Avenida Paulista", place.getString("nome"));
        assertEquals("Avenida Paulista, São Paulo - SP, Brasil", place.getString("endereco"));
        assertEquals(-23.5614, place.getDouble("lat"), 1e-9);
        assertEquals("SP", place.getString("estado"));

        // With a state that does not match, the query is echoed as "query, UF" and lat and estado
        // are null.
        Support.bridge(activity).corrigirEndereco("avenida paulista", "RJ");
        Support.settle();
        js = Support.js(activity.getWebView());
        place = new JSONObject(js.substring(prefix.length(), js.length() - 3));
        assertEquals("avenida paulista, RJ", place.getString("nome"));
        assertTrue(place.isNull("lat"));
        assertTrue(place.isNull("estado"));
    }
}
