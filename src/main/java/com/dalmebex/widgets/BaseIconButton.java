/*
 * Wraps an inflated layout in a centered, weight-1 LinearLayout and forwards click listeners and
 * tags to that inflated child, so subclasses only have to look up their own views inside it.
 */
package com.dalmebex.widgets;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

public class BaseIconButton extends LinearLayout {
	
	View view;
	int dp1;

	public BaseIconButton(Context context, int layoutId, int dp1) {
		super(context);
		this.dp1 = dp1;

		LayoutInflater li = LayoutInflater.from(context);
		view = li.inflate(layoutId, null);
		
		// Called from the constructor after view and dp1 are assigned, so overrides may use both.
		setDefaultLayoutParams();
		setGravity(Gravity.CENTER);
		addView(this.view);
	}
	
	protected void setDefaultLayoutParams() {
		LayoutParams params = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, 1.0f);
		setLayoutParams(params);
	}
	
	@Override
	public void setOnClickListener(OnClickListener listener) {
		view.setOnClickListener(listener);
	}
	
	@Override
	public Object getTag() {
		return view.getTag();
	}
	
	@Override
	public void setTag(Object tag) {
		view.setTag(tag);
	}

}
