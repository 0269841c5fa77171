/*
 * Lets the user tick any number of entries from a named list and returns the ticked codes to the
 * caller when Back is pressed. init loads the entries, makes one checkbox per entry with
 * separators between them, pre-ticks the codes passed in "selectedIndex", and keeps the selected
 * set in step with the boxes. With "needAll", the entry with code "0" acts as an exclusive choice.
 * onBackPressed turns the set into the result before the screen closes.
 */
package com.dalmebex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmebex.R;
import com.dalmebex.db.sys.CommonList;
import com.dalmebex.misc.Utils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SelectorCheckBoxButtonsActivity extends BaseActivity {
	/**
	 * Codes currently ticked; because this is a HashSet, the order in which they are later joined
	 * follows set iteration, not list order.
	 */
	Set<String> selected = new HashSet<String>();
	CheckBox[] checkBoxes;
	Bundle bundle;
	CommonList commonList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkbox_buttons_selector);
		init();
	}

	@Override
	protected void init() {
		super.init();
		bundle = getIntent().getExtras();
		setTitleString(bundle.getString("title"));

		commonList = new CommonList(this, bundle.getString("list_item"));

		final boolean needAll = bundle.getBoolean("needAll", false);
		
		List<Bundle> items = commonList.fetchAll(needAll);

		LinearLayout selector = (LinearLayout) findViewById(R.id.checkbox_buttons_selector);
		// The commas around the list let every code match the same ",code," pattern, whole.
		String indices = "," + bundle.getString("selectedIndex") + ",";

		checkBoxes = new CheckBox[items.size()];
		for(int i = 0; i < items.size(); i++) {
			final Bundle item = items.get(i);

			checkBoxes[i] = (CheckBox) inflater.inflate(R.layout.checkbox_button_selector_button, null);
			checkBoxes[i].setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			checkBoxes[i].setText(item.getString("name"));

			final String code = item.getString("id");

			if(indices.contains("," + code + ",")){
				checkBoxes[i].setChecked(true);
				selected.add(code);
			}



			checkBoxes[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox button = (CheckBox)v;
					Log.e("XXXXXX", code);
					if(button.isChecked()){
						// With needAll the listener assumes the "0" entry is checkBoxes[0]:
						// ticking "0" clears every other box, ticking anything else unticks box 0,
						// and unticking the last code ticks box 0 again, so the selection is never
						// left empty.
						if(needAll){
							if(code.equals("0")){
								clearCheckBox();
								button.setChecked(true);
							}
							else{
								checkBoxes[0].setChecked(false);
								selected.remove("0");
							}
						}
						selected.add(code);
					}else {
						selected.remove(code);
						if(selected.isEmpty() && needAll){
							checkBoxes[0].setChecked(true);
							selected.add("0");
						}
					}
				}
			});
			selector.addView(checkBoxes[i]);
			// Adds a one-pixel-high separator after every entry except the last.
			if(items.indexOf(item) != items.size() - 1){
				TextView split = (TextView)getLayoutInflater().inflate(R.layout.split_horizional, null);
				split.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
				selector.addView(split);
			}
		}
	}
	
	private void clearCheckBox(){
		for(CheckBox box:checkBoxes){
			box.setChecked(false);
			selected.clear();
		}
	}
	
	private void getCheckedIndices()
	{
		String[] strings = new String[selected.size()];

		selected.toArray(strings);
		String indexString = Utils.stringArrayToString(strings);

		// 返回
		Intent data = new Intent();
		data.putExtra("selectedIndex", indexString);
		data.putExtra("selectedText", commonList.getName(indexString));
		setResult(bundle.getInt("code"), data);

	}

	@Override
	public void onBackPressed() {
		// The result has to be set before super.onBackPressed finishes the activity; the selected
		// text is looked up from the same joined code string.
		getCheckedIndices();
			
		super.onBackPressed();
		overridePendingTransition(R.anim.no_anim, R.anim.slide_out_right);
	}

}
