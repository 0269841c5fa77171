package com.dalmebex.misc;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

public class MyAnimation {
	/**
	 * A new repeating rotation for each caller, since each sets it on its own view. It is built
	 * here because the anim resources can't keep R's numbers (see tools/public-ids.py).
	 */
	public static Animation getLoadingAnimation(Context context) {
		Animation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(1000);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setInterpolator(new LinearInterpolator());
		return animation;
	}

	public static void fadeIn(View view, Animation.AnimationListener listener) {
		fade(view, 0f, 1f, listener);
	}

	public static void fadeOut(View view, Animation.AnimationListener listener) {
		fade(view, 1f, 0f, listener);
	}

	private static void fade(View view, float from, float to, Animation.AnimationListener listener) {
		Animation animation = new AlphaAnimation(from, to);
		animation.setDuration(300);
		animation.setAnimationListener(listener);
		view.startAnimation(animation);
	}
}
