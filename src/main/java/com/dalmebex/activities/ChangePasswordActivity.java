/*
 * Screen that validates three password fields locally and then posts the old and new values to the
 * server. save runs check first and shows its first failing message as a toast, so no request is
 * made until every rule passes. A reply of "0" stores the new password in preferences and closes
 * the screen; any other reply text is shown as a toast instead.
 */
package com.dalmebex.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dalmebex.R;
import com.dalmebex.db.remote.DefaultRemoteData;
import com.dalmebex.db.remote.RemoteData;

/**
 * Changes the password on the server; the new one follows the register rules and is stored for
 * the next sign-in.
 */
public class ChangePasswordActivity extends BaseActivity {
	private EditText oldPasswd, newPasswd, newPasswdAgain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_passwd);
		init();
	}

	@Override
	protected void init() {
		super.init();
		setTitleString("修改密码");
		oldPasswd = findViewById(R.id.old_passwd);
		newPasswd = findViewById(R.id.new_passwd);
		newPasswdAgain = findViewById(R.id.new_passwd_again);
		findViewById(R.id.button_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	/**
	 * Checks, in order, that the old password is present, that the new one has 6 to 15 letters or
	 * digits, and that the repeat equals the new one. It returns the first failing message or
	 * null. For example, "a-1234" has a valid length but fails the pattern because of the hyphen.
	 */
	private String check(String oldValue, String newValue) {
		if (oldValue.isEmpty())
			return "请输入原密码";
		// The pattern alone would accept an empty string; the length bounds are what reject it.
		if (newValue.length() < 6 || newValue.length() > 15 || !newValue.matches("^[a-zA-Z0-9]*$"))
			return "密码应该设置为6-15位字母或数字";
		// The repeat field is trimmed like the other two before the comparison.
		if (!newValue.equals(newPasswdAgain.getText().toString().trim()))
			return "两次输入的新密码不一致";
		return null;
	}

	private void save() {
		String oldValue = oldPasswd.getText().toString().trim();
		final String newValue = newPasswd.getText().toString().trim();
		String error = check(oldValue, newValue);
		if (error != null) {
			Toast.makeText(this, error, Toast.LENGTH_LONG).show();
			return;
		}
		RemoteData remoteData = new DefaultRemoteData(getString(R.string.uri_update_passwd));
		remoteData.appendParam("info_pass", oldValue);
		remoteData.appendParam("new_pass", newValue);
		// A Handler built without a looper binds to the calling thread, here the UI thread, so the
		// reply is handled there.
		remoteData.setOnDataReadyHandler(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String result = (String) msg.obj;
				if (msg.what == RemoteData.DATA_READY && result.equals("0")) {
					PreferenceManager.getDefaultSharedPreferences(ChangePasswordActivity.this).edit()
							.putString("password", newValue).commit();
					result = "密码已修改";
					// The toast below still shows, with the replaced text, after finish has been
					// called.
					finish();
				}
				Toast.makeText(ChangePasswordActivity.this, result, Toast.LENGTH_LONG).show();
			}
		});
		remoteData.fetch();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.no_anim, R.anim.slide_out_right);
	}
}
