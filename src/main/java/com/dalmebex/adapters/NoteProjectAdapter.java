/*
 * A note list for a history entry backed by HistoryViewProject; only the choice of store differs
 * from NoteAdapter.
 */
package com.dalmebex.adapters;

import android.content.Context;
import android.os.Bundle;

import com.dalmebex.db.user.HistoryViewProject;

public class NoteProjectAdapter extends NoteAdapter {
    public NoteProjectAdapter(Context context, Bundle history) {
        super(context, history);
    }

    @Override
    protected void initDb() {
        db = new HistoryViewProject(context);
    }
}
