/*
 * Gives every screen the shared title-bar plumbing. initTitleBar wires whichever of the back, add,
 * action, trash, setting and drop-down buttons the layout has to one private listener, and that
 * listener routes each tap to an empty protected hook that subclasses override. The show helpers
 * and the add and action hide helpers call initTitleBar themselves, and setVisible skips buttons
 * the layout lacks. Because wiring happens once and finds views with findViewById, setContentView
 * must run before init or any of these helpers. Small helpers for code lookups, dialing and hiding
 * the keyboard sit alongside.
 */
package com.dalmebex.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.dalmebex.R;
import com.dalmebex.db.sys.CommonList;
import com.dalmebex.misc.DisplayUtils;

/**
 * Base of the screens with a title bar. Each title-bar button gets its own listener that calls
 * its hook, so subclasses that override onClick for their own views never see them.
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Both are set in onCreate for subclasses to use; dp1 is one density-independent pixel in
	 * pixels, for example 1 * 3.0 + 0.5 = 3.5, truncated to 3 at density 3.0.
	 */
	LayoutInflater inflater;
	int dp1;
	/**
	 * Each stays null when the layout has no view with that id, which setVisible tolerates.
	 */
	View addButton, actionButton, trashButton, settingButton, dropDownButton;
	private TextView titleBar;
	/**
	 * Set before wiring so that the repeated initTitleBar calls from init and the helpers wire
	 * only once; it is never reset, so buttons missing at the first call stay null.
	 */
	private boolean titleBarWired;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = getLayoutInflater();
		dp1 = DisplayUtils.dip2px(this, 1);
	}

	protected void init() {
		initTitleBar();
	}

	/** Calls the hook of the title-bar button tapped; it is not the activity's own onClick. */
	private final View.OnClickListener titleBarListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.buttonBack)
				onBackPressed();
			else if (id == R.id.buttonAdd)
				addButtonClicked();
			else if (id == R.id.actionButton)
				actionButtonClicked();
			else if (id == R.id.buttonTrash)
				trashButtonClicked();
			else if (id == R.id.titleBarSetting)
				settingButtonClicked();
			else if (id == R.id.title_bar_drop_down)
				dropDownButtonClicked();
		}
	};

	/**
	 * Returns the view, or null, and attaches the title-bar listener only when the view exists.
	 */
	private View wire(int id) {
		View view = findViewById(id);
		if (view != null)
			view.setOnClickListener(titleBarListener);
		return view;
	}

	/** Wires the title-bar buttons once; screens without a title bar have none of them. */
	void initTitleBar() {
		if (titleBarWired)
			return;
		titleBarWired = true;
		wire(R.id.buttonBack);
		addButton = wire(R.id.buttonAdd);
		actionButton = wire(R.id.actionButton);
		trashButton = wire(R.id.buttonTrash);
		settingButton = wire(R.id.titleBarSetting);
		dropDownButton = wire(R.id.title_bar_drop_down);
	}

	/**
	 * The title view is looked up lazily and kept once found; on a screen without R.id.titleBar
	 * the call does nothing.
	 */
	void setTitleString(String title) {
		if (titleBar == null)
			titleBar = findViewById(R.id.titleBar);
		if (titleBar != null)
			titleBar.setText(title);
	}

	private void setVisible(View view, boolean visible) {
		if (view != null)
			view.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	void showAddButton() {
		initTitleBar();
		setVisible(addButton, true);
	}

	void hideAddButton() {
		initTitleBar();
		setVisible(addButton, false);
	}

	void showActionButton() {
		initTitleBar();
		setVisible(actionButton, true);
	}

	void hideActionButton() {
		initTitleBar();
		setVisible(actionButton, false);
	}

	void showTrashButton() {
		initTitleBar();
		setVisible(trashButton, true);
	}

	void showSettingButton() {
		initTitleBar();
		setVisible(settingButton, true);
	}

	void showDropDown() {
		initTitleBar();
		setVisible(dropDownButton, true);
	}

	protected void addButtonClicked() {
	}

	protected void actionButtonClicked() {
	}

	protected void trashButtonClicked() {
	}

	protected void settingButtonClicked() {
	}

	protected void dropDownButtonClicked() {
	}

	/**
	 * Empty so that subclasses can register the activity itself as the listener for their own
	 * views; title-bar taps never come here.
	 */
	@Override
	public void onClick(View v) {
	}

	/**
	 * Reads the raw value stored under field and maps it through the CommonList named by the same
	 * field; getCodes below does the same through CommonList.getCodes.
	 */
	String getCode(Bundle b, String field) {
		return new CommonList(this, field).getCode(b.getString(field));
	}

	String getCodes(Bundle b, String field) {
		return new CommonList(this, field).getCodes(b.getString(field));
	}

	/**
	 * ACTION_CALL places the call directly rather than opening the dialer, so it needs the call
	 * permission or startActivity throws a SecurityException.
	 */
	void callTel(String tel) {
		startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel)));
	}

	/**
	 * Nothing happens when no view has focus, because the window token comes from the focused
	 * view.
	 */
	void hideSoftKeyboard() {
		View focus = getCurrentFocus();
		if (focus != null)
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(focus.getWindowToken(), 0);
	}
}
