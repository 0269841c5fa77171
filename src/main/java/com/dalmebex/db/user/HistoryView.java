/*
 * History of viewed items that also holds favorites and notes. A favored or annotated row stays in
 * the table with show_in_history set to "0", so it is hidden from history lists but kept. save()
 * looks up an existing row by link and refreshes its created time instead of inserting a
 * duplicate. fetchAll lists only visible rows, newest created first. Notes live in a separate Note
 * store, created by the subclass's initNoteDb and linked by the history row's _id.
 */
package com.dalmebex.db.user;

import android.content.Context;
import android.os.Bundle;

import com.dalmebex.R;
import com.dalmebex.misc.Utils;

import java.util.List;

public abstract class HistoryView extends History {

    public static final String LINK = "link";
    public static final String SHOW_IN_HISTORY = "show_in_history";
    public static final String HAS_NOTE = "has_note";
    public static final String FAV_TYPE = "fav_type";
    public static final String FAVOR = "favor";
    Note note;

    public HistoryView(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        super.init();
        // Replaces any search uri; initNoteDb() runs during init so note is set before any note
        // method is called.
        remoteUri = context.getString(R.string.uri_history_view_update);
        initNoteDb();
    }

    abstract protected void initNoteDb();

    @Override
    public List<Bundle> fetchAll(int limit) {
        // Only rows still visible in history are listed, ordered by created, which save()
        // refreshes, not by modified.
        return super.fetchAll(SHOW_IN_HISTORY + " = 1", "created desc", "" + limit);
    }

    @Override
    public boolean empty() {
        // As delete() does row by row: the rest are deleted, favored or annotated rows only hidden
        open();
        db.delete(table, SHOW_IN_HISTORY + " = ? and " + HAS_NOTE + " = ? and " + FAVOR + " = ?", new String[] { "1", "0", "0" });
        close();
        Bundle init = new Bundle();
        init.putString(HistoryView.SHOW_IN_HISTORY, "0");
        updateAll(init);

        return deleteAll(SHOW_IN_HISTORY + " = 1");
    }

    @Override
    public boolean deleteExceedMaxRecords() {
        open();
        // Like History's trim, but it ranks and deletes only visible rows that have no note and no
        // favor. Favored or annotated rows are never trimmed and do not count toward the 100.
        String where = "_id in (select _id from " + table + " where " + SHOW_IN_HISTORY + " = 1 and " + HAS_NOTE + " = '0' and " + FAVOR + " = 0 order by _id desc limit " + MAX_RECORDS + ", " + MAX_RECORDS + ")";
        boolean result = db.delete(table, where, null) > 0;
        close();
        return result;
    }

    @Override
    public boolean delete(Bundle init) {
        // Favored or annotated records are only hidden from the history
        if (init.getString(FAVOR).equals("1") || init.getString(HAS_NOTE).equals("1")) {
            init.putString(SHOW_IN_HISTORY, "0");
            return update(init);
        } else {
            return super.delete(init);
        }
    }

    public Bundle save(Bundle init) {
        // Rows are matched by LINK, so viewing the same link again reuses its row.
        Bundle record = fetchOneByField(LINK, init.getString(LINK));
        if (record == null) {
            create(init);
            return init;
        }

        // A fresh created time moves the row to the top of fetchAll's created desc order, and
        // setting the flag shows it again after delete() or empty() hid it. This is an update, so
        // no remote call is made.
        record.putString("created", Utils.getNowString());
        record.putString(SHOW_IN_HISTORY, "1");
        update(record);

        return record;
    }

    public List<Bundle> getNotes(Bundle init) {
        // Selects notes whose INF_ID equals this history row's _id, newest modified first, with no
        // limit.
        return note.fetchAll(Note.INF_ID + " = '" + init.getString("_id") + "'", "modified desc", null);
    }

    /**
     * history must carry HAS_NOTE. The row is updated only the first time a note is added.
     */
    public void addNote(Bundle history, String content) {
        Bundle init = note.newRecord();
        init.putString(Note.INF_ID, history.getString("_id"));
        init.putString(Note.CONTENT, content);
        // The note is created before the flag check, so every call adds a note even when HAS_NOTE
        // is already "1".
        note.create(init);

        if (history.getString(HAS_NOTE).equals("1")) {
            return;
        }

        history.putString(HAS_NOTE, "1");
        // Once HAS_NOTE is "1", delete() and the trim keep the row instead of removing it.
        update(history);


    }

    public boolean deleteNote(Bundle init) {
        // Deleting or editing a note does not touch the row's HAS_NOTE, so the history row stays
        // protected afterwards.
        return note.delete(init);
    }

    public boolean updateNote(Bundle init) {
        return note.update(init);
    }
}
