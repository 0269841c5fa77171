/*
 * Project editor: configures the base editor with six list selectors plus the category and region
 * buttons, for records stored through CustomizeProject.
 */
package com.dalmebex.activities;

import android.os.Bundle;

import com.dalmebex.R;
import com.dalmebex.db.user.CustomizeProject;

public class CustomizeEditProjectActivity extends CustomizeEditActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customize_editor_project);
        init();
    }

    @Override
    void setTitle() {
        setTitleString("定制项目信息");
    }

    @Override
    void initDB() {
        db = new CustomizeProject(this);
    }

    @Override
    void initWidgets() {
        String[] listTitles = {"请选择项目栏目",
                "请选择进展阶段",
                "请选择项目分类",
                "请选择检索方式",
                "请选择时间范围",
                "请选择推送内容"};
        // "project_items" and "project_stages" end in "s" and get the checkbox selector; the three
        // search keys and "push_content" get the radio selector. "project_categories" is reached
        // through its own onClick branch.
        String[] items = {"project_items",
                "project_stages",
                "project_categories",
                "search_position",
                "search_period",
                "push_content"};
        titles = listTitles;
        // Both arrays hold eight entries, and the category pair appears at indexes 2 and 6.
        // getIndexById returns the first match, so a category click resolves to 2 and region to 7.
        // The base loop wires all eight while listItems covers the first six.
        textViewsId = new int[]{
                R.id.search_item,
                R.id.search_stage,
                R.id.search_cate,
                R.id.search_position,
                R.id.search_period,
                R.id.push_content,
                R.id.search_cate,
                R.id.search_area
        };

        buttonsId = new int[]{
                R.id.button_search_item,
                R.id.button_search_stage,
                R.id.button_search_project_cate,
                R.id.button_search_position,
                R.id.button_search_period,
                R.id.button_push_content,
                R.id.button_search_project_cate,
                R.id.button_search_area
        };
        listItems = items;
    }
}
