package com.dalmebex.misc;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalmebex.R;
import com.dalmebex.db.remote.ByteArrayOutputStreamRemoteData;
import com.dalmebex.db.remote.DefaultRemoteData;
import com.dalmebex.db.remote.RemoteData;

import java.io.File;
import java.io.IOException;

/**
 * Records, uploads and plays the voice messages of the service chat, one at a time. The clip of a
 * message is the file PATH/<_id>.amr; a clip of the service that is not there yet is downloaded by
 * its key, which the message carries in msg.
 */
public class Audio {
	private static final String TAG = "Audio";
	private static Audio instance;
	private Context context;
	private String path;
	private Bundle record;
	private MediaPlayer.OnCompletionListener onCompletionListener;
	private OnAudioReadyListener onAudioReadyListener;
	private MediaRecorder recorder;
	private MediaPlayer player;
	private Handler recordedHandler;
	private boolean recording;

	public interface OnAudioReadyListener {
		void onReady();
	}

	private Audio(Context context) {
		this.context = context.getApplicationContext();
		path = Utils.getSDCardPath(context) + "/audio/";
		Utils.initDataPath(context, path);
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

	private File getFile(Bundle message) {
		return new File(path + message.getString("_id") + ".amr");
	}

	/** Plays the record's clip, downloading it first when it is not there. */
	public void startPlaying() {
		final Bundle item = record;
		final File file = getFile(item);
		if (file.exists()) {
			play(file);
			return;
		}
		RemoteData remoteData = new ByteArrayOutputStreamRemoteData(context.getString(R.string.uri_message_get_audio)
				+ "?file=" + Uri.encode(item.getString("msg")));
		remoteData.setOnDataReadyHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// another clip may have been chosen while this one downloaded
				if (msg.what == RemoteData.DATA_READY && item == record && Utils.saveDownload(msg, file))
					play(file);
			}
		});
		remoteData.fetch();
	}

	private void play(File file) {
		stopPlaying();
		player = new MediaPlayer();
		try {
			player.setDataSource(file.getPath());
			player.prepare();
		} catch (IOException e) {
			Log.logError(TAG, e);
			stopPlaying();
			return;
		}
		player.setOnCompletionListener(onCompletionListener);
		player.start();
		if (onAudioReadyListener != null)
			onAudioReadyListener.onReady();
	}

	public void stopPlaying() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	/** Records into the record's clip; handler hears once stopRecording has run. */
	public void startRecording(Handler handler) {
		recordedHandler = handler;
		recording = true;
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(getFile(record).getPath());
		try {
			recorder.prepare();
			recorder.start();
		} catch (IOException e) {
			Log.logError(TAG, e);
		}
	}

	/**
	 * Stops a running recording. The handler is told by a message, so the caller first gives the
	 * record its length, or drops it with remove().
	 */
	public void stopRecording() {
		if (!recording)
			return;
		recording = false;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// stopped right after the start: there is no clip
			Log.logError(TAG, e);
		}
		recorder.release();
		recorder = null;
		recordedHandler.sendEmptyMessage(0);
	}

	/** Deletes the record's clip; a recording not sent yet is not sent. */
	public void remove() {
		if (recordedHandler != null)
			recordedHandler.removeMessages(0);
		getFile(record).delete();
	}

	public void release() {
		stopPlaying();
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
		recording = false;
	}

	/** Uploads the record's clip; handler gets DATA_READY or SERVER_ERROR. */
	public void upload(Handler handler) {
		// upload() ends its client, so every upload takes a new one
		RemoteData remoteData = new DefaultRemoteData(context.getString(R.string.uri_message_upload_audio)
				+ "?_id=" + record.getString("_id") + "&created=" + Uri.encode(record.getString("created")));
		remoteData.setOnDataReadyHandler(handler);
		remoteData.upload(getFile(record).getPath());
	}

	public void playMessageSent() {
		MediaPlayer sent = MediaPlayer.create(context, R.raw.sent_message);
		// null where the sound can't be played
		if (sent == null)
			return;
		sent.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		sent.start();
	}
}
