/*
 * Project results: maps the saved "project_items" codes to the project list endpoint and adds
 * position, stages and categories to the request params.
 */
package com.dalmebex.activities;

import android.os.Bundle;

import com.dalmebex.R;
import com.dalmebex.adapters.InfListProjectAdapter;
import com.dalmebex.db.user.CustomizeProject;

public class CustomizeSearchResultProjectActivity extends CustomizeSearchResultActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_inf_project);
        init();
    }

    @Override
    protected String getUri(Bundle search) {
        String code = getCodes(search, "project_items");
        // A missing, "null" or "0" value means all types, so the fixed full list is sent.
        if (null == code || code.equals("null") || code.equals("0")) {
            code = "";
        }
        if (code.equals("")) {
            code = "pj_nj,pj_hs,pj_qc,yqzb";
        }
        return getUri(code);
    }

    @Override
    protected String getUri(String infoType) {
        // The query as built contains json=1 twice, before and after infotype.
        return "/php/homenew/listOne.php?json=1" + "&infotype=" + infoType + "&json=1";
    }

    @Override
    protected void setSearchParams() {
        super.setSearchParams();
        // Sends the position code under "appear" as well as the base class's "apper" key.
        params.putString("appear", getCode(search, "search_position"));
        params.putString("advance", getCodes(search, "project_stages"));
        // Categories go out as stored, without passing through getCodes like the stages above.
        params.putString("lingyuid", search.getString("project_categories"));
    }

    @Override
    protected void initCustomizeDb() {
        customizeDb = new CustomizeProject(this);
    }

    @Override
    protected void initErrorString() {
        errorString = "您还没有定制项目信息。请先定制项目信息";
    }

    @Override
    protected void initAdapter() {
        adapter = new InfListProjectAdapter(this);
    }
}
