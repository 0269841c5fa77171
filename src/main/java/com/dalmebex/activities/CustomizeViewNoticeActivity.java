/*
 * Notice version of the customization view, using the notice database, the "notice_items" code
 * list, the notice editor and the notice search results screen. It adds a panel of excluded
 * keywords drawn with a strike-through and fills the items panel from comma-separated item codes.
 */
package com.dalmebex.activities;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalmebex.R;
import com.dalmebex.db.sys.CommonList;
import com.dalmebex.db.user.CustomizeNotice;
import com.dalmebex.widgets.FlowLayout;

public class CustomizeViewNoticeActivity extends CustomizeViewActivity{
	FlowLayout kwsExcPanel;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customize_view_notice);
		init();
	}

	@Override
	protected void setTitle(){
		setTitleString("定制招标信息");
	}

	@Override
	protected void initDB(){
		db = new CustomizeNotice(this);
		commonList = new CommonList(this, "notice_items");
	}

	@Override
	protected void initEditorIntent() {
		editorIntent = new Intent(this, CustomizeEditNoticeActivity.class);
	}

	@Override
	protected void initWidgets(){
		// The excluded panel is looked up alongside the base panels, and this runs only once
		// because of the inited flag.
		kwsExcPanel = (FlowLayout)findViewById(R.id.kws_exc_panel);
		super.initWidgets();
	}

	@Override
	protected void setValues(){
		// The base call has already cleared itemsPanel, so the item tags below do not pile up over
		// repeated redraws.
		super.setValues();
		// set keywords exclude
		kwsExcPanel.removeAllViews();
		String kws = record.getString("kws_exc");
		if(kws.equals("")){
			kwsExcPanel.setVisibility(View.GONE);
		}else{
			TextView e;
			for(String kw : kws.split(" ")){
				e = (TextView)inflater.inflate(R.layout.keyword_exclude, null);
				// strike-through is added to the paint's flags, which keep their anti-aliasing
				e.setPaintFlags(e.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				e.setText(kw);
				kwsExcPanel.addView(e);
			}
			// Visibility is set back explicitly because an earlier record with no excluded
			// keywords may have hidden the panel.
			kwsExcPanel.setVisibility(View.VISIBLE);
		}
		// set items
		String[] itemsToSet = record.getString("notice_items").split(",");
		for(String code : itemsToSet){
			TextView e = (TextView)inflater.inflate(R.layout.item_tag, null);
			e.setText(commonList.getName(code));
			itemsPanel.addView(e);
		}
	}

	@Override
	void startSearch(){
		Intent results = new Intent(this, CustomizeSearchResultNoticeActivity.class);
		results.putExtra("title", "我定制的招标信息");
		startActivity(results);
	}
}
