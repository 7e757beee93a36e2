/*
 * Stands for androidx.emoji2's background-load callback under the name R8 gave it: it hands the
 * outcome on and then shuts the loading executor down.
 */
package androidx.emoji2.text;

import java.util.concurrent.ThreadPoolExecutor;

import P0.a_2;

public final class k_2 extends EmojiCompat.MetadataRepoLoaderCallback {
    public final a_2 callback;
    public final ThreadPoolExecutor executor;

    public k_2(a_2 callback, ThreadPoolExecutor executor) {
        this.callback = callback;
        this.executor = executor;
    }

    @Override
    public void onLoaded(MetadataRepo metadataRepo) {
        try {
            callback.callback.onLoaded(metadataRepo);
        } finally {
            executor.shutdown();
        }
    }

    @Override
    public void onFailed(Throwable throwable) {
        try {
            callback.B(throwable);
        } finally {
            executor.shutdown();
        }
    }
}
