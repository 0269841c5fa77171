/*
 * Icon button over the home_mid_button layout with setters for its image and text; it passes 0 for
 * dp1, which the base layout params never read.
 */
package com.dalmebex.widgets;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmebex.R;

public class HomeMidButton extends BaseIconButton {

	public HomeMidButton(Context context) {
		super(context, R.layout.home_mid_button, 0);
	}

	public void setImage(int resId) {
		((ImageView)view.findViewById(R.id.home_mid_button_icon)).
		setImageResource(resId);
	}
	
	public void setText(String text) {
		((TextView)view.findViewById(R.id.home_mid_button_text)).
		setText(text);
	}

}
