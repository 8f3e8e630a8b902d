/*
 * Draws onto a caller's Canvas in density-independent units: corner brackets for a rectangle, and
 * one line of centred hint text.
 */
package com.renlalio.common.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Drawing of the camera's measuring frame.
 */
public class CanvasUtil {

	/** The four corners of the frame, each a short green bracket. */
	public static void drawFrame(Context context, Canvas canvas, Rect rect, Paint paint) {
		float density = context.getResources().getDisplayMetrics().density;
		// Arms are 24dp long and the stroke is 4dp, so at density 2 each arm is 48px and each line
		// is 8px wide.
		float arm = 24 * density;
		// These calls change the caller's Paint, which keeps the green colour, the stroke width
		// and the STROKE style afterwards.
		paint.setColor(Color.GREEN);
		paint.setStrokeWidth(4 * density);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawLine(rect.left, rect.top, rect.left + arm, rect.top, paint);
		canvas.drawLine(rect.left, rect.top, rect.left, rect.top + arm, paint);
		canvas.drawLine(rect.right, rect.top, rect.right - arm, rect.top, paint);
		canvas.drawLine(rect.right, rect.top, rect.right, rect.top + arm, paint);
		canvas.drawLine(rect.left, rect.bottom, rect.left + arm, rect.bottom, paint);
		canvas.drawLine(rect.left, rect.bottom, rect.left, rect.bottom - arm, paint);
		canvas.drawLine(rect.right, rect.bottom, rect.right - arm, rect.bottom, paint);
		canvas.drawLine(rect.right, rect.bottom, rect.right, rect.bottom - arm, paint);
	}

	/** The hint text, white and centred near the top of the canvas. */
	public static void drawText(String text, Canvas canvas, float density) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTextSize(16 * density);
		paint.setTextAlign(Paint.Align.CENTER);
		// With CENTER alignment, x is the middle of the text; y is the baseline, 48dp from the
		// top.
		canvas.drawText(text, canvas.getWidth() / 2f, 48 * density, paint);
	}
}
