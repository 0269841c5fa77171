package com.dalmebex.misc;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;

/**
 * Records, uploads and plays the voice messages of the service chat, one at a time.
 */
public class Audio {
	private static Audio instance;
	private Context context;
	private Bundle record;
	private MediaPlayer.OnCompletionListener onCompletionListener;
	private OnAudioReadyListener onAudioReadyListener;

	public interface OnAudioReadyListener {
		void onReady();
	}

	private Audio(Context context) {
		this.context = context.getApplicationContext();
	}

	public static Audio getInstance(Context context) {
		if (instance == null)
			instance = new Audio(context);
		return instance;
	}

	public void setMessageRecord(Bundle record) {
		this.record = record;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		onCompletionListener = listener;
	}

	public void setOnAudioReadyListener(OnAudioReadyListener listener) {
		onAudioReadyListener = listener;
	}

	public void startPlaying() {
	}

	public void stopPlaying() {
	}

	public void startRecording(Handler handler) {
	}

	public void stopRecording() {
	}

	public void remove() {
	}

	public void release() {
	}

	public void upload(Handler handler) {
	}

	public void playMessageSent() {
	}
}
