/*
 * Polls a server for new system messages, saves them to the local system-message table and alerts
 * the user, using the same init, start, fetch and callback loop as the chat notifier. Unlike that
 * loop, it has no push preference or skip flag, and the time sent to the server is cached in
 * lastMessageTime. isMessageUpdated marks that cache as stale: init and hasNewMessage set it, and
 * the next check then re-reads the newest stored row.
 */
package com.dalmebex.widgets;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.dalmebex.R;
import com.dalmebex.db.remote.DefaultRemoteData;
import com.dalmebex.db.remote.RemoteData;
import com.dalmebex.db.user.MessageSystem;
import com.dalmebex.misc.Profile;
import com.dalmebex.misc.SignIn;
import com.dalmebex.misc.Utils;

import java.util.List;

public class MessageSystemNotification {

	static final int INTERVAL = 10000;
	static final int NOTIFY_ID = 1;

	static SharedPreferences prefs;
	static Context context;
	static MessageSystem db;
	static RemoteData remoteData;
	static NotificationManager notificationManager;

	static Handler dataReadyHandler;
	static Runnable checkMessageRunnable;
	static Handler hasNewMessageHandler;

	static boolean inited;
	static boolean started;
	static Boolean isMessageUpdated;
	static String lastMessageTime;

	public static void init(Activity activity) {
		if (!inited) {
			context = activity.getApplicationContext();
			db = new MessageSystem(context);
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
			dataReadyHandler = new Handler(new DataReadyHandler());
			remoteData = new DefaultRemoteData(
					context.getString(R.string.uri_message_system_get_new));
			remoteData.setOnDataReadyHandler(dataReadyHandler);
			// Marks the cache as stale so the first check reads the newest stored row before
			// fetching.
			lastMessageUpdated();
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
		// DataReadyHandler has already saved the rows, so the re-read on the next check picks up
		// their newest time.
		lastMessageUpdated();
		
		// play notification ring tone
		Uri messageSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		RingtoneManager.getRingtone(context, messageSound).play();
		
		if (hasNewMessageHandler == null) {
			// notify by status bar
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// No content intent is set, so unlike the chat notification this one opens no screen.
			Notification notification = new Notification.Builder(context)
					.setContentTitle("您有" + messages.size() + "条新系统消息")
					.setContentText(messages.get(0).getString("title"))
					.setSmallIcon(R.drawable.zhuanshutouxiang)
					.setWhen(System.currentTimeMillis())
					.setAutoCancel(true)
					.build();
			// Uses the same id, 1, as MessageNotification, so a newer alert from either replaces
			// the other's.
			notificationManager.notify(NOTIFY_ID, notification);
			
		} else {
			hasNewMessageHandler.sendEmptyMessage(0);
		}

	}
	
	/**
	 * Public so other code can force the next check to re-read the newest row from the table.
	 */
	public static void lastMessageUpdated() {
		isMessageUpdated = true;
	}
	
	private static class CheckMessageRunnable implements Runnable {

		@Override
		public void run() {
			checkSignIn();
			checkMessage();
		}

		private void checkSignIn() {
			if (prefs.getBoolean("signedIn", false)) {
				if (!Profile.checkSignIn(null)) {
					SignIn signIn = new SignIn(context, null, null, null);
					signIn.doSignIn(false);
				}
			}
		}

		private void checkMessage() {
			if (Profile.checkSignIn(null)) {
				// refresh last message time if necessary
				synchronized (isMessageUpdated) {
					// Re-reads the table only when the cache is marked stale; otherwise the time
					// cached by an earlier check is sent again.
					if (isMessageUpdated) {
						Bundle lastRow = db.getLast();
						lastMessageTime = lastRow == null ? "1900.01.01 00:00:00"
								: lastRow.getString("created");
						isMessageUpdated = false;
					}
				}
				
				remoteData.appendParam("created", lastMessageTime);
				remoteData.fetch();

			} else {
				// Without a fetch no callback arrives, so the runnable reschedules itself.
				dataReadyHandler.postDelayed(this, INTERVAL);
			}
		}
	}

	private static class DataReadyHandler implements Handler.Callback {

		@Override
		public boolean handleMessage(Message msg) {

			if (msg.what == RemoteData.DATA_READY) {
				List<Bundle> list = Utils.jsonStringToBundleList((String)msg.obj);
				if (list != null && !list.isEmpty()) {
					for (Bundle bundle : list) {
						bundle.putString("created",
								bundle.getString("created").replaceAll("-", "."));

						Bundle row = db.newRecord();
						for (String column : bundle.keySet()) {
							row.putString(column, bundle.getString(column).trim());
						}
						db.create(row);
					}
					
					hasNewMessage(list);
				}
			}
			
			// Runs for every message the handler receives, so the loop continues even when the
			// result is empty or not DATA_READY.
			dataReadyHandler.postDelayed(checkMessageRunnable, INTERVAL);
			
			return false;
		}

	}

}
