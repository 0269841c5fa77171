/*
 * Manages an in-layout overlay (maskView) that gates VIP access behind SMS verification. checkVip
 * asks the server first: a reply of "1" calls the listener at once. Any other reply shows the
 * overlay and is split on commas into phone numbers, and each 11-character entry becomes a masked
 * radio button. Choosing a number and pressing the request button asks for a code and starts a
 * 60-second countdown. A java.util.Timer drives that countdown by posting to a Handler that
 * updates the button. The submit button is enabled once the request reply arrives (any reply but
 * "2"), and sends the number with a 4-character code; a "1" reply hides the overlay and calls the
 * listener.
 */
package com.dalmebex.widgets;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmebex.R;
import com.dalmebex.db.remote.DefaultRemoteData;
import com.dalmebex.db.remote.RemoteData;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.ArrayUtils;

public class VipCheckDialog {
    private Context activity;
    /**
     * Seconds left on the request button, set to 60 by countDown and lowered by one per handler
     * message.
     */
    private int countDownCurrentValue;
    /**
     * Runs on the Handler's thread, not the Timer thread, so the button can be changed here. The
     * first message comes at once, so the label reads 59 immediately. The 60th message, about 59 s
     * later, reaches 0 and restores the button.
     */
    private Handler countDownHander = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VipCheckDialog.this.countDownCurrentValue = VipCheckDialog.this.countDownCurrentValue - 1;
            if (VipCheckDialog.this.countDownCurrentValue == 0) {
                VipCheckDialog.this.restoreGetVerifyCodeButton();
            } else {
                VipCheckDialog.this.buttonRequestVerifyCode.setClickable(false);
                VipCheckDialog.this.buttonRequestVerifyCode.setTextColor(Color.parseColor("#999999"));
                VipCheckDialog.this.buttonRequestVerifyCode.setText(VipCheckDialog.this.countDownCurrentValue + "秒后再次获取");
            }
        }
    };
    private LayoutInflater inflater;
    private List<String> phoneList;
    private Timer timer;
    private View view;
    private View vipCheckDialog;
    private RadioGroup phoneSelector;
    private String phoneNumber;
    private EditText verifyCodeInput;
    private TextView buttonRequestVerifyCode;
    private TextView buttonGoVIP;
    private OnSuccessListener onSuccessListener;
    private Handler verifyHandler = new Handler() {
        public void handleMessage(Message msg) {
            String result = "";
            switch (msg.what) {
                // Code 100 is handled as a reply string and 101 as a connection failure, the same
                // in all three handlers.
                case 100:
                    result = (String) msg.obj;
                    // Only an exact "1" hides the overlay (8 is View.GONE) and calls the listener.
                    // Any other reply leaves the overlay open with an alert.
                    if (!result.equals("1")) {
                        AlertDialog.create(VipCheckDialog.this.activity, "验证码校验失败,请重新输入或重新获取");
                        break;
                    } else {
                        VipCheckDialog.this.vipCheckDialog.setVisibility(8);
                        VipCheckDialog.this.onSuccessListener.onSuccess();
                        break;
                    }
                case 101:
                    // 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(VipCheckDialog.this.activity, "无法连接到服务器，请检查网络连接", 0).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private Handler verifyCodeRequestHandler = new Handler() {
        public void handleMessage(Message msg) {
            String result = "";
            switch (msg.what) {
                case 100:
                    result = (String) msg.obj;
                    // Any reply other than "2" counts as sent and enables the submit button, while
                    // the countdown keeps running. A "2" stops the countdown and restores the
                    // request button.
                    if (!result.equals("2")) {
                        AlertDialog.create(VipCheckDialog.this.activity, "验证吗短信已发出，请查看短信。如60秒内未收到短信，请尝试重新获取");
                        VipCheckDialog.this.enableGoVIPButton(true);
                        break;
                    } else {
                        AlertDialog.create(VipCheckDialog.this.activity, "验证码发送失败，请尝试重新获取");
                        VipCheckDialog.this.restoreGetVerifyCodeButton();
                        break;
                    }
                case 101:
                    Toast.makeText(VipCheckDialog.this.activity, "无法连接到服务器，请检查网络连接", 0).show();
                    // A connection failure also stops the countdown so the user can retry at once.
                    VipCheckDialog.this.restoreGetVerifyCodeButton();
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private Handler vipCheckHandler = new Handler() {
        public void handleMessage(Message msg) {
            String result = "";
            switch (msg.what) {
                case 100:
                    result = (String) msg.obj;
                    // A reply other than "1" opens the overlay (0 is View.VISIBLE) and is read as
                    // a comma-separated list. For example, three entries where one has 10
                    // characters yield a list of two.
                    if (!result.equals("1")) {
                        VipCheckDialog.this.vipCheckDialog.setVisibility(0);
                        VipCheckDialog.this.phoneList = new ArrayList<>();
                        for (String s : result.split(",")) {
                            if (s.length() == 11) {
                                VipCheckDialog.this.phoneList.add(s);
                            }
                        }
                        Log.e("XXXXX", ArrayUtils.toString(VipCheckDialog.this.phoneList));
                        // An empty list shows noPhoneView, and the selector is only rebuilt when
                        // at least one number was kept.
                        if (VipCheckDialog.this.phoneList.size() != 0) {
                            VipCheckDialog.this.view.findViewById(R.id.noPhoneView).setVisibility(8);
                            VipCheckDialog.this.genPhoneSelector();
                            break;
                        }
                        VipCheckDialog.this.view.findViewById(R.id.noPhoneView).setVisibility(0);
                        break;
                    }
                    VipCheckDialog.this.onSuccessListener.onSuccess();
                    break;
                case 101:
                    Toast.makeText(VipCheckDialog.this.activity, "无法连接到服务器，请检查网络连接", 0).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public interface OnSuccessListener {
        void onSuccess();
    }

    /**
     * All views are looked up inside the given view. A tap on the mask itself hides the overlay.
     */
    public VipCheckDialog(Context activity, View view, LayoutInflater inflater, OnSuccessListener listener) {
        this.view = view;
        this.activity = activity;
        this.inflater = inflater;
        this.onSuccessListener = listener;
        this.vipCheckDialog = view.findViewById(R.id.maskView);
        this.vipCheckDialog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                VipCheckDialog.this.vipCheckDialog.setVisibility(8);
            }
        });
        this.verifyCodeInput = (EditText) view.findViewById(R.id.verfyCodeInput);
        this.phoneSelector = (RadioGroup) view.findViewById(R.id.radio_buttons_selector);
        this.buttonRequestVerifyCode = (TextView) view.findViewById(R.id.buttonRequestCode);
        this.buttonRequestVerifyCode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RadioGroup selector = VipCheckDialog.this.phoneSelector;
                // indexOfChild gives the checked button's position, or -1 when none is checked.
                // The position matches phoneList because genPhoneSelector adds one button per list
                // entry in order.
                int position = selector.indexOfChild(selector.findViewById(selector.getCheckedRadioButtonId()));
                if (position < 0) {
                    AlertDialog.create(VipCheckDialog.this.activity, "请选择接收验证码短信的手机号码");
                    return;
                }
                VipCheckDialog.this.phoneNumber = (String) VipCheckDialog.this.phoneList.get(position);
                VipCheckDialog.this.requestVerifyCode();
                // The countdown starts as soon as the request is sent, not when the reply comes.
                // The reply handler may cancel it.
                VipCheckDialog.this.countDown();
            }
        });
        this.buttonGoVIP = (TextView) view.findViewById(R.id.buttonGoVIP);
        this.buttonGoVIP.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String verifyCode = VipCheckDialog.this.verifyCodeInput.getText().toString().trim();
                // The trimmed code must be exactly 4 characters. It is sent with the number from
                // the latest code request.
                if (verifyCode.equals("")) {
                    AlertDialog.create(VipCheckDialog.this.activity, "请输入验证码");
                } else if (verifyCode.length() != 4) {
                    AlertDialog.create(VipCheckDialog.this.activity, "请输入正确的校验码");
                } else {
                    RemoteData remoteData = new DefaultRemoteData(VipCheckDialog.this.activity.getString(R.string.uri_vip_verify_code));
                    remoteData.appendParam("phone", VipCheckDialog.this.phoneNumber);
                    remoteData.appendParam("code", verifyCode);
                    remoteData.setOnDataReadyHandler(VipCheckDialog.this.verifyHandler);
                    remoteData.fetch();
                }
            }
        });
    }

    private void requestVerifyCode() {
        enableGoVIPButton(false);
        RemoteData remoteData = new DefaultRemoteData(this.activity.getString(R.string.uri_vip_request_code));
        remoteData.appendParam("tel", this.phoneNumber);
        remoteData.setOnDataReadyHandler(this.verifyCodeRequestHandler);
        remoteData.fetch();
    }

    /**
     * Zero delay and a 1000 ms period. The task only posts an empty message, so all view changes
     * happen in countDownHander.
     */
    private void countDown() {
        this.countDownCurrentValue = 60;
        this.timer = new Timer();
        this.timer.schedule(new TimerTask() {
            public void run() {
                VipCheckDialog.this.countDownHander.sendEmptyMessage(0);
            }
        }, 0, 1000);
    }

    /**
     * Rebuilds the radio group from phoneList. Each label keeps the first 3 and last 4 characters
     * of an 11-character number, with "****" in place of characters 4 to 7.
     */
    private void genPhoneSelector() {
        this.phoneSelector.removeAllViews();
        for (int i = 0; i < this.phoneList.size(); i++) {
            String phone = (String) this.phoneList.get(i);
            if (phone.length() == 11) {
                RadioButton button = (RadioButton) this.inflater.inflate(R.layout.radio_button_selector_button1, null);
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
                button.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
                button.setText(phone.substring(0, 3) + "****" + phone.substring(7, phone.length()));
                this.phoneSelector.addView(button);
            }
        }
    }

    /**
     * Sends no parameters. The reply decides between calling the listener and showing the overlay.
     */
    public void checkVip() {
        RemoteData remoteData = new DefaultRemoteData(this.activity.getString(R.string.uri_vip_check));
        remoteData.setOnDataReadyHandler(this.vipCheckHandler);
        remoteData.fetch();
    }

    /**
     * Cancels the Timer created by countDown, so countDown must have run before this is called.
     */
    private void restoreGetVerifyCodeButton() {
        this.timer.cancel();
        this.buttonRequestVerifyCode.setClickable(true);
        this.buttonRequestVerifyCode.setTextColor(Color.parseColor("#3D86D7"));
        this.buttonRequestVerifyCode.setText("获取验证码");
    }

    /**
     * Blue and clickable when enabled, grey and unclickable otherwise. requestVerifyCode disables
     * the button until the request reply arrives.
     */
    private void enableGoVIPButton(boolean enable) {
        if (enable) {
            this.buttonGoVIP.setTextColor(Color.parseColor("#3D86D7"));
            this.buttonGoVIP.setClickable(true);
            return;
        }
        this.buttonGoVIP.setTextColor(Color.parseColor("#999999"));
        this.buttonGoVIP.setClickable(false);
    }
}
