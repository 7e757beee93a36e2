package app.uber.login;

import android.webkit.CookieManager;

import com.ligeiro.app.MainActivity;

/**
 * Checks whether the ride site's login session is kept (its session cookie in the shared
 * CookieManager) and reports it to the page.
 */
public final class LoginController {
    public final MainActivity activity;
    public final Reporter onResult = new Reporter();

    public LoginController(MainActivity activity) {
        this.activity = activity;
    }

    public final class Reporter {
        public void report(String estado, String msg) {
            new LicenseEventHandler(activity, 1).c(estado, msg);
        }
    }

    /** Checks off the main thread; the answer comes back on it through BackgroundTask kind 0. */
    public void check() {
        Backend.executor.execute(() -> {
            String cookies = CookieManager.getInstance().getCookie("https://m.uber.com");
            boolean connected = cookies != null && cookies.matches("(.*; )?c?sid=.*");
            String estado = connected ? "conectado" : "desconectado";
            String msg = connected ? "Conta Uber conectada" : "Conecte sua conta Uber";
            activity.runOnUiThread(new BackgroundTask(this, estado, msg, 0));
        });
    }
}
