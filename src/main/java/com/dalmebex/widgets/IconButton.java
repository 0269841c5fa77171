/*
 * Icon button that swaps between a normal and a pressed image resource as a finger goes down and
 * up on its inner view, with a setter for the label.
 */
package com.dalmebex.widgets;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmebex.R;

public class IconButton extends BaseIconButton implements View.OnTouchListener {

	int normal;
	int pressed;
	ImageView imageView;
	
	public IconButton(Context context) {
		super(context, R.layout.icon_button, 0);
		
		view.setOnTouchListener(this);
	}

	/**
	 * Must run before the first touch, since onTouch uses imageView and the two ids stored here.
	 */
	public void setImage(int normal, int pressed) {
		this.normal = normal;
		this.pressed = pressed;
		imageView = ((ImageView)view.findViewById(R.id.icon_button_image));
		imageView.setImageResource(normal);
	}
	
	public void setText(String text) {
		((TextView)view.findViewById(R.id.icon_button_text)).
		setText(text);
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		int action = motionEvent.getAction();
		
		// Only DOWN, UP and a cancelled gesture swap images; every other action leaves the current
		// image in place.
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			imageView.setImageResource(pressed);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			imageView.setImageResource(normal);
		}

		// Returning false leaves the event unconsumed, so the inner view's click listener still
		// fires.
		return false;
	}
}
