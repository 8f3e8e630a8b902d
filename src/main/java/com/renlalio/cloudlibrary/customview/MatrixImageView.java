/*
 * An ImageView that zooms between 1x and 4x through a GestureDetector (double tap, drag, single
 * tap) and a ScaleGestureDetector (pinch). Both detectors feed the shared zoom method, which keeps
 * matrix and scale in step and switches between FIT_CENTER and MATRIX scale types. After every
 * zoom step, the moving listener is told to stop paging while zoomed in and to allow it at 1x.
 */
package com.renlalio.cloudlibrary.customview;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Zoomable image: pinch or double tap to zoom, drag to move. While zoomed in, the moving listener
 * is told to stop paging.
 */
public class MatrixImageView extends ImageView {

	public interface OnMovingEventListener {
		void disablePaging();

		void enablePaging();
	}

	public interface OnSingleTapListener {
		void onSingleTap();
	}

	private OnMovingEventListener movingListener;
	private OnSingleTapListener singleTapListener;
	private Matrix matrix = new Matrix();
	/**
	 * Current zoom: exactly 1 means the plain fitted image; the value stays within 1 to 4.
	 */
	private float scale = 1f;
	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleDetector;

	public MatrixImageView(Context context) {
		this(context, null);
	}

	public MatrixImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (singleTapListener != null) {
					singleTapListener.onSingleTap();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// When zoomed in, the factor 1/scale brings the image back to 1x; at 1x, it
				// doubles around the tap point.
				zoom(scale > 1f ? 1f / scale : 2f, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// Dragging moves the image only while zoomed in; at 1x the scroll is consumed
				// without effect.
				if (scale > 1f) {
					setScaleType(ScaleType.MATRIX);
					matrix.postTranslate(-dx, -dy);
					setImageMatrix(matrix);
				}
				return true;
			}
		});
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
	}

	public void setOnMovingListener(OnMovingEventListener listener) {
		movingListener = listener;
	}

	public void setOnSingleTapListener(OnSingleTapListener listener) {
		singleTapListener = listener;
	}

	private void zoom(float factor, float x, float y) {
		// Example: at scale 3 a factor of 2 asks for 6, which is clamped to 4, and postScale then
		// applies 4/3.
		float target = Math.max(1f, Math.min(4f, scale * factor));
		if (scale == 1f) {
			// Starting from 1x, the matrix copies the fitted image's current matrix, so zooming
			// begins from what is on screen.
			matrix.set(getImageMatrix());
		}
		setScaleType(ScaleType.MATRIX);
		matrix.postScale(target / scale, target / scale, x, y);
		scale = target;
		if (scale == 1f) {
			// Back at 1x, FIT_CENTER lays out the image afresh and drops any drag offset.
			setScaleType(ScaleType.FIT_CENTER);
		} else {
			setImageMatrix(matrix);
		}
		if (movingListener != null) {
			if (scale > 1f) {
				movingListener.disablePaging();
			} else {
				movingListener.enablePaging();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Both detectors see every event. Returning true keeps the rest of the gesture coming to
		// this view.
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}
}
