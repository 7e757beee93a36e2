package app.uber.login;

import java.util.List;

/**
 * Hands a list of suggestions to the callback on the thread that runs it.
 */
public final class SuggestionsDispatcher implements Runnable {
    public final PlacesSuggestionsCallback callback;
    public final int mode;
    public final List list;

    public SuggestionsDispatcher(PlacesSuggestionsCallback callback, int mode, List list) {
        this.callback = callback;
        this.mode = mode;
        this.list = list;
    }

    @Override
    public final void run() {
        callback.d(list);
    }
}
