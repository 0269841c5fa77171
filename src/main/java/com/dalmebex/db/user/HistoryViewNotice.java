/*
 * History of viewed notices, kept in table view_notice. NoteNotice is its note store, and it adds
 * inf_type "notice" to remote updates.
 */
package com.dalmebex.db.user;

import android.content.Context;

public class HistoryViewNotice extends HistoryView {

    public static final String FUJ = "fuj";

    /**
     * New rows start visible, without a note and not favored: the three flags that delete(),
     * empty() and the trim check.
     */
    static String[][] FIELDS = {
            {TITLE, ""},
            {ITEM, ""},
            {REGION, ""},
            {FUJ, "0"},     // 附件
            {CATE, ""},
            {LINK, ""},
            {DATE, ""},
            {SHOW_IN_HISTORY, "1"},
            {HAS_NOTE, "0"},
            {FAV_TYPE, "0"},
            {FAVOR, "0"}
    };

    @Override
    protected void init() {
        super.init();
        table = "view_notice";
        fieldsWithDefault = FIELDS;
    }

    public HistoryViewNotice(Context context) {
        super(context);
    }

    @Override
    protected void initNoteDb() {
        note = new NoteNotice(context);
    }

    @Override
    protected void initRemoteData() {
        // super builds a new RemoteData from remoteUri first; the parameter must be appended to
        // that instance.
        super.initRemoteData();
        remoteData.appendParam("inf_type", "notice");
    }

}
