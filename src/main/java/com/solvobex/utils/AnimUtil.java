package com.solvobex.utils;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Starts and stops the frame animation set as an ImageView's image (its src). A view whose image
 * is not an AnimationDrawable is left alone.
 */
public final class AnimUtil {

	private AnimUtil() {
		// Do nothing
	}

	public static void startAnimationDrawable(ImageView view) {
		Drawable d = view.getDrawable();
		if (d instanceof AnimationDrawable) {
			((AnimationDrawable) d).start();
		}
	}

	public static void stopAnimationDrawable(ImageView view) {
		Drawable d = view.getDrawable();
		if (d instanceof AnimationDrawable) {
			((AnimationDrawable) d).stop();
		}
	}
}
