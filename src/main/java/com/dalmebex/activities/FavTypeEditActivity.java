/*
 * Lets the user add and rename favourite categories in a list, using one full-screen popup editor
 * for both cases. Tapping a row stores its position and Bundle record, while the add button stores
 * -1 with a fresh record from db.newRecord(); both then call showEditor. Saving writes the typed
 * name into that record and calls db.create or db.update, plus the matching adapter refresh. The
 * adapter's change callback sets a flag that is handed back in the result Intent when back leaves
 * the screen.
 */
package com.dalmebex.activities;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dalmebex.R;
import com.dalmebex.adapters.FavTypeEditListAdapter;
import com.dalmebex.adapters.MyBaseAdapter;
import com.dalmebex.db.user.FavType;
import com.dalmebex.misc.Utils;

public class FavTypeEditActivity extends BaseActivity implements MyBaseAdapter.OnDataSetChangedListener {
	FavType db;
	FavTypeEditListAdapter adapter;
	PopupWindow popupWindow;
	EditText editTextFavTypeName;
	/**
	 * Row being edited, or -1 for a new record; onClick uses the sign to choose create versus
	 * update.
	 */
	int editItemPosition;
	Bundle editRecord;
	/**
	 * Set by onDataSetChanged and returned to the caller as the "dataChanged" extra on back.
	 */
	boolean dataChanged;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fav_type_manage);
		init();
	}

	protected void init() {
		super.init();
		setTitleString("我的收藏分类");
		showAddButton();

		db = new FavType(this);
		adapter = new FavTypeEditListAdapter(this);
		adapter.setOnDataSetChangedListener(this);

		ListView lv = (ListView) findViewById(R.id.favTypeEditList);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				editItemPosition = position;
				editRecord = (Bundle) adapter.getItem(position);
				showEditor();
			}
		});
	}

	/**
	 * The popup is built on the first call and reused; editRecord must already be set, because the
	 * text field is refilled from its "name" on every show.
	 */
	private void showEditor() {
		if (popupWindow == null) {
			View contentView = this.inflater.inflate(R.layout.fav_type_editor, null);
			popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			popupWindow.setAnimationStyle(R.style.PopupAnimation);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setBackgroundDrawable(new ColorDrawable());
			Button buttonSave = (Button) contentView.findViewById(R.id.button_save_fav_type);
			Button buttonCancel = (Button) contentView.findViewById(R.id.button_cancel_save_fav_type);
			// Both buttons route to this activity's onClick.
			buttonSave.setOnClickListener(this);
			buttonCancel.setOnClickListener(this);
			editTextFavTypeName = (EditText) contentView.findViewById(R.id.favTypeName);
		}
		editTextFavTypeName.setText(editRecord.getString("name"));
		popupWindow.showAsDropDown(addButton);
	}

	private void closeEditor() {
		popupWindow.dismiss();
	}

	protected void addButtonClicked() {
		super.addButtonClicked();
		editItemPosition = -1;
		editRecord = db.newRecord();
		showEditor();
	}

	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.button_save_fav_type) {
			String favTypeName = editTextFavTypeName.getText().toString();
			// When Utils.isEmptyString reports the name empty, the method returns before
			// closeEditor, so the editor stays open for the user to fix the input.
			if (!Utils.isEmptyString(favTypeName)) {
				editRecord.putString("name", favTypeName);
				if (editItemPosition < 0) {
					db.create(editRecord);
					adapter.addItem();
				} else {
					db.update(editRecord);
					adapter.setItem(editItemPosition);
				}
			} else {
				return;
			}
		}
		// Reached for Cancel and after a successful save, closing the editor in both cases.
		closeEditor();
	}

	/**
	 * Back first closes an open editor; only when none is showing does it leave, returning
	 * RESULT_CANCELED with the dataChanged flag.
	 */
	public void onBackPressed() {
		if (popupWindow != null && popupWindow.isShowing()) {
			closeEditor();
		} else {
			Intent data = new Intent();
			data.putExtra("dataChanged", dataChanged);
			setResult(RESULT_CANCELED, data);
			super.onBackPressed();
			overridePendingTransition(R.anim.no_anim, R.anim.slide_out_top);
		}
	}

	public void onDataSetChanged() {
		dataChanged = true;
	}
}
