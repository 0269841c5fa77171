/*
 * Search history for projects, kept in table search_project_v2. Unlike notice searches it adds
 * category and stage columns and has no excluded keywords. It supplies the defaults, the list
 * columns and the remote uri used when History.create mirrors a new search.
 */
package com.dalmebex.db.user;

import android.content.Context;

import com.dalmebex.R;

public class HistorySearchProject extends HistorySearch {

    public static final String ITEM = "project_item";
    public static final String ITEM_TEXT = "project_item_text";
    public static final String CATEGORY = "project_categorie";
    public static final String CATEGORY_TEXT = "project_categorie_text";
    public static final String STAGE = "project_stage";
    public static final String STAGE_TEXT = "project_stage_text";

    /**
     * Column name and default pairs. Codes default to "0" and the period to "3". The "_text"
     * columns start empty until HistorySearch.newRecord fills them.
     */
    static String[][] FIELDS = {
            {ITEM, "0"},
            {ITEM_TEXT, ""},
            {REGION, ""},
            {REGION_TEXT, ""},
            {POSITION, "0"},
            {POSITION_TEXT, ""},
            {CATEGORY, "0"},  // 项目类型
            {CATEGORY_TEXT, ""},
            {PERIOD, "3"},
            {PERIOD_TEXT, ""},
            {PERIOD_FROM, ""},    // from and to
            {PERIOD_TO, ""},    // from and to
            {STAGE, "0"},
            {STAGE_TEXT, ""},
            {KEYWORDS_INCLUDE, ""}
    };

    @Override
    protected void init() {
        // The parent init sets dbName to "history"; this class then picks its own table and
        // fields.
        super.init();
        table = "search_project_v2";
        fieldsWithDefault = FIELDS;
        fieldsForList = FIELDS_FOR_LIST;

        // History.create reads remoteUri on every create, so it has to be set during init.
        remoteUri = context.getString(R.string.uri_history_search_add_project);
    }

    /**
     * Shows the readable text columns and included keywords, plus _id and modified;
     * History.fetchAll sorts on modified.
     */
    private static String[] FIELDS_FOR_LIST = {
            "_id",
            ITEM_TEXT,
            REGION_TEXT,
            POSITION_TEXT,
            CATEGORY_TEXT,
            PERIOD_TEXT,
            STAGE_TEXT,
            KEYWORDS_INCLUDE,
            "modified"
    };

    public HistorySearchProject(Context context) {
        super(context);
    }

}
