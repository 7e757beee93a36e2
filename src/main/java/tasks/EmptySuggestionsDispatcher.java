package tasks;

import app.uber.login.PlacesSuggestionsCallback;

import kotlin.collections.CollectionsKt;

/**
 * Hands the empty list to the callback, for a request that got an error status.
 */
public final class EmptySuggestionsDispatcher implements Runnable {
    public final int mode;
    public final PlacesSuggestionsCallback callback;

    public EmptySuggestionsDispatcher(int mode, PlacesSuggestionsCallback callback) {
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public final void run() {
        callback.d(CollectionsKt.emptyList());
    }
}
