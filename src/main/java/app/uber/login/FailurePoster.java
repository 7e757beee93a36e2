package app.uber.login;

/**
 * Hands a failed licence request (code 0: no answer) to the callback as inactive.
 */
public final class FailurePoster implements Runnable {
    public final R0.q_2 onResult;
    public final int code;

    public FailurePoster(R0.q_2 onResult, int code) {
        this.onResult = onResult;
        this.code = code;
    }

    @Override
    public final void run() {
        onResult.b(false, null, code);
    }
}
