/*
 * Base for history lists: a subclass supplies the adapter through initAdapter, and init shows a
 * loading view, then refreshes the adapter and reveals the list once the handler's message
 * arrives.
 */
package com.dalmebex.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalmebex.R;
import com.dalmebex.adapters.HistoryAdapter;
import com.dalmebex.misc.MyAnimation;

public abstract class HistoryFragment extends BaseFragment {
    ListView listView;
    View loading;
    ImageView loadingImage;
    HistoryAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.list_history, container, false);
        init();
        return view;
    }

    protected void init() {
        super.init();
        // Must come before setAdapter, which needs the subclass's adapter.
        initAdapter();
        initListView();
        listView.setAdapter(adapter);
        loading = view.findViewById(R.id.loading);
        loadingImage = (ImageView) view.findViewById(R.id.refreshingImage);
        loading();
        // The message is handled on a later pass of the handler's looper, after init returns, so
        // the loading view appears before the refresh.
        handler.sendEmptyMessage(0);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            adapter.notifyDataSetChanged();
            loaded();
            super.handleMessage(msg);
        }
    };

    protected void initListView() {
        listView = (ListView) view.findViewById(R.id.history_list);
    }

    abstract protected void initAdapter();

    private void loading() {
        listView.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        loadingImage.setAnimation(MyAnimation.getLoadingAnimation(activity));
    }

    private void loaded() {
        loadingImage.clearAnimation();
        loading.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * The adapter is null until init has run.
     */
    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    public void confirmEmpty() {
        adapter.confirmEmpty();
    }
}
