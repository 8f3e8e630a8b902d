/*
 * A TextView that fires a link span's click when a touch leaves a selection that covers that span.
 */
package com.renlalio.cloudlib.view;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class AutolinkTextView extends TextView{

	public AutolinkTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public AutolinkTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public AutolinkTextView(Context context)
	{
		super(context);
	}

	// 点击选中的链接时触发其点击事件
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{

		super.onTouchEvent(event);
		// The cast needs the text to be a Spannable.
		Spannable errorInfo = (Spannable) this.getText(); // 此处的getText是TextView类的方法，返回CharSequence类型
		int errorInfoSelectedStart = this.getSelectionStart();
		int errorInfoSelectedEnd = this.getSelectionEnd();
		// Finds the clickable spans that overlap the current selection range.
		ClickableSpan[] linkClickSpan = errorInfo.getSpans(errorInfoSelectedStart,
				errorInfoSelectedEnd, ClickableSpan.class);
		// Only the first matching span is clicked; true is returned only then, and false
		// otherwise, even though the default handling has already run.
		if( linkClickSpan.length != 0)
		{
			//链接点击后触发连接的响应事件
			linkClickSpan[0].onClick(this);
			return true;
		} 
		return false;
	}
}
