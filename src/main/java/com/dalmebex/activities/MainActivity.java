/*
 * Runs the five-tab main screen. init starts checkAds, message fixing, both notification checkers
 * and the remote sync of customize notices and projects, then gives the tab button ids to
 * TopActivity and selects tab 0. switchRadioButton recolors the tabs and sets the title, and the
 * setting and menu buttons forward clicks to the fragment of the selected tab. setHuodong can
 * overlay a huodong panel built from Huodong.getInfo() and locally stored images. Its form is
 * validated, then posted as a signed registration.
 */
package com.dalmebex.activities;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmebex.R;
import com.dalmebex.db.remote.DefaultRemoteData;
import com.dalmebex.db.remote.RemoteData;
import com.dalmebex.db.user.CustomizeNotice;
import com.dalmebex.db.user.CustomizeProject;
import com.dalmebex.db.user.Message;
import com.dalmebex.fragments.AllFragment;
import com.dalmebex.fragments.BaseFragment;
import com.dalmebex.fragments.FavoriteFragment;
import com.dalmebex.fragments.HomeFragment;
import com.dalmebex.fragments.MessageFragment;
import com.dalmebex.fragments.ProfileFragment;
import com.dalmebex.misc.AdCover;
import com.dalmebex.misc.Huodong;
import com.dalmebex.misc.Profile;
import com.dalmebex.misc.Utils;
import com.dalmebex.widgets.AlertDialog;
import com.dalmebex.widgets.MessageNotification;
import com.dalmebex.widgets.MessageSystemNotification;

import java.io.File;

public class MainActivity extends TopActivity {
    private TextView titleBarMenu;
    private LinearLayout buttonSetting;

    /**
     * Indexed by tab position, in the same order as initFragments and the button ids in init. Only
     * index 3, the FavoriteFragment tab, shows the setting and menu buttons.
     */
    private String[] titles = { "招标采购导航网", "所 有", "消 息", "我的收藏", "我" };
    private boolean[] showSettings = { false, false, false, true, false};
    private boolean[] showMenus = { false, false, false, true, false};

