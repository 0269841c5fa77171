/*
 * History of viewed projects, kept in table view_project. It adds project columns such as stage,
 * owner, investment and build. NoteProject is its note store, and remote updates carry inf_type
 * "project".
 */
package com.dalmebex.db.user;

import android.content.Context;

public class HistoryViewProject extends HistoryView {

    public static final String STAGE = "stage";
    public static final String OWNER = "owner";
    public static final String INVEST = "invest";
    public static final String BUILD = "build";

    /**
     * New rows start visible in history, with HAS_NOTE and FAVOR at "0", so delete() and the trim
     * may remove them until they are favored or annotated.
     */
    static String[][] FIELDS = {
            {TITLE, ""},
            {ITEM, ""},
            {REGION, ""},
            {STAGE, ""},
            {OWNER, "0"},
            {INVEST, ""},
            {BUILD, ""},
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
        table = "view_project";
        fieldsWithDefault = FIELDS;
    }

    public HistoryViewProject(Context context) {
        super(context);
    }

    @Override
    protected void initNoteDb() {
        note = new NoteProject(context);
    }

    @Override
    protected void initRemoteData() {
        // appendParam has to follow super.initRemoteData(), which replaces remoteData with a new
        // instance each time.
        super.initRemoteData();
        remoteData.appendParam("inf_type", "project");
    }

}
