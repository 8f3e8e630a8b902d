/*
 * An ImageView that multiplies its image by gray while pressed, so it darkens under the finger.
 */
package com.renlalio.cloudlibrary.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that darkens while pressed.
 */
public class FilterImageView extends ImageView {

	public FilterImageView(Context context) {
		super(context);
	}

	public FilterImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		if (pressed) {
			setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
		} else {
			// On release, every color filter is cleared, including one set by other code.
			clearColorFilter();
		}
	}
}
