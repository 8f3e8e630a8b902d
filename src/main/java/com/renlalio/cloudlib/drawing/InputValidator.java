/*
 * Holds only the Context used for the exception it throws, taken from a view or passed in
 * directly.
 */
package com.renlalio.cloudlib.drawing;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

/**
 * Reads numbers typed into a dialog's fields and refuses those out of their range.
 */
public class InputValidator {
	private final Context context_;

	public InputValidator(View view) {
		context_ = view.getContext();
	}

	public InputValidator(Context context) {
		context_ = context;
	}

	/**
	 * The number in input if it lies within dMin..dMax; otherwise the input gets the focus and the
	 * exception carries sMessage with the range.
	 */
	public double getDoubleFromRange(EditText input, double dMin, double dMax, String sMessage)
			throws InputValidatorException {
		double d;
		try {
			// Text is trimmed first. Empty or non-numeric text becomes NaN instead of an
			// exception.
			d = Double.parseDouble(input.getText().toString().trim());
		} catch (NumberFormatException e) {
			d = Double.NaN;
		}
		// The negated test also rejects NaN, since every comparison with NaN is false. The range
		// is inclusive: with 0..100, "100" passes and "abc" fails.
		if (!(d >= dMin && d <= dMax)) {
			// Focus moves to the bad field and its text is selected, ready to be typed over.
			input.requestFocus();
			input.selectAll();
			// The bounds are rounded to whole numbers for display, so a range of 0.4 to 2.6 reads
			// "(0 - 3)".
			throw new InputValidatorException(context_,
					String.format("%s (%.0f - %.0f)", sMessage, dMin, dMax));
		}
		return d;
	}
}
