/*
 * Shows a paged remote list of notices for a search handed over by the caller, whose intent
 * supplies the request URI, the screen title and a "search" bundle of criteria. init builds the
 * adapter and the paged list view, copies the criteria into the list view's parameter bundle, then
 * attaches the adapter and URI and asks for the list data.
 */
package com.dalmebex.activities;

import android.os.Bundle;
import android.widget.ListView;

import com.dalmebex.R;
import com.dalmebex.adapters.InfListNoticeAdapter;
import com.dalmebex.widgets.RemoteDataPagedListView;

public class SearchResultNoticeActivity extends BaseActivity{
	InfListNoticeAdapter adapter;
	private RemoteDataPagedListView remoteDataPagedListView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result_notice);
		
		init();
	}
	
	@Override
	protected void init() {
		super.init();

		String uri = getIntent().getStringExtra("uri");
		setTitleString(getIntent().getStringExtra("title"));
		adapter = new InfListNoticeAdapter(this);
		ListView listView=(ListView)findViewById(R.id.inf_list);
		remoteDataPagedListView = new RemoteDataPagedListView(this,listView);

		
		// Must run after both the adapter and the paged list view exist, because it sets the
		// adapter's highlight words and writes into the list view's parameters, and before
		// getListData is called.
		setSearchParams();
		
		// 列表数据初始化
		remoteDataPagedListView.setAdapter(adapter);
		remoteDataPagedListView.setUri(uri);
		remoteDataPagedListView.getListData();


	}
	
	private void setSearchParams()
	{
		Bundle params_ext = getIntent().getBundleExtra("search");
		Bundle params = remoteDataPagedListView.getParams();
		
		// The included keywords are used twice: as words to highlight and as the "keystr"
		// parameter; when absent they become an empty string, not null.
		String kws_inc = params_ext.getString("kws_inc", "");
		adapter.setHighlightWords(kws_inc);

		params.putString("keystr", kws_inc);
		
		params.putString("notKeyword", params_ext.getString("kws_exc", ""));
		
		params.putString("citystr", params_ext.getString("region"));
		
		params.putString("timezb", params_ext.getString("search_period"));
		params.putString("apper", getCode(params_ext, "search_position"));
		params.putString("searchTrue", getCode(params_ext, "search_method"));
		// The same from/to dates are written under both the "sj" and the "zb" parameter names.
		params.putString("sjstart", params_ext.getString("search_period_from"));
		params.putString("sjenddate", params_ext.getString("search_period_to"));
		params.putString("zbstart", params_ext.getString("search_period_from"));
		params.putString("zbenddate", params_ext.getString("search_period_to"));
	}

}
