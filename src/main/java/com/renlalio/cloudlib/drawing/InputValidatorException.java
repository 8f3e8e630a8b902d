/*
 * Checked exception that keeps the Context it was built with, so show() can display its message as
 * a long toast. Only this package can create one.
 */
package com.renlalio.cloudlib.drawing;

import android.content.Context;
import android.widget.Toast;

/**
 * A typed value that InputValidator refused; show() tells the user why.
 */
public class InputValidatorException extends Exception {
	private final Context context_;

	InputValidatorException(Context context, String message) {
		super(message);
		context_ = context;
	}

	public void show() {
		Toast.makeText(context_, getMessage(), Toast.LENGTH_LONG).show();
	}
}
