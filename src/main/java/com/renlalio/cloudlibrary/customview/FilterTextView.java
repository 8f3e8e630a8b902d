/*
 * A TextView that drops to half opacity while pressed.
 */
package com.renlalio.cloudlibrary.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that fades while pressed.
 */
public class FilterTextView extends TextView {

	public FilterTextView(Context context) {
		super(context);
	}

	public FilterTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		// Release always restores full opacity, replacing any alpha set elsewhere.
		setAlpha(pressed ? 0.5f : 1.0f);
	}
}
