/*
 * Shows a paged list of web customization results for the user's customization groups, with
 * filters for region, column and keywords. init() asks the server for the group list. The handler
 * then picks the first group, builds the column choices from its infotype and runs the first
 * getData(). Every filter writes into the shared params Bundle of remoteDataPagedListView under
 * the name held in filtField, and then calls getData(), which adds the fixed fields and reloads
 * the list. searchType and searhFuj carry the search mode from onCheckedChanged into the next
 * getData() call.
 */
package com.dalmebex.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmebex.R;
import com.dalmebex.adapters.CustomizeGroupAdapter;
import com.dalmebex.adapters.InfListNoticeAdapter;
import com.dalmebex.db.remote.DefaultRemoteData;
import com.dalmebex.db.remote.RemoteData;
import com.dalmebex.misc.Utils;
import com.dalmebex.widgets.RemoteDataPagedListView;
import com.dalmebex.widgets.popMenus.InfFilterItemSelector;

import java.util.ArrayList;
import java.util.List;

public class InfListWebCustomizeActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener{
    /**
     * These three arrays are parallel: index i of itemsName, itemsIndex and itemsKey describes one
     * column. setItems walks them by that shared index, so they must keep the same length and
     * order. Entry 0 has an empty code and key.
     */
    static String[] itemsName = {"所有", "招标预告", "招标公告", "招标变更", "中标结果", "拟在建项目", "核实项目", "VIP信息"};
    static String[] itemsIndex = {"", "1", "2", "7", "3", "4", "8", "6"};
    static String[] itemsKey = {"", "bn_yg", "bn", "bn_bg", "rn", "pj", "pj_hs", "vpj"};

    RemoteDataPagedListView remoteDataPagedListView;
    String searchKeywords;
    InfListNoticeAdapter adapter;
    ListView listView;

    /**
     * Holds the current group's keywords. getData uses them for highlighting when the user has not
     * typed wwkeywords.
     */
    String myKeywords = "";
    /**
     * Region codes from the last region selection. They are sent to SelectorRegionActivity so it
     * can preselect them, and onActivityResult compares against them to skip unchanged results.
     */
    String city = "";

    View filterBar;
    Bundle currentGroup;
    List<Bundle> groups;
    List<Bundle> items;

    /**
     * Name of the request parameter that the next picked filter value is written to. showRegion
     * sets it to "area", showKeywords to "wwkeywords" and showItems to "pro", each before its
     * selector opens.
     */
    String filtField;
    String searchType = "";
    boolean searhFuj;

