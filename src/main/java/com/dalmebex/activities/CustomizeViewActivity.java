/*
 * Abstract screen that shows a single saved customization record, or a hint when none exists.
 * init() has the subclass set the title and database, reads all records and shows only the first
 * one. clear() switches between the hint and the main panel and between the add and action
 * buttons. setValues() fills the panels from keys of the record Bundle. Editing goes through the
 * subclass's editor activity and comes back in onActivityResult, and deletion goes through a
 * confirmation dialog; both leave record matching what is displayed.
 */
package com.dalmebex.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.dalmebex.R;
import com.dalmebex.db.sys.CommonList;
import com.dalmebex.db.sys.Region;
import com.dalmebex.db.user.Customize;
import com.dalmebex.widgets.FlowLayout;
import com.dalmebex.widgets.popMenus.ModifyDeleteActionSelector;

import java.util.List;

public abstract class CustomizeViewActivity extends BaseActivity{
	/**
	 * The record currently displayed; it is null while the empty hint is shown.
	 */
	Bundle record;
	Customize db;
	Region region;
	CommonList commonList;
	TextView period;
	TextView mailBoxPush;
	Intent editorIntent;
	View hint, cm;
	FlowLayout kwsPanel, kwsIncPanel, itemsPanel, regionsPanel;
	/**
	 * Set once initWidgets has run, so the view lookups happen only the first time the main panel
	 * is shown.
	 */
	boolean inited;
	ModifyDeleteActionSelector popMenuAction;

	protected abstract void initDB();
	protected abstract void initEditorIntent();
	protected abstract void setTitle();
	abstract void startSearch();

	@Override
	protected void init(){
		super.init();
		setTitle();
		// initDB must run before fetchAll below, because it is where the subclass assigns db.
		initDB();
		region = new Region(this);
		List<Bundle> list = db.fetchAll();
		hint = findViewById(R.id.hint_customize);
		cm = findViewById(R.id.customize_main);
		findViewById(R.id.search_button).setOnClickListener(this);
		// No saved record means the hint and add button are shown; otherwise list index 0 is shown
		// and any further records are ignored.
		if(list.isEmpty())
			clear(true);
		else{
			record = list.get(0);
			// clear(false) must come first because it looks up the panels that setValues writes
			// into.
			clear(false);
			setValues();
		}
	}

	@Override
	protected void actionButtonClicked(){
		super.actionButtonClicked();
		if(popMenuAction == null)
			popMenuAction = new ModifyDeleteActionSelector(this, this);
		popMenuAction.show();
	}

	private void clear(boolean toClear){
		if(toClear){
			cm.setVisibility(View.GONE);
			hint.setVisibility(View.VISIBLE);
			showAddButton();
			hideActionButton();
			record = null;
		}else{
			if(!inited){
				inited = true;
				initWidgets();
			}
			cm.setVisibility(View.VISIBLE);
			hint.setVisibility(View.GONE);
			showActionButton();
			hideAddButton();
		}
	}

	protected void initWidgets(){
		kwsPanel = (FlowLayout)findViewById(R.id.kws_panel);
		kwsIncPanel = (FlowLayout)findViewById(R.id.kws_inc_panel);
		itemsPanel = (FlowLayout)findViewById(R.id.items_panel);
		regionsPanel = (FlowLayout)findViewById(R.id.regions_panel);
		period = (TextView)findViewById(R.id.search_period);
		mailBoxPush = (TextView)findViewById(R.id.mailbox_push);
	}

	protected void setValues(){
		// Each redraw first passes the record to db.updateRemote.
		db.updateRemote(record);
		// search position and method
		kwsPanel.removeAllViews();
		TextView e = new TextView(this);
		e.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		// The include panel is made visible again because an earlier call may have hidden it for
		// an empty keyword string.
		kwsIncPanel.setVisibility(View.VISIBLE);
		e.setTextColor(Color.parseColor("#AA0000"));
		e.setText(record.getString("search_position_text"));
		kwsPanel.addView(e);
		e = new TextView(this);
		e.setTextColor(0xff00aa00);
		e.setText(record.getString("search_method_text"));
		kwsPanel.addView(e);
		// set keywords
		kwsIncPanel.removeAllViews();
		String kws = record.getString("kws_inc");
		if(kws.equals("")){
			kwsIncPanel.setVisibility(View.GONE);
		}else{
			// Keywords are space-separated, so "a b" becomes two tags.
			for(String kw : kws.split(" ")){
				e = (TextView)inflater.inflate(R.layout.keyword_include, null);
				e.setText(kw);
				kwsIncPanel.addView(e);
			}
		}
		itemsPanel.removeAllViews();
		regionsPanel.removeAllViews();
		// set regions
		String regionsToSet = record.getString("region");
		if(regionsToSet.equals("")){
			// no region selected: whole country
			e = (TextView)inflater.inflate(R.layout.selected_province, null);
			e.setText("全国");
			regionsPanel.addView(e);
		}else{
			// Regions are comma-separated codes, and each tag uses the province or city layout
			// chosen by Region.isProvince.
			for(String code : regionsToSet.split(",")){
				int layout = Region.isProvince(code) ? 
						R.layout.selected_province : R.layout.selected_city ;
						e = (TextView)inflater.inflate(layout, null);
						e.setText(region.getFullName(code));
						regionsPanel.addView(e);
			}
		}
		// set period
		period.setText(record.getString("search_period_text"));
		// set mail box push
		String mailPush;
		// Only the value "1" shows the push content and mailbox, joined by three spaces; any other
		// value shows the fixed text.
		if(record.getString("mail_box_push").equals("1"))
			mailPush = record.getString("push_content_text") + "   "
					+ record.getString("mail_box");
		else
			mailPush = "不接受";
		mailBoxPush.setText(mailPush);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// When the editor returns no data, the view is left unchanged and super is not called.
		if(data != null){
			record = data.getBundleExtra("record");
			clear(false);
			setValues();
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Adding also comes here, and in that case record is null because clear(true) cleared it, so
	 * the editor receives no existing record.
	 */
	private void edit(){
		if(editorIntent == null)
			initEditorIntent();
		editorIntent.putExtra("record", record);
		startActivityForResult(editorIntent, 0);
	}
	
	@Override
	protected void addButtonClicked(){
		edit();
		overridePendingTransition(R.anim.slide_in_top, R.anim.no_anim);
		super.addButtonClicked();
	}

	private void confirmRemove(){
		new AlertDialog.Builder(this)
		.setTitle("确定要删除该定制?")
		.setIcon(android.R.drawable.ic_dialog_info)
		.setPositiveButton("是", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which){
				remove();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which){
			}
		}).show();
	}

	/**
	 * clear(true) also nulls record, so a later add opens the editor empty.
	 */
	private void remove(){
		db.delete(record);
		clear(true);
	}

	@Override
	public void onClick(View v){
		super.onClick(v);
		// The menu exists only after the action button has been pressed at least once, for example
		// not before a search button click.
		if(popMenuAction != null)
			popMenuAction.close();
		switch(v.getId()){
		case R.id.modify:
			edit();
			overridePendingTransition(R.anim.slide_in_right, R.anim.no_anim);
			break;
		case R.id.delete:
			confirmRemove();
			break;
		case R.id.search_button:
			startSearch();
			break;
		}
	}
}
