/*
 * Notes on viewed notices, kept in table "notice" of the note database; HistoryViewNotice uses it
 * as its note store.
 */
package com.dalmebex.db.user;

import android.content.Context;

public class NoteNotice extends Note {

    @Override
    protected void init() {
        super.init();
        table = "notice";
    }

    public NoteNotice(Context context) {
        super(context);
    }
}
