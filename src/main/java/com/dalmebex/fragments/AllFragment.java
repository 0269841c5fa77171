/*
 * Builds a home screen of three button groups from parallel arrays of images, labels and, for the
 * middle group, URI fragments, then sends every click through one listener that reads the Integer
 * tag on each button. onCreateView inflates the layout and calls init. init needs
 * BaseFragment.init to run first for activity, inflater and dp1; it then lays out the buttons,
 * assigns their tags and creates the VIP dialog. Tags 0–8 mark middle buttons, 10–19 icon buttons
 * and 30–32 big buttons. onClick maps each tag to an Intent, a page switch or the VIP check.
 */
package com.dalmebex.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmebex.R;
import com.dalmebex.activities.CustomizeViewFragmentActivity;
import com.dalmebex.activities.CustomizeViewNoticeActivity;
import com.dalmebex.activities.CustomizeViewProjectActivity;
import com.dalmebex.activities.HistorySearchFragmentActivity;
import com.dalmebex.activities.HistoryViewFragmentActivity;
import com.dalmebex.activities.InfListNoticeFragmentActivity;
import com.dalmebex.activities.InfListProjectActivity;
import com.dalmebex.activities.InfListWebCustomizeActivity;
import com.dalmebex.activities.SearchNoticeActivity;
import com.dalmebex.activities.SearchProjectActivity;
import com.dalmebex.activities.ServiceProfileActivity;
import com.dalmebex.widgets.BigIconButton;
import com.dalmebex.widgets.HomeMidButton;
import com.dalmebex.widgets.IconButton;
import com.dalmebex.widgets.VipCheckDialog;

