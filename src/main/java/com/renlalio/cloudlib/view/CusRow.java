/*
 * A label/value row inflated from a layout, with the label fixed by an XML attribute and the value
 * set in code.
 */
package com.renlalio.cloudlib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlalio.cloudlib.R;

public class CusRow extends LinearLayout {

	private TextView textLabel;

	private TextView textValue;

	public CusRow(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates into this layout, so the ids are found on this view.
		mInflater.inflate(R.layout.item_cus_row, this);

		TypedArray tArray = context.obtainStyledAttributes(attrs, R.styleable.cus_row);

		textLabel = (TextView) findViewById(R.id.clabel);
		textValue = (TextView) findViewById(R.id.cvalue);

		CharSequence name = tArray.getString(R.styleable.cus_row_clabel);
		textLabel.setText(name);
	}

	public void setValue(CharSequence value) {
		// Null clears the value rather than reaching the TextView.
		if (value == null) {
			value = "";
		}
		textValue.setText(value);
	}

	/**
	 * Per TextView, the mask applies to text set afterwards, so call this before setValue.
	 */
	public void setValueAutolink(int mask) {
		textValue.setAutoLinkMask(mask);
	}

}
