/*
 * Signs the user in against a remote endpoint with the account, password and optional mobile
 * number kept in default SharedPreferences, and reports the outcome through listener callbacks.
 * doSignIn builds and fires the request, and the Handler receives the result. The Handler stages
 * the signedIn and doSignIn flags on the shared editor and commits them once at the end. Status
 * "2" hands off to Profile.getProfile with this object and the profile listener, status "4" goes
 * to the internal-account listener, and the rest go through signInError. signOut resets both
 * flags, may send a remote sign-out, and calls Profile.clear.
 */
package com.dalmebex.misc;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.dalmebex.R;
import com.dalmebex.db.remote.DefaultRemoteData;
import com.dalmebex.db.remote.RemoteData;

public class SignIn {
	Context context;
	
	Profile.OnProfileReadyListener profileReadyListener; 
	OnSignErrorListener onSignErrorListener;
	OnInternalAccountListener onInternalAccountListener;
	SharedPreferences prefs; 
	SharedPreferences.Editor editor;
	/**
	 * Kept in a field because the result arrives later in the handler, so a second doSignIn before
	 * the first answer overwrites it.
	 */
	boolean showError;
	
	public interface OnSignErrorListener {
		void onSignInError();
	}
	
	public interface OnInternalAccountListener {
		void onInteranlAccount();
	}
	
	public SignIn(Context context, Profile.OnProfileReadyListener profileReadyListener, OnSignErrorListener onSignErrorListener,
			OnInternalAccountListener onInternalAccountListener) { 
		this.context = context;  
		this.profileReadyListener = profileReadyListener;
		this.onSignErrorListener = onSignErrorListener;
		this.onInternalAccountListener = onInternalAccountListener;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		editor = prefs.edit();
	}  
 
	public void doSignIn(boolean showError) {
		this.showError = showError;
		RemoteData remoteData = new DefaultRemoteData(context.getString(R.string.uri_sign_in));
		remoteData.appendParam("info_name", prefs.getString("account", ""));
		remoteData.appendParam("info_pass", prefs.getString("password", ""));
		remoteData.appendParam("json", "1");
		String mobile = prefs.getString("mobile", "");
		// The mobile number is sent only after a previous successful sign-in has set doSignIn, and
		// only if a non-empty number is stored.
		if (prefs.getBoolean("doSignIn", false) && !mobile.equals("")) remoteData.appendParam("mobile", mobile);
		remoteData.setOnDataReadyHandler(handler);
		remoteData.fetch();
	} 

	/**
	 * Created without a Looper argument, so it is bound to the thread that constructs SignIn,
	 * which must have one; the fetch result is delivered here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
	    	switch (msg.what) {
	    	case RemoteData.DATA_READY : // 数据就绪
	    		String status = (String)msg.obj;
	    		if (status.equals("2")) {
					editor.putBoolean("signedIn", true);
					editor.putBoolean("doSignIn", true);
					Profile.getProfile(context, SignIn.this, profileReadyListener);
	    		} else if (status.equals("4")) {
	    			// 公司内部账户
					if (onInternalAccountListener != null) onInternalAccountListener.onInteranlAccount();
	    		} else { // 账号错误
	    			String errorMsg = "用户名或密码错误，请重新输入("+ status + ")";
	    			if (status.equals("ip")) {
	    		    	errorMsg = "此账号只能从公司内部登录";
	    			} 
	    			signInError(errorMsg);
	    		}
	    		break;
	    	case RemoteData.SERVER_ERROR : // 连接失败
	    		signInError("无法连接到服务器，请检查网络连接");
	    		break;
	    	} 
	    	// Runs after whichever branch ran, persisting in one commit the flags staged here or
	    	// inside signInError.
	    	editor.commit();
	    	super.handleMessage(msg);
	    }
	};
	
	/**
	 * 登录失败
	 */
	public void signInError() {
		signInError("用户名或密码错误，请重新输入");
	}
	/**
	 * Only stages signedIn false on the shared editor; it is persisted when a later commit runs,
	 * such as the one at the end of the handler.
	 */
	public void signInError(String errorMsg) {
		editor.putBoolean("signedIn", false);
		if (showError) 
			Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
		if (onSignErrorListener != null) onSignErrorListener.onSignInError();
	}
 
	/**
	 * 登出
	 */
	public void signOut() {
		editor.putBoolean("signedIn", false);
		editor.putBoolean("doSignIn", false);
		editor.commit();
		
		// The remote sign-out request goes out only when Profile.checkSignIn(null) returns true,
		// and with no handler attached nothing here reads its response.
		if (Profile.checkSignIn(null)) { 
			RemoteData remoteData = new DefaultRemoteData(context.getString(R.string.uri_sign_out));
			remoteData.fetch(); 
		}

		Profile.clear();
	}
}
