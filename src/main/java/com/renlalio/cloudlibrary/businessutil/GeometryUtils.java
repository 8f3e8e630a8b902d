/*
 * Provides a null-checked vibration and a screen-coordinate hit test for text fields.
 */
package com.renlalio.cloudlibrary.businessutil;

import android.content.Context;
import android.graphics.Point;
import android.os.Vibrator;
import android.widget.EditText;

/**
 * 屏幕坐标与震动
 */
public class GeometryUtils {

    public static void vibrate(Context context, long millis) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // When the system has no vibrator service, the call does nothing.
        if (vibrator != null) {
            vibrator.vibrate(millis);
        }
    }

    /**
     * Whether a point in screen coordinates lies on the view.
     */
    public static boolean isPointInView(Point point, EditText view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Unlike Rect.contains, all four edges are inclusive here. For a view at x 100 with width
        // 50, x 150 counts as inside.
        return point.x >= location[0] && point.x <= location[0] + view.getWidth()
                && point.y >= location[1] && point.y <= location[1] + view.getHeight();
    }
}
