/*
 * Base editor for one saved custom search. Subclasses supply the store, the title and the parallel
 * arrays buttonsId, textViewsId, listItems and titles, and init wires them up. Field values live
 * in the search Bundle. Each selector button starts a selector activity for result and passes its
 * index as "code"; onActivityResult treats the returned result code as that index to store the
 * choice and update the matching TextView. saveSearch writes to the store only when the Bundle
 * differs from the copy taken at start.
 */
package com.dalmebex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.dalmebex.R;
import com.dalmebex.db.sys.Region;
import com.dalmebex.db.user.Base;
import com.dalmebex.misc.Utils;

abstract public class CustomizeEditActivity extends BaseActivity {
    Base db;

    /**
     * True when no "record" extra came in. saveSearch then creates instead of updating, and
     * closing slides upward.
     */
    boolean isNew;
    EditText kws_inc;
    EditText mailBox;
    Switch switchMailPush;
    TextView searchArea;

    Bundle search;
    /**
     * Copy made before any edit so saveSearch can detect changes; it stays null for a new record.
     */
    Bundle oldSearch;

    Region region;
    TextView[] textViews;
    /**
     * Entries at the same index belong together, and index i also selects listItems[i] and
     * titles[i] for the generic selectors.
     */
    int[] textViewsId;
    int[] buttonsId;
    String[] listItems;
    String[] titles;

    @Override
    protected void init() {
        // Order matters: initWidgets must run before textViews is sized from textViewsId, and
        // initDB before db.newRecord is called.
        super.init();
        setTitle();
        region = new Region(this);
        initDB();
        initWidgets();

        textViews = new TextView[textViewsId.length];

        search = getIntent().getBundleExtra("record");
        if (null == search) {
            isNew = true;
            search = db.newRecord();
        } else {
            oldSearch = new Bundle(search);
        }
        kws_inc = findViewById(R.id.edittext_kws_inc);
        searchArea = findViewById(R.id.search_area);
        mailBox = findViewById(R.id.editTextMailBox);
        // The loop runs over buttonsId, so textViewsId needs at least as many entries.
        for (int i = 0; i < buttonsId.length; i++) {
            findViewById(buttonsId[i]).setOnClickListener(this);
            textViews[i] = findViewById(textViewsId[i]);
        }
        findViewById(R.id.button_save).setOnClickListener(this);
        final LinearLayout mailPushPanel = findViewById(R.id.mail_push_panel);
        // 获得开关按钮对象
        switchMailPush = findViewById(R.id.switchMailPush);
        // 设置选中状态改变事件监听器
        switchMailPush.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mailPushPanel.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        setSearchValues();
    }

    protected void setSearchValues() {
        kws_inc.setText(search.getString("kws_inc"));
        mailBox.setText(search.getString("mail_box"));
        searchArea.setText(search.getString("region_text"));
        // Expects "mail_box_push" to be present as a string; "1" means checked.
        switchMailPush.setChecked(search.getString("mail_box_push").equals("1"));

        // Each listItems key k is shown through its label stored under k + "_text".
        for (int i = 0; i < listItems.length; i++) {
            textViews[i].setText(search.getString(listItems[i] + "_text"));
        }
    }

    /**
     * Returns the position of id in buttonsId, or 0 if absent. That position is both the "code"
     * sent to a selector and the result code expected back.
     */
    private int getIndexById(int id) {
        int index = 0;
        for (int i = 0; i < buttonsId.length; i++) {
            if (id == buttonsId[i]) {
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_save:
                saveSearch();
                break;
            // The region selector receives the current comma-separated codes and returns new ones
            // under "region_codes".
            case R.id.button_search_area:
                Intent regionIntent = new Intent(this, SelectorRegionActivity.class);
                Bundle regionExtras = new Bundle();
                regionExtras.putInt("code", getIndexById(R.id.button_search_area));
                regionExtras.putString("region_codes", search.getString("region"));
                regionIntent.putExtras(regionExtras);
                startActivityForResult(regionIntent, 0);
                overridePendingTransition(R.anim.slide_in_right, R.anim.no_anim);
                break;
            case R.id.button_search_project_cate:
                Intent categoryIntent =
                        new Intent(this, SelectorProjectCategoryActivity.class);
                categoryIntent.putExtra("code", getIndexById(R.id.button_search_project_cate));
                startActivityForResult(categoryIntent, 0);
                overridePendingTransition(R.anim.slide_in_right, R.anim.no_anim);
                break;
            default:
                int index = getIndexById(v.getId());
                // Keys ending in "s", such as "notice_items", get the checkbox selector; the
                // others get the radio selector. "needAll" is passed to both.
                Intent intent = listItems[index].endsWith("s") ?
                        new Intent(this, SelectorCheckBoxButtonsActivity.class) :
                        new Intent(this, SelectorRadioButtonsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("needAll", true);
                bundle.putInt("code", index);
                bundle.putString("title", titles[index]);
                bundle.putString("list_item", listItems[index]);
                bundle.putString("selectedIndex", search.getString(listItems[index]));
                intent.putExtras(bundle);
                startActivityForResult(intent, 0);
                overridePendingTransition(R.anim.slide_in_right, R.anim.no_anim);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (null == data) {
            return;
        }
        String result;
        // resultCode carries the edited field's index, not success or failure. The region index is
        // matched here, and its codes are turned into display text through Region.
        if (resultCode == getIndexById(R.id.button_search_area)) {
            result = data.getExtras().getString("region_codes");
            search.putString("region", result);
            result = region.getRegionString(result);
            search.putString("region_text", result);
        } else {
            String selectedIndex = data.getStringExtra("selectedIndex");
            result = data.getStringExtra("selectedText");
            search.putString(listItems[resultCode], selectedIndex);
            search.putString(listItems[resultCode] + "_text", result);
        }
        textViews[resultCode].setText(result);
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void saveSearch() {
        // Keywords are normalised through Utils and the push switch is stored as "1" or "0". A
        // result is set only when something changed, but the screen closes either way.
        search.putString("kws_inc", Utils.formatSearchWords(kws_inc.getText().toString()));
        search.putString("mail_box_push", switchMailPush.isChecked() ? "1" : "0");
        search.putString("mail_box", mailBox.getText().toString().trim());
        if (Utils.isBundleDifferent(oldSearch, search)) {
            if (isNew) {
                db.create(search);
            } else {
                db.update(search);
            }
            Intent intent = new Intent();
            intent.putExtra("record", search);
            setResult(0, intent);
        }
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // New records slide out upward, existing ones to the right.
        if (isNew) {
            overridePendingTransition(R.anim.no_anim, R.anim.slide_out_top);
        } else {
            overridePendingTransition(R.anim.no_anim, R.anim.slide_out_right);
        }
    }

    abstract void initWidgets();

    abstract void setTitle();

    abstract void initDB();
}
