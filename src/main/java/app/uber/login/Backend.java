package app.uber.login;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shared background thread for network and lookup work.
 */
public final class Backend {
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
}
