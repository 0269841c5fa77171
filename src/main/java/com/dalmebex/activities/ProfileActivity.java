/*
 * Shows the profile layout and runs the base class setup; it adds no behaviour of its own.
 */
package com.dalmebex.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.dalmebex.R;

public class ProfileActivity extends BaseActivity {

    TextView textView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_profile);
        init();
    }

}
