package com.solvobex.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The animators of the gift banner (GiftFrameLayout).
 */
public final class GiftAnimationUtil {

	private GiftAnimationUtil() {
		// Do nothing
	}

	/**
	 * Moves the view horizontally (translationX) from start to end, e.g. from -width to 0 flies it
	 * in from the left.
	 */
	public static ObjectAnimator createFlyFromLtoR(View target, float start, float end, int duration,
			TimeInterpolator interpolator) {
		ObjectAnimator anim = ObjectAnimator.ofFloat(target, "translationX", start, end);
		anim.setInterpolator(interpolator);
		anim.setDuration(duration);
		return anim;
	}

	/**
	 * Moves the view vertically (translationY) from start to end while fading it from opaque to
	 * transparent, after startDelay ms.
	 */
	public static ObjectAnimator createFadeAnimator(View target, float start, float end, int duration, int startDelay) {
		PropertyValuesHolder translationY = PropertyValuesHolder.ofFloat("translationY", start, end);
		PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0f);
		ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(target, translationY, alpha);
		anim.setStartDelay(startDelay);
		anim.setDuration(duration);
		return anim;
	}

	/**
	 * One pulse of the "x N" count per run: it grows, shrinks below its size and settles, repeated
	 * repeatCount more times.
	 */
	public static ObjectAnimator scaleGiftNum(TextView target, int repeatCount) {
		PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.7f, 0.8f, 1.0f);
		PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.7f, 0.8f, 1.0f);
		ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(target, scaleX, scaleY);
		anim.setRepeatCount(repeatCount);
		anim.setDuration(400);
		return anim;
	}

	/**
	 * Plays the five animators one after another and returns the started set.
	 */
	public static AnimatorSet startAnimation(ObjectAnimator animator1, ObjectAnimator animator2,
			ObjectAnimator animator3, ObjectAnimator animator4, ObjectAnimator animator5) {
		AnimatorSet set = new AnimatorSet();
		set.playSequentially(animator1, animator2, animator3, animator4, animator5);
		set.start();
		return set;
	}

	/**
	 * Plays the two animators one after the other and returns the started set.
	 */
	public static AnimatorSet startFlyFromLtoRAnimation(ObjectAnimator animator1, ObjectAnimator animator2) {
		AnimatorSet set = new AnimatorSet();
		set.playSequentially(animator1, animator2);
		set.start();
		return set;
	}

	public static void startAnimationDrawable(ImageView view) {
		AnimUtil.startAnimationDrawable(view);
	}
}
