/*
 * Single shared player for previewing background music. Each play call releases the previous
 * player, so at most one track plays at a time.
 */
package com.dorvatix.growupkids.subject;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.dorvatix.growupkids.utils.log.LogUtil;

/**
 * 背景音乐试听：同一时间只播放一首
 */
public class MusicPlayer {

	private static MusicPlayer instance;
	private MediaPlayer mediaPlayer;

	public static synchronized MusicPlayer getInstance() {
		if (instance == null) {
			instance = new MusicPlayer();
		}
		return instance;
	}

	private MusicPlayer() {
	}

	public void play(String url) {
		// Releasing first drops any track that is still playing or preparing.
		release();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
			}
		});
		try {
			mediaPlayer.setDataSource(url);
			// Preparation runs asynchronously, and the listener starts playback once it is ready.
			// If setDataSource throws, the error is only logged and the player stays idle until
			// the next play or release.
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			LogUtil.e(this, "play " + url + " " + e);
		}
	}

	public void pause() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	public void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

}
