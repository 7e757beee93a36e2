package app.uber.login;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.ligeiro.app.MainActivity;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The licence: a 7-day free trial from the first start, then a one-time payment that the licence
 * server confirms for the user's e-mail.
 */
public final class LicenseVerifier {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final long DAY_MS = 86400000L;
    public static final int TRIAL_DAYS = 7;
    public static LicenseStatus state = LicenseStatus.CHECKING;

    /** HMAC-SHA256 of data in lower-case hex; the secret is the licenca.segredo setting. */
    public static String signWithHmac(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            String secret = System.getProperty("licenca.segredo", "defina-licenca.segredo");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
                hex.append(HexByteFunction.LOWER_HEX.d(b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Works out the state from the trial clock and tells the page through LicenseEventHandler. */
    public static void check(MainActivity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("licenca_ligeiro_pix", 0);
        long now = System.currentTimeMillis();
        long start = prefs.getLong("inicio_teste_ms", 0L);
        if (start == 0L) {
            start = now;
            prefs.edit().putLong("inicio_teste_ms", start).apply();
        }
        long left = start + TRIAL_DAYS * DAY_MS - now;
        int daysLeft = (int) Math.max(0L, (left + DAY_MS - 1) / DAY_MS);
        if (prefs.getBoolean("ativo", false)) {
            state = LicenseStatus.ACTIVE;
        } else if (now < start) {
            // A clock set back before the trial began gets no trial.
            state = LicenseStatus.BLOCKED;
        } else if (left <= 0L) {
            state = LicenseStatus.TRIAL_OVER;
        } else {
            state = daysLeft <= 2 ? LicenseStatus.TRIAL_ENDING : LicenseStatus.TRIAL;
        }
        new LicenseEventHandler(activity, 0).b(state, daysLeft, false);
    }

    /** Asks the licence server whether email has paid; only its ativo: true activates. */
    public static void activate(MainActivity activity, String email) {
        R0.q_2 onResult = (ativo, motivo, code) -> {
            boolean active = (Boolean) ativo;
            String message = (String) motivo;
            if (message == null && code != null) {
                message = (Integer) code == 0 ? "sem_conexao" : "erro_http_" + code;
            }
            if (active) {
                activity.getSharedPreferences("licenca_ligeiro_pix", 0).edit().putBoolean("ativo", true).putString("email", email).apply();
                check(activity);
            }
            new LicenseEventHandler(activity, 0).c(active, message);
        };
        Backend.executor.execute(new BackgroundTask(activity, email, onResult, 1));
    }

    /** Tells the page whether the app may be used now. */
    public static void verify(MainActivity activity) {
        boolean usable = state == LicenseStatus.ACTIVE || state == LicenseStatus.TRIAL || state == LicenseStatus.TRIAL_ENDING;
        new LicenseEventHandler(activity, 0).d(usable);
    }
}
