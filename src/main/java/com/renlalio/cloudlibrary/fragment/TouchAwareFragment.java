/*
 * The activity calls its one method with a touch event; each implementer decides what to do with
 * it.
 */
package com.renlalio.cloudlibrary.fragment;

import android.view.MotionEvent;

/**
 * A fragment that its activity tells of each touch down, for example to hide the keyboard when
 * the touch is outside its search box.
 */
public interface TouchAwareFragment {
    void handleTouchEvent(MotionEvent event);
}
