/*
 * Note list for notices: its db is a HistoryViewNotice and its adapter is a NoteNoticeAdapter
 * built with the "history" bundle.
 */
package com.dalmebex.fragments;

import com.dalmebex.adapters.NoteNoticeAdapter;
import com.dalmebex.db.user.HistoryViewNotice;

public class NoteNoticeFragment extends NoteFragment {

    @Override
    protected void initDb() {
        db = new HistoryViewNotice(activity);
    }

    @Override
    protected void initAdapter() {
        adapter = new NoteNoticeAdapter(activity, history);
    }
}
