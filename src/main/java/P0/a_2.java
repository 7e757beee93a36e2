/*
 * Stands for library code that R8 merged under one name: androidx.emoji2's default font-provider
 * config (m, whose field b is its metadata loader) and its load callback (B reports a failure).
 */
package P0;

import android.content.Context;

import androidx.emoji2.text.DefaultEmojiCompatConfig;
import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.FontRequestEmojiCompatConfig;
import androidx.emoji2.text.q_2;

public class a_2 {
    public final Object b;
    public final EmojiCompat.MetadataRepoLoaderCallback callback;

    public a_2(Object loader, EmojiCompat.MetadataRepoLoaderCallback callback) {
        this.b = loader;
        this.callback = callback;
    }

    /** The default font-provider config, or null when the device has no emoji font provider. */
    public static a_2 m(Context context) {
        FontRequestEmojiCompatConfig config = DefaultEmojiCompatConfig.create(context);
        return config == null ? null : new a_2(new q_2(config), null);
    }

    public void B(Throwable throwable) {
        callback.onFailed(throwable);
    }
}
