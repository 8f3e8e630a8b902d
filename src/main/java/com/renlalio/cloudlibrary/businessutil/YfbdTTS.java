/*
 * Wraps the Baidu SpeechSynthesizer singleton to speak text offline or online (MIX mode) with a
 * female voice. copyAssets puts the text model, the speech model and the license into the app's
 * files directory. The constructor points the engine at those same paths, so the copy has to
 * happen first for the offline models to be found. speak, synthesize, pause, resume and stop
 * forward to the engine, and a negative result from speak or synthesize becomes a toast. The
 * instance is also the engine's listener; only onError acts, and it passes its text through a
 * Handler that shows the toast.
 */
package com.renlalio.cloudlibrary.businessutil;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizeBag;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class YfbdTTS implements SpeechSynthesizerListener {
    private Context context;
    private SpeechSynthesizer synthesizer;
    private static final String licenseFileName = "baidu_tts_license";
    private static final String textModelFileName = "bd_etts_text.dat";
    private static final String speechModelFileName = "bd_etts_speech_female.dat";


    public YfbdTTS(Context context) {
        this.context = context;
        initSynthesizer();
    }

    /**
     * Both model files go under files/YFtts, while the license goes to the root of the files
     * directory. overWrite is false, so a file that is already present is kept and never refreshed
     * from the assets.
     */
    public static void copyAssets(Context context) {
        String ttsPath = context.getFilesDir().getAbsolutePath() + File.separator + "YFtts";//tts_path

        String ttsMidPath = "tts" + File.separator;
        ensureDirectory(ttsPath);

        copyAssetFile(context, false, ttsMidPath + speechModelFileName, ttsPath + "/" + speechModelFileName);//语音合成的模板文件

        copyAssetFile(context, false, ttsMidPath + textModelFileName, ttsPath + "/" + textModelFileName);

        copyAssetFile(context, false, ttsMidPath + licenseFileName, context.getFilesDir().getAbsolutePath() + "/" + licenseFileName);
    }

    /**
     * A copy happens when overWrite is set or the target does not exist. Bytes are streamed in
     * 1024-byte chunks until read returns -1. IO errors are printed and swallowed, so callers
     * cannot tell whether the copy succeeded. Both streams are closed in finally whichever step
     * failed.
     */
    private static void copyAssetFile(Context context, boolean overWrite, String source, String target) {
        File file = new File(target);
        if (overWrite || (!overWrite && !file.exists())) {//如果路径存在，则不会去复制了。
            InputStream is = null;
            FileOutputStream fos = null;
            try {

                is = context.getResources().getAssets().open(source);
                fos = new FileOutputStream(target);
                byte[] buffer = new byte[1024];
                int size = 0;
                while ((size = is.read(buffer, 0, 1024)) >= 0) {
                    fos.write(buffer, 0, size);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {

                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Built without a Looper argument, so it binds to the looper of the thread that constructs
     * YfbdTTS. Only what == 0 is handled, which is the value postMessage produces.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    showMessageToast(msg);
                    break;
                default:
                    break;
            }
        }
    };

    private void showMessageToast(Message msg) {
        String str = (String) msg.obj;

        Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
    }

    private static void ensureDirectory(String dirPath) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    private void showToast(String str) {
        Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
    }

    /**
     * The parameters are set before initTts so the engine starts with them. The model paths must
     * match the ones copyAssets writes. Volume 9, speed 5 and pitch 5 are passed as strings, as
     * setParam takes them.
     */
    private void initSynthesizer() {
        String ttsPath = context.getFilesDir().getAbsolutePath() + File.separator + "YFtts";

        synthesizer = SpeechSynthesizer.getInstance();
        synthesizer.setContext(context);
        synthesizer.setSpeechSynthesizerListener(this);

        // 设置文本模型文件路径 (离线引擎使用)
        synthesizer.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, ttsPath
                + "/" + textModelFileName);
        // 设置语音模型文件路径 (离线引擎使用)
        synthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE,
                ttsPath + "/" + speechModelFileName);

        // 设置 APPID等其他参数
        synthesizer.setAppId(AccessUtils.getTtsAppId(context));
        // 音量
        synthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, "9");
        // 语速
        synthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, "5");
        // 语调
        synthesizer.setParam(SpeechSynthesizer.PARAM_PITCH, "5");
        // The female speaker matches the female speech model file copied by copyAssets.
        synthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, SpeechSynthesizer.SPEAKER_FEMALE);
        // 初始化合成引擎
        synthesizer.initTts(TtsMode.MIX);
    }

    /**
     * Message.obtain returns a message with what cleared to 0, so handleMessage routes it to
     * showMessageToast.
     */
    private void postMessage(String message) {
        Message msg = Message.obtain();
        msg.obj = message;
        handler.sendMessage(msg);
    }

    @Override
    public void onError(String s, SpeechError speechError) {
        // Going through the handler shows the toast on the handler's thread rather than on
        // whichever thread delivers the callback. The utterance id s ties the error to the text
        // that failed.
        postMessage("onError error=(" + speechError.code + ")" + speechError.description + "--utteranceId=" + s);
    }


    @Override
    public void onSpeechFinish(String arg0) {
    }

    @Override
    public void onSpeechProgressChanged(String arg0, int arg1) {
    }

    @Override
    public void onSpeechStart(String arg0) {
    }

    @Override
    public void onSynthesizeDataArrived(String s, byte[] bytes, int i) {
    }

    @Override
    public void onSynthesizeFinish(String arg0) {
    }

    @Override
    public void onSynthesizeStart(String arg0) {
    }

    /**
     * The utterance id set here is the string that the listener callbacks receive, such as the s
     * in onError.
     */
    public SpeechSynthesizeBag createSpeechBag(String text, String utteranceId) {
        SpeechSynthesizeBag speechSynthesizeBag = new SpeechSynthesizeBag();
        speechSynthesizeBag.setText(text);
        speechSynthesizeBag.setUtteranceId(utteranceId);
        return speechSynthesizeBag;
    }

    public void release() {
        synthesizer.release();
    }

    /**
     * The device vibrates for 200 ms before the text is queued. A negative engine code is shown
     * verbatim as the toast text.
     */
    public void speak(String text) {
        GeometryUtils.vibrate(context, 200L);

        int result = synthesizer.speak(text);
        if (result < 0) {
            showToast("" + result);

        }
    }

    public void pause() {
        // 暂停播放合成输出
        synthesizer.pause();
    }

    /**
     * Unlike speak, this call does not vibrate. The synthesized data arrives through
     * onSynthesizeDataArrived, which ignores it here.
     */
    public void synthesize(String text) {
        int result = synthesizer.synthesize(text);
        if (result < 0) {
            showToast("" + result);
        }
    }

    public void resume() {
        // 继续播放合成输出
        synthesizer.resume();
    }

    public void stop() {
        synthesizer.stop();
    }


}
