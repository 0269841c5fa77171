package com.dalmebex.activities;

import android.os.Bundle;

import com.dalmebex.R;

public class MessageSettingActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_setting);
		init();
	}
}
