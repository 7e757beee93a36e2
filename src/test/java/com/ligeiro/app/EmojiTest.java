/*
 * Checks that emoji loading fails when no font provider exists, and that the loader task then
 * reports the failure and shuts down its executor. The main screen is started, the EmojiCompat
 * state is polled until it leaves LOADING, and then a BackgroundTask runs directly on a fresh
 * executor with a callback that captures the error.
 */
package com.ligeiro.app;

import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.MetadataRepo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import P0.a_2;
import app.uber.login.BackgroundTask;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class EmojiTest {
    @Test
    public void withoutAFontProviderTheLoadFailsAndTheExecutorStops() throws Exception {
        Support.main();
        // Polls at most 100 times, sleeping 20 ms and settling each time, so the wait is bounded
        // at roughly two seconds. The loop exits as soon as the state is no longer LOADING.
        for (int i = 0; i < 100 && EmojiCompat.get().getLoadState() == EmojiCompat.LOAD_STATE_LOADING; i++) {
            Thread.sleep(20);
            Support.settle();
        }
        assertEquals(EmojiCompat.LOAD_STATE_FAILED, EmojiCompat.get().getLoadState());

        // A one-element array lets the anonymous callback hand the error back to the test method.
        Throwable[] failure = new Throwable[1];
        // The core size is 0 and the keep-alive is one second, so the pool keeps no idle thread;
        // the shutdown asserted below must come from the task itself.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        EmojiCompat.MetadataRepoLoaderCallback callback = new EmojiCompat.MetadataRepoLoaderCallback() {
            public void onLoaded(MetadataRepo repo) { }
            public void onFailed(Throwable throwable) { failure[0] = throwable; }
        };
        new BackgroundTask(new androidx.emoji2.text.l_2(RuntimeEnvironment.getApplication()), new a_2(null, callback), executor, 4).run();
        assertEquals("EmojiCompat font provider not available on this device.", failure[0].getMessage());
        assertTrue(executor.isShutdown());
    }
}
