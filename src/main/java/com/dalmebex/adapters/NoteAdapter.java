/*
 * Shows the notes attached to one history Bundle, using a note store that a subclass picks in
 * initDb. Each notifyDataSetChanged reloads the notes with getNotes(history). When no notes are
 * left, it writes has_note "0" into the history and saves it. Adding, editing and removing a note
 * write to the store first and then go through that reload.
 */
package com.dalmebex.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalmebex.R;
import com.dalmebex.db.user.HistoryView;

public abstract class NoteAdapter extends MyBaseAdapter {
    Bundle history;
    HistoryView db;

    public NoteAdapter(Context context, Bundle history) {
        super(context);
        this.history = history;
        init();
    }

    protected void init() {
        // initDb runs inside the base constructor, before subclass fields are initialized, so
        // implementations may use only what MyBaseAdapter has already set, such as context.
        initDb();
        notifyDataSetChanged();
    }

    abstract protected void initDb();

    public void addItem(String content) {
        db.addNote(history, content);
        // The new note is faded in at row 0, the first row of the reloaded list.
        fadeInPosition = 0;
        refresh();
    }

    public void setItem(int position, String newContent) {
        Bundle note = (Bundle) getItem(position);
        // Unchanged text skips both the database write and the fade-in.
        if (note.getString("content").equals(newContent)) return;
        note.putString("content", newContent);
        db.updateNote(note);
        super.setItem(position);
    }

    @Override
    protected void doRemoveItem(int position) {
        Bundle note = (Bundle) getItem(position);
        db.deleteNote(note);
        super.doRemoveItem(position);
    }

    @Override
    public void notifyDataSetChanged() {
        data = db.getNotes(history);
        if (getCount() == 0) {
            history.putString("has_note", "0");
            db.update(history);
        }
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (needInflate(view)) {
            view = layoutInflater.inflate(R.layout.note_item, null);
            holder = new ViewHolder();
            holder.content = (TextView) view.findViewById(R.id.note_content);
            holder.time = (TextView) view.findViewById(R.id.note_time);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final Bundle item = (Bundle) getItem(position);
        holder.content.setText(item.getString("content"));
        holder.time.setText(item.getString("modified"));
        return super.getView(position, view, viewGroup);
    }

    class ViewHolder {
        TextView content;
        TextView time;
    }

    public void confirmRemoveItem(View view, int position) {
        super.confirmRemoveItem(view, "确定要删除该笔记?", position);
    }
}
