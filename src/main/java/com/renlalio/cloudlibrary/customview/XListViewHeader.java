/*
 * Pull-down header row for XExpandableListView. Its inflated content sits in a container whose
 * height starts at zero and is set by the list through setVisiableHeight. Bottom gravity keeps the
 * content at the lower edge, so pulling reveals it from below. setState switches between an arrow
 * with hint text and a progress bar, and rotates the arrow when moving between normal and ready.
 */
package com.renlalio.cloudlibrary.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlalio.res.R;

public class XListViewHeader extends LinearLayout {

	private LinearLayout container;

	private ImageView arrowView;

	private ProgressBar progressBar;

	private TextView hintView;

	/**
	 * Last state applied; setState compares against it to skip repeats and to choose the arrow
	 * animation.
	 */
	private int state = STATE_NORMAL;

	private Animation rotateUpAnimation;

	private Animation rotateDownAnimation;

	private final int rotateDuration = 180;

	public final static int STATE_NORMAL = 0;

	public final static int STATE_READY = 1;

	public final static int STATE_REFRESHING = 2;

	public XListViewHeader(Context context) {
		super(context);
		initView(context);
	}

	public XListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		LayoutParams lp = new LayoutParams(
				LayoutParams.MATCH_PARENT, 0);
		container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		addView(container, lp);
		setGravity(Gravity.BOTTOM);

		arrowView = (ImageView) findViewById(R.id.xlistview_header_arrow);
		hintView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
		progressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);

		rotateUpAnimation = new RotateAnimation(0.0f, -180.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateUpAnimation.setDuration(rotateDuration);
		// fillAfter keeps the arrow at its final angle once the 180 ms rotation ends.
		rotateUpAnimation.setFillAfter(true);

		rotateDownAnimation = new RotateAnimation(-180.0f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateDownAnimation.setDuration(rotateDuration);
		rotateDownAnimation.setFillAfter(true);
	}

	public void setState(int state) {
		// Repeated states return early, so an animation is not restarted on every drag step.
		if (state == this.state)
			return;

		if (state == STATE_REFRESHING) {
			arrowView.clearAnimation();
			arrowView.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		} else {
			arrowView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
		}

		switch (state) {
		case STATE_NORMAL:
			// Ready to normal turns the arrow back down; refreshing to normal only clears any
			// animation, so the arrow shows unrotated.
			if (this.state == STATE_READY) {
				arrowView.startAnimation(rotateDownAnimation);
			}
			if (this.state == STATE_REFRESHING) {
				arrowView.clearAnimation();
			}
			hintView.setText(R.string.common_pull_to_refresh);
			break;
		case STATE_READY:
			if (this.state != STATE_READY) {
				arrowView.clearAnimation();
				arrowView.startAnimation(rotateUpAnimation);
				hintView.setText(R.string.common_release_refresh);
			}
			break;
		case STATE_REFRESHING:
			hintView.setText(R.string.common_refreshing);
			break;
		default:
		}

		// Recorded last, because the cases above compare against the previous state.
		this.state = state;
	}

	public void setVisiableHeight(int height) {
		// Negative heights from upward drags are clamped to zero.
		if (height < 0)
			height = 0;
		LayoutParams lp = (LayoutParams) container
				.getLayoutParams();
		lp.height = height;
		container.setLayoutParams(lp);
	}

	public int getVisiableHeight() {
		// Returns the laid-out height, so a value from setVisiableHeight shows here only after the
		// next layout pass.
		return container.getHeight();
	}

}