public class AllFragment extends BaseFragment
implements View.OnClickListener
{
    /**
     * Created at the end of init. Its success callback runs goVIP, so the VIP list opens only
     * after the dialog's check passes.
     */
    private VipCheckDialog vipCheckDialog;
    
    /**
     * Two rows indexed in step with iconTexts: row 0 is passed as the first image and row 1 as the
     * second image of each IconButton, so both rows need at least as many entries as iconTexts.
     */
    private int[][] iconResources = new int[][]{
            new int[]{
                    R.drawable.suoyoud_sszhaobiao,
                    R.drawable.suoyoud_ssxiangmu,
                    R.drawable.suoyoud_dingzhizhaobiao,
                    R.drawable.suoyoud_dingzhixiangmu,
                    R.drawable.suoyoud_mianfeizhaobiao,
                    R.drawable.suoyoud_nijianxiangmu,
                    R.drawable.suoyoud_vipxiangmu,
                    R.drawable.suoyoud_genzongbiji,
                    R.drawable.suoyoud_myshoucang,
                    R.drawable.suoyoud_mydingzhi},
            new int[]{
                    R.drawable.suoyoud_sszhaobiao_hui,
                    R.drawable.suoyoud_ssxiangmu_hui,
                    R.drawable.suoyoud_dingzhizhaobiao_hui,
                    R.drawable.suoyoud_dingzhixiangmu_hui,
                    R.drawable.suoyoud_mianfeizhaobiao_hui,
                    R.drawable.suoyoud_nijianxiangmu_hui,
                    R.drawable.suoyoud_vipxiangmu_hui,
                    R.drawable.suoyoud_genzongbiji_hui,
                    R.drawable.suoyoud_myshoucang_hui,
                    R.drawable.suoyoud_mydingzhi_hui}
    };

    private String[] iconTexts = new String[]{
            "搜索招标", "搜索项目", "定制招标", "定制项目", "免费招标", "拟建项目", "VIP项目", "网站定制", "我的收藏", "我的定制"
    };
    /**
     * Sized from iconTexts. Entry i gets tag 10 + i, which onClick switches on, so reordering
     * texts or images also changes which screen a button opens.
     */
    private IconButton[] iconButtons = new IconButton[iconTexts.length];

    private int[] midIconResources = new int[]{
            R.drawable.suoyou_m_zhaobiaogonggao,
            R.drawable.suoyou_m_zhongbiaojieguo,
            R.drawable.suoyou_m_zhaobiaoyugao,
            R.drawable.suoyou_m_zhaobiaobiangeng,
            R.drawable.suoyou_m_dujiayugao,
            R.drawable.suoyou_m_weituozhaobiao,
            R.drawable.suoyou_m_xunjiacaigou,
            R.drawable.suoyou_m_biaoshuxiazai,
            R.drawable.suoyou_m_jingjiacaigou
    };
    /**
     * Indexed by the same position as midIconTexts. Most entries are suffixes appended to the
     * notice-list URI in onClick, but entry 4 is a complete path used as it stands.
     */
    private String[] midButtonUris = new String[]{
            "bn",
            "rn",
            "bn_yg",
            "bn_bg",
            "/php/homenew/listDujia.php?json=1",
            "bn_wtzb",
            "bn_yzxj",
            "bn_bs",
            "bn_jjcg"
    };
    private String[] midIconTexts = new String[]{
            "招标公告",
            "中标结果",
            "招标预告",
            "招标变更",
            "预告项目",
            "委托招标",
            "询价采购",
            "标书下载",
            "竞价采购"

    };
    /**
     * Entry i carries tag i (0–8). These are the only tags below 10, so onClick indexes
     * midButtonUris and midIconTexts directly with the tag.
     */
    private HomeMidButton[] midButtons =
            new HomeMidButton[midIconTexts.length];
    private int[] bigIconResources = new int[]{
            R.drawable.suoyou_b_dujiasousuo,
            R.drawable.suoyou_b_liulanjilu,
            R.drawable.suoyou_b_mykefu
    };
    private String[] bigIconText = new String[]{
            "搜索",
            "浏览记录",
            "专属客服"
    };
    /**
     * Entries carry tags 30, 31 and 32, one per label in bigIconText.
     */
    private BigIconButton[] bigIconButtons =
            new BigIconButton[bigIconText.length];

    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState)
    {
        // view must be set before init, which looks up every dock inside it.
        view = inflater.inflate(R.layout.all, container, false);
        init();
        return view;
    }

    protected void init()
    {
        super.init();

        // Ten buttons, five per dock: i / 5 gives dock 0 for i = 0–4 and dock 1 for i = 5–9. An
        // eleventh entry would index a third dock that does not exist.
        LinearLayout[] iconButtonDocks = new LinearLayout[2];
        iconButtonDocks[0] = (LinearLayout) view.findViewById(R.id.allIconButtonDock1);
        iconButtonDocks[1] = (LinearLayout) view.findViewById(R.id.allIconButtonDock2);

        for (int i = 0; i < iconButtons.length; i++)
        {
            iconButtons[i] = new IconButton(view.getContext());
            iconButtons[i].setImage(iconResources[0][i], iconResources[1][i]);
            iconButtons[i].setText(iconTexts[i]);
            iconButtonDocks[i / 5].addView(iconButtons[i]);
        }

        LinearLayout[] midButtonDocks = new LinearLayout[3];
        midButtonDocks[0] = (LinearLayout) view.findViewById(R.id.home_mid_button_dock1);
        midButtonDocks[1] = (LinearLayout) view.findViewById(R.id.home_mid_button_dock2);
        midButtonDocks[2] = (LinearLayout) view.findViewById(R.id.home_mid_button_dock3);
        for (int i = 0; i < midButtons.length; i++)
        {
            midButtons[i] = new HomeMidButton(view.getContext());
            midButtons[i].setImage(midIconResources[i]);
            midButtons[i].setText(midIconTexts[i]);
            // Three buttons per row, with i / 3 picking the row; for example, i = 7 lands in row
            // 2.
            midButtonDocks[i / 3].addView(midButtons[i]);
            // A divider follows the first and second button of each row but not the third: for i =
            // 5, 1 + 5 % 3 = 3, so no split is added after it.
            if (1 + i % 3 < 3)
                addSplit(midButtonDocks[i / 3]);
        }

        LinearLayout bigButtonDock = (LinearLayout) view.findViewById(R.id.home_big_button_dock);
        for (int i = 0; i < bigIconButtons.length; i++)
        {
            // dp1 is the pixel size of 1dp, computed in BaseFragment.init.
            bigIconButtons[i] = new BigIconButton(view.getContext(), dp1);
            bigIconButtons[i].setImage(bigIconResources[i]);
            bigIconButtons[i].setText(bigIconText[i]);
            bigButtonDock.addView(bigIconButtons[i]);
        }

        // Must run after all three groups are built, since it reads every array entry.
        setIconButtonsOnClickListener();

        // Uses the inflater field set by BaseFragment.init, since init itself takes no inflater
        // parameter.
        this.vipCheckDialog = new VipCheckDialog(activity, view, inflater,
                new VipCheckDialog.OnSuccessListener()
                {
                    public void onSuccess()
                    {
                        goVIP();
                    }
                });
    }

    /**
     * Adds a grey TextView as a divider. setWidth takes pixels, so the divider is one pixel wide
     * at any density.
     */
    private void addSplit(LinearLayout dock)
    {
        TextView split = new TextView(view.getContext());
        split.setBackgroundColor(Color.parseColor("#CCCCCC"));
        split.setWidth(1);
        dock.addView(split);
    }

    private void setIconButtonsOnClickListener()
    {
        for (int i = 0; i < iconButtons.length; i++)
        {
            // Offsets of 10 and 30 keep the three tag ranges apart, so onClick can tell the groups
            // apart by value alone.
            iconButtons[i].setTag(new Integer(10 + i));
            iconButtons[i].setOnClickListener(this);
        }
        for (int i = 0; i < midButtons.length; i++)
        {
            midButtons[i].setTag(new Integer(i));
            midButtons[i].setOnClickListener(this);
        }
        for (int i = 0; i < bigIconButtons.length; i++)
        {
            bigIconButtons[i].setTag(new Integer(30 + i));
            bigIconButtons[i].setOnClickListener(this);
        }
    }

    public void onClick(View v)
    {
        // Every view registered with this listener was given an Integer tag, so the unboxing cast
        // holds; a view without a tag would throw here.
        int id = (Integer) v.getTag();
        Intent intent = null;
        // Tag 4 is the middle button whose URI is a full path. It opens the project list with
        // filtering off and without the notice-list prefix.
        if (id != 4)
        {
            // Within each range, a tag with no matching case leaves intent null, so nothing
            // starts.
            if (id >= 10 && id < 20)
                switch (id)
                {
                    case 10:
                        intent = new Intent(activity, SearchNoticeActivity.class);
                        break;
                    case 11:
                        intent = new Intent(activity, SearchProjectActivity.class);
                        break;
                    case 12:
                        intent = new Intent(activity, CustomizeViewNoticeActivity.class);
                        break;
                    case 13:
                        intent = new Intent(activity, CustomizeViewProjectActivity.class);
                        break;
                    case 14:
                        intent = new Intent(activity, InfListNoticeFragmentActivity.class);
    
                        //免费标
                        intent.putExtra("uri", activity.getString(R.string.uri_get_inf_list_mf)+"&json=1");
                        intent.putExtra("title", iconTexts[4]);
                        break;
                    case 15:
                        intent = new Intent(activity, InfListProjectActivity.class);
                        intent.putExtra("title", iconTexts[5]);//拟建项目
                        intent.putExtra("uri",activity.getString(R.string.uri_get_inf_list_project)+"&json=1");
                        break;
                    case 16:
                        // No intent is built here: the dialog runs the check and, on success, its
                        // callback calls goVIP.
                        vipCheckDialog.checkVip();
                        break;
                    case 17:
                        intent = new Intent(activity, InfListWebCustomizeActivity.class);
                        break;
                    case 18:
                    	// Switches the host activity's page instead of starting an activity, so it
                    	// returns before the final start step.
                    	activity.switchToPage(3);
                    	return;
                    case 19:
                        intent = new Intent(activity, CustomizeViewFragmentActivity.class);
                        break;
                }
            else if (id >= 30 && id < 40)
                switch (id)
                {
                    case 30:
                        intent = new Intent(activity, HistorySearchFragmentActivity.class);
                        break;
                    case 31:
                        intent = new Intent(activity, HistoryViewFragmentActivity.class);
                        intent.putExtra("title", "浏览记录");//浏览记录
                        break;
                    case 32:
                        intent = new Intent(activity, ServiceProfileActivity.class);
                        break;
                }
            else
            {
                // Reached by middle-button tags 0–8 other than 4. For example, tag 1 builds the
                // notice-list URI + "rn" + "&json=1" and titles the list 中标结果.
                intent = new Intent(activity, InfListNoticeFragmentActivity.class);
                intent.putExtra("uri", activity.getString(R.string.uri_get_inf_list_notice)
                        + midButtonUris[id] + "&json=1");
                intent.putExtra("title", midIconTexts[id]);
            }

        }
        else
        {
            intent = new Intent(activity, InfListProjectActivity.class);
            intent.putExtra("enableFilter", false);
            intent.putExtra("uri", midButtonUris[id]);
            intent.putExtra("title", midIconTexts[id]);
        }

        // intent is null when a case built none, as with the VIP check.
        if (intent != null)
            startActivity(intent);
        
    }
    
    
    
    private void goVIP(){
        Intent intent =  new Intent(activity, InfListProjectActivity.class);
        // Appends "?json=1" where the other list URIs append "&json=1".
        intent.putExtra("uri", activity.getString(R.string.uri_get_inf_list_vip)+"?json=1");
        intent.putExtra("title", iconTexts[6]);
        startActivity(intent);
    }
    
    
}
