/*
 * A note list whose adapter is an InfListNoteNoticeAdapter built from the hosting activity.
 */
package com.dalmebex.fragments;

import com.dalmebex.adapters.InfListNoteNoticeAdapter;

public class InfListNoteNoticeFragment extends InfListNoteFragment {

    @Override
    protected void initAdapter() {
        adapter = new InfListNoteNoticeAdapter(activity);
    }
}
