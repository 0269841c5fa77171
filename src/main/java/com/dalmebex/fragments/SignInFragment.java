/*
 * A sign-in page that fills account and password from the default shared preferences when
 * "remember" is set, checks that both are non-empty, saves them and hands the request to SignIn
 * with three callbacks. When the profile is ready it starts MainActivity; on an error it only
 * hides the loading overlay; for an internal account it opens BindMobileActivity for a result and
 * signs in again when the result code is 9. autoSignIn runs at the end of init and again each time
 * the page becomes current after init. It signs in with no tap when "doSignIn" is true, which
 * RegisterFragment can set.
 */
package com.dalmebex.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.dalmebex.R;
import com.dalmebex.activities.BindMobileActivity;
import com.dalmebex.activities.MainActivity;
import com.dalmebex.misc.Profile;
import com.dalmebex.misc.SignIn;
import com.dalmebex.widgets.PopLoading;

public class SignInFragment extends BaseFragment {
	private PopLoading popLoading;
	private EditText account, passwd;
	private SharedPreferences prefs;
	private CheckBox remember;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.sign_in, container, false);
		init();
		return view;
	}

	@Override
	protected void init() {
		super.init();

		prefs = PreferenceManager.getDefaultSharedPreferences(activity);

		account = (EditText) view.findViewById(R.id.account);
		passwd = (EditText) view.findViewById(R.id.passwd);

		remember = (CheckBox) view.findViewById(R.id.remember);
		// "remember" defaults to true, so on a first run the fields are filled with the ""
		// defaults.
		remember.setChecked(prefs.getBoolean("remember", true));
		if (remember.isChecked()) {
			account.setText(prefs.getString("account", ""));
			passwd.setText(prefs.getString("password", ""));
		}

		Button signIn = (Button) view.findViewById(R.id.button_sign_in);
		signIn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				signIn();
			}
		});

		view.findViewById(R.id.forget_passwd).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						forgetPasswd();
					}
				});

		view.findViewById(R.id.forget_passwd).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The dialog offers to dial the hotline; "是" calls getPassword and "取消"
						// just dismisses it.
						new AlertDialog.Builder(activity)
								.setTitle("忘记密码")
								.setMessage(
										"请拨打"
												+ getString(R.string.hotline)
												+ "重置密码。现在拨打？")
								.setIcon(android.R.drawable.ic_dialog_info)
								.setPositiveButton("是",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												getPassword();
											}
										})
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

											}
										}).show();
					}
				});
		// The checkbox is made focusable and takes focus, so neither text field holds focus when
		// the page opens.
		remember.setFocusable(true);
		remember.setFocusableInTouchMode(true);
		remember.requestFocus();
		remember.requestFocusFromTouch();
		// autoSignIn runs last because it needs prefs, remember, account and passwd, which are all
		// assigned above.
		autoSignIn();
	}
	
	@Override
	public void onBeCurrent() {
		super.onBeCurrent();
		// autoSignIn runs here only when inited is true; init already calls it once on its own.
		if(inited)
			autoSignIn();
	}
	
	private void autoSignIn() {
		remember.setChecked(prefs.getBoolean("remember", true));
		if (remember.isChecked()) {
			account.setText(prefs.getString("account", ""));
			passwd.setText(prefs.getString("password", ""));
			// Example: with remember=true, doSignIn=true and the account "12345", signIn() runs at
			// once. An empty saved account never triggers it.
			if (prefs.getBoolean("doSignIn", false) && !account.getText().toString().equals("")) {
				signIn();
			}
		}
	}

	private void getPassword() {
		// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
		Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse("tel:" + getString(R.string.hotline)));
		startActivity(intent);
	}

	private boolean isAccountEmpty() {
		if (account.getText().toString().trim().equals("")) {
			Toast.makeText(activity, "请先输入导航网账号", Toast.LENGTH_SHORT).show();
			return true;
		} else {
			return false;
		}
	}

	private boolean isPasswdEmpty() {
		if (passwd.getText().toString().trim().equals("")) {
			Toast.makeText(activity, "请输入密码", Toast.LENGTH_SHORT).show();
			return true;
		} else {
			return false;
		}
	}

	private void signIn() {
		// The || short-circuits, so when the account is empty only that toast is shown and the
		// password is not checked.
		if (isAccountEmpty() || isPasswdEmpty())
			return;

		if (null == popLoading)
			popLoading = new PopLoading(activity, view.findViewById(R.id.signInMain));
		popLoading.show("登录中，请稍候...");

		// Account, password and the checkbox state are saved before the request, whatever its
		// outcome. Leaving remember unchecked stops autoSignIn from filling the fields next time.
		SharedPreferences.Editor spEditor = prefs.edit();
		spEditor.putString("account", account.getText().toString().trim());
		spEditor.putString("password", passwd.getText().toString().trim());
		spEditor.putBoolean("remember", remember.isChecked());
		spEditor.commit();
		
		SignIn signIn = new SignIn(activity, new Profile.OnProfileReadyListener() {
					@Override
					public void onProfileReady() {
						closePopLoading();
						enter();
					}
				}, new SignIn.OnSignErrorListener() {
					@Override
					public void onSignInError() {
						closePopLoading();
					}
				}, new SignIn.OnInternalAccountListener() {
					@Override
					public void onInteranlAccount() {
						closePopLoading();
						final Intent intent = new Intent(activity, BindMobileActivity.class);
				    	// The request code 1 is not checked in onActivityResult; only the result
				    	// code decides whether to retry.
				    	startActivityForResult(intent, 1);
						activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_anim);
					}
				});
		signIn.doSignIn(true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// from Bind Mobile Activity
		if(resultCode == 9)
			signIn();
	}
	
	private void closePopLoading() {
		if (null != popLoading)
			popLoading.close();
	}

	private void enter() {
		// MainActivity is entered only from onProfileReady, after SignIn reports that the profile
		// has loaded.
		startActivity(new Intent(activity, MainActivity.class));
		activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_anim);
	}

	private void forgetPasswd() {
		if (isAccountEmpty())
			return;
	}
}
