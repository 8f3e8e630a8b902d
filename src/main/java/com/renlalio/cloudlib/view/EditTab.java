/*
 * A tab made of a text and an image, both taken from XML attributes, whose selected state is
 * switched together.
 */
package com.renlalio.cloudlib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlalio.cloudlib.R;

public class EditTab extends LinearLayout
{

	TextView tv;
	
	ImageView iv;
	
	public EditTab(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.widget_eidt_tab, this);
		
		TypedArray tArray = context.obtainStyledAttributes(attrs, R.styleable.widget_edittab);

		tv = (TextView) findViewById(R.id.widget_tab_txt);
		iv = (ImageView) findViewById(R.id.widget_tab_img);

		CharSequence content = tArray.getString(R.styleable.widget_edittab_name);
		tv.setText(content);
		
		// A missing src attribute yields resource id 0.
		int resourceId = tArray.getResourceId(R.styleable.widget_edittab_src, 0);
		iv.setImageResource(resourceId);
	}
	
	/**
	 * Setting both children lets their state-based drawables and colors change as one.
	 */
	public void setSelect(boolean select){
		tv.setSelected(select);
		iv.setSelected(select);
	}
	
	public void setText(String txt){
		// Guards against a call made before the views are found.
		if(tv!=null){
			tv.setText(txt);
		}
	}

}
