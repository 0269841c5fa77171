/*
 * Project search form built on SearchActivity. It defines the project criteria arrays, whose
 * category button opens its own selector, and opens the project list with a request path built
 * from the chosen info types.
 */
package com.dalmebex.activities;

import android.content.Intent;
import android.os.Bundle;

import com.dalmebex.R;
import com.dalmebex.adapters.HistorySearchProjectAdapter;
import com.dalmebex.db.user.HistorySearchProject;

public class SearchProjectActivity extends SearchActivity {
    private static final String BASE_URI = "/php/homenew/listOne.php?json=1&infotype=";
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_project);
        init();
    }

    @Override
    void setTitle() {
        setTitleString("搜索项目");
    }

    @Override
    void initWidgets() {
        // Index 1, project_categorie, is reached through the category selector; the area button at
        // index 5 has no listItems entry.
        String listItems[] = {"project_item", "project_categorie", "search_period", "search_position", "project_stage"};
        String titles[] = {
                "请选择项目搜索栏目",
                "请选择项目分类",
                "请选择搜索时间范围",
                "请选择搜索方式",
                "请选择进展阶段"
        };
        textViewsId = new int[]{R.id.search_item,
                R.id.search_cate,
                R.id.search_period,
                R.id.search_position,
                R.id.search_stage,
                R.id.search_area};
        buttonsId = new int[]{R.id.button_search_item,
                R.id.button_search_project_cate,
                R.id.button_search_period,
                R.id.button_search_position,
                R.id.button_search_stage,
                R.id.button_search_area};
        this.listItems = listItems;
        this.titles = titles;
    }

    @Override
    void initDB() {
        db = new HistorySearchProject(this);
    }

    @Override
    void initAdapter() {
        adapter = new HistorySearchProjectAdapter(this, 10);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void startSearch() {
        Intent intent = new Intent(this, InfListProjectActivity.class);
        String project_item = getCodes(search, "project_item");
        // As in the notice search, null, "null" and "0" fall back to the default info-type list.
        if (project_item == null || project_item.equals("null") || project_item.equals("0")) {
            project_item = "";
        }
        intent.putExtra("uri", BASE_URI + (project_item.equals("") ? "pj_nj,pj_hs,pj_qc,yqzb" : project_item));
        intent.putExtra("title", "项目搜索结果");
        intent.putExtra("search", search);
        // The result list is opened with its filter turned off, so the criteria passed here decide
        // what it shows.
        intent.putExtra("enableFilter", false);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Result code 1 tells the caller that a project search was saved while this screen was
        // open.
        if (searchChanged) setResult(1, new Intent());
        super.onBackPressed();
    }


    @Override
    void startHistorySearchActivity() {
        startActivityForResult(new Intent(this, HistorySearchProjectActivity.class), 1);
    }

}
