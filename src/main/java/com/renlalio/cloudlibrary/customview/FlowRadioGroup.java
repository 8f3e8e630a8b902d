/*
 * Exposes the cloudlib.view FlowRadioGroup under this package, passing both constructors straight
 * through.
 */
package com.renlalio.cloudlibrary.customview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The wrapping radio group of cloudlib.view under program A's name.
 */
public class FlowRadioGroup extends com.renlalio.cloudlib.view.FlowRadioGroup {

	public FlowRadioGroup(Context context) {
		super(context);
	}

	public FlowRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
