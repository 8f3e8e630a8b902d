// Stand-in for the Baidu TTS SDK's SpeechSynthesizer (no registry serves the SDK; its engine is
// native code with voice models). It keeps the settings it is given and speaks nothing: each speak
// or synthesize request gets the next utterance id and its listener is told, later on the main
// thread, that the synthesis (and for speak the playback) started and finished. stop() drops the
// reports not yet made.
package com.baidu.tts.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {

    public static final String PARAM_TTS_TEXT_MODEL_FILE = "tts_text_model_file";
    public static final String PARAM_TTS_SPEECH_MODEL_FILE = "tts_speech_model_file";
    public static final String PARAM_VOLUME = "volume";
    public static final String PARAM_SPEED = "speed";
    public static final String PARAM_PITCH = "pitch";
    public static final String PARAM_SPEAKER = "speaker";
    public static final String SPEAKER_FEMALE = "0";

    private static SpeechSynthesizer instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<String, String>();
    private Context context;
    private SpeechSynthesizerListener listener;
    private String appId;
    private TtsMode mode;
    private int nextUtteranceId;

    private SpeechSynthesizer() {
    }

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public void setParam(String key, String value) {
        params.put(key, value);
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void initTts(TtsMode mode) {
        this.mode = mode;
    }

    /**
     * Ignores the text and always returns 0; onSynthesizeDataArrived, onSpeechProgressChanged and
     * onError are never sent, though the SDK reports audio data and playback progress.
     */
    public int speak(String text) {
        report(String.valueOf(nextUtteranceId++), true);
        return 0;
    }

    public int synthesize(String text) {
        report(String.valueOf(nextUtteranceId++), false);
        return 0;
    }

    /**
     * Empty here, while the SDK pauses and later resumes the current playback.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }

    public void release() {
        stop();
        listener = null;
        context = null;
    }

    private void report(final String utteranceId, final boolean play) {
        final SpeechSynthesizerListener target = listener;
        if (target == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                target.onSynthesizeStart(utteranceId);
                target.onSynthesizeFinish(utteranceId);
                if (play) {
                    target.onSpeechStart(utteranceId);
                    target.onSpeechFinish(utteranceId);
                }
            }
        });
    }
}
