/*
 * Stands for androidx.emoji2's background default-font loader under the name R8 gave it (field a
 * is the Context); its work runs in BackgroundTask's last branch on a one-thread executor.
 */
package androidx.emoji2.text;

import android.content.Context;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.uber.login.BackgroundTask;

public final class l_2 implements EmojiCompat.MetadataRepoLoader {
    public final Context a;

    public l_2(Context context) {
        this.a = context.getApplicationContext();
    }

    @Override
    public void load(EmojiCompat.MetadataRepoLoaderCallback loaderCallback) {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 15L, TimeUnit.SECONDS, new LinkedBlockingDeque<>());
        executor.allowCoreThreadTimeOut(true);
        executor.execute(new BackgroundTask(this, new P0.a_2(null, loaderCallback), executor, 4));
    }
}
