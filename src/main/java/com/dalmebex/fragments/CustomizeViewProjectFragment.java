/*
 * Project variant of the subscription view. It binds the project store and the project item names,
 * and adds a category line and a stage tag panel to the shared fields. It also opens the project
 * editor and sends the search button to the project search results.
 */
package com.dalmebex.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalmebex.R;
import com.dalmebex.activities.CustomizeEditProjectActivity;
import com.dalmebex.activities.CustomizeSearchResultProjectActivity;
import com.dalmebex.db.sys.CommonList;
import com.dalmebex.db.user.CustomizeProject;
import com.dalmebex.widgets.FlowLayout;

public class CustomizeViewProjectFragment extends CustomizeViewFragment
{
    TextView cate;
    FlowLayout stagesPanel;

    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.customize_view_project_include,
                container, false);
        init();
        return view;
    }

    protected void initDB()
    {
        db = new CustomizeProject(activity);
        commonList = new CommonList(activity, "project_items");
    }

    protected void initWidgets()
    {
        // Looked up before super.initWidgets marks the widgets as ready.
        stagesPanel = (FlowLayout) view.findViewById(R.id.stages_panel);
        cate = (TextView) view.findViewById(R.id.search_cate);
        super.initWidgets();
    }

    @Override
    protected void setValues()
    {
        // The base runs first: it clears itemsPanel, which is filled below.
        super.setValues();
        
        cate.setText(record.getString("project_categories_text"));
        
        stagesPanel.removeAllViews();
        String[] stages = record.getString("project_stages").split(",");
        // Stage names come from their own project_stages list, which is created again on each
        // setValues call.
        CommonList cl = new CommonList(activity, "project_stages");
        for (String s : stages)
        {
            TextView tv = (TextView) inflater.inflate(R.layout.item_tag, null);
            tv.setText(cl.getName(s));
            stagesPanel.addView(tv);
        }
        
        // Appended after the stages; the base has already cleared itemsPanel.
        for (String id : record.getString("project_items").split(","))
        {
            TextView tv = (TextView) inflater.inflate(R.layout.item_tag, null);
            tv.setText(commonList.getName(id));
            itemsPanel.addView(tv);
        }
    }

    @Override
    protected void initEditorIntent()
    {
        editorIntent = new Intent(activity, CustomizeEditProjectActivity.class);
    }

    public void onClick(View v)
    {
        Intent intent = new Intent(activity, CustomizeSearchResultProjectActivity.class);
        intent.putExtra("title", "我定制的项目信息");
        startActivity(intent);
    }
}
