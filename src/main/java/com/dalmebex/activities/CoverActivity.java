/*
 * Shows a privacy-consent panel until consent is stored under "agreePrivacy", then checks
 * permissions and builds a swipeable cover: each downloaded ad image, then a default cover page.
 * onCreate chooses between the panel and checkPermissions. checkPermissions either requests
 * INTERNET or calls showAds, and showAds fills the ads list that MyPageAdapter hands to the
 * ViewPager. Any click routed to the activity leaves through exitCover, which opens
 * UpgradeActivity and closes this screen.
 */
package com.dalmebex.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmebex.R;
import com.dalmebex.misc.AdCover;
import com.dalmebex.misc.Utils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CoverActivity extends TopActivity {
    //-------------------------------------开机封面广告页
    private List<View> ads;
    private ViewPager viewPager;
    private View privacyView;
    private SharedPreferences prefs;

    /**
     * Permissions found ungranted by checkPermissions, sent together in one request with code 202.
     */
    List<String> permissionsNeed = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cover);
        init();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag persists across launches, so the panel appears only until the agree button has
        // been pressed once.
        boolean hasAgreed = prefs.getBoolean("agreePrivacy", false);
        if (hasAgreed) {
            checkPermissions();
        } else {
            TextView privacyText = findViewById(R.id.privacyText);
            privacyText.setText(Utils.getPrivacy(this));
            privacyView = findViewById(R.id.privacy);
            privacyView.setVisibility(View.VISIBLE);
            // Deny does not close at once: the dialog's positive button only dismisses it,
            // returning to the panel, and only the negative button finishes the activity.
            findViewById(R.id.button_deny).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //未同意显示对话框 退出或者返回查看
                    new AlertDialog.Builder(CoverActivity.this)
                            .setTitle("")
                            .setMessage("您需要同意隐私政策才能体验完整功能")
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setPositiveButton("返回查看", null)
                            .setNegativeButton("不同意并退出", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    }
                            )
                            .show();
                }
            });
            findViewById(R.id.button_agree).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    privacyView.setVisibility(View.GONE);
                    // Stored before checkPermissions because showAds re-reads this preference;
                    // apply updates the in-memory preferences at once, so analytics is initialised
                    // on this same launch.
                    prefs.edit().putBoolean("agreePrivacy", true).apply();
                    checkPermissions();
                }
            });
        }
    }

    /**
     * If INTERNET is not granted, requests it with code 202 and does not call showAds here;
     * otherwise goes straight to showAds.
     */
    private void checkPermissions() {
        List<String> someNeed = new ArrayList<>();
        int granted = PackageManager.PERMISSION_GRANTED;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != granted) {
            permissionsNeed.add(Manifest.permission.INTERNET);
        }
        if (permissionsNeed.size() > 0) {
            String[] gets = new String[permissionsNeed.size()];
            permissionsNeed.toArray(gets);
            ActivityCompat.requestPermissions(this, gets, 202);
        } else {
            showAds();
        }
        if (someNeed.size() > 0) {
            String[] gets = new String[someNeed.size()];
            someNeed.toArray(gets);
            ActivityCompat.requestPermissions(this, gets, 102);
        }
    }

    /**
     * Analytics is initialised only when the consent flag is true; the cover pages are built
     * either way.
     */
    private void showAds() {
        //显示开机广告
        boolean hasAgreed = PreferenceManager
                .getDefaultSharedPreferences(this)
                .getBoolean("agreePrivacy", false);
        if (hasAgreed) {
            UMConfigure.init(getApplicationContext(), "YOUR_UMENG_APP_KEY", "market", UMConfigure.DEVICE_TYPE_PHONE, "secret");
            Log.e("XXXXX","UM inited " + UMConfigure.isInit);
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        }
        AdCover adCover = new AdCover(this);
        int adAmount = adCover.getAmount();
        ads = new ArrayList<>();
        // Ad files are named by 1-based index under AD_PATH. With getAmount() returning 3, it
        // looks for 1.jpg, 2.jpg and 3.jpg, and a missing file is skipped.
        for (int i = 0; i < adAmount; i++) {
            String adLinkFile = AdCover.AD_PATH + (i + 1) + ".jpg";
            File localADFile = new File(adLinkFile);
            if (localADFile.exists()){
                // 引用本地路径的图片
                Bitmap bitmap = BitmapFactory.decodeFile(adLinkFile);
                // 为给定图片准备一个 LinearLayout 背景
                LinearLayout linearLayout = new LinearLayout(this);
                LinearLayout.LayoutParams layoutParams =
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                linearLayout.setLayoutParams(layoutParams);
                linearLayout.setBackground(new BitmapDrawable(getResources(), bitmap));
                ads.add(linearLayout);
            }
        }
        // For example, 3 expected but only 2 files found makes the counts differ, so resetVersion
        // is called.
        if (adAmount != ads.size()) {
            //有下载图片异常，重置版本值，从头下载
            adCover.resetVersion();
        }
        //最后是默认的有跳过按钮的封面 default_cover.xml
        View dc = getLayoutInflater().inflate(R.layout.default_cover, null);
        Button skip = dc.findViewById(R.id.home_button);
        // 0.jpg is the default cover's own background. When it exists the skip button is hidden,
        // and leaving relies on the cover layout's click listener set below.
        String coverLinkFile = AdCover.AD_PATH + "0.jpg";
        File localCoverFile = new File(coverLinkFile);
        if (localCoverFile.exists()) {
            // 引用本地路径的图片
            Bitmap bitmap = BitmapFactory.decodeFile(coverLinkFile);
            LinearLayout ll = dc.findViewById(R.id.cover);
            ll.setBackground(new BitmapDrawable(getResources(), bitmap));
            skip.setVisibility(View.INVISIBLE);
        } else {
            skip.setVisibility(View.VISIBLE);
            skip.setOnClickListener(this);
        }
        // The cover layout exits on click in both cases, so the last page can always be tapped
        // through.
        dc.findViewById(R.id.cover).setOnClickListener(this);
        // 将默认封面添加到 ads 列表中
        ads.add(dc);
        viewPager = findViewById(R.id.view_pager);
        // 每个页面的 Adapter 装载 ads 列表
        PagerAdapter pagerAdapter = new MyPageAdapter();
        // 关联 Adapter
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Shared handler for the skip button and the cover layout, so every click here leaves the
     * cover.
     */
    @Override
    public void onClick(View v) {
        exitCover();
    }

    /**
     * Starts the next screen with a slide-out-top exit animation and closes the cover, so back does
     * not return to it. This runs for every click routed to this activity.
     */
    private void exitCover() {
        startActivity(new Intent(this, UpgradeActivity.class));
        finish();
        overridePendingTransition(R.anim.no_anim, R.anim.slide_out_top);
    }

    // 以 ads 列表中的视图作为各个页面
    class MyPageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return ads.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = ads.get(position);
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(ads.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Matches because instantiateItem returns the page view itself as its key.
            return view == object;
        }
    }
    //-------------------------------------开机封面广告页
}
