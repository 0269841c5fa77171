/*
 * Holds the signed-in member's profile in a static bundle shared by the whole process. getProfile
 * replaces it from the server reply, clear drops it, and the getters read single fields from it,
 * returning null while no profile is loaded. checkSignIn is the signed-in test.
 */
package com.dalmebex.misc;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.dalmebex.R;
import com.dalmebex.db.remote.DefaultRemoteData;
import com.dalmebex.db.remote.RemoteData;

/**
 * The signed-in member's profile, loaded from the server after a successful sign-in.
 */
public class Profile {
	private static Bundle profile;

	public interface OnProfileReadyListener {
		void onProfileReady();
	}

	/**
	 * A reply without member_id counts as a failure and leaves any earlier profile in place.
	 * Failures go to signIn.signInError, and the listener is called only on success.
	 */
	public static void getProfile(Context context, final SignIn signIn, final OnProfileReadyListener listener) {
		RemoteData remoteData = new DefaultRemoteData(context.getString(R.string.uri_get_profile));
		remoteData.setOnDataReadyHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The handler uses the main looper, so the listener and signInError run on the UI
				// thread.
				Bundle b = msg.what == RemoteData.DATA_READY ? Utils.jsonString2Bundle((String) msg.obj) : null;
				if (b == null || b.getString("member_id") == null) {
					signIn.signInError();
					return;
				}
				profile = b;
				if (listener != null)
					listener.onProfileReady();
			}
		});
		remoteData.fetch();
	}

	public static void clear() {
		profile = null;
	}

	/**
	 * Whether a profile is loaded. With a context, a signed-out user is asked to sign in first.
	 */
	public static boolean checkSignIn(Context context) {
		// Passing null tests quietly, without the toast.
		if (profile == null && context != null)
			Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
		return profile != null;
	}

	private static String get(String key) {
		return profile == null ? null : profile.getString(key);
	}

	public static String getMemberId() {
		return get("member_id");
	}

	public static String getAccount() {
		return get("account");
	}

	public static String getRealName() {
		return get("real_name");
	}

	public static String getCompany() {
		return get("company");
	}

	public static String getMobile() {
		return get("mobile");
	}
}
