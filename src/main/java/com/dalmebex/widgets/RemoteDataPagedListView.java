/*
 * Fills a ListView from a paged remote JSON source, with an optional cache of the last reply kept
 * in a fragment arguments Bundle. A page change reported by PagedListView calls getListData, which
 * either replays the cached string or fetches the current page through RemoteData.
 * dataReadyHandler sorts each reply into data, an empty page or an error. It then hands the result
 * to notifyDataReady, which updates the cache, the error text and the page number before parsing
 * the JSON into Bundles for the adapter. setUri or setFragmentArguments, and setAdapter, must be
 * called before any data is requested, because remoteData and adapter stay null until then.
 */
package com.dalmebex.widgets;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmebex.R;
import com.dalmebex.adapters.MyBaseAdapter;
import com.dalmebex.db.remote.DefaultRemoteData;
import com.dalmebex.db.remote.RemoteData;
import com.dalmebex.misc.Utils;

import java.util.List;

public class RemoteDataPagedListView {
    MyBaseAdapter adapter;
    Bundle args;
    TextView error;
    ListView listView;
    PagedListView pagedListView;
    Bundle params;
    RemoteData remoteData;
    String uri;

    /**
     * When args exist, the new page is stored and the cache dropped, so getListData goes to the
     * server instead of replaying the previous page's reply.
     */
    private PagedListView.OnPageChangeListener onPageChangeListener = new PagedListView.OnPageChangeListener() {
        public void onPageChange(int current) {
            if (args != null) {
                args.putInt("page", current);
                clearCache();
            }
            getListData();
        }
    };
    private Handler dataReadyHandler = new Handler() {
        public void handleMessage(Message msg) {
            String result = null;
            String errorMsg = null;
            boolean gotError = true;
            // A server error keeps its message. Any other reply that is empty JSON counts as an
            // error only on page 1. On later pages result stays null without an error, so
            // notifyDataReady substitutes whatever cache is held.
            switch (msg.what) {
                case RemoteData.SERVER_ERROR:
                    errorMsg = (String) msg.obj;
                    break;
                default:
                    String obj = (String) msg.obj;
                    if (!Utils.isJsonEmpty(obj)) {
                        gotError = false;
                        result = obj;
                    } else if (pagedListView.getCurrentPage() == 1) {
                        errorMsg = "没找到匹配的数据";
                    } else {
                        gotError = false;
                    }
                    break;
            }
            RemoteDataPagedListView.this.notifyDataReady(result, gotError, errorMsg);
            super.handleMessage(msg);
        }
    };

    /**
     * The error TextView is looked up by the fixed id inf_list_error in the same parent view, so
     * every layout using this class must contain it.
     */
    public RemoteDataPagedListView(View parentView, int listViewId) {
        this.listView = (ListView) parentView.findViewById(listViewId);
        this.error = (TextView) parentView.findViewById(R.id.inf_list_error);
        init();
    }

    public RemoteDataPagedListView(Activity parentActivity, ListView listView) {
        this.listView = listView;
        this.error = (TextView) parentActivity.findViewById(R.id.inf_list_error);
        init();
    }

    private void init() {
        this.pagedListView = new PagedListView(this.listView);
        this.pagedListView.setOnPageChangedListener(this.onPageChangeListener);
        this.params = new Bundle();
        // Long-pressing the error text refetches directly, bypassing the cache. Returning false
        // leaves the long-click unconsumed.
        this.error.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                RemoteDataPagedListView.this.getListDataRemote();
                return false;
            }
        });
    }

    public void setAdapter(MyBaseAdapter adapter) {
        this.adapter = adapter;
        this.pagedListView.setAdapter(adapter);
    }

    public void setUri(String uri) {
        this.uri = uri;
        this.remoteData = new DefaultRemoteData(uri);
        this.remoteData.setOnDataReadyHandler(this.dataReadyHandler);
    }

    /**
     * Expects a "params" Bundle and a "uri" string in args. The args Bundle is kept, and later
     * receives "page" and "cache" entries, so page and last reply are stored there.
     */
    public void setFragmentArguments(Bundle args) {
        this.args = args;
        this.params = args.getBundle("params");
        setUri(args.getString("uri"));
    }

    private void showError(String errorText) {
        this.error.setText(errorText + "\r\n长按空白处刷新");
    }

    private void clearErrorMessage() {
        this.error.setText("");
    }

    public Bundle getParams() {
        return this.params;
    }

    private String getCache() {
        return this.args != null ? this.args.getString("cache") : null;
    }

    /**
     * With a cached reply there is no network call: notifyDataReady is given a null result, which
     * makes it reload the cached string.
     */
    public void getListData() {
        if (getCache() == null) {
            getListDataRemote();
        } else {
            notifyDataReady(null, false, null);
        }
    }

    public void clearCache() {
        if (this.args != null) {
            this.args.remove("cache");
        }
    }

    /**
     * Clears any old error and marks the list as waiting before fetching. The current page number
     * goes under three keys; for example, page 3 sets page, pagecount and pageCount all to "3".
     */
    private void getListDataRemote() {
        clearErrorMessage();
        this.pagedListView.waitForData();
        String page = "" + this.pagedListView.getCurrentPage();
        this.params.putString("page", page);
        this.params.putString("pagecount", page);
        this.params.putString("pageCount", page);
        this.remoteData.appendParams(this.params);
        this.remoteData.fetch();
    }

    /**
     * With args present, a null result is replaced by the cache and a non-null one becomes the new
     * cache. An error shows its text and signals PagedListView, but parsing still goes on with
     * whatever result there is.
     */
    private void notifyDataReady(String result, boolean error, String errorText) {
        if (this.args != null) {
            if (result == null) {
                result = getCache();
            } else {
                this.args.putString("cache", result);
            }
        }
        if (error) {
            showError(errorText);
            this.pagedListView.notifyError();
        } else if (this.args != null) {
            // Without an error, the page stored in args is restored, defaulting to 1.
            this.pagedListView.setPage(this.args.getInt("page", 1));
        }
        List<Bundle> data = Utils.jsonStringToBundleList(result);
        // If the string does not parse into a list, the raw result itself is shown as the error
        // text.
        if (data == null) {
            showError(result);
            this.pagedListView.notifyError();
            return;
        }
        this.adapter.initData(data);
    }
}