    InfFilterItemSelector popMenu;
    PopupWindow currentPop;
    TextView titleBarMenu;
    PopupWindow popGroupFilter;
    CustomizeGroupAdapter groupAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_inf_web_customize);
        init();
    }

    @Override
    protected void init() {
        super.init();
        setTitleString("网站定制");
        titleBarMenu = findViewById(R.id.titleBarMenu);
        titleBarMenu.setText("定制组");
        titleBarMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showGroupSelector(view);
            }
        });

        popMenu = new InfFilterItemSelector(this, this);
        adapter = new InfListNoticeAdapter(this);
        listView = findViewById(R.id.inf_list);

        groupAdapter = new CustomizeGroupAdapter(this);

        // The group request runs through handler. The first list load happens in handler once the
        // group list arrives, not at the end of init.
        getGroups();

        remoteDataPagedListView = new RemoteDataPagedListView(this, listView);
        remoteDataPagedListView.setAdapter(adapter);

        initFilters();
    }

    private void showGroupSelector(View anchor) {
        // The group popup is built once on first use and then reused; later clicks on the title
        // menu only toggle it.
        if (popGroupFilter == null){
            View view = LayoutInflater.from(this).inflate(R.layout.dz_group_select, null);
            ListView groupSelector = view.findViewById(R.id.groupSelector);
            groupSelector.setAdapter(groupAdapter);
            groupSelector.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Switching groups rebuilds the columns and takes the new group's keywords. It
                    // also clears every request parameter, the search mode and the city, so
                    // filters from the old group do not leak into the new query.
                    currentGroup = groups.get(position);
                    setItems();
                    groupAdapter.currentPosition = position;
                    groupAdapter.notifyDataSetChanged();
                    myKeywords = currentGroup.getString("keywords");
                    popGroupFilter.dismiss();
                    remoteDataPagedListView.getParams().clear();
                    searchType = "";
                    city = "";
                    searhFuj = false;
                    getData();
                }
            });

            popGroupFilter = new PopupWindow(view, 200 * dp1, ViewGroup.LayoutParams.WRAP_CONTENT);
            popGroupFilter.setOutsideTouchable(true);
            popGroupFilter.setFocusable(true);
            popGroupFilter.setBackgroundDrawable(new ColorDrawable());
        }

        // A second tap on the title menu closes the open popup instead of stacking another.
        if (popGroupFilter.isShowing()){
            popGroupFilter.dismiss();
        }else {
            popGroupFilter.showAsDropDown(anchor, -5 * dp1, 0);
        }
    }

    private void getGroups() {
        RemoteData r = new DefaultRemoteData(getString(R.string.uri_get_dz_groups));
        r.setOnDataReadyHandler(handler);
        r.fetch();
    }

    /**
     * Builds the column list from the group's comma-separated infotype. Both sides are wrapped in
     * commas so only whole keys match. Example: infotype "bn,rn" becomes ",bn,rn,", which matches
     * ",bn," and ",rn," but not ",bn_yg,", giving codes 2 and 3. With no group, or an infotype
     * that is empty or the literal text "null", all eight entries are kept, including the entry
     * with the empty code.
     */
    private void setItems(){
        String v = null;
        if (currentGroup != null){
            v = currentGroup.getString("infotype");
        }
        items = new ArrayList<>();
        for (int i = 0; i < itemsIndex.length; i++){
            if (v == null || v.equals("null") || v.equals("") || ("," + v + ",").contains("," + itemsKey[i] + ",")) {
                Bundle item = new Bundle();
                item.putString("code", itemsIndex[i]);
                item.putString("name", itemsName[i]);
                items.add(item);
            }
        }
    }

    /**
     * Adds to the existing params, so earlier filter choices stay in the query until a group
     * switch or the group handler clears them.
     */
    private void getData() {
        Bundle params = remoteDataPagedListView.getParams();

        params.putString("json", "1");
        params.putString("ver", "20200914");

        params.putString("pagenum", "40");
        if (currentGroup != null){
            params.putString("dingzhi_gruop_type", currentGroup.getString("type"));
            params.putString("dzid", currentGroup.getString("id"));
        }
        // With no typed keywords, the group keywords are used and the search mode is reset. Typed
        // keywords with no chosen mode default to searchType "1". Example: wwkeywords "pump" with
        // searchType "" sends searchType "1" and an empty searchFujian.
        searchKeywords = params.getString("wwkeywords");
        if (searchKeywords == null || searchKeywords.equals("")) {
            searchKeywords = myKeywords;
            searhFuj = false;
            searchType = "";
        }else if (searchType.equals("")){
            searchType = "1";
        }

        params.putString("searchType", searchType);
        params.putString("searchFujian", searhFuj ? "1" : "");

        adapter.setHighlightWords(searchKeywords);

        remoteDataPagedListView.setUri(getString(R.string.uri_web_customize));
        remoteDataPagedListView.getListData();
    }

    /**
     * Sets the four filter labels and sends their clicks to this activity's onClick. The label of
     * each frame is its first child TextView.
     */
    private void initFilters() {
        filterBar = findViewById(R.id.filter_bar);
        TextView t;

        t = findViewById(R.id.button_filter);
        t.setText("筛选");
        View v = findViewById(R.id.buttonFilter);
        v.setVisibility(View.VISIBLE);
        v.setOnClickListener(this);

        FrameLayout f = findViewById(R.id.region);
        t = (TextView) f.getChildAt(0);
        t.setText("地区");
        f.setOnClickListener(this);

        f = findViewById(R.id.items);
        t = (TextView) f.getChildAt(0);
        t.setText("栏目");
        f.setOnClickListener(this);

        f = findViewById(R.id.keywords);
        t = (TextView) f.getChildAt(0);
        t.setText("我的关键词");
        f.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The default branch applies a value picked in a popup. It prefers the R.id.tag_code tag
        // and falls back to the view's text, then stores the value under filtField, reloads, and
        // dismisses the popup shown last by showKeywords or showItems.
        Bundle params = remoteDataPagedListView.getParams();
        String newValue;

        switch (v.getId()) {
            case R.id.buttonFilter:
                toggleFilterBar();
                break;
            case R.id.region:
                showRegion(v);
                break;
            case R.id.keywords:
                showKeywords(v);
                break;
            case R.id.items:
                showItems(v);
                break;
            default:
                newValue = (String) v.getTag(R.id.tag_code);
                if (newValue != null) {
                    params.putString(filtField, newValue);
                } else {
                    newValue = ((TextView)v).getText().toString();
                    params.putString(filtField, newValue);
                }

                getData();
                currentPop.dismiss();

                break;
        }
    }

    private void toggleFilterBar() {
        filterBar.setVisibility(filterBar.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens the region picker with request code 0. The chosen codes come back in onActivityResult.
     */
    private void showRegion(View v) {
        filtField = "area";
        Bundle b = new Bundle();
        b.putString("region_codes", city);
        Intent intent = new Intent(this, SelectorRegionActivity.class);
        intent.putExtras(b);
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.slide_in_right, R.anim.no_anim);
    }

    private void showKeywords(View v) {
        filtField = "wwkeywords";
        // The popup width follows the filter bar. The current keywords and search mode are passed
        // so the selector can show them.
        currentPop = popMenu.getMyKeywords(v, myKeywords, searchType, searhFuj, filterBar.getWidth());
        currentPop.showAsDropDown(v, 0, filterBar.getPaddingBottom());
    }

    private void showItems(View v) {
        filtField = "pro";
        // Offers only the columns kept by setItems for the current group.
        currentPop = popMenu.getItems(items, v, 150 * dp1);
        currentPop.showAsDropDown(v, 0, filterBar.getPaddingBottom());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bundle b = data.getExtras();
        String newRegion = b.getString("region_codes");

        // If the returned region codes match the current ones, nothing is reloaded.
        if (city.equals(newRegion)){
            return;
        }

        city = newRegion;
        // filtField is "area" here because showRegion set it before starting the picker.
        remoteDataPagedListView.getParams().putString(filtField, city);
        getData();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // st1 gives searchType "1" with searhFuj false, st2 gives "2" with searhFuj true, and any
        // other id gives "2" with searhFuj false. The values only reach the server on the next
        // getData, which resets them if no keywords were typed.
        switch (checkedId){
            case R.id.st1:
                searchType = "1";
                searhFuj = false;
                break;
            case R.id.st2:
                searchType = "2";
                searhFuj = true;
                break;
            default:
                searchType = "2";
                searhFuj = false;
        }
    }

    /**
     * DATA_READY carries the group list JSON. SERVER_ERROR is shown as a connection-failure toast.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler () {
        public void handleMessage(Message msg) {
            String value;
            switch (msg.what){
                case RemoteData.DATA_READY:
                    value = (String) msg.obj;
                    groups = Utils.jsonStringToBundleList(value);
                    // For a non-empty list, the first group becomes current and its keywords the
                    // default. Otherwise the group menu is hidden, currentGroup keeps its earlier
                    // value, and setItems may offer every column.
                    if (groups != null && groups.size() > 0){
                        titleBarMenu.setVisibility(View.VISIBLE);
                        groupAdapter.currentPosition = 0;
                        groupAdapter.initData(groups);
                        currentGroup = groups.get(0);
                        myKeywords = currentGroup.getString("keywords");
                    }else {
                        titleBarMenu.setVisibility(View.GONE);
                    }
                    setItems();
                    // Clears params before the first load, so getData starts from its fixed fields
                    // only.
                    remoteDataPagedListView.getParams().clear();
                    getData();
                    break;
                case RemoteData.SERVER_ERROR:
                    Toast.makeText(InfListWebCustomizeActivity.this, "无法连接到服务器，请检查网络连接", Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
