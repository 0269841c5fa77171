/*
 * Abstract base for screens that list search history; subclasses supply the title and the adapter
 * through setTitle and initAdapter. init shows a loading view and posts an empty message, and the
 * handler then refreshes the adapter and shows the list on a later pass of the main loop. Tapping
 * a row returns its Bundle as "selectedItem" and leaves; a long press asks to remove that row, and
 * the trash button asks to empty the whole list.
 */
package com.dalmebex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalmebex.R;
import com.dalmebex.adapters.HistorySearchAdapter;
import com.dalmebex.misc.MyAnimation;

public abstract class HistorySearchActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	HistorySearchAdapter adapter;
	ListView list;
	View loading;
	ImageView loadingImage;
	/**
	 * Handling any message ends the loading state, so the message content is ignored.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();
			loaded();
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_search);
		init();
	}

	protected void init() {
		super.init();
		setTitle();
		// Must run before list.setAdapter below, since adapter stays null until a subclass assigns
		// it.
		initAdapter();

		loading = findViewById(R.id.loading);
		loadingImage = (ImageView) findViewById(R.id.refreshingImage);
		list = (ListView) findViewById(R.id.history_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		list.setOnItemLongClickListener(this);
		showTrashButton();
		loading();
		handler.sendEmptyMessage(0);
	}

	private void loading() {
		list.setVisibility(View.GONE);
		loading.setVisibility(View.VISIBLE);
		loadingImage.setAnimation(MyAnimation.getLoadingAnimation(this));
	}

	private void loaded() {
		loadingImage.clearAnimation();
		loading.setVisibility(View.GONE);
		list.setVisibility(View.VISIBLE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent data = new Intent();
		data.putExtra("selectedItem", (Bundle) adapter.getItem(position));
		// The selection travels in the data Intent while the code stays RESULT_CANCELED.
		setResult(RESULT_CANCELED, data);
		onBackPressed();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		adapter.confirmRemoveItem(view, position);
		// Returning true consumes the long press so no item click follows it.
		return true;
	}
	
	protected void trashButtonClicked() {
		adapter.confirmEmpty();
		super.trashButtonClicked();
	}

	protected abstract void setTitle();

	protected abstract void initAdapter();
}
