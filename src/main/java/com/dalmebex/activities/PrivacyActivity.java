/*
 * Shows the privacy policy text from Utils.getPrivacy under a titled bar, and slides out to the
 * right when the user goes back.
 */
package com.dalmebex.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.dalmebex.R;
import com.dalmebex.misc.Utils;

public class PrivacyActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        init();
    }

    @Override
    protected void init() {
        super.init();
        this.setTitleString("隐私政策");
        TextView tv = (TextView) findViewById(R.id.privacyText);
        tv.setText(Utils.getPrivacy(this));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.no_anim, R.anim.slide_out_right);
    }

}
