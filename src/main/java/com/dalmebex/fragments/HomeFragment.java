/*
 * Builds the home screen: a banner scaled to the screen width, a row of five icon buttons, a
 * keyword search box and entries for customized and recommended lists, each of which opens another
 * activity. init() inflates nothing itself; it works on the view that onCreateView has already
 * inflated, so it must run after inflation. Button images, labels and listeners are matched by
 * array index, so iconResources, iconTexts and buttons must stay the same length and in the same
 * order. The VIP button does not navigate directly: it asks vipCheckDialog to check, and only its
 * success callback calls goVIP().
 */
package com.dalmebex.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmebex.R;
import com.dalmebex.activities.CustomizeSearchResultNoticeActivity;
import com.dalmebex.activities.CustomizeSearchResultProjectActivity;
import com.dalmebex.activities.InfListProjectActivity;
import com.dalmebex.activities.InfListRecommendFragmentActivity;
import com.dalmebex.activities.InfListWebCustomizeActivity;
import com.dalmebex.activities.SearchNoticeActivity;
import com.dalmebex.activities.SearchProjectActivity;
import com.dalmebex.misc.DisplayUtils;
import com.dalmebex.misc.Huodong;
import com.dalmebex.widgets.IconButton;
import com.dalmebex.widgets.VipCheckDialog;

public class HomeFragment extends BaseFragment {
    
    /**
     * Keyword box. Its editor-action listener reads this field, so it must be assigned before any
     * action can fire.
     */
    private EditText search;
    
    /**
     * Created at the end of init(); only button 3's click uses it, and clicks can only arrive
     * after init() has returned.
     */
    private VipCheckDialog vipCheckDialog;

    // image resources are layed as { {active} , {pressed} } array
    private int[][] iconResources = {
        {
            R.drawable.suoyoud_sszhaobiao,
            R.drawable.suoyoud_ssxiangmu,
            R.drawable.suoyoud_nijianxiangmu,
            R.drawable.suoyoud_vipxiangmu,
            R.drawable.suoyoud_genzongbiji },
        {
            R.drawable.suoyoud_sszhaobiao_hui,
            R.drawable.suoyoud_ssxiangmu_hui,
            R.drawable.suoyoud_nijianxiangmu_hui,
            R.drawable.suoyoud_vipxiangmu_hui,
            R.drawable.suoyoud_genzongbiji_hui }};

    //navigatable names as button text
    private String[] iconTexts = {
            "搜索招标",
            "搜索项目",
            "拟建项目",
            "VIP项目",
            "网站定制"
    };
    
