package app.uber.login;

import com.ligeiro.app.MainActivity;

/**
 * Tells the page of an event: mode 0 the speech finished, mode 2 the licence state changed.
 */
public final class MainActivityTask implements Runnable {
    public final MainActivity activity;
    public final int mode;

    public MainActivityTask(MainActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void run() {
        String script = mode == 0
                ? "if(window.__ligeiroFalaTerminou){window.__ligeiroFalaTerminou();}"
                : "if(window.__ligeiroLicencaMudou){window.__ligeiroLicencaMudou(" + org.json.JSONObject.quote(LicenseVerifier.state.name()) + ");}";
        activity.getWebView().evaluateJavascript(script, null);
    }
}
