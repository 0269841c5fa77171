/*
 * Shows a remotely loaded, paged list of projects. It follows the same wiring as the notice list
 * but uses an InfListProjectAdapter and has no reload or highlight method.
 */
package com.dalmebex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalmebex.R;
import com.dalmebex.adapters.InfListProjectAdapter;
import com.dalmebex.widgets.RemoteDataPagedListView;

public class InfListProjectFragment extends BaseFragment {

    private RemoteDataPagedListView remoteDataPagedListView;
    InfListProjectAdapter adapter;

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
        adapter = new InfListProjectAdapter(getActivity());
        remoteDataPagedListView = new RemoteDataPagedListView(view, R.id.inf_list);
        remoteDataPagedListView.setFragmentArguments(args);
        // The adapter is set before getListData() so the fetched pages have somewhere to go.
        remoteDataPagedListView.setAdapter(adapter);
        remoteDataPagedListView.getListData();
    }
}