    /**
     * Filled in init(); setIconButtonsOnClickListener() reads indexes 0 to 4 directly, so it must
     * run after this array is filled.
     */
    private IconButton[] buttons = new IconButton[5];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.home, container, false);
        // init() reads the inherited view field, so the layout has to be inflated first.
        init();
        return view;
    }

    @Override
    protected void init() {
        super.init();

        ImageView banner = (ImageView) view.findViewById(R.id.banner);
        // The cast requires the banner's layout drawable to be a BitmapDrawable; any other
        // drawable type throws ClassCastException here.
        Bitmap bmp = ((BitmapDrawable)banner.getDrawable()).getBitmap();
        // This holds width divided by height. For example, a 720x240 bitmap
        // gives 3.0, and on a 1080 px wide screen the banner becomes 360 px tall.
        float widthHeightRatio = (float)bmp.getWidth() / (float)bmp.getHeight();
        int displayScreenWidth = DisplayUtils.getDisplayMetrics(activity).widthPixels;
        // The width is set to MATCH_PARENT and the height is computed, so the banner keeps the
        // bitmap's aspect ratio at the full screen width.
        banner.setLayoutParams(
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Math.round(displayScreenWidth / widthHeightRatio)));
        
        
        // 检索icon
        LinearLayout buttonDock = (LinearLayout) view.findViewById(R.id.homeIconButtonDock);
        // Index i selects the first-row image, the second-row image and the label for the same
        // button, so changing one array alone misaligns the icons.
        for (int i = 0; i < buttons.length; i++) {
            buttons[i] = new IconButton(view.getContext());
            // Row 0 goes in as setImage's first argument and row 1 as its second.
            buttons[i].setImage(iconResources[0][i], iconResources[1][i]);
            buttons[i].setText(iconTexts[i]);
            buttonDock.addView(buttons[i]);
        }
        // Runs after the loop because the listeners are attached to buttons[0] to buttons[4] by
        // index.
        setIconButtonsOnClickListener();
        
        // 入口：关键字搜索
        search = (EditText) view.findViewById(R.id.edittext_kws_inc);
        
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                
                // This accepts both the soft keyboard's search action and a hardware Enter key's
                // press, not its release. The event is null for soft keyboard actions, so it is
                // checked before use.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event!=null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                                && event.getAction() == KeyEvent.ACTION_DOWN) ) {
                    // The typed text goes to the notice search screen under the "keyword" extra.
                    // The box is cleared after the launch so it is empty when the user returns,
                    // and returning true consumes the action.
                    Intent searchNoticeIntent = new Intent(activity, SearchNoticeActivity.class);
                    searchNoticeIntent.putExtra("keyword", search.getText().toString());
                    startActivity(searchNoticeIntent);
                    search.setText("");
                    return true;
                }
                return false;
            }
            
        });
        
        // When the check succeeds, goVIP() opens the VIP list; otherwise nothing here navigates.
        vipCheckDialog = new VipCheckDialog(activity, view, inflater, new VipCheckDialog.OnSuccessListener() {
            @Override public void onSuccess() {
                goVIP();
            }
        });
    }
    
    /**
     * Attaches the handlers for the five icon buttons and the fixed entries. Buttons 0, 1 and 4
     * open their screens with no extras, button 2 opens the project list for the
     * "uri_get_inf_list_project" resource, and button 3 goes through the VIP check.
     */
    private void setIconButtonsOnClickListener() {
        buttons[0].setOnClickListener(new Button.OnClickListener( ) {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, SearchNoticeActivity.class);
                startActivity(intent);
            }
        });
        buttons[1].setOnClickListener(new Button.OnClickListener( ) {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, SearchProjectActivity.class);
                startActivity(intent);
            }
        });
        buttons[2].setOnClickListener(new Button.OnClickListener( ) {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, InfListProjectActivity.class);     
                // The screen title reuses the button's own label from iconTexts.
                intent.putExtra("title", iconTexts[2]);
                // The string resource is used as is, with "&json=1" appended to it.
                intent.putExtra("uri", activity.getString(R.string.uri_get_inf_list_project) + 
                        "&json=1");
                startActivity(intent);
            }
        });
        buttons[3].setOnClickListener(new Button.OnClickListener( ) {

            @Override
            public void onClick(View v) {
                vipCheckDialog.checkVip();
            }
        });
        buttons[4].setOnClickListener(new Button.OnClickListener( ) {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, InfListWebCustomizeActivity.class);     
                startActivity(intent);
            }
        });
        
        view.findViewById(R.id.projectsFromMyCustomize).setOnClickListener(new Button.OnClickListener( ) {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CustomizeSearchResultProjectActivity.class);
                intent.putExtra("title", "我定制的项目信息");
                startActivity(intent);
            }
        });
        
        view.findViewById(R.id.noticesFromMyCustomize).setOnClickListener(new Button.OnClickListener( ) {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CustomizeSearchResultNoticeActivity.class);
                intent.putExtra("title", "我定制的招标信息");
                startActivity(intent);
            }
        });
        
        View serviceRecommends = view.findViewById(R.id.serviceRecommends);
        // The recommendations entry depends on the "audit" value. When it equals "true", ignoring
        // case, the entry is hidden and gets no click listener. Any other value shows it and wires
        // it to the recommendations screen.
        if (Huodong.getInfo().getString("audit").equalsIgnoreCase("true")) {
            serviceRecommends.setVisibility(View.GONE);
        } else {
            serviceRecommends.setVisibility(View.VISIBLE);
            serviceRecommends.setOnClickListener(new Button.OnClickListener( ) {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, InfListRecommendFragmentActivity.class);
                    intent.putExtra("title", "专员推荐");
                    startActivity(intent);
                }
            });
        }
        
    }
    
    /**
     * Only reached from the VIP dialog's success callback. It opens the same list activity as
     * button 2, titled with the fourth label, and appends "?json=1" to the "uri_get_inf_list_vip"
     * resource.
     */
    private void goVIP() {
        Intent intent = new Intent(activity, InfListProjectActivity.class);
        intent.putExtra("title", iconTexts[3]);
        intent.putExtra("uri", activity.getString(R.string.uri_get_inf_list_vip) + "?json=1");
        startActivity(intent);
    }
}
