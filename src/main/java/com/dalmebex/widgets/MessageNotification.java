/*
 * Polls a server for new chat messages, stores them in the local message table and alerts the
 * user. init builds the shared static state once, and startCheckMessage posts
 * CheckMessageRunnable, which signs in again if needed and starts a fetch. The result reaches
 * DataReadyHandler, which saves the rows, calls hasNewMessage and schedules the next check 10
 * seconds later. hasNewMessage plays a sound, then either messages a registered handler or posts a
 * status-bar notification.
 */
package com.dalmebex.widgets;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.dalmebex.R;
import com.dalmebex.activities.MessageServiceActivity;
import com.dalmebex.db.remote.DefaultRemoteData;
import com.dalmebex.db.remote.RemoteData;
import com.dalmebex.db.user.Message;
import com.dalmebex.misc.Profile;
import com.dalmebex.misc.SignIn;
import com.dalmebex.misc.Utils;

import java.util.List;

public class MessageNotification {

	static final int INTERVAL = 10000;
	static final int NOTIFY_ID = 1;

	static SharedPreferences prefs;
	static Context context;
	static Message db;
	static RemoteData remoteData;
	static NotificationManager notificationManager;

	static Handler dataReadyHandler;
	static Runnable checkMessageRunnable;
	static Handler hasNewMessageHandler;
	
	/**
	 * When set, the next data-ready result is dropped without being stored or announced, and the
	 * flag clears itself.
	 */
	public static boolean skip;
	static boolean inited;
	static boolean started;
	static String lastUploadedMessageTime;

	public static void init(Activity activity) {
		// Guarded so that repeat calls keep the first setup; the application context is kept
		// because it outlives the activity.
		if (!inited) {
			context = activity.getApplicationContext();
			db = new Message(context);
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
			// The Handler binds to the looper of the thread calling init, so data callbacks and
			// queued checks run there.
			dataReadyHandler = new Handler(new DataReadyHandler());
			remoteData = new DefaultRemoteData(
					context.getString(R.string.uri_message_get_new));
			remoteData.setOnDataReadyHandler(dataReadyHandler);
			checkMessageRunnable = new CheckMessageRunnable();
			inited = true;
		}
	}

	
	public static void startCheckMessage() {
		if (!started) {
			started = true;
			dataReadyHandler.post(checkMessageRunnable);
		}
	}
	
	public static void clearNotification() {
		if (notificationManager != null) {
			notificationManager.cancelAll();
		}
	}
	
	public static void setHasNewMessageHandler(Handler handler) {
		hasNewMessageHandler = handler;
	}
	
	public static void removeHasNewMessageHandler() {
		hasNewMessageHandler = null;
	}
	
	private static void hasNewMessage(List<Bundle> messages) {
		// play notification ring tone
		Uri messageSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		RingtoneManager.getRingtone(context, messageSound).play();
		
		// A registered handler takes priority: it gets an empty message with what 0, and no
		// notification is posted.
		if (hasNewMessageHandler == null) {
			// notify by status bar
			Intent notificationIntent = new Intent(context,
					MessageServiceActivity.class);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					notificationIntent, 0);
			
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Callers pass a non-empty list, so messages.get(0) exists for the text.
			Notification notification = new Notification.Builder(context)
					.setContentTitle("您有" + messages.size() + "条新消息")
					.setContentText(messages.get(0).getString("msg"))
					.setSmallIcon(R.drawable.avatar_service)
					.setWhen(System.currentTimeMillis())
					.setContentIntent(contentIntent)
					.setAutoCancel(true)
					.build();
			notificationManager.notify(NOTIFY_ID, notification);
			
		} else {
			hasNewMessageHandler.sendEmptyMessage(0);
		}

	}
	
	private static class CheckMessageRunnable implements Runnable {

		@Override
		public void run() {
			checkSignIn();
			checkMessage();
		}

		private void checkSignIn() {
			// Signs in again only when the stored flag says the user was signed in but Profile
			// reports otherwise.
			if (prefs.getBoolean("signedIn", false)) {
				if (!Profile.checkSignIn(null)) {
					SignIn signIn = new SignIn(context, null, null, null);
					signIn.doSignIn(false);
				}
			}
		}

		private void checkMessage() {
			if (prefs.getBoolean("message_push_enable", true)) {
				if (Profile.checkSignIn(null)) {
					// Asks the server for messages newer than the latest locally uploaded row, or
					// newer than a fixed early time when there is none; the next run is scheduled
					// by DataReadyHandler, not here.
					Bundle lastRow = db.getLastUploaded();
					lastUploadedMessageTime = lastRow == null ? "1900.01.01 00:00:00"
							: lastRow.getString("created");
					remoteData.appendParam("created", lastUploadedMessageTime);
					remoteData.fetch();

				} else {
					// No fetch means no callback, so the runnable reschedules itself; the same
					// holds when push is turned off.
					dataReadyHandler.postDelayed(this, INTERVAL);
				}
			} else {
				dataReadyHandler.postDelayed(this, INTERVAL);
			}
		}
	}

	private static class DataReadyHandler implements Handler.Callback {

		@Override
		public boolean handleMessage(android.os.Message msg) {

			if (msg.what == RemoteData.DATA_READY) {
				if (skip) {
					skip = false;
				} else {
					List<Bundle> list = Utils.jsonStringToBundleList((String)msg.obj);
					if (list != null && !list.isEmpty()) {
						for (Bundle bundle : list) {
							// Dashes become dots so stored times match the dotted form sent as the
							// created parameter.
							bundle.putString("created",
									bundle.getString("created").replaceAll("-", "."));
							bundle.putString("uploaded", "1");

							Bundle row = db.newRecord();
							for (String column : bundle.keySet()) {
								row.putString(column, bundle.getString(column).trim());
							}
							db.create(row);
						}
						
						hasNewMessage(list);
					}
				}
			}
			
			// Rescheduled for every message this handler sees, including skipped or empty results,
			// which keeps the polling loop alive.
			dataReadyHandler.postDelayed(checkMessageRunnable, INTERVAL);
			
			return false;
		}

	}

}
