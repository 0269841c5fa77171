/*
 * Icon button over the big_icon_button layout, with its inner view fixed at 110 times dp1 wide and
 * setters for its image and label.
 */
package com.dalmebex.widgets;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmebex.R;

public class BigIconButton extends BaseIconButton {

	public BigIconButton(Context context, int dp1) {
		super(context, R.layout.big_icon_button, dp1);
	}

	@Override
	protected void setDefaultLayoutParams() {
		super.setDefaultLayoutParams();
		// Runs during the base constructor; with dp1 of 3 the inner view is 330 pixels wide, with
		// content height.
		view.setLayoutParams(new LinearLayout.LayoutParams(
				dp1 * 110, LayoutParams.WRAP_CONTENT));
	}
	
	public void setImage(int resId) {
		((ImageView)view.findViewById(R.id.bigIconButtonImage)).
		setImageResource(resId);
	}
	
	public void setText(String text) {
		((TextView)view.findViewById(R.id.bigIconButtonText)).
		setText(text);
	}

}
