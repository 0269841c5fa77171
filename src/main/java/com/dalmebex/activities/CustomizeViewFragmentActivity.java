/*
 * Tabbed screen with one CustomizeViewFragment each for notices and projects, switched by two
 * radio buttons. Add, modify, delete and editor results are all sent to the fragment at
 * switchButtonSelectedIndex. As the listener of both fragments, stateChanged shows the add button
 * when the selected fragment is empty and the action button otherwise. Tab switches also call
 * stateChanged, so the buttons always follow the visible tab.
 */
package com.dalmebex.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalmebex.R;
import com.dalmebex.fragments.CustomizeViewFragment;
import com.dalmebex.fragments.CustomizeViewNoticeFragment;
import com.dalmebex.fragments.CustomizeViewProjectFragment;
import com.dalmebex.widgets.popMenus.ModifyDeleteActionSelector;

public class CustomizeViewFragmentActivity extends BaseFragmentActivity 
implements CustomizeViewFragment.OnStateChangeListener {
	CustomizeViewFragment[] customizeViewFragments;
	ModifyDeleteActionSelector popMenuAction;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customize_view_all);
		init();
	}

	@Override
	protected void addButtonClicked() {
		super.addButtonClicked();
		customizeViewFragments[switchButtonSelectedIndex].add();
	}

	@Override
	protected void init() {
		// The order of the radio ids matches fragment indices 0 (notice) and 1 (project) in
		// initFragments.
		super.init(new int[] { R.id.radioNotice, R.id.radioProject });
		setTitleString("我的定制");
		// The "item" extra picks the starting tab and defaults to 0, the notice tab.
		int item = getIntent().getIntExtra("item", 0);
		setCheckedButton(item);
	}

	@Override
	protected void initFragments() {
		// Only indices 0 and 1 are filled below, so fragments.length is expected to be two.
		customizeViewFragments = new CustomizeViewFragment[fragments.length];
		customizeViewFragments[0] = new CustomizeViewNoticeFragment();
		customizeViewFragments[0].setStateChangeListener(this);
		customizeViewFragments[1] = new CustomizeViewProjectFragment();
		customizeViewFragments[1].setStateChangeListener(this);
		fragments[0] = customizeViewFragments[0];
		fragments[1] = customizeViewFragments[1];
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			Bundle record = data.getBundleExtra("record");
			// The returned record goes to whichever tab is selected now, so that tab is taken to
			// be the one that opened the editor.
			customizeViewFragments[switchButtonSelectedIndex].update(record);
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void switchButtonChanged(int checkedId) {
		super.switchButtonChanged(checkedId);
		// Updates the add and action buttons for the newly selected tab.
		stateChanged();
	}

	@Override
	protected void actionButtonClicked() {
		super.actionButtonClicked();
		if (popMenuAction == null)
			popMenuAction = new ModifyDeleteActionSelector(this, this);
		popMenuAction.show();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		popMenuAction.close();
		switch (v.getId()) {
		case R.id.modify:
			customizeViewFragments[switchButtonSelectedIndex].edit();
			overridePendingTransition(R.anim.slide_in_right, R.anim.no_anim);
			break;
		case R.id.delete:
			confirmRemove();
			break;
		}
	}

	private void confirmRemove() {
		new AlertDialog.Builder(this).setTitle("确定要删除该定制?")
		.setIcon(android.R.drawable.ic_dialog_info)
		.setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The removal is carried out by the fragment; the buttons update when it reports
				// back through stateChanged.
				customizeViewFragments[switchButtonSelectedIndex]
						.remove();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}

	@Override
	public void stateChanged() {
		if (customizeViewFragments[switchButtonSelectedIndex].isEmpty()) {
			showAddButton();
			hideActionButton();
		} else {
			showActionButton();
			hideAddButton();
		}
	}
	
}
