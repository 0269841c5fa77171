/*
 * Notice editor: adds an exclude-keywords field to the base editor and supplies five list
 * selectors plus the region button, which sits last at index 5. kws_exc is loaded before the
 * shared fields and normalised before the base save runs.
 */
package com.dalmebex.activities;

import android.os.Bundle;
import android.widget.EditText;

import com.dalmebex.R;
import com.dalmebex.db.user.CustomizeNotice;

public class CustomizeEditNoticeActivity extends CustomizeEditActivity {
    EditText kws_exc;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customize_editor_notice);
        init();
    }

    @Override
    void setTitle() {
        setTitleString("定制招标信息");
    }

    @Override
    void initDB() {
        db = new CustomizeNotice(this);
    }

    @Override
    protected void setSearchValues() {
        // Relies on kws_exc being assigned in initWidgets, which init calls before
        // setSearchValues.
        kws_exc.setText(search.getString("kws_exc"));
        super.setSearchValues();
    }

    @Override
    void initWidgets() {
        kws_exc = findViewById(R.id.edittext_kws_exc);
        String[] listTitles = {"请选择招标栏目",
                "请选择检索方式",
                "请选择检索模式",
                "请选择时间范围",
                "请选择推送内容"};
        String[] items = {"notice_items", "search_position", "search_method", "search_period", "push_content"};
        titles = listTitles;
        // Six views and buttons but five listItems: the region pair at index 5 is handled by its
        // own onClick branch and onActivityResult path, not through listItems.
        textViewsId = new int[]{
                R.id.search_item,
                R.id.search_position,
                R.id.search_method,
                R.id.search_period,
                R.id.push_content,
                R.id.search_area
        };

        buttonsId = new int[]{
                R.id.button_search_item,
                R.id.button_search_position,
                R.id.button_search_method,
                R.id.button_search_period,
                R.id.button_push_content,
                R.id.button_search_area
        };
        listItems = items;
    }

    @Override
    protected void saveSearch() {
        String kws = kws_exc.getText().toString().trim();
        // Each punctuation character becomes a space and runs of spaces collapse to one, so
        // "a,b;;c" becomes "a b c".
        kws = kws.replaceAll("[\\p{Punct}]", " ").replaceAll(" +", " ");
        search.putString("kws_exc", kws);
        super.saveSearch();
    }
}
