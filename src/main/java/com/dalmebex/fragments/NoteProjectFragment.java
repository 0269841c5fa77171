/*
 * Note list for projects: its db is a HistoryViewProject and its adapter is a NoteProjectAdapter
 * built with the "history" bundle.
 */
package com.dalmebex.fragments;

import com.dalmebex.adapters.NoteProjectAdapter;
import com.dalmebex.db.user.HistoryViewProject;

public class NoteProjectFragment extends NoteFragment {

    @Override
    protected void initDb() {
        db = new HistoryViewProject(activity);
    }

    @Override
    protected void initAdapter() {
        adapter = new NoteProjectAdapter(activity, history);
    }

}
