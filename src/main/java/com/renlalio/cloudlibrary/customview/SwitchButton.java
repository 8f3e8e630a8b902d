/*
 * Exposes the cloudlib.view SwitchButton under this package, passing both constructors straight
 * through.
 */
package com.renlalio.cloudlibrary.customview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The switch of cloudlib.view under program A's name.
 */
public class SwitchButton extends com.renlalio.cloudlib.view.SwitchButton {

	public SwitchButton(Context context) {
		super(context);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
