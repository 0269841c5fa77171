/*
 * Shows a remotely loaded, paged list of notices. init() wires a RemoteDataPagedListView to the
 * inf_list view, passes on the fragment arguments and starts the first fetch. clearCache() reloads
 * from scratch, first updating the adapter's highlight words from the "keystr" value in the
 * "params" bundle.
 */
package com.dalmebex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalmebex.R;
import com.dalmebex.adapters.InfListNoticeAdapter;
import com.dalmebex.widgets.RemoteDataPagedListView;

public class InfListNoticeFragment extends BaseFragment {

    private RemoteDataPagedListView remoteDataPagedListView;
    InfListNoticeAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.list_inf, container, false);
        init();
        return view;
    }

    @Override
    protected void init() {
        super.init();
        adapter = new InfListNoticeAdapter(getActivity());

        remoteDataPagedListView = new RemoteDataPagedListView(view, R.id.inf_list);
        remoteDataPagedListView.setFragmentArguments(args);
        remoteDataPagedListView.setAdapter(adapter);
        // Starts the first load once the arguments and adapter are in place; the pager needs both
        // before it fetches.
        remoteDataPagedListView.getListData();
    }
    
    public void clearCache() {
        // Before init() has run, adapter and remoteDataPagedListView are still null, so the method
        // does nothing.
        if (!inited) {
            return;
        }
        Bundle params = args.getBundle("params");
        // With no "params" bundle, the previous highlight words are kept.
        if (params != null) {
            adapter.setHighlightWords(params.getString("keystr"));
        }
        // The cache is dropped before fetching again, so the reload starts from a fresh list
        // instead of adding to cached pages.
        remoteDataPagedListView.clearCache();
        remoteDataPagedListView.getListData();
    }
}
