/*
 * Base search form. Subclasses supply the parallel id and key arrays, the history database and
 * adapter, the title, the search launch and the history screen. The form's values live in the
 * search Bundle. Each criterion button opens a selector with request code 0 and a "code" extra
 * equal to the button's index, and that index comes back as the result code, which tells
 * onActivityResult which field to fill. Searches are saved to history, shown in a list below;
 * tapping an entry, or choosing one from the history screen (request code 1), refills the form.
 */
package com.dalmebex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmebex.R;
import com.dalmebex.adapters.HistorySearchAdapter;
import com.dalmebex.db.sys.Region;
import com.dalmebex.db.user.Base;
import com.dalmebex.misc.Utils;

public abstract class SearchActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Current criteria. Each list item is stored under its key, with its display text under key +
     * "_text"; keywords, region and period bounds use their own keys.
     */
    Bundle search;
    EditText kws_inc;
    HistorySearchAdapter adapter;
    /**
     * Set once a search has been saved, so subclasses can report a result when the user goes back.
     */
    boolean searchChanged;
    Base db;
    /**
     * buttonsId and textViewsId run in parallel. listItems and titles share their first indexes,
     * and the area button comes last with no listItems entry.
     */
    int[] buttonsId;
    int[] textViewsId;
    String[] listItems;
    String[] titles;
    private TextView[] textViews;
    private ListView historyList;
    private TextView searchArea;
    private Region region;

    /**
     * Order matters: initDB must come before db.newRecord, and initWidgets must fill the id arrays
     * before textViews is sized and filled.
     */
    @Override
    protected void init() {
        super.init();
        setTitle();
        region = new Region(this);
        initDB();
        initAdapter();
        initWidgets();
        textViews = new TextView[textViewsId.length];
        // A search passed in by the caller pre-fills the form; otherwise a blank record from the
        // history database is used.
        search = getIntent().getBundleExtra("selectedItem");
        if (search == null) {
            search = db.newRecord();
        }
        kws_inc = (EditText) findViewById(R.id.edittext_kws_inc);
        searchArea = (TextView) findViewById(R.id.search_area);
        findViewById(R.id.more_search_history).setOnClickListener(this);
        for (int i = 0; i < buttonsId.length; i++) {
            findViewById(buttonsId[i]).setOnClickListener(this);
            textViews[i] = (TextView) findViewById(textViewsId[i]);
        }
        historyList = (ListView) findViewById(R.id.search_history);
        historyList.setOnItemClickListener(this);
        historyList.setOnItemLongClickListener(this);
        historyList.setAdapter(adapter);
        setSearchValues();

        // Moving focus onto the start button keeps the keyword field from taking focus, and so the
        // keyboard, when the screen opens.
        View view = findViewById(R.id.button_start_search);
        view.setFocusableInTouchMode(true);
        view.setFocusable(true);
        view.requestFocusFromTouch();
        view.requestFocus();
        view.setOnClickListener(this);
    }

    protected void setSearchValues() {
        kws_inc.setText(search.getString("kws_inc"));
        searchArea.setText(search.getString("region_text"));
        // Loops only over listItems, so the area text view, which has no entry there, is filled
        // separately from "region_text".
        for (int i = 0; i < listItems.length; i++) {
            textViews[i].setText(search.getString(listItems[i] + "_text"));
        }
    }

    /**
     * Unknown ids give 0, the same as the first button.
     */
    private int getIndexById(int id) {
        for (int i = 0; i < buttonsId.length; i++) {
            if (id == buttonsId[i]) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.button_search_area:
                Intent intent = new Intent(this, SelectorRegionActivity.class);
                Bundle bundle = new Bundle();
                // The area button's index doubles as the result code the region selector returns.
                bundle.putInt("code", getIndexById(R.id.button_search_area));
                bundle.putString("region_codes", search.getString("region"));
                intent.putExtras(bundle);
                startActivityForResult(intent, 0);
                overridePendingTransition(R.anim.slide_in_right, R.anim.no_anim);
                break;
            case R.id.button_search_period:
                int code = getIndexById(v.getId());
                Bundle b = new Bundle();
                b.putInt("code", code);
                b.putString("search_period", search.getString("search_period"));
                b.putString("search_period_from", search.getString("search_period_from"));
                b.putString("search_period_to", search.getString("search_period_to"));
                Intent i = new Intent(this, SelectorPeriodActivity.class);
                i.putExtras(b);
                startActivityForResult(i, 0);
                overridePendingTransition(R.anim.slide_in_right, R.anim.no_anim);
                break;
            case R.id.button_search_project_cate:
                intent = new Intent(this, SelectorProjectCategoryActivity.class);
                intent.putExtra("code", getIndexById(R.id.button_search_project_cate));
                startActivityForResult(intent, 0);
                overridePendingTransition(R.anim.slide_in_right, R.anim.no_anim);
                break;
            case R.id.button_start_search:
                beginSearch();
                break;
            case R.id.more_search_history:
                startHistorySearchActivity();
                break;
            default:
                // Every other criterion button opens the check-box selector for its listItems key,
                // with "needAll" set and the current selection passed in.
                intent = new Intent(this, SelectorCheckBoxButtonsActivity.class);
                bundle = new Bundle();
                int index = getIndexById(v.getId());
                bundle.putBoolean("needAll", true);
                bundle.putInt("code", index);
                bundle.putString("title", titles[index]);
                bundle.putString("list_item", listItems[index]);
                bundle.putString("selectedIndex", search.getString(listItems[index]));
                intent.putExtras(bundle);
                startActivityForResult(intent, 0);
                overridePendingTransition(R.anim.slide_in_right, R.anim.no_anim);
        }
    }

    abstract void initWidgets();

    abstract void setTitle();

    abstract void initAdapter();

    abstract void initDB();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A selector closed without data changes nothing in the form; the history list is still
        // redrawn.
        if (null == data) {
            adapter.notifyDataSetChanged();
            return;
        }
        String selectedIndex;
        String selectedItemText;
        switch (requestCode) {
            case 0:
                // Example: in the notice form the area index is 4 and the period index is 2, so
                // result code 4 sets the region and 2 also copies the period bounds.
                if (resultCode == getIndexById(R.id.button_search_area)) {
                    String codes = data.getExtras().getString("region_codes");
                    search.putString("region", codes);
                    selectedItemText = region.getRegionString(codes);
                    search.putString("region_text", selectedItemText);
                } else {
                    selectedIndex = data.getStringExtra("selectedIndex");
                    selectedItemText = data.getStringExtra("selectedText");
                    // Any other result code is used directly as an index into listItems, so
                    // selectors must return the index they were given.
                    search.putString(listItems[resultCode], selectedIndex);
                    search.putString(listItems[resultCode] + "_text", selectedItemText);
                }
                if (resultCode == getIndexById(R.id.button_search_period)) {
                    search.putString("search_period_from", data.getStringExtra("search_period_from"));
                    search.putString("search_period_to", data.getStringExtra("search_period_to"));
                }
                textViews[resultCode].setText(selectedItemText);
                break;
            case 1:
                // Request code 1 is the history screen: its chosen entry replaces the whole form.
                search = data.getBundleExtra("selectedItem");
                setSearchValues();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    void beginSearch() {
        String keyword = Utils.formatSearchWords(kws_inc.getText().toString());
        kws_inc.setText(keyword);
        search.putString("kws_inc", keyword);
        // Only searches with a keyword are stored in history. The search itself runs either way,
        // with the keywords the form shows.
        if (!keyword.equals("")) {
            saveSearch();
        }
        startSearch();
    }

    protected void saveSearch() {
        String keyword = Utils.formatSearchWords(kws_inc.getText().toString());
        search.putString("kws_inc", keyword);
        // A stored search with the same fields is reused and updated, not duplicated. The adapter
        // then either adds a row or refreshes the top one, and the list scrolls to the top.
        Bundle existedSearch = db.fetchOneByFields(search);
        if (null == existedSearch) {
            db.create(search);
            adapter.addItem();
        } else {
            search = existedSearch;
            db.update(search);
            adapter.setItem(0);
        }
        historyList.setSelection(0);
        searchChanged = true;
    }

    protected abstract void startSearch();

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping a history row loads it into the form without starting a search.
        search = (Bundle) adapter.getItem(position);
        setSearchValues();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // A long press asks the adapter to confirm removal, and returning true marks the event as
        // consumed.
        adapter.confirmRemoveItem(view, position);
        return true;
    }

    abstract void startHistorySearchActivity();

}
