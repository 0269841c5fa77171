/*
 * Hosts the sign-in and register pages behind two radio-style buttons. init runs a version check,
 * gives TopActivity the two button ids in the same order initFragments fills the fragments array,
 * selects the first one (sign-in), then runs the parent init and wires the privacy button.
 * switchRadioButton recolours the buttons from switchButtonSelectedIndex.
 */
package com.dalmebex.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.dalmebex.R;
import com.dalmebex.fragments.RegisterFragment;
import com.dalmebex.fragments.SignInFragment;
import com.dalmebex.misc.Version;

/* 
 * the pager for login and register
 * 
 */
public class WelcomActivity extends TopActivity{
	protected void initFragments(){
		fragments[0] = new SignInFragment();
		fragments[1] = new RegisterFragment();
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		init();
	}
	
	protected void init(){
		new Version(this).check();
		// Index 0 is sign-in and index 1 is register both in this array and in fragments.
		super.init(new int[]{R.id.radioSignIn, R.id.radioRegister});
		setCheckedButton(0);
		super.init();
		findViewById(R.id.buttonPrivacy).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				startActivity(new Intent(WelcomActivity.this, PrivacyActivity.class));
			}
		});
	}
	
	protected void switchRadioButton(){
		// The selected button gets white text on blue; each other one gets blue text on light
		// grey.
		for(int i = 0; i< switchButtons.length; i++){
			if(switchButtonSelectedIndex == i){
				switchButtons[i].setTextColor(Color.parseColor("#FFFFFF"));
				switchButtons[i].setBackgroundColor(Color.parseColor("#216ACC"));
			}else{
				switchButtons[i].setTextColor(Color.parseColor("#216ACC"));
				switchButtons[i].setBackgroundColor(Color.parseColor("#EDEDED"));
			}
		}
	}
		
}
