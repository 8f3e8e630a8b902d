/*
 * show and hide slide a view along Y with its property animator. expand and collapse rewrite its
 * layout height every frame through a ValueAnimator. All of them run for DURATION, 300 ms.
 */
package com.renlalio.common.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Panels that slide in and out, and menus that open and close.
 */
public class ViewAnimUtil {

	private static final long DURATION = 300;

	/** Slides the view up into place from the given distance below. */
	public static void show(View view, int distance) {
		view.setVisibility(View.VISIBLE);
		view.setTranslationY(distance);
		// Clearing the listener drops any end listener that hide left on the view's animator,
		// which would otherwise set the view GONE when this slide ends.
		view.animate().translationY(0).setDuration(DURATION).setListener(null);
	}

	/** Slides the view down out of sight, then hides it. */
	public static void hide(final View view) {
		// The distance is the view's height, so a view not yet laid out does not move and just
		// turns GONE after 300 ms.
		view.animate().translationY(view.getHeight()).setDuration(DURATION)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						view.setVisibility(View.GONE);
					}
				});
	}

	/** Opens the view to the height. */
	public static void expand(View view, int height) {
		view.setVisibility(View.VISIBLE);
		animateHeight(view, 0, height, false);
	}

	/** Closes the view to no height, then hides it. */
	public static void collapse(View view) {
		animateHeight(view, view.getHeight(), 0, true);
	}

	private static void animateHeight(final View view, int from, int to, final boolean hideAtEnd) {
		ValueAnimator animator = ValueAnimator.ofInt(from, to);
		animator.setDuration(DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				ViewGroup.LayoutParams params = view.getLayoutParams();
				// Each frame writes a pixel height, so after expand(view, 200) the height stays
				// fixed at 200 even if the view wrapped its content before.
				params.height = (Integer) animation.getAnimatedValue();
				view.setLayoutParams(params);
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (hideAtEnd) {
					view.setVisibility(View.GONE);
				}
			}
		});
		animator.start();
	}
}