    View huodong;
    View maskHuodong;
    EditText company;
    EditText contact;
    EditText mobile;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode is also used as the index into fragments, so this relies on
        // FavoriteFragment.CHANGED matching FavoriteFragment's slot, 3 in initFragments.
        if (resultCode == FavoriteFragment.CHANGED) {
            FavoriteFragment fragment = (FavoriteFragment)fragments[resultCode];
            fragment.listDataChanged();
        }
    }

    @Override
    protected void initFragments(){
        // The order must match the button ids passed in init and the titles, showSettings and
        // showMenus arrays.
        fragments = new BaseFragment[]{
                new HomeFragment(),
                new AllFragment(),
                new MessageFragment(),
                new FavoriteFragment(),
                new ProfileFragment()
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);

        init();
    }

    @Override
    protected void init() {

        // 显示广告
        AdCover adCover = new AdCover(this);
        adCover.checkAds();

        // 初始化消息支持
        Message m = new Message(this);
        m.fix();

        // 初始化保留信息提醒
        MessageNotification.init(this);
        MessageNotification.startCheckMessage();

        // 初始化系统提醒
        MessageSystemNotification.init(this);
        MessageSystemNotification.startCheckMessage();

        CustomizeNotice customizeNotice = new CustomizeNotice(this);
        customizeNotice.syncRemote();

        CustomizeProject customizeProject = new CustomizeProject(this);
        customizeProject.syncRemote();

        // Each button id maps to the fragment at the same position.
        super.init(new int[]{R.id.buttonHome, R.id.buttonAll, R.id.buttonMessage, R.id.buttonFav, R.id.buttonProfile});

        titleBarMenu = findViewById(R.id.titleBarMenu);

        buttonSetting = findViewById(R.id.titleBarSetting);

        setCheckedButton(0);
        setHuodong();

        super.init();
    }

    /**
     * The selected tab gets white text and the rest get the other color. The title and both title
     * bar buttons then follow the selected index.
     */
    @Override
    protected void switchRadioButton() {
        for (int i = 0; i < switchButtons.length; i++) {
            String color;
            if (switchButtonSelectedIndex == i) {
                color = "#FFFFFF";
            } else {
                color = "#6899FF";
            }
            switchButtons[i].setTextColor(Color.parseColor(color));
        }

        setTitleString(titles[switchButtonSelectedIndex]);
        showSetting(switchButtonSelectedIndex);
        showMenu(switchButtonSelectedIndex);
    }

    /**
     * Hidden buttons use INVISIBLE and keep their space. The listener is replaced on every tab
     * switch and captures the index, so clicks reach the fragment that was selected when it was
     * set.
     */
    private void showSetting(final int index) {
        boolean visible = showSettings[index];
        buttonSetting.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        buttonSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragments[index].showRightMenu(v);
            }
        });
    }

    private void showMenu(final int index) {
        boolean visible = showMenus[index];
        titleBarMenu.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        titleBarMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragments[index].showLeftMenu(v);
            }
        });
    }

    /**
     * The overlay is skipped when there is no info, "open" is "false", "audit" is "true", or
     * main.png is missing. All sizes come from info strings parsed as integers and multiplied by
     * dp1.
     */
    private void setHuodong(){
        Bundle b = Huodong.getInfo();
        if (b == null) return;
        if (b.getString("open").equalsIgnoreCase("false") || b.getString("audit").equalsIgnoreCase("true")){
            return;
        }

        maskHuodong = findViewById(R.id.maskHuodong);
        huodong = findViewById(R.id.huodongView);
        final ImageView huodongMain = findViewById(R.id.huodongMain);
        String imgFile = Huodong.PATH + "main.png";
        File f = new File(imgFile);
        if (!f.exists()){
            return;
        }
        maskHuodong.setVisibility(View.VISIBLE);
        huodong.setVisibility(View.VISIBLE);
        // A positive top_main becomes top padding and a negative one becomes bottom padding of the
        // same size. Example: "-20" gives top = -20 * dp1 and a bottom padding of 20 * dp1.
        int top = Integer.parseInt(b.getString("top_main")) * dp1;
        ViewGroup.LayoutParams params = huodong.getLayoutParams();
        params.width = Integer.parseInt(b.getString("width_main")) * dp1;
        params.height = Integer.parseInt(b.getString("height_main")) * dp1;
        if (top > 0){
            huodong.setPadding(0, top, 0, 0);
        }else {
            huodong.setPadding(0, 0, 0, -1 * top);
        }
        huodong.setLayoutParams(params);

        final View close = findViewById(R.id.huodongClose);

        huodongMain.setImageBitmap(BitmapFactory.decodeFile(imgFile));
        // 输入框
        View textEdits = findViewById(R.id.textEdits);
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) textEdits.getLayoutParams();
        // The input block moves with the panel offset. Example: top_input 100 and top_main 10 give
        // (100 * dp1) + (10 * dp1).
        p.topMargin = (Integer.parseInt(b.getString("top_input")) * dp1) + top;
        p.width = Integer.parseInt(b.getString("width_input")) * dp1;
        textEdits.setLayoutParams(p);

        // The empty listener makes the mask take the taps, so views behind the overlay get no
        // clicks while it shows.
        maskHuodong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // 按钮
        String btn = Huodong.PATH + "button.png";
        f = new File(btn);
        // The form and submit button are wired only when button.png exists. Otherwise the panel
        // can only be closed.
        if (f.exists()){
            final ImageView huodongButton = findViewById(R.id.huodongImageButton);
            huodongButton.setImageBitmap(BitmapFactory.decodeFile(btn));
            p = (FrameLayout.LayoutParams)huodongButton.getLayoutParams();
            p.bottomMargin = Integer.parseInt(b.getString("bottom_button")) * dp1;
            p.width= Integer.parseInt(b.getString("width_button")) * dp1;
            p.height = Integer.parseInt(b.getString("height_button")) * dp1;
            huodongButton.setLayoutParams(p);

            company = findViewById(R.id.company);
            contact = findViewById(R.id.contact);
            mobile = findViewById(R.id.mobile);
            // The fields start with the user's Profile values.
            company.setText(Profile.getCompany());
            contact.setText(Profile.getRealName());
            mobile.setText(Profile.getMobile());

            huodongButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String companyName = company.getText().toString().trim();
                    String contactName = contact.getText().toString().trim();
                    String mobileNumber = mobile.getText().toString().trim();

                    String error = null;
                    // The do/while(false) lets each check break out at the first failure, so only
                    // one error is shown.
                    do {
                        // The name must end with 公司 and keep at least two characters after 公司, 有限
                        // and 责任 are removed. Example: "AB有限公司" leaves "AB" and passes, while
                        // "有限公司" leaves nothing and fails.
                        if (!companyName.endsWith("公司")
                                || (companyName.replaceAll("公司", "").replaceAll("有限", "").replaceAll("责任", "").length() < 2)) {
                            error = "请填写正确的公司名称";
                            break;
                        }

                        // Example: "12" fails as all digits, and "Li" passes.
                        if (contactName.matches("^[0-9]*$") || contactName.length() < 2) {
                            error = "请填写正确的联系人名称";
                            break;
                        }

                        // The number must be 11 digits starting with 1, with the second digit in
                        // 3-9. For example, 13012345678 passes, but 12012345678 fails.
                        if (!mobileNumber.matches("^1[3-9][0-9]{9}$")) {
                            error = "请填写正确的手机号码";
                            break;
                        }
                    }while (false);

                    if (error != null){
                        AlertDialog.create(MainActivity.this, error);
                        return;
                    }

                    // The same millisecond timestamp goes into both the ts parameter and the sign
                    // input.
                    long ts = System.currentTimeMillis();

                    String huodongCode = Huodong.getInfo().getString("code");
                    String from = "5";
                    RemoteData r = new DefaultRemoteData(getString(R.string.uri_huodong_register));
                    r.appendParam("huodong_code", huodongCode);
                    r.appendParam("huodong_laiyuan", from);
                    r.appendParam("huodong_company", companyName);
                    r.appendParam("huodong_contact", contactName);
                    r.appendParam("huodong_mobile", mobileNumber);
                    r.appendParam("huodong_account", Profile.getAccount());
                    r.appendParam("ts", ts + "");
                    // The sign input joins code, from, ts and the mobile number with no
                    // separators.
                    r.appendParam("sign", Utils.SHA256(huodongCode + from + ts + mobileNumber));
                    // No handler is set on this request, so the thanks dialog and the close run at
                    // once, without waiting for a reply.
                    r.fetch();

                    AlertDialog.create(MainActivity.this, "感谢支持!");
                    closeHuodong();
                }
            });
        }

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeHuodong();
            }
        });
    }

    /**
     * Only hides the panel and mask. The fields keep their text, and setHuodong is not run again.
     */
    private void closeHuodong(){
        huodong.setVisibility(View.GONE);
        maskHuodong.setVisibility(View.GONE);
    }
}
