/*
 * Adds tap-to-search and long-press-to-remove to a history list; subclasses pick the search screen
 * by building intent in initIntent.
 */
package com.dalmebex.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

abstract public class HistorySearchFragment extends HistoryFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	Intent intent;
	
	protected void init() {
		super.init();
		initIntent();
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
	}

	abstract protected void initIntent();

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The one intent is reused, so each tap overwrites "selectedItem" with the tapped row's
		// Bundle.
		intent.putExtra("selectedItem", (Bundle) adapter.getItem(position));
		// Started from the activity, so the result goes to the activity and not to this fragment.
		activity.startActivityForResult(intent, 0);
	}

	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		adapter.confirmRemoveItem(view, position);
		return true;
	}
}
