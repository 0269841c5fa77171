/*
 * Notice variant of the subscription view. It binds the notice store and the notice item names,
 * and adds an excluded-keyword panel and an item tag list to the shared fields. It also opens the
 * notice editor and sends the search button to the notice search results.
 */
package com.dalmebex.fragments;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalmebex.R;
import com.dalmebex.activities.CustomizeEditNoticeActivity;
import com.dalmebex.activities.CustomizeSearchResultNoticeActivity;
import com.dalmebex.db.sys.CommonList;
import com.dalmebex.db.user.CustomizeNotice;
import com.dalmebex.widgets.FlowLayout;

public class CustomizeViewNoticeFragment extends CustomizeViewFragment
{
    FlowLayout kwsExcPanel;
    
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.customize_view_notice_include,
                container, false);
        init();
        return view;
    }

    protected void initDB()
    {
        db = new CustomizeNotice(activity);
        commonList = new CommonList(activity, "notice_items");
    }

    /**
     * kwsExcPanel is looked up before super sets widgetsInited, so every widget exists before
     * setValues first runs.
     */
    protected void initWidgets()
    {
        kwsExcPanel = (FlowLayout) view.findViewById(R.id.kws_exc_panel);
        super.initWidgets();
    }
    
    protected void setValues()
    {
        // The base runs first because it clears itemsPanel, which this method then fills.
        super.setValues();
        
        kwsExcPanel.removeAllViews();
        String kw = record.getString("kws_exc");
        if (kw.equals(""))
        {
            // Hidden when there are no excluded keywords, and made visible again below when there
            // are some.
            kwsExcPanel.setVisibility(View.GONE);
        }
        else
        {
            for (String s : kw.split(" "))
            {
                TextView tv = (TextView) inflater.inflate(R.layout.keyword_exclude, null);
                // strike-through is added to the paint's flags, which keep their anti-aliasing
                tv.setPaintFlags(tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                tv.setText(s);
                kwsExcPanel.addView(tv);
            }
            kwsExcPanel.setVisibility(View.VISIBLE);
        }
        
        // Comma-separated item ids, each shown with its name from the notice_items list. An empty
        // string still splits into one empty id.
        for (String id : record.getString("notice_items").split(","))
        {
            TextView tv = (TextView) inflater.inflate(R.layout.item_tag, null);
            tv.setText(commonList.getName(id));
            itemsPanel.addView(tv);
        }
    }

    @Override
    protected void initEditorIntent()
    {
        editorIntent = new Intent(activity, CustomizeEditNoticeActivity.class);
    }

    public void onClick(View v)
    {
        // Does not check which view was clicked; the base init registers only the search button
        // with this listener.
        Intent intent = new Intent(activity, CustomizeSearchResultNoticeActivity.class);
        intent.putExtra("title", "我定制的招标信息");
        startActivity(intent);
    }

}
