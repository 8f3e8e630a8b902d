/*
 * Wraps PopupWindow so a content view can be placed at a gravity, at the bottom with an offset, at
 * coordinates, or below an anchor view. The constructor fixes full width, content height and
 * focus, and every show method passes its arguments to showAtLocation or showAsDropDown.
 */
package com.renlalio.cloudlibrary.customview;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * PopupWindow around a content view, shown at a place in its parent.
 */
public class BottomPopup extends android.widget.PopupWindow {

	public BottomPopup(View contentView) {
		// The last argument makes the popup focusable, so it takes key input while shown.
		super(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A ColorDrawable of 0 gives a fully transparent background.
		setBackgroundDrawable(new ColorDrawable(0));
	}

	public void showAtGravity(RelativeLayout parent, int gravity) {
		showAtLocation(parent, gravity, 0, 0);
	}

	/**
	 * At the bottom, offset from it by the given pixels.
	 */
	public void showAtBottom(RelativeLayout parent, int offset) {
		showAtLocation(parent, Gravity.BOTTOM, 0, offset);
	}

	public void showAtXY(RelativeLayout parent, int x, int y) {
		showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
	}

	/**
	 * At (x, y) moved up by offset, so a finger at (x, y) does not hide it.
	 */
	public void showAtXYOffset(RelativeLayout parent, int x, int y, int offset) {
		// Example: x = 100, y = 500 and offset = 60 show the popup at (100, 440).
		showAtLocation(parent, Gravity.NO_GRAVITY, x, y - offset);
	}

	public void showAt(View parent, int gravity) {
		showAtLocation(parent, gravity, 0, 0);
	}

	/**
	 * Below the anchor, at (x, y + offset) from its corner.
	 */
	public void showFromAnchor(View anchor, int x, int y, int offset) {
		// The extra offset is added to the vertical drop-down offset only; x passes through
		// unchanged.
		showAsDropDown(anchor, x, y + offset);
	}
}
