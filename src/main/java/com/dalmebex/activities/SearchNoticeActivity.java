/*
 * Bid-notice search form built on SearchActivity. It adds an exclusion-keyword field, defines the
 * notice criteria arrays, and opens the result screen with a request path built from the chosen
 * column. It can also start a search straight away from a "keyword" extra.
 */
package com.dalmebex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.dalmebex.R;
import com.dalmebex.adapters.HistorySearchNoticeAdapter;
import com.dalmebex.db.user.HistorySearchNotice;
import com.dalmebex.misc.Utils;

public class SearchNoticeActivity extends SearchActivity {
    /**
     * The chosen notice column codes are appended after search_column=.
     */
    private static final String BASE_URI = "/php/homenew/listMoreOne.php?json=1&search_column=";
    private EditText kws_exc;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_notice);
        init();
    }

    @Override
    void initWidgets() {
        kws_exc = (EditText) findViewById(R.id.edittext_kws_exc);
        // Index 4, the area button, has no listItems entry, which is why SearchActivity handles
        // the area separately.
        String listItems[] = {"notice_item", "search_method", "search_period", "search_position"};
        String titles[] = {
                "请选择招标搜索栏目",
                "请选择搜索模式",
                "请选择搜索时间范围",
                "请选择搜索方式"
        };
        textViewsId = new int[]{
                R.id.search_item,
                R.id.search_method,
                R.id.search_period,
                R.id.search_position,
                R.id.search_area
        };
        buttonsId = new int[]{
                R.id.button_search_item,
                R.id.button_search_method,
                R.id.button_search_period,
                R.id.button_search_position,
                R.id.button_search_area
        };
        this.listItems = listItems;
        this.titles = titles;
    }

    @Override
    protected void setTitle() {
        setTitleString("搜索招标");
    }

    @Override
    protected void initDB() {
        db = new HistorySearchNotice(this);
    }

    @Override
    protected void initAdapter() {
        adapter = new HistorySearchNoticeAdapter(this, 10);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void setSearchValues() {
        kws_exc.setText(search.getString("kws_exc"));
        super.setSearchValues();
        // A "keyword" extra fills the field and runs the search at once, only the first time: a
        // refill from history keeps the entry's own keywords.
        String k = getIntent().getStringExtra("keyword");
        if (k != null) {
            getIntent().removeExtra("keyword");
            kws_inc.setText(k);
            beginSearch();
        }
    }

    @Override
    protected void startSearch() {
        Intent intent = new Intent(this, SearchResultNoticeActivity.class);
        intent.putExtra("title", "招标搜索结果");
        String notice_item = getCodes(search, "notice_item");
        // null, the text "null" and "0" all mean that no column was picked, so the fixed default
        // column list is searched.
        if (notice_item == null || notice_item.equals("null") || notice_item.equals("0")) {
            notice_item = "";
        }
        intent.putExtra("uri", BASE_URI + (notice_item.equals("") ? "bn,bn_mf,bn_yg,bn_bg,rn,bn_bs,bn_wtzb,bn_yzxj,bn_jjcg" : notice_item));
        // The result screen receives the whole criteria bundle alongside the request path.
        intent.putExtra("search", search);
        startActivity(intent);

    }

    @Override
    void beginSearch() {
        // Puts the exclusion words on the record before the base class searches or saves it.
        search.putString("kws_exc", Utils.formatSearchWords(kws_exc.getText().toString().trim()));
        super.beginSearch();
    }

    @Override
    protected void startHistorySearchActivity() {
        startActivityForResult(new Intent(this, HistorySearchNoticeActivity.class), 1);
    }

    @Override
    public void onBackPressed() {
        // Result code 0 tells the caller that a search was saved, so it can refresh.
        if (searchChanged) setResult(0, new Intent());
        super.onBackPressed();
    }

}
