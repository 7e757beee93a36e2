package app.uber.login;

/**
 * Hands the licence server's answer (ativo, motivo) to the callback on the thread that runs it.
 */
public final class ResultPoster implements Runnable {
    public final R0.q_2 onResult;
    public final boolean ativo;
    public final String motivo;

    public ResultPoster(R0.q_2 onResult, boolean ativo, String motivo) {
        this.onResult = onResult;
        this.ativo = ativo;
        this.motivo = motivo;
    }

    @Override
    public final void run() {
        onResult.b(ativo, motivo, null);
    }
}
