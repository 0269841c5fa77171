package com.dalmebex.activities;

import android.os.Bundle;

import com.dalmebex.R;

public class ChangePasswordActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_passwd);
		init();
	}
}
