/*
 * Records the microphone to AMR files and plays audio files back, with one recorder and one player
 * at a time. startRecording shows a non-cancelable dialog whose stop button ends the recording and
 * sends message 2 with the path. play toggles playback and swaps the view's icon between playstop
 * and audio. release frees both the recorder and the player.
 */
package com.renlalio.cloudlibrary.businessutil;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;

import com.renlalio.cloudlibrary.customview.FilterImageView;
import com.renlalio.res.R;

import java.io.File;

/**
 * 录音与播放. A recording runs while its dialog shows; stopping it sends the handler message 2
 * with the new file's path.
 */
public class AudioRecorder {

    private Context context;
    private Handler handler;
    private MediaRecorder recorder;
    private MediaPlayer player;
    private FilterImageView playingView;

    public AudioRecorder(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void startRecording(String dir) {
        new File(dir).mkdirs();
        // Named after the start time in milliseconds, so each start writes a new file.
        final String path = dir + File.separator + System.currentTimeMillis() + ".amr";
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(path);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            stopRecorder();
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(R.string.common_recording)
                .setCancelable(false)
                .setPositiveButton(R.string.common_stop, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        stopRecorder();
                        handler.obtainMessage(2, path).sendToTarget();
                    }
                }).show();
    }

    private void stopRecorder() {
        if (recorder != null) {
            try {
                // MediaRecorder.stop throws when nothing has been recorded yet. The recorder is
                // still released below.
                recorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            recorder.release();
            recorder = null;
        }
    }

    /**
     * Plays the file, showing the stop icon on the view until it ends; playing again stops it.
     */
    public void play(String path, FilterImageView view) {
        // A call while playing only stops playback; it does not start the new path.
        if (player != null) {
            stopPlaying();
            return;
        }
        try {
            player = new MediaPlayer();
            player.setDataSource(path);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The same cleanup runs at the natural end, restoring the audio icon.
                    stopPlaying();
                }
            });
            player.prepare();
            player.start();
            playingView = view;
            view.setImageResource(R.drawable.playstop);
        } catch (Exception e) {
            e.printStackTrace();
            // If setDataSource or prepare fails, playingView is not yet set, so only the player is
            // released.
            stopPlaying();
        }
    }

    private void stopPlaying() {
        if (player != null) {
            player.release();
            player = null;
        }
        if (playingView != null) {
            playingView.setImageResource(R.drawable.audio);
            playingView = null;
        }
    }

    public void release() {
        stopRecorder();
        stopPlaying();
    }
}
