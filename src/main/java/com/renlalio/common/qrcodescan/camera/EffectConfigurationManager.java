/*
 * Plays a short beep and a vibration as feedback for a scan. A Builder collects the volume, the
 * vibration length and two on/off switches, and Build binds them to a Context. onActivityResume
 * releases any old MediaPlayer, checks the ringer mode to decide whether sound is allowed, and
 * then loads and prepares the raw beep resource. onActivityDestory releases the player and clears
 * both runtime flags. playBeepSoundAndVibrate does nothing until onActivityResume has run, because
 * both runtime flags start false and the player starts null.
 */
package com.renlalio.common.qrcodescan.camera;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.renlalio.yflib.R;

import java.io.IOException;

/**发出声音和震动的管理类
 */
public class EffectConfigurationManager {
	/**
	 * Used for system services and resources; when it is an Activity, initBeepSound also points
	 * that Activity's volume keys at the music stream.
	 */
	private Context context;
	private float beepVolume;                               //beep声音
	private long vibrateDuration;                           //震动持续的时间
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	/**
	 * Runtime gate: set in onActivityResume and false whenever the ringer is silent or
	 * vibrate-only. A beep needs both this flag and the configured playBeep.
	 */
	private boolean state_playBeep;                         //设置扫描到条码时是否适合播散播放提示音
	private boolean vibrate;
	/**
	 * True after onActivityResume and false after onActivityDestory; vibration needs both this
	 * flag and the configured vibrate.
	 */
	private boolean state_vibrate;                          //设置扫描到条码时是否适合震动

	private EffectConfigurationManager(Context context, Builder builder) {
		this.context = context;
		this.beepVolume = builder.beepVolume;
		this.vibrateDuration = builder.vibrateDuration;
		this.playBeep = builder.playBeep;
		this.vibrate = builder.vibrate;
	}

	/**
	 * 播放声音并震动
	 */
	public void playBeepSoundAndVibrate() {
		// mediaPlayer is null when preparing it failed, so a missing or unreadable sound skips the
		// beep instead of throwing.
		if (playBeep && state_playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate && state_vibrate) {
			Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(vibrateDuration);
		}
	}

	/**
	 * activity可见时要执行的操作
	 */
	public void onActivityResume() {
		// 如果已经有mediaPlayer了，就先将他release掉
		release();

		// The flag must be settled before initBeepSound runs, because that method builds a player
		// only when the flag is true, so in silent mode no player is created.
		state_playBeep=true;
		// 当手机静音时，不播放声音
		AudioManager audioService = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			state_playBeep = false;
		}
		initBeepSound();
		state_vibrate = true;
	}

	/**
	 * activity销毁时要执行的操作：释放mediaPlayer并关闭提示音和震动
	 */
	public void onActivityDestory(){
		release();
		state_playBeep=false;
		state_vibrate = false;
		
	}

	/**
	 * 取得对应的铃声文件,扫取结果声音(比如bi的声音)
	 */
	private void initBeepSound() {
		// onActivityResume releases the player first, so when called from there the null check
		// always passes and no second player is created.
		if (playBeep && state_playBeep && mediaPlayer == null) {
			// 将铃声的模式设为：媒体模式，使用模式控制器去取得模式的音量
			if (context instanceof Activity){
				((Activity) context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
			}
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// 重新定向到初始位置
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mediaPlayer) {
					// Rewinding on completion lets the same prepared player start again on the
					// next scan without preparing it again.
					mediaPlayer.seekTo(0);
				}
			});
			AssetFileDescriptor file = context.getResources().openRawResourceFd(R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(beepVolume, beepVolume);
				mediaPlayer.prepare();
			} catch (IOException e) {
				// Dropping the player on failure makes later calls to playBeepSoundAndVibrate skip
				// the sound.
				mediaPlayer = null;
			}
		}
	}

	/**
	 * 如果已经有mediaPlayer了，就先将他release掉
	 */
	private void release(){
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	public static class Builder{
		/**
		 * Passed to setVolume as both the left and right gain, on the 0.0 to 1.0 scale.
		 */
		private static final float BEEP_VOLUME = 0.10f;

		/**
		 * Milliseconds, handed to Vibrator.vibrate.
		 */
		private static final long VIBRATE_DURATION = 200L;


		private float beepVolume = BEEP_VOLUME;                                 //beep声音大小
		private long vibrateDuration = VIBRATE_DURATION;                        //震动持续的时间
		private boolean playBeep = true;
		private boolean vibrate = true;

		public Builder(){

		}

		public Builder setBeepVolume(float beepVolume){
			this.beepVolume = beepVolume;
			return this;
		}

		public Builder setVibrateDuration(long vibrateDuration){
			this.vibrateDuration = vibrateDuration;
			return this;
		}

		public Builder setPlayBeep(boolean playBeep){
			this.playBeep = playBeep;
			return this;
		}

		public Builder setVibrate(boolean vibrate){
			this.vibrate = vibrate;
			return this;
		}

		/**
		 * Each call creates a new manager from the builder's current values; the manager needs
		 * onActivityResume before it produces any effect.
		 */
		public EffectConfigurationManager Build(Context context){
			return new EffectConfigurationManager(context,this);
		}
	}
}
