/*
 * Paged project list loaded from the "uri" extra through RemoteDataPagedListView, whose params
 * Bundle holds the query sent with each load. A "search" Bundle extra can seed those params before
 * the first page. After that, the keyword box and, unless "enableFilter" is false, three filter
 * popups (region, stage, category) each change one parameter and reload. onClick routes the
 * filter-bar buttons and treats any other click as a popup pick, saving its code under the key
 * remembered in filtField.
 */
package com.dalmebex.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalmebex.R;
import com.dalmebex.adapters.InfListProjectAdapter;
import com.dalmebex.widgets.RemoteDataPagedListView;
import com.dalmebex.widgets.popMenus.InfFilterItemSelector;

public class InfListProjectActivity extends BaseActivity {

	private String uri;
	private InfFilterItemSelector popMenu;
	private PopupWindow currentPop;
	private View filterBar;
	/**
	 * Params key that the next popup pick writes to; set by the show method that opened
	 * currentPop.
	 */
	private String filtField;
	private EditText search;
	private InfListProjectAdapter adapter;
	private RemoteDataPagedListView remoteDataPagedListView;
	private ListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_inf_project);
		init();
	}

	@Override
	protected void init() {
		super.init();
		uri = getIntent().getStringExtra("uri");
		setTitleString(getIntent().getStringExtra("title"));
		popMenu = new InfFilterItemSelector(this, this);
		adapter = new InfListProjectAdapter(this);
		listView = (ListView) findViewById(R.id.inf_list);
		remoteDataPagedListView = new RemoteDataPagedListView(this, listView);
		// Has to follow creation of the paged view, since it writes into its params, and precede
		// the first getListData so the first page uses them.
		setSearchParams();
		remoteDataPagedListView.setAdapter(adapter);
		remoteDataPagedListView.setUri(uri);
		remoteDataPagedListView.getListData();
		if (getIntent().getBooleanExtra("enableFilter", true)) {
			initFilters();
		}
		search = (EditText) findViewById(R.id.edittext_kws_inc);
		search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					hideSoftKeyboard();
					Bundle params = remoteDataPagedListView.getParams();
					String s = search.getText().toString().trim();
					search.setText(s);
					// A repeat keyword is skipped, but with no "search" extra keystr is unset,
					// getString gives null and equalsIgnoreCase(null) is false, so the first
					// search always runs, even an empty one.
					if (s.equalsIgnoreCase(params.getString("keystr"))) {
						return true;
					}
					params.putString("keystr", s);
					// The highlight is updated together with keystr so the reloaded rows mark the
					// new keyword.
					adapter.setHighlightWords(s);
					remoteDataPagedListView.getListData();
					
					return true;
				}
				return false;
			}
		});
	}

	private void setSearchParams() {
		Bundle bundle = getIntent().getBundleExtra("search");
		if (bundle != null) {
			Bundle params = remoteDataPagedListView.getParams();
			// A missing keyword becomes an empty string for both the highlight and keystr.
			String kws_inc = bundle.getString("kws_inc", "");
			adapter.setHighlightWords(kws_inc);
			params.putString("keystr", kws_inc);
			params.putString("citystr", bundle.getString("region"));
			params.putString("timezb", bundle.getString("search_period"));
			params.putString("appear", getCode(bundle, "search_position"));
			params.putString("advance", getCodes(bundle, "project_stage"));
			params.putString("lingyuid", bundle.getString("project_categorie"));
			// Both the sj and zb start/end pairs take the same period bounds from the search
			// bundle.
			params.putString("sjstart", bundle.getString("search_period_from"));
			params.putString("sjenddate", bundle.getString("search_period_to"));
			params.putString("zbstart", bundle.getString("search_period_from"));
			params.putString("zbenddate", bundle.getString("search_period_to"));
		}
	}

	/**
	 * Called only when enableFilter is true; otherwise filterBar stays null and the filter buttons
	 * get no listener.
	 */
	private void initFilters() {
		filterBar = findViewById(R.id.filter_bar);

		View buttonFilter = findViewById(R.id.buttonFilter);
		buttonFilter.setVisibility(View.VISIBLE);
		buttonFilter.setOnClickListener(this);

		// Each filter button is a FrameLayout whose first child is its label TextView.
		FrameLayout region = (FrameLayout) findViewById(R.id.region);
		((TextView) region.getChildAt(0)).setText("地区");
		region.setOnClickListener(this);

		FrameLayout stage = (FrameLayout) findViewById(R.id.stage);
		((TextView) stage.getChildAt(0)).setText("进展阶段");
		stage.setOnClickListener(this);

		FrameLayout category = (FrameLayout) findViewById(R.id.category);
		((TextView) category.getChildAt(0)).setText("项目分类");
		category.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonFilter:
			toggleFilterBar();
			break;
		case R.id.region:
			showRegion(v);
			break;
		case R.id.stage:
			showStage(v);
			break;
		case R.id.category:
			showCategory(v);
			break;
		default:
			// an item in the current filter popup was picked
			remoteDataPagedListView.getParams().putString(filtField, (String) v.getTag(R.id.tag_code));
			// A pick reloads straight away from the updated params, then closes the popup that
			// offered it.
			remoteDataPagedListView.getListData();
			currentPop.dismiss();
			break;
		}
	}

	private void toggleFilterBar() {
		filterBar.setVisibility(filterBar.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
	}

	private void showRegion(View v) {
		// Set before showing so the pick handled in onClick lands in the right key: citystr here,
		// advance for stage, lingyuid for category.
		filtField = "citystr";
		// A popup is requested from popMenu on every show, six sevenths of the bar wide, e.g. 700
		// px gives 600.
		currentPop = popMenu.getRegion(v, filterBar.getWidth() / 7 * 6, true);
		// The x offset moves the popup left by the bar's left padding plus one pixel.
		currentPop.showAsDropDown(v, 0 - filterBar.getPaddingLeft() - 1, filterBar.getPaddingBottom());
	}

	private void showStage(View v) {
		filtField = "advance";
		// Three quarters of the bar, e.g. 700/4*3 = 525 with integer division.
		currentPop = popMenu.getStage(v, filterBar.getWidth() / 4 * 3);
		currentPop.showAsDropDown(v, 0, filterBar.getPaddingBottom());
	}

	private void showCategory(View v) {
		filtField = "lingyuid";
		// Four fifths of the bar, e.g. 700/5*4 = 560.
		currentPop = popMenu.getProjectCategory(v, filterBar.getWidth() / 5 * 4);
		currentPop.showAsDropDown(v, 0, filterBar.getPaddingBottom());
	}
}
