/*
 * Tests how the page's location requests move through the permission prompt, a single GPS fix,
 * reverse geocoding and the JS callbacks. locateWith drives the permission answer through the
 * shadow activity. fix simulates one GPS reading, settles the background geocoding, and parses the
 * JSON the page received.
 */
package com.ligeiro.app;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;
import java.util.Locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    /** The page asks to locate; the user answers the permission request with grant. */
    static MainActivity locateWith(int grant) {
        MainActivity activity = Support.main();
        // Enables GPS in the shadow manager so the later simulated GPS location can reach the
        // activity's listener.
        shadowOf(activity.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Support.bridge(activity).localizar();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The results array alone does not change what the app reports as granted, so a grant is
        // also recorded in the shadow application.
        if (grant == PackageManager.PERMISSION_GRANTED) {
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        // The second requested permission is reported denied in both cases, so the outcome depends
        // on the first slot and the shadow grant.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{grant, PackageManager.PERMISSION_DENIED});
        return activity;
    }

    static JSONObject fix(MainActivity activity) throws Exception {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(-23.5614);
        location.setLongitude(-46.6559);
        // The fix time of 1000 ms comes back as "horario".
        location.setTime(1000L);
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(location);
        Support.settle();
        String js = Support.js(activity.getWebView());
        String prefix = "if(window.__ligeiroLocalizacao){window.__ligeiroLocalizacao(";
        assertTrue(js, js.startsWith(prefix));
        // Drops the prefix and the three closing characters after the JSON argument.
        return new JSONObject(js.substring(prefix.length(), js.length() - 3));
    }

    @Test
    public void grantedLocatesAndNamesTheState() throws Exception {
        MainActivity activity = locateWith(PackageManager.PERMISSION_GRANTED);
        // The first request went out before the grant; asking again now finds the permission held.
        Support.bridge(activity).localizar();
        Address address = new Address(new Locale("pt", "BR"));
        address.setAddressLine(0, "Av. Paulista, 1000 - Bela Vista, São Paulo - SP");
        address.setAdminArea("São Paulo");
        // The geocoder answer is set before the fix, because the fix triggers the lookup.
        shadowOf(activity.geocoder).setFromLocation(Collections.singletonList(address));
        JSONObject place = fix(activity);
        // The admin area "São Paulo" is turned into the two-letter "SP".
        assertEquals("SP", place.getString("uf"));
        assertEquals("Av. Paulista, 1000 - Bela Vista, São Paulo - SP", place.getString("nome"));
        assertEquals(-23.5614, place.getDouble("lat"), 1e-9);
        assertEquals(1000L, place.getLong("horario"));
        // No listener is left after one fix, so updates stop after the first reading.
        assertTrue(shadowOf(activity.getSystemService(LocationManager.class)).getLocationUpdateListeners().isEmpty());
        // Blanks the last script so the check below sees whether the second fix sent anything. It
        // sent nothing.
        activity.getWebView().evaluateJavascript("", null);
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(new Location(LocationManager.GPS_PROVIDER));
        Support.settle();
        assertEquals("", Support.js(activity.getWebView()));
    }

    @Test
    public void noAddressStillSendsTheCoordinates() throws Exception {
        MainActivity activity = locateWith(PackageManager.PERMISSION_GRANTED);
        // With no address, the coordinates are still sent, with nome null and uf empty.
        shadowOf(activity.geocoder).setFromLocation(Collections.emptyList());
        JSONObject place = fix(activity);
        assertTrue(place.isNull("nome"));
        assertEquals("", place.getString("uf"));
    }

    @Test
    public void deniedReportsTheError() {
        MainActivity activity = locateWith(PackageManager.PERMISSION_DENIED);
        assertTrue(Support.js(activity.getWebView()).contains("__ligeiroLocalizacaoErro(\"permissao_negada\")"));
    }

    @Test
    public void permissionCheckTellsThePage() {
        for (boolean granted : new boolean[]{false, true}) {
            MainActivity activity = Support.main();
            Support.bridge(activity).verificarPermissaoLocalizacao();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            // The values −1 and 0 are DENIED and GRANTED. The first slot is always denied, yet a
            // grant in the second slot alone makes the page hear true.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1, granted ? 0 : -1});
            assertTrue(Support.js(activity.getWebView()).contains("__ligeiroPermissaoLocalizacao(" + granted + ")"));
        }
    }
}
