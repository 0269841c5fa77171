/*
 * Search history for notices, kept in table search_notice_v1. It supplies the column defaults, the
 * columns shown in lists, and the remote uri that History.create uses for new searches.
 */
package com.dalmebex.db.user;

import android.content.Context;

import com.dalmebex.R;

public class HistorySearchNotice extends HistorySearch {

    public static final String ITEM = "notice_item";
    public static final String ITEM_TEXT = "notice_item_text";
    public static final String METHOD = "search_method";
    public static final String METHOD_TEXT = "search_method_text";
    public static final String KEYWORDS_EXCLUDE = "kws_exc";

    /**
     * Pairs of column name and default value. Coded columns start at "0" and the period at "3".
     * Every "_text" column starts empty and is filled by HistorySearch.newRecord.
     */
    static String[][] FIELDS = {
            {ITEM, "0"},
            {ITEM_TEXT, ""},
            {REGION, ""},
            {REGION_TEXT, ""},
            {POSITION, "0"},
            {POSITION_TEXT, ""},
            {METHOD, "0"},        // 检索方式
            {METHOD_TEXT, ""},
            {PERIOD, "3"},         // 发表时间
            {PERIOD_TEXT, ""},
            {PERIOD_FROM, ""},    // from and to
            {PERIOD_TO, ""},    // from and to
            {KEYWORDS_INCLUDE, ""},
            {KEYWORDS_EXCLUDE, ""}

    };

    @Override
    protected void init() {
        // super.init() sets dbName to "history" first; the table and field settings follow it.
        super.init();
        table = "search_notice_v1";
        fieldsWithDefault = FIELDS;
        fieldsForList = FIELDS_FOR_LIST;
        // Must be set here, because History builds its RemoteData from remoteUri on each create.
        remoteUri = context.getString(R.string.uri_history_search_add_notice);
    }

    /**
     * List views show text columns and keywords rather than codes, plus _id and modified, which is
     * fetchAll's sort key.
     */
    private static String[] FIELDS_FOR_LIST = {
            "_id",
            ITEM_TEXT,
            REGION_TEXT,
            POSITION_TEXT,
            METHOD_TEXT,
            PERIOD_TEXT,
            KEYWORDS_INCLUDE,
            KEYWORDS_EXCLUDE,
            "modified"
    };

    public HistorySearchNotice(Context context) {
        super(context);
    }

}
