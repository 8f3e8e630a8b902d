/*
 * Shows a bundled HTML page from the app's assets in a WebView with pinch zoom and zoom controls
 * enabled. It also holds a touch listener that pans and pinch-scales an ImageView through a
 * Matrix, and a click listener that closes the activity. The touch listener keeps a mode (none,
 * drag, zoom) across the events of one gesture and snapshots the matrix when a gesture starts, so
 * every move rebuilds the transform from that snapshot.
 */
package com.renlalio.cloudlib.activity;

import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlalio.cloudlib.R;

public class IslandImageActivity extends Activity
{
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    private int mode = NONE;
    ImageView iv;
    RelativeLayout relativeLayout;
    TextView tv;

    /**
     * matrix is the live transform given to the image; savedMatrix is the snapshot from gesture
     * start, so moves are computed from a fixed base instead of compounding on each event.
     */
    private Matrix matrix = new Matrix();
    private Matrix savedMatrix = new Matrix();
    private PointF start = new PointF();
    private PointF mid = new PointF();
    /**
     * Finger spread when the second finger went down; the zoom scale is measured against it.
     */
    private float oldDist;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_island_image);

        WebView wv = (WebView) findViewById(R.id.webview_sd);
        WebSettings ws = wv.getSettings();
        ws.setSupportZoom(true);
        ws.setBuiltInZoomControls(true);
        wv.loadUrl("file:///android_asset/daotu/daotuindex.html");
    }

    // Drag and pinch-zoom handling for the image; a plain tap toggles the overlay layout
    View.OnTouchListener mOnTouchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            ImageView iv = (ImageView) v;
            // Masking drops the pointer-index bits, so a second finger going down or up matches
            // POINTER_DOWN or POINTER_UP whichever finger it is.
            switch (event.getAction() & MotionEvent.ACTION_MASK)
            {
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                mode = DRAG;
                break;
            // Lifting one of two fingers ends the gesture rather than returning to drag, so the
            // remaining finger's moves change nothing until a new ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                break;
            case MotionEvent.ACTION_UP:
                // Mode is still DRAG after any one-finger gesture, moved or not, so lifting that
                // finger flips relativeLayout between visible and gone; after a pinch mode is NONE
                // and nothing flips.
                if (mode == DRAG)
                {
                    if (relativeLayout.getVisibility() == View.VISIBLE)
                    {
                        relativeLayout.setVisibility(View.GONE);
                    }
                    else
                    {
                        relativeLayout.setVisibility(View.VISIBLE);
                    }
                }
                mode = NONE;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = spacing(event);
                // A spread of 10 pixels or less is ignored, which keeps oldDist away from zero
                // before it is used as a divisor.
                if (oldDist > 10f)
                {
                    savedMatrix.set(matrix);
                    midPoint(mid, event);
                    mode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG)
                {
                    // Reset to the snapshot and apply the whole offset from touch-down: down at
                    // (100, 200) and now at (130, 180) gives a translation of (30, -20).
                    matrix.set(savedMatrix);
                    matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
                }
                else if (mode == ZOOM)
                {
                    float newDist = spacing(event);
                    if (newDist > 10f)
                    {
                        matrix.set(savedMatrix);
                        // Current spread over starting spread, applied about the starting
                        // midpoint: 100 px growing to 150 px gives a scale of 1.5.
                        float scale = newDist / oldDist;
                        matrix.postScale(scale, scale, mid.x, mid.y);
                    }
                }
                break;
            }
            // Applied after every event; returning true keeps the view receiving the rest of the
            // gesture.
            iv.setImageMatrix(matrix);
            return true;
        }
    };

    /**
     * Straight-line distance between pointers 0 and 1, e.g. (0, 0) and (30, 40) give 50, so two
     * pointers must be down.
     */
    private float spacing(MotionEvent event)
    {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }

    private void midPoint(PointF point, MotionEvent event)
    {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    View.OnClickListener onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            finish();
        }
    };

}
