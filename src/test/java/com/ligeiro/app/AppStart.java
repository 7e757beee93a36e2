package com.ligeiro.app;

import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.LicenseStandIn;
import standin.PlacesStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app: the stand-ins on free loopback ports, then MainActivity under Robolectric (the
 * app's host here); prints the address of the page it shows. Run: mvn -q -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        System.setProperty("places.url", "http://127.0.0.1:" + PlacesStandIn.start(0).getAddress().getPort());
        System.setProperty("licenca.url", "http://127.0.0.1:" + LicenseStandIn.start(0).getAddress().getPort() + "/checkLicense");
        WebView webView = Robolectric.buildActivity(MainActivity.class).setup().get().getWebView();
        shadowOf(Looper.getMainLooper()).idle();
        // The host's part: the WebView says when the page has finished loading.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        System.out.println("Ligeiro started, showing " + shadowOf(webView).getLastLoadedUrl());
    }
}
