/*
 * A cloudlib.view SwitchButton whose checked state can be changed without an animated transition.
 */
package com.renlalio.cloudlibrary.customview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Switch whose state can be set without the thumb animation.
 */
public class YfSwitchButton extends com.renlalio.cloudlib.view.SwitchButton {

	public YfSwitchButton(Context context) {
		super(context);
	}

	public YfSwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCheckedImmediately(boolean checked) {
		setChecked(checked);
		// Jumps drawables straight to the new state's image, skipping the animated change.
		jumpDrawablesToCurrentState();
	}
}
