/*
 * Shows a white bold number on a red oval and starts hidden. The constructor moves the target into
 * a new FrameLayout that takes the target's slot and layout params in its parent, then adds the
 * badge at the container's top right. After that, the target's parent is the container, not its
 * old parent.
 */
package com.renlalio.cloudlib.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标: 显示在目标视图右上角的一个小红圈和数字。
 * 目标视图被放进一个 FrameLayout，角标叠在它上面。
 */
public class BadgeView extends TextView {

	private FrameLayout container;

	public BadgeView(Context context, View target) {
		super(context);
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setGravity(Gravity.CENTER);
		int pad = dip(4);
		setPadding(pad, 0, pad, 0);
		ShapeDrawable bg = new ShapeDrawable(new OvalShape());
		bg.getPaint().setColor(Color.RED);
		setBackground(bg);
		setVisibility(View.GONE);
		if (target != null)
			applyTo(target);
	}

	private void applyTo(View target) {
		// The target's index and layout params are read before it is removed, so the container
		// takes the same place with the same size rules.
		ViewGroup parent = (ViewGroup) target.getParent();
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		container = new FrameLayout(getContext());
		if (parent != null) {
			int index = parent.indexOfChild(target);
			parent.removeView(target);
			parent.addView(container, index, lp);
		}
		container.addView(target);
		FrameLayout.LayoutParams blp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.RIGHT);
		container.addView(this, blp);
	}

	public void setBadgeMargin(int horizontal, int vertical) {
		// Has an effect only after the badge sits in its container. The margins are in pixels, not
		// dips.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		if (lp != null) {
			lp.rightMargin = horizontal;
			lp.topMargin = vertical;
			setLayoutParams(lp);
		}
	}

	public void show(boolean animate) {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	private int dip(int dip) {
		// Converts dips to pixels, rounding to the nearest: 4 dip at density 1.5 gives 6 px.
		return (int) (dip * getResources().getDisplayMetrics().density + 0.5f);
	}
}
