/*
 * Draws a green bar from the left edge whose width is the current level's share of 7 across the
 * view; setVolumeValue clamps the level and asks for a redraw.
 */
package com.renlalio.cloudlib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 录音音量指示: 按音量等级（0-7）画出一段长条
 */
public class VolumeViewer extends View {

	private static final int MAX_LEVEL = 7;
	private int volume;
	private Paint paint = new Paint();

	public VolumeViewer(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.GREEN);
	}

	public void setVolumeValue(int value) {
		// Clamped to the range 0 to 7, so 10 draws a full bar and -2 draws an empty one.
		volume = Math.max(0, Math.min(MAX_LEVEL, value));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Float division keeps partial widths: level 3 on a 700 px view fills 300 px.
		canvas.drawRect(0, 0, getWidth() * volume / (float) MAX_LEVEL, getHeight(), paint);
	}
}
