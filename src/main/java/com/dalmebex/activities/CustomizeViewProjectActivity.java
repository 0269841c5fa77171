/*
 * Project version of the customization view, using the project database, the "project_items" code
 * list, the project editor and the project search results screen. Beyond the base fields it shows
 * a category text and a stages panel, whose codes are converted to names through a separate
 * "project_stages" list.
 */
package com.dalmebex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.dalmebex.R;
import com.dalmebex.db.sys.CommonList;
import com.dalmebex.db.user.CustomizeProject;
import com.dalmebex.widgets.FlowLayout;

public class CustomizeViewProjectActivity extends CustomizeViewActivity{
	TextView cate;
	FlowLayout stagesPanel;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customize_view_project);
		init();
	}

	@Override
	protected void setTitle(){
		setTitleString("定制项目信息");
	}

	@Override
	protected void initDB(){
		db = new CustomizeProject(this);
		commonList = new CommonList(this, "project_items");
	}

	@Override
	protected void initEditorIntent(){
		editorIntent = new Intent(this, CustomizeEditProjectActivity.class);
	}

	@Override
	protected void initWidgets(){
		// Project-only views are looked up before the base views, and only once thanks to inited.
		stagesPanel = (FlowLayout)findViewById(R.id.stages_panel);
		cate = (TextView)findViewById(R.id.search_cate);
		super.initWidgets();
	}
	
	@Override
	void startSearch(){
		Intent results = new Intent(this, CustomizeSearchResultProjectActivity.class);
		results.putExtra("title", "我定制的项目信息");
		startActivity(results);
	}

	@Override
	protected void setValues(){
		super.setValues();
		// set cate
		cate.setText(record.getString("project_categories_text"));
		// set stages
		stagesPanel.removeAllViews();
		// Stages are comma-separated codes, for example "a,b" gives two tags.
		String[] stagesToSet = record.getString("project_stages").split(",");
		// A new stages list is built on every redraw, while the items list comes from initDB.
		CommonList stagesCommonList = new CommonList(this, "project_stages");
		for(String code : stagesToSet){
			TextView e = (TextView)inflater.inflate(R.layout.item_tag, null);
			e.setText(stagesCommonList.getName(code));
			stagesPanel.addView(e);
		}
		// set items
		String[] itemsToSet = record.getString("project_items").split(",");
		// itemsPanel was cleared in super.setValues, while stagesPanel is cleared just above.
		for(String code : itemsToSet){
			TextView e = (TextView)inflater.inflate(R.layout.item_tag, null);
			e.setText(commonList.getName(code));
			itemsPanel.addView(e);
		}
	}
}
