/*
 * Watches text-to-speech utterances for MainActivity. When any utterance other than the warm-up
 * one finishes or fails, it posts MainActivityTask mode 0 to the UI thread. The warm-up utterance
 * is recognised by comparing its id with ttsWarmupTag. Start events are ignored.
 */
package app.uber.login;

import android.speech.tts.UtteranceProgressListener;

import com.ligeiro.app.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class TtsProgressListener extends UtteranceProgressListener {
    public final MainActivity activity;

    public TtsProgressListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.speech.tts.UtteranceProgressListener
    public final void onDone(String utteranceId) {
        MainActivity mainActivity = this.activity;
        // Callbacks may arrive off the UI thread, hence runOnUiThread. The warm-up id returns
        // early so it never triggers the task.
        if (Intrinsics.areEqual(utteranceId, mainActivity.ttsWarmupTag)) {
            return;
        }
        mainActivity.runOnUiThread(new MainActivityTask(mainActivity, 0));
    }

    @Override // android.speech.tts.UtteranceProgressListener
    public final void onError(String utteranceId) {
        MainActivity mainActivity = this.activity;
        if (Intrinsics.areEqual(utteranceId, mainActivity.ttsWarmupTag)) {
            return;
        }
        mainActivity.runOnUiThread(new MainActivityTask(mainActivity, 0));
    }

    @Override // android.speech.tts.UtteranceProgressListener
    public final void onStart(String utteranceId) {
    }
}
