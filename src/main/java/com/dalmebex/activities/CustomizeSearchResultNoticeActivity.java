/*
 * Notice results: maps the saved "notice_items" codes to the notice list endpoint and adds
 * exclude-keywords and search method to the request params.
 */
package com.dalmebex.activities;

import android.os.Bundle;

import com.dalmebex.R;
import com.dalmebex.adapters.InfListNoticeAdapter;
import com.dalmebex.db.user.CustomizeNotice;

public class CustomizeSearchResultNoticeActivity extends CustomizeSearchResultActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_result_notice);
        init();
    }

    @Override
    protected String getUri(Bundle search) {
        String code = getCodes(search, "notice_items");
        // A missing, "null" or "0" value means all columns, so the fixed full list is sent.
        if (null == code || code.equals("null") || code.equals("0")) {
            code = "";
        }
        if (code.equals("")) {
            code = "bn,bn_mf,bn_yg,bn_bg,rn,bn_bs,bn_wtzb,bn_yzxj,bn_jjcg";
        }
        return getUri(code);
    }

    @Override
    protected String getUri(String infoType) {
        // Relative path handed to RemoteDataPagedListView through setUri; the type list goes into
        // search_column.
        return "/php/homenew/listMoreOne.php"
                + "?search_column=" + infoType + "&json=1";
    }

    @Override
    protected void setSearchParams() {
        super.setSearchParams();
        // Runs after the base fills keywords, region, period and position into the shared params
        // Bundle.
        params.putString("notKeyword", search.getString("kws_exc", ""));
        params.putString("searchTrue", getCode(search, "search_method"));
    }

    @Override
    protected void initCustomizeDb() {
        customizeDb = new CustomizeNotice(this);
    }

    @Override
    protected void initErrorString() {
        errorString = "您还没有定制招标信息。请先定制招标信息";
    }

    @Override
    protected void initAdapter() {
        adapter = new InfListNoticeAdapter(this);
    }
}
