/*
 * Shows project categories as a tappable tree and returns the tapped one to the caller. init adds
 * an "all" row with an empty id, then one row per parent category with its children in a flow
 * layout beneath it. The activity itself is the click listener for every entry, parents included.
 * onClick reads the entry's Bundle tag, sets the result and closes the screen.
 */
package com.dalmebex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmebex.R;
import com.dalmebex.db.sys.CategoryProject;
import com.dalmebex.widgets.FlowLayout;

import java.util.List;

public class SelectorProjectCategoryActivity extends BaseActivity {
	CategoryProject category;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selector_category);
		init();
	}

	@Override
	protected void init() {
		super.init();
		setTitleString("请选择项目分类");
		
		
		LinearLayout selector = (LinearLayout) findViewById(R.id.selector_panel);
		LinearLayout row = (LinearLayout) inflater.inflate(R.layout.select_row_category, null);
		TextView parent = (TextView) row.findViewById(R.id.cate_parent);
		// The "all" entry gets a Bundle tag with an empty id, so onClick can treat it like any
		// category.
		Bundle item = new Bundle();
		item.putString("id", "");
		item.putString("name", "全部");
		parent.setText("全部");
		parent.setTag(item);
		parent.setOnClickListener(this);
		selector.addView(row);
		category = new CategoryProject(this);
		
		for(Bundle cate: category.getParents())
		{
			row = (LinearLayout) inflater.inflate(R.layout.select_row_category, null);
			parent = (TextView) row.findViewById(R.id.cate_parent);
			parent.setText(cate.getString("name"));
			parent.setTag(cate);
			parent.setOnClickListener(this);
			
			List<Bundle> czs = category.getChildren(cate.getString("id"));
			FlowLayout children = (FlowLayout)row.findViewById(R.id.cate_children);
			for(Bundle sub: czs)
			{
				TextView czz = (TextView) inflater.inflate(R.layout.item_to_select, null);
				czz.setText(sub.getString("name"));
				czz.setTag(sub);
				czz.setOnClickListener(this);
				children.addView(czz);
			}

			selector.addView(row);
		}
	}

	@Override
	public void onClick(View v) {
		Intent data = new Intent();
		// Every view registered with this listener must carry a Bundle tag with "id" and "name".
		// The result code comes from the "code" extra, 0 if absent.
		Bundle item = (Bundle) v.getTag();
		data.putExtra("selectedIndex", item.getString("id"));
		data.putExtra("selectedText", item.getString("name"));
		setResult(getIntent().getIntExtra("code", 0), data);

		// Closes through onBackPressed, so the closing animation matches a Back press.
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.no_anim, R.anim.slide_out_right);
	}
}
