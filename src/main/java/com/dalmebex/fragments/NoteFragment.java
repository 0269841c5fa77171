/*
 * Base for editable note lists. init() reads the "history" bundle from the arguments, lets the
 * subclass create its db and adapter, then binds the list. A tap opens NoteEditor with that row's
 * content and stores the row index, and the button_save click writes the edited text back to that
 * row. A long press asks the adapter to confirm removal.
 */
package com.dalmebex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalmebex.R;
import com.dalmebex.adapters.NoteAdapter;
import com.dalmebex.db.user.HistoryView;
import com.dalmebex.widgets.popMenus.NoteEditor;

public abstract class NoteFragment extends BaseFragment
        implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener {

    NoteEditor noteEditor;
    HistoryView db;
    NoteAdapter adapter;
    ListView listView;
    /**
     * The "history" bundle from the fragment arguments; subclasses hand it to their adapter in
     * initAdapter(), so it is read before initAdapter() runs.
     */
    Bundle history;
    /**
     * Row last opened in the editor; the save in onClick writes to this index.
     */
    int position;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.list_note, container, false);
        init();
        return view;
    }

    @Override
    protected void init() {
        super.init();
        history = args.getBundle("history");

        initDb();
        // Runs after history is read and before the list is bound, since both the subclass
        // adapters and setAdapter depend on it.
        initAdapter();

        listView = (ListView)view.findViewById(R.id.inf_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    protected abstract void initAdapter();

    protected abstract void initDb();

    public void addItem(String content) {
        adapter.addItem(content);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The editor is created on the first tap and reused afterwards.
        if (noteEditor == null) {
            noteEditor = new NoteEditor(getActivity(), this);
        }
        Bundle note = (Bundle)adapter.getItem(position);
        this.position = position;
        noteEditor.show(note.getString("content"));
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
            long id) {
        adapter.confirmRemoveItem(view, position);
        // Returns true so the long press is consumed and does not also count as a click.
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.button_save:
            String content = noteEditor.getContent();
            // Empty text is ignored and leaves the stored note as it was.
            if (content.equals("")) {
                return;
            }
            adapter.setItem(position, content);
            break;
        default:
            break;
        }
    }
}
