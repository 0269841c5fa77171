/*
 * Four-tab list of notices (all plus three categories), each tab an InfListNoticeFragment given
 * the same "uri" extra. The keyword box and the region popup both go through toFilter, which
 * writes one parameter into every tab's params and clears each tab's cache, so all tabs share one
 * filter.
 */
package com.dalmebex.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalmebex.R;
import com.dalmebex.fragments.BaseFragment;
import com.dalmebex.fragments.InfListNoticeFragment;
import com.dalmebex.widgets.popMenus.InfFilterItemSelector;

public class InfListNoticeFragmentActivity extends BaseFragmentActivity {

	private PopupWindow popRegion;
	private String uri;
	private EditText search;
	/**
	 * Keyword last applied; a new search equal to it, ignoring case, is skipped. It starts empty,
	 * so submitting an empty box first does nothing.
	 */
	private String lastKeyword = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_inf_notice);
		init();
	}

	@Override
	protected void init() {
		uri = getIntent().getStringExtra("uri");
		super.init(new int[] { R.id.radioAll, R.id.radioEng, R.id.radioEquip, R.id.radioService });
		setTitleString(getIntent().getStringExtra("title"));
		// Runs after super.init has created the fragments; each one must already have an arguments
		// Bundle.
		for (int i = 0; i < fragments.length; i++) {
			fragments[i].getArguments().putString("uri", uri);
		}

		View buttonFilter = findViewById(R.id.buttonFilter);
		buttonFilter.setVisibility(View.VISIBLE);
		buttonFilter.setOnClickListener(this);

		search = (EditText) findViewById(R.id.edittext_kws_inc);
		search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Either the keyboard's search action or an Enter key event starts a search; any
				// other action returns false and is left to the editor.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					hideSoftKeyboard();
					String s = search.getText().toString().trim();
					// The trimmed text is written back so the box shows what was searched.
					search.setText(s);
					if (s.equalsIgnoreCase(lastKeyword)) {
						return true;
					}
					lastKeyword = s;
					toFilter("keystr", s);
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.buttonFilter) {
			showRegion(v);
		} else {
			// a region item in the popup was picked
			toFilter("citystr", (String) v.getTag(R.id.tag_code));
			popRegion.dismiss();
		}
	}

	private void toFilter(String key, String value) {
		for (BaseFragment fragment : fragments) {
			fragment.getParams().putString(key, value);
			((InfListNoticeFragment) fragment).clearCache();
		}
	}

	@Override
	protected void initFragments() {
		for (int i = 0; i < fragments.length; i++) {
			fragments[i] = new InfListNoticeFragment();
		}
		super.initFragments();
	}

	private void showRegion(View v) {
		if (popRegion == null) {
			// Built once and reused; its width is six sevenths of the pager, e.g. 700 px gives
			// 700/7*6 = 600 with integer division.
			popRegion = new InfFilterItemSelector(this, this).getRegion(v, viewPager.getWidth() / 7 * 6);
		}
		// The y offset moves the popup by the gap between the anchor's bottom (top plus height)
		// and the top of switchButtonGroup.
		popRegion.showAsDropDown(v, 0,
				switchButtonGroup.getTop() - v.getTop() - v.getHeight());
	}

}
