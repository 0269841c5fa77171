/*
 * Screen with one switch that mirrors the message_push_enable preference: the switch starts from
 * the stored value, true when nothing is stored, and each change is written back at once.
 */
package com.dalmebex.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

import com.dalmebex.R;

/**
 * Switches the polling for the service's messages (pref message_push_enable, on by default).
 */
public class MessageSettingActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_setting);
		init();
	}

	@Override
	protected void init() {
		super.init();
		setTitleString("消息设置");
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		CompoundButton push = findViewById(R.id.switchMessagePush);
		push.setChecked(prefs.getBoolean("message_push_enable", true));
		// Registered after setChecked so that restoring the stored value does not trigger a write.
		push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// apply queues the write without blocking the UI thread.
				prefs.edit().putBoolean("message_push_enable", isChecked).apply();
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The closing screen slides out to the top.
		overridePendingTransition(R.anim.no_anim, R.anim.slide_out_top);
	}
}
