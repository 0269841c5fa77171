/*
 * Notes store in the "note" database. Each note holds its content and, in info_id, the _id of the
 * history row it belongs to. Subclasses choose the table.
 */
package com.dalmebex.db.user;

import android.content.Context;

public class Note extends Base {

    public static final String CONTENT = "content";
    public static final String INF_ID = "info_id";

    static String[][] FIELDS = {
            {CONTENT, ""},
            {INF_ID, ""},
    };

    @Override
    protected void init() {
        dbName = "note";
        // No table is set here; NoteNotice and NoteProject set it after calling this.
        fieldsWithDefault = FIELDS;
    }

    public Note(Context context) {
        super(context);
    }
}
