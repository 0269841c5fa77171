/*
 * Shows the user's dedicated customer-service screen with a call button and a message button; call
 * dials the number shown in the service_number view through callTel, and message opens
 * MessageServiceActivity with "showButton" false.
 */
package com.dalmebex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalmebex.R;

public class ServiceProfileActivity extends BaseActivity {
	TextView serviceNum ;
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_service);
		init();
	}
	
	protected void init(){
		super.init();
		setTitleString("我的专属客服");
		findViewById(R.id.button_message).setOnClickListener(this);
		findViewById(R.id.button_call).setOnClickListener(this);
		serviceNum = (TextView)findViewById(R.id.service_number);
	}
	
	public void onBackPressed(){
		super.onBackPressed();
		// The slide-out plays only when the launcher passed "slide" as true; otherwise the default
		// exit transition is used.
		if(getIntent().getBooleanExtra("slide", false)){
			//need slide back
			overridePendingTransition(R.anim.no_anim, R.anim.slide_out_right);	
		}
	}
	
	public void onClick(View v){
		switch(v.getId()){
		case R.id.button_call:
			// The number is read from the view at click time, so whatever text that view holds
			// then is dialled.
			String tel = serviceNum.getText().toString();
			callTel(tel);
			break;
		case R.id.button_message:
			Intent intent = new Intent(this, MessageServiceActivity.class);
			intent.putExtra("showButton", false);
			startActivity(intent);
			break;
		}	
	}
}
