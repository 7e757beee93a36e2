package callbacks;

/**
 * Hands an HTTP error status of a request to the callback as inactive, with the status code.
 */
public final class StatusCodePoster implements Runnable {
    public final R0.q_2 onResult;
    public final int httpCode;
    public final int mode;

    public StatusCodePoster(R0.q_2 onResult, int httpCode, int mode) {
        this.onResult = onResult;
        this.httpCode = httpCode;
        this.mode = mode;
    }

    @Override
    public final void run() {
        onResult.b(false, null, httpCode);
    }
}
