/*
 * Base screen that lists remote results for the first saved custom search; subclasses give the
 * local store, adapter, empty-state text and URI building. init reads the saved records and shows
 * the error text when there are none. Otherwise it fills request params from the record, sets
 * highlight words and fetches through RemoteDataPagedListView. When the record selects several
 * item codes or "0", a drop-down of types is offered, and picking one fetches again with that
 * type's URI.
 */
package com.dalmebex.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalmebex.R;
import com.dalmebex.adapters.InfListAdapter;
import com.dalmebex.db.sys.CommonList;
import com.dalmebex.db.user.Customize;
import com.dalmebex.widgets.RemoteDataPagedListView;
import com.dalmebex.widgets.popMenus.InfFilterItemSelector;

import java.util.Arrays;
import java.util.List;

abstract public class CustomizeSearchResultActivity extends BaseActivity {
    CommonList commonList;
    Customize customizeDb;
    PopupWindow popupWindow;

    Bundle search;
    Bundle params;
    /**
     * Drop-down rows, filled only when several item codes or "0" are saved; otherwise null.
     */
    List<Bundle> searchItems;
    String errorString;
    InfFilterItemSelector infFilterItemSelector;
    InfListAdapter adapter;

    ListView listView;
    RemoteDataPagedListView remoteDataPagedListView;

    @Override
    protected void init() {
        super.init();
        setTitleString(getIntent().getStringExtra("title"));
        initCustomizeDb();
        initErrorString();
        // Saved customize records, the first one is searched
        List<Bundle> searchList = customizeDb.fetchAll();
        // With nothing saved, nothing else is set up and remoteDataPagedListView stays null.
        if (searchList.isEmpty()) {
            TextView error = findViewById(R.id.inf_list_error);
            error.setText(errorString);
            error.setVisibility(View.VISIBLE);
        } else {
            initAdapter();
            search = searchList.get(0);
            listView = findViewById(R.id.inf_list);
            remoteDataPagedListView = new RemoteDataPagedListView(this, listView);
            setSearchParams();
            String kws = search.getString("kws_inc", "");
            adapter.setHighlightWords(kws);
            remoteDataPagedListView.setAdapter(adapter);
            String field = customizeDb.getItemFieldName();
            String codes = search.getString(field);
            String[] itemsNeedChecked = codes.split(",");
            // Codes sort as strings, so "0" comes first when present: "12,0,5" sorts to "0", "12",
            // "5", giving code "0".
            Arrays.sort(itemsNeedChecked);
            String code = itemsNeedChecked[0];
            commonList = new CommonList(this, field);
            if (itemsNeedChecked.length > 1 || code.equals("0")) {
                //several items: only those in the drop-down; "0": all items
                String itemFilter = null;
                if (itemsNeedChecked.length > 1) {
                    // A trailing comma is dropped before building the filter, so "3,7," gives "id
                    // in (3,7)".
                    itemFilter = "id in (" + (codes.endsWith(",") ?
                            codes.substring(0, codes.length() - 1) : codes) + ")";
                }
                searchItems = commonList.fetchAll(itemFilter);
                showDropDown();
            }
            //search in remote server
            remoteDataPagedListView.setUri(getUri(search));
            remoteDataPagedListView.getListData();
        }
    }

    protected void setSearchParams() {
        // Must run after remoteDataPagedListView exists and before the first fetch; subclasses add
        // their keys after calling this.
        params = remoteDataPagedListView.getParams();
        params.putString("keystr", search.getString("kws_inc", ""));
        params.putString("citystr", search.getString("region"));
        params.putString("timezb", getCode(search, "search_period"));
        params.putString("apper", getCode(search, "search_position"));
    }

    @Override
    public void onClick(View v) {
        // Each drop-down entry carries its item code in tag R.id.tag_code.
        remoteDataPagedListView.setUri(getUri((String) v.getTag(R.id.tag_code)));
        remoteDataPagedListView.getListData();
        popupWindow.dismiss();
    }

    protected abstract String getUri(Bundle search);

    protected abstract String getUri(String infoType);

    @Override
    protected void dropDownButtonClicked() {
        // The selector and popup are built on the first click and reused after that.
        if (null == infFilterItemSelector) {
            infFilterItemSelector = new InfFilterItemSelector(this, this);
            popupWindow = infFilterItemSelector
                    .getItems(searchItems, dropDownButton, dp1 * 150);
        }
        popupWindow.showAsDropDown(dropDownButton);
    }

    abstract protected void initErrorString();

    abstract protected void initCustomizeDb();

    abstract protected void initAdapter();
}
