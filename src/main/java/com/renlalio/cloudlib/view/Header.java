/*
 * A title bar that inflates a left back item, a centered title, a right button, an extra button
 * and a progress bar, and exposes setters for each. By default the left item calls onBackPressed
 * on the context, which therefore must be an Activity; setLeftListener replaces that behaviour.
 */
package com.renlalio.cloudlib.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlalio.cloudlib.R;

public class Header extends RelativeLayout{

	private TextView textView;
	
	private Button rihgtButton;
	
	private Button extraButton;
	
	private ProgressBar pb;
	
	private TextView title;
	
	private Context context;
	
	public Header(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		// Kept only for the default back action, which casts it to Activity.
		this.context = context;
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.activity_header, this);
		
		TypedArray tArray = context.obtainStyledAttributes(attrs, R.styleable.header);

		textView = (TextView) findViewById(R.id.header_title);
		title = (TextView) findViewById(R.id.header_title_center);
		rihgtButton = (Button) findViewById(R.id.header_rightButton);
		extraButton = (Button) findViewById(R.id.header_extraButton);
		pb = (ProgressBar) findViewById(R.id.header_progressbar);

		
		// Goes through setTitle, so the attribute lands on the centered title, not the left item.
		CharSequence name = tArray.getString(R.styleable.header_title);
		setTitle(name);
		
		textView.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				((Activity)Header.this.context).onBackPressed();
			}
		});
	}

	public void setLeftListener(OnClickListener onButtonClickListener){
		textView.setOnClickListener(onButtonClickListener);
	}
	
	public void setTitle(CharSequence name) {
		title.setText(name);
	}
	
	/**
	 * Shows or hides the left back item, not the centered title.
	 */
	public void setTitleVisible(int visible) {
		textView.setVisibility(visible);
	}
	
	/**
	 * Puts a drawable resource at the right of the centered title; 0 for the other sides leaves
	 * them empty.
	 */
	public void setTitleRightDrawable(int id){
		
		title.setCompoundDrawablesWithIntrinsicBounds(0, 0, id, 0);
	}
	public void setCompoundDrawablePadding(int pad){
		title.setCompoundDrawablePadding(pad);
	}
	public void setTitleListener(OnClickListener onButtonClickListener)
	{
		title.setOnClickListener(onButtonClickListener);
	}

	public void setRightListener(OnClickListener onButtonClickListener)
	{
		rihgtButton.setOnClickListener(onButtonClickListener);
	}

	public void setRightText(CharSequence mText)
	{
		rihgtButton.setText(mText);
	}

	public void setRightTextColor(int color)
	{
		rihgtButton.setTextColor(color);
	}
	
	public void setRightVisible(int visible)
	{
		rihgtButton.setVisibility(visible);
	}
	
	/**
	 * Returns the button itself, so callers can change what the setters do not cover.
	 */
	public Button getRightButton(){
		return rihgtButton;
	}
	
	public Button getExtraButton(){
		return extraButton;
	}
	
	public void setRightBackground(int res){
		rihgtButton.setBackgroundResource(res);
	}
	public void performRightClick(){
		rihgtButton.performClick();
	}
	//	辅助按键
	public void setExtraText(CharSequence mText)
	{
		extraButton.setText(mText);
	}
	
	public void setExtraVisible(int visible)
	{
		extraButton.setVisibility(visible);
	}
	
	public void setExtraDrawble(int id)
	{
		extraButton.setBackgroundResource(id);
	}
	
	public void setExtraListener(OnClickListener onButtonClickListener){
		extraButton.setOnClickListener(onButtonClickListener);
	}
	
	public void showProgress(){
		pb.setVisibility(View.VISIBLE);
	}
	
	/**
	 * INVISIBLE keeps the bar's space, so the bar's neighbours do not shift when it is shown or
	 * hidden.
	 */
	public void dismissProgress(){
		pb.setVisibility(View.INVISIBLE);
	}
}
