/*
 * Shows the first saved subscription record from a store chosen by the subclass, or a hint view
 * when the store is empty. init loads rows through the db that initDB sets and keeps the first
 * one. clear switches between the hint and the main panel, and every switch calls the state
 * listener. setValues fills the shared panels from the record's strings; subclasses add their own
 * fields and supply the editor activity and the search button's target. The state listener must be
 * set before init runs, because clear calls it on every path.
 */
package com.dalmebex.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.dalmebex.R;
import com.dalmebex.db.sys.CommonList;
import com.dalmebex.db.sys.Region;
import com.dalmebex.db.user.Customize;
import com.dalmebex.widgets.FlowLayout;

import java.util.List;

public abstract class CustomizeViewFragment extends BaseFragment
implements View.OnClickListener 
{
    /**
     * Set by the subclass's initDB, which init calls before fetchAll.
     */
    Customize db;
    CommonList commonList;
    Region region;
    Bundle record;
    View hint;
    View cm;
    FlowLayout kwsPanel;
    FlowLayout kwsIncPanel;
    FlowLayout itemsPanel;
    FlowLayout regionsPanel;
    TextView period;
    TextView mailBoxPush;
    
    Intent editorIntent;
    OnStateChangeListener onStateChangeListener;
    
    boolean widgetsInited;
    
    protected void init()
    {
        super.init();
        initDB();
        region = new Region(activity);
        // Only the first row is displayed; any further rows are not used here.
        List<Bundle> list = db.fetchAll();
        hint = view.findViewById(R.id.hint_customize);
        cm = view.findViewById(R.id.customize_main);
        
        view.findViewById(R.id.search_button).setOnClickListener(this);
        
        if (list.isEmpty())
        {
            clear(true);
        }
        else
        {
            record = list.get(0);
            // A record whose "uploaded" value is not "1" is passed to updateRemote before it is
            // displayed. A missing "uploaded" key would throw here.
            if (!(record.getString("uploaded").equals("1")))
                db.updateRemote(record);
            clear(false);
            setValues();
        }
    }
    
    protected abstract void initDB();

    private void clear(boolean b)
    {
        if (b)
        {
            cm.setVisibility(View.GONE);
            hint.setVisibility(View.VISIBLE);
            record = null;
        }
        else
        {
            // Widgets are looked up only the first time the main panel is shown, so a fragment
            // that starts empty skips the lookups until update is called.
            if (!widgetsInited)
                initWidgets();
            cm.setVisibility(View.VISIBLE);
            hint.setVisibility(View.GONE);
        }
        // Runs on both paths, so the listener hears about the empty state and the filled state
        // alike.
        onStateChangeListener.stateChanged();
    }

    protected void initWidgets()
    {
        kwsPanel = (FlowLayout) view.findViewById(R.id.kws_panel);
        kwsIncPanel = (FlowLayout) view.findViewById(R.id.kws_inc_panel);
        itemsPanel = (FlowLayout) view.findViewById(R.id.items_panel);
        regionsPanel = (FlowLayout) view.findViewById(R.id.regions_panel);
        period = (TextView) view.findViewById(R.id.search_period);
        mailBoxPush = (TextView) view.findViewById(R.id.mailbox_push);
        
        widgetsInited = true;
    }
    
    protected void setValues()
    {
        // Every string read below must be present in record, because equals and split throw on a
        // null string.
        kwsPanel.removeAllViews();
        
        TextView tv =new TextView(activity);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Made visible first, then hidden again below when kws_inc is empty.
        kwsIncPanel.setVisibility(View.VISIBLE);
        tv.setTextColor(Color.parseColor("#AA0000"));
        tv.setText(record.getString("search_position_text"));
        kwsPanel.addView(tv);
        
        tv = new TextView(activity);
        tv.setTextColor(Color.parseColor("#00AA00"));
        tv.setText(record.getString("search_method_text"));
        kwsPanel.addView(tv);
        
        kwsIncPanel.removeAllViews();
        String kw = record.getString("kws_inc");
        if (kw.equals(""))
        {
            kwsIncPanel.setVisibility(View.GONE);
        }
        else
        {
            // One chip per space-separated keyword; for example, "a b" gives two chips.
            for (String s : kw.split(" "))
            {
                tv = (TextView) inflater.inflate(R.layout.keyword_include, null);
                tv.setText(s);
                kwsIncPanel.addView(tv);
            }
        }
        
        // Cleared here and filled by the subclass's setValues after this call returns.
        itemsPanel.removeAllViews();
        
        regionsPanel.removeAllViews();
        String regionString = record.getString("region");
        // An empty region string means no region filter and is shown as a single 全国 chip in the
        // province style.
        if (regionString.equals(""))
        {
            tv = (TextView) inflater.inflate(R.layout.selected_province, null);
            tv.setText("全国");
            regionsPanel.addView(tv);
        }
        else
        {
            // The string holds comma-separated region codes. Region.isProvince picks the province
            // or city chip layout, and getFullName supplies the text.
            for (String item : regionString.split(","))
            {
                tv = (TextView) inflater.inflate(
                        Region.isProvince(item) ?
                                R.layout.selected_province : R.layout.selected_city,
                        null);
                tv.setText(region.getFullName(item));
                regionsPanel.addView(tv);
            }
        }
        period.setText(record.getString("search_period_text"));
        
        String t = record.getString("mail_box_push");
        // With push enabled, the text is the push content label, three spaces, then the mailbox
        // address.
        if (t.equals("1"))
            t = record.getString("push_content_text") + "   "
                    + record.getString("mail_box");
        else
            t = "不接受";
        mailBoxPush.setText(t);
    }

    public boolean isEmpty()
    {
        return record == null;
    }

    public void update(Bundle record)
    {
        this.record = record;
        clear(false);
        setValues();
    }
    
    public void edit()
    {
        // The intent is built once through the subclass and reused; the record extra is replaced
        // on each call.
        if (editorIntent == null)
            initEditorIntent();
        // record is null when nothing is saved, which is how add reaches the editor with nothing
        // to edit.
        editorIntent.putExtra("record", record);
        startActivityForResult(editorIntent, 0);
    }
    
    protected abstract void initEditorIntent();
    
    public void add()
    {
        edit();
        // Same editor launch as edit, but with a slide-in-from-top transition instead of the
        // default one.
        activity.overridePendingTransition(R.anim.slide_in_top, R.anim.no_anim);
    }
    
    public void remove()
    {
        // Deletes the current record, then clear(true) nulls it and notifies the listener.
        db.delete(record);
        clear(true);
    }
    
    public interface OnStateChangeListener
    {
        public void stateChanged();
    }
    
    public void setStateChangeListener(OnStateChangeListener l)
    {
        onStateChangeListener = l;
    }

}
