/*
 * Screen that checks a mobile number by SMS code before the sign-in goes on. The bind button reads
 * the mobile and code fields and hands the code to VerifyCode. On success the mobile and the
 * doSignIn flag are stored, the result code is set and the screen closes.
 */
package com.dalmebex.activities;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.dalmebex.R;
import com.dalmebex.widgets.VerifyCode;

/**
 * Binds a mobile number to a company-internal account by SMS code. Result 9 tells the sign-in
 * screen to sign in again, now sending the mobile.
 */
public class BindMobileActivity extends BaseActivity {
	private VerifyCode verifyCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_mobile);
		init();
	}

	@Override
	protected void init() {
		super.init();
		setTitleString("绑定手机");
		verifyCode = new VerifyCode(this);
		findViewById(R.id.button_bind).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bind();
			}
		});
	}

	private void bind() {
		// The mobile is trimmed, but the code is passed exactly as typed.
		final String mobile = ((EditText) findViewById(R.id.mobile)).getText().toString().trim();
		String code = ((EditText) findViewById(R.id.verify_code)).getText().toString();
		verifyCode.check(code, new VerifyCode.Verify() {
			@Override
			public void onSuccess() {
				// commit writes synchronously, so both values are on disk before the result is set
				// and the screen finishes.
				PreferenceManager.getDefaultSharedPreferences(BindMobileActivity.this).edit()
						.putString("mobile", mobile).putBoolean("doSignIn", true).commit();
				setResult(9);
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Applied after super so that the closing screen slides out to the bottom while the screen
		// below does not animate.
		overridePendingTransition(R.anim.no_anim, R.anim.slide_out_bottom);
	}
}
