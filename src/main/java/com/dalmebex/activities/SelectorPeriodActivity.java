/*
 * Lets the user choose a search period, either a preset or a custom from/to range, and returns the
 * code, its label and both dates on Back. init reads the incoming period, sets the two date
 * pickers to match it, then lays the options out three to a row. A click goes to setChecked, which
 * records the new code, unchecks the other buttons and recomputes the dates. onBackPressed formats
 * the pickers' current dates into the result.
 */
package com.dalmebex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dalmebex.R;
import com.dalmebex.db.sys.CommonList;
import com.dalmebex.misc.DisplayUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SelectorPeriodActivity extends BaseActivity{
	private List<RadioButton> radioButtons = new ArrayList<RadioButton>();
	/**
	 * Period code, "1" unless the caller passes "search_period"; setDatePickerDate parses it as an
	 * integer.
	 */
	private String period = "1";
	/**
	 * Label of the chosen period; it stays null if no entry's code matches the incoming period.
	 */
	private String periodText;
	private Bundle bundle;
	private DatePicker datePickerStart;
	private DatePicker datePickerEnd;
	private View mask;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selector_period);
		init();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void init() {
		super.init();
		setTitleString("请选择搜索时间范围");

		datePickerStart = (DatePicker) findViewById(R.id.dateStart);
		datePickerEnd = (DatePicker) findViewById(R.id.dateEnd);
		datePickerStart.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
		datePickerEnd.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
		
		bundle = getIntent().getExtras();
		
		List<Bundle> items = new CommonList(this, "search_periods").fetchAll();
		
		mask = findViewById(R.id.mask);
		RadioGroup selector = (RadioGroup) findViewById(R.id.radio_buttons_selector);
		selector.setPadding(DisplayUtils.dip2px(this, 10), DisplayUtils.dip2px(this, 10), DisplayUtils.dip2px(this, 10), 0);
		LinearLayout row = null;
		if(bundle != null)
			period = bundle.getString("search_period");
		// Runs before the buttons are built, so the pickers already show the range for the
		// incoming period.
		setDatePickerDate();
		for(int i = 0; i < items.size(); i++) {
			// Every third option starts a new horizontal row, so seven options fill rows of 3, 3
			// and 1 buttons.
			if(i % 3 == 0){
				row = new LinearLayout(this);
				row.setOrientation(LinearLayout.HORIZONTAL);
				row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				selector.addView(row);
			}
			final RadioButton button = (RadioButton) inflater.inflate(R.layout.radio_button_selector_button1, null);
			// Zero width with weight 1 gives each button an equal share of its row.
			button.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			Bundle item = items.get(i);
			String code=item.getString("code");
			String name=item.getString("name");
			
			button.setText(name);
			button.setTag(code);
			if(period.equals(code))
			{
				button.setChecked(true);
				periodText = name;
			}
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setChecked(v);
				}
			});
			
			if(row != null)
			{
				radioButtons.add(button);
				row.addView(button);
			}
		}
	}
	private void setDatePickerDate() {
		Calendar c = Calendar.getInstance();
		datePickerEnd.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		mask.setVisibility(View.VISIBLE);
		// The end date is always today. The start is today minus an offset chosen by the code: 1
		// subtracts 7 from the day, 2, 3 and 4 subtract 1, 3 and 6 from the month, 6 restores the
		// caller's dates, and any other code starts today. The mask is hidden only for 6.
		switch (Integer.parseInt(period)) {
		case 1:
			datePickerStart.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH) - 7);
			break;
		case 2:
			datePickerStart.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) - 1, c.get(Calendar.DAY_OF_MONTH));
			break;
		case 3:
			datePickerStart.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) - 3, c.get(Calendar.DAY_OF_MONTH));
			break;
		case 4:
			datePickerStart.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) - 6, c.get(Calendar.DAY_OF_MONTH));
			break;
		case 6:
			// custom range: dates are editable and taken from the caller
			mask.setVisibility(View.GONE);
			setDatePickerDate(datePickerStart, getIntent().getStringExtra("search_period_from"));
			setDatePickerDate(datePickerEnd, getIntent().getStringExtra("search_period_to"));
			break;
		default:
			datePickerStart.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			break;
		}		
	}

	private void setChecked(View v)
	{
		period = (String) v.getTag();
		periodText = ((RadioButton)v).getText().toString();
		
		// The buttons sit in separate row layouts rather than directly in the RadioGroup, so the
		// group does not uncheck the others itself; this loop does that.
		for(RadioButton button: radioButtons)
		{
			if(!button.getTag().equals(period))
			{
				button.setChecked(false);
			}
		}
		// Recomputes the pickers for the new code, which re-reads the caller's dates when the
		// custom period is picked.
		setDatePickerDate();
	}

	@Override
	public void onBackPressed() {
		
		Intent data = new Intent();
		data.putExtra("selectedIndex", period);
		data.putExtra("selectedText", periodText);
		data.putExtra("search_period_from", getDatePickerDate(datePickerStart));
		data.putExtra("search_period_to", getDatePickerDate(datePickerEnd));
		setResult(getIntent().getIntExtra("code", 0), data);
			
		super.onBackPressed();
		overridePendingTransition(R.anim.no_anim, R.anim.slide_out_right);
	}
	
	private String getDatePickerDate(DatePicker datePicker)
	{
		String dateString;
		int year = datePicker.getYear();
		// DatePicker months are zero-based, so 1 is added. Month and day are padded to two digits:
		// month index 0 and day 5 give "01" and "05".
		int month = datePicker.getMonth() + 1;
		int day = datePicker.getDayOfMonth();
		dateString = year + "-" + (month < 10 ? "0" : "") + month + "-"
				+ (day >= 10 ? "" : "0") + day;
		return dateString;
	}
	
	/**
	 * Expects "year-month-day" with a one-based month. A missing date, or one that does not split
	 * into exactly three parts, leaves the picker unchanged.
	 */
	private void setDatePickerDate(DatePicker datePicker, String date)
	{
		String[] strings = date == null ? new String[0] : date.split("-");
		if(strings.length!=3)
			return;
		datePicker.updateDate(Integer.parseInt(strings[0]),  Integer.parseInt(strings[1]) -1, Integer.parseInt(strings[2]));
	}
}
