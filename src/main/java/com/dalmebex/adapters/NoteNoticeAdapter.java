/*
 * A note list for a history entry backed by HistoryViewNotice; only the choice of store differs
 * from NoteAdapter.
 */
package com.dalmebex.adapters;

import android.content.Context;
import android.os.Bundle;

import com.dalmebex.db.user.HistoryViewNotice;

public class NoteNoticeAdapter extends NoteAdapter {
    public NoteNoticeAdapter(Context context, Bundle history) {
        super(context, history);
    }

    @Override
    protected void initDb() {
        db = new HistoryViewNotice(context);
    }
}
