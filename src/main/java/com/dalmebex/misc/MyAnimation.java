/*
 * Static helpers that create the loading animation and run 300 ms alpha fades on a view, calling
 * an optional listener.
 */
package com.dalmebex.misc;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.dalmebex.R;

public class MyAnimation {
	/** A new repeating rotation for each caller, since each sets it on its own view. */
	public static Animation getLoadingAnimation(Context context) {
		return AnimationUtils.loadAnimation(context, R.anim.loading);
	}

	public static void fadeIn(View view, Animation.AnimationListener listener) {
		fade(view, 0f, 1f, listener);
	}

	public static void fadeOut(View view, Animation.AnimationListener listener) {
		fade(view, 1f, 0f, listener);
	}

	/**
	 * Each call builds a new AlphaAnimation, so fades on different views share no state. The end
	 * alpha is not kept after the fade, so a faded-out view shows fully again unless the listener
	 * changes it.
	 */
	private static void fade(View view, float from, float to, Animation.AnimationListener listener) {
		Animation animation = new AlphaAnimation(from, to);
		animation.setDuration(300);
		animation.setAnimationListener(listener);
		view.startAnimation(animation);
	}
}
