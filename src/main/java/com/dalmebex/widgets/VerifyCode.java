/*
 * Runs an SMS verification-code flow built on one button. Pressing the button requests a code for
 * a mobile number, either fixed at construction or read from an EditText each time, and disables
 * the button until the server replies. A reply of "0" starts a 120-second countdown on the button
 * label, and the button is only enabled again when the countdown finishes. check sends a typed
 * code and the number to a second endpoint, and calls the Verify callback when that server answers
 * "0". Other replies and connection failures are shown as toasts.
 */
package com.dalmebex.widgets;

import android.app.Activity;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dalmebex.R;
import com.dalmebex.db.remote.DefaultRemoteData;
import com.dalmebex.db.remote.RemoteData;

public class VerifyCode {
    private Activity activity;
    private EditText editTextMobile;
    private Button getCode;
    private String mobile;
    private Verify verify;
    /**
     * 120000 ms is 120 s. The timer below ticks once a second and rewrites the label with the
     * whole seconds left.
     */
    private int timeOut = 120000;
    /**
     * Field initializers run in order, so timeOut already holds 120000 when this timer is created.
     */
    private CountDownTimer timer = new CountDownTimer(this.timeOut, 1000) {
        public void onTick(long millisUntilFinished) {
            VerifyCode.this.getCode.setText((millisUntilFinished / 1000) + "秒后可重新获取");
        }

        // The button is only re-enabled here after a successful request, since a "0" reply leaves
        // it disabled.
        public void onFinish() {
            VerifyCode.this.getCode.setEnabled(true);
            VerifyCode.this.getCode.setText("获取验证码");
        }
    };

    /**
     * The reply is trimmed and compared with "0" for success. Any other text is shown verbatim as
     * a toast, and the callback is the one stored by the latest accepted check call.
     */
    private Handler verify_code_handler = new Handler() {
        public void handleMessage(Message msg) {
            String result = "";
            switch (msg.what) {
                case RemoteData.DATA_READY:
                    result = (String) msg.obj;
                    if (!result.trim().equals("0")) {
                        Toast.makeText(VerifyCode.this.activity, result, Toast.LENGTH_SHORT).show();
                        break;
                    } else {
                        VerifyCode.this.verify.onSuccess();
                        break;
                    }
                case RemoteData.SERVER_ERROR:
                    Toast.makeText(VerifyCode.this.activity, "无法连接到服务器，请检查网络连接", Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Unlike the check reply, this one is compared untrimmed. A non-"0" reply re-enables the
     * button and toasts the server's own text. A reply of "0" replaces that text with a sent
     * notice.
     */
    private Handler get_verify_code_handler = new Handler() {
        public void handleMessage(Message msg) {
            String result = "";
            switch (msg.what) {
                case RemoteData.DATA_READY:
                    result = (String) msg.obj;
                    if (!result.equals("0")) {
                        VerifyCode.this.getCode.setEnabled(true);
                    } else {
                        // Setting the label before starting the timer shows "120" at once instead
                        // of waiting for the first tick.
                        VerifyCode.this.getCode.setText((VerifyCode.this.timeOut / 1000) + "秒后可重新获取");
                        VerifyCode.this.timer.start();
                        result = "验证码已发送,请稍后检查您的手机短信";
                    }
                    Toast.makeText(VerifyCode.this.activity, result, Toast.LENGTH_SHORT).show();
                    break;
                case RemoteData.SERVER_ERROR:
                    Toast.makeText(VerifyCode.this.activity, "无法连接到服务器，请检查网络连接", Toast.LENGTH_SHORT).show();
                    VerifyCode.this.getCode.setEnabled(true);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public interface Verify {
        void onSuccess();
    }

    /**
     * With a fixed number, editTextMobile stays null and every lookup uses the given mobile.
     */
    public VerifyCode(Activity activity, String mobile) {
        this.activity = activity;
        this.mobile = mobile;
        this.getCode = (Button) activity.findViewById(R.id.get_verify_code);
        this.getCode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                VerifyCode.this.get();
            }
        });
    }

    /**
     * Without a fixed number, the mobile is read from the R.id.mobile field at each request or
     * check.
     */
    public VerifyCode(Activity activity) {
        this.activity = activity;
        this.editTextMobile = (EditText) activity.findViewById(R.id.mobile);
        this.getCode = (Button) activity.findViewById(R.id.get_verify_code);
        this.getCode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                VerifyCode.this.get();
            }
        });
    }

    /**
     * A blank code or mobile sends nothing, stores no callback and shows no message. The emptiness
     * test trims the code, but the code is sent as typed.
     */
    public void check(String code, Verify verify) {
        String mobile = this.mobile;
        if (mobile == null) {
            mobile = this.editTextMobile.getText().toString().trim();
        }
        if (!code.trim().equals("") && !mobile.equals("")) {
            this.verify = verify;
            RemoteData remoteData = new DefaultRemoteData(this.activity.getString(R.string.uri_check_sms_verify_code));
            remoteData.appendParam("mobile", mobile);
            remoteData.appendParam("code", code);
            remoteData.setOnDataReadyHandler(this.verify_code_handler);
            remoteData.fetch();
        }
    }

    /**
     * The button is disabled before the request so repeated taps send nothing until a handler
     * re-enables it. The number is not checked for emptiness here.
     */
    private void get() {
        this.getCode.setEnabled(false);
        RemoteData remoteData = new DefaultRemoteData(this.activity.getString(R.string.uri_get_sms_verify_code));
        String mobile = this.mobile;
        if (mobile == null) {
            mobile = this.editTextMobile.getText().toString().trim();
        }
        remoteData.appendParam("mobile", mobile);
        remoteData.setOnDataReadyHandler(this.get_verify_code_handler);
        remoteData.fetch();
    }
}
