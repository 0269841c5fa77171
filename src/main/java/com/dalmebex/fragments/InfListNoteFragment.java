/*
 * Shared base for the two saved-note lists: it inflates the list_fav layout, binds the inherited
 * listView to its inf_list, and leaves the choice of adapter to the subclasses through
 * initAdapter().
 */
package com.dalmebex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalmebex.R;

public abstract class InfListNoteFragment extends HistoryFragment {
    
    public static final int CHANGED = 9;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.list_fav, container, false);
        init();
        return view;
    }

    @Override
    protected void initListView() {
        listView = (ListView)view.findViewById(R.id.inf_list);
    }

    /**
     * Callers use this after changing the adapter's underlying data, so the list redraws. It
     * relies on the adapter that a subclass created in initAdapter().
     */
    public void onListDataChanged() {
        adapter.notifyDataSetChanged();
    }
}
