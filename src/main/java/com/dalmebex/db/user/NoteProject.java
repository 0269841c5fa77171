/*
 * Notes on viewed projects, kept in table "project" of the note database and used by
 * HistoryViewProject for its notes.
 */
package com.dalmebex.db.user;

import android.content.Context;

public class NoteProject extends Note {

    @Override
    protected void init() {
        super.init();
        table = "project";
    }

    public NoteProject(Context context) {
        super(context);
    }
}
