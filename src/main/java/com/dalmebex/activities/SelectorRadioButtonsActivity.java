/*
 * Shows a named list as single-choice radio buttons and returns an entry as soon as it is tapped.
 * init loads the entries and checks the one whose id equals the incoming "selectedIndex". Each
 * button's listener hands its entry to setCheckedItem, which sets the result and closes the
 * screen.
 */
package com.dalmebex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalmebex.R;
import com.dalmebex.db.sys.CommonList;

import java.util.List;

public class SelectorRadioButtonsActivity extends BaseActivity {
	Bundle bundle;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.radio_buttons_selector);
		init();
	}

	@Override
	protected void init() {
		super.init();
		bundle = getIntent().getExtras();
		setTitleString(bundle.getString("title"));
		
		List<Bundle> items = new CommonList(this, bundle.getString("list_item")).fetchAll();
		
		RadioGroup selector = (RadioGroup) findViewById(R.id.radio_buttons_selector);
		
		String current = bundle.getString("selectedIndex");
		// Each listener captures its own final item, so a tap returns the entry that button was
		// built from.
		for(final Bundle item: items) {
			RadioButton button = (RadioButton) inflater.inflate(R.layout.radio_button_selector_button, null);
			button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			button.setText(item.getString("name"));
			
			if (item.getString("id").equals(current))
				button.setChecked(true);
			
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setCheckedItem(item);
				}
			});
			selector.addView(button);
			
			// A one-pixel separator follows every entry except the last.
			if(items.indexOf(item) != items.size() - 1){
				TextView split = (TextView)getLayoutInflater().inflate(R.layout.split_horizional, null);
				split.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
				selector.addView(split);
			}
		}
	}

	private void setCheckedItem(Bundle item)
	{
		Intent data = new Intent();
		data.putExtra("selectedIndex", item.getString("id"));
		data.putExtra("selectedText", item.getString("name"));
		// The result code comes from the "code" extra, 0 when it is missing; onBackPressed then
		// finishes with the slide-out animation.
		setResult(bundle.getInt("code"), data);
		
		onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.no_anim, R.anim.slide_out_right);
	}
}
