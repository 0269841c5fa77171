package com.dalmebex.activities;

import android.os.Bundle;

import com.dalmebex.R;

public class BindMobileActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_mobile);
		init();
	}
}
