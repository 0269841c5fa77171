/*
 * The project counterpart of the notice note list; its only difference is that it creates an
 * InfListNoteProjectAdapter.
 */
package com.dalmebex.fragments;

import com.dalmebex.adapters.InfListNoteProjectAdapter;

public class InfListNoteProjectFragment extends InfListNoteFragment {

    @Override
    protected void initAdapter() {
        adapter = new InfListNoteProjectAdapter(activity);
    }
}
