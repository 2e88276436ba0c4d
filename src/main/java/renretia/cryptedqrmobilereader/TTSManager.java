/*
 * Wraps one TextToSpeech engine: init creates it, initQueue queues text to be spoken, and shutDown
 * releases it.
 */
package renretia.cryptedqrmobilereader;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.Locale;

/**
 * Reads text aloud through the platform TextToSpeech engine.
 */
public class TTSManager {

    private static final String TAG = "TTSManager";

    private TextToSpeech mTts = null;

    public void init(Context context) {
        // The engine starts asynchronously. The default locale is applied only after onInit
        // reports success, and a failure is only logged.
        mTts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    mTts.setLanguage(Locale.getDefault());
                } else {
                    Log.e(TAG, "TextToSpeech init failed: " + status);
                }
            }
        });
    }

    public void initQueue(String text) {
        // init must run first or mTts is null. QUEUE_ADD plays the text after whatever is already
        // queued instead of cutting it off.
        mTts.speak(text, TextToSpeech.QUEUE_ADD, null);
    }

    public void shutDown() {
        mTts.shutdown();
    }
}
