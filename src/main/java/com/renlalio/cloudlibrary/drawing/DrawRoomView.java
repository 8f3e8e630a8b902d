/*
 * Presents an editable floor plan as an Android View and turns touches into model edits. It works
 * through the viewport transform (scaler), the model editor (editor) and the off-screen renderer
 * (drawResources), all taken from the hosting DrawRoomActivity. onTouchEvent routes each event:
 * two-pointer events go to scaler.multiZoom, work modes 1 and 2 go to handleSingleTouch for
 * tapping and dragging elements, and mode 3 goes to handleMultiTouch for moving furniture. Any
 * other mode draws walls through startStroke, continueStroke and finishStroke. The screen
 * positions lastX/lastY and downX/downY are shared by all these handlers and by hitTest.
 */
package com.renlalio.cloudlibrary.drawing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.renlalio.cloudlib.drawing.GMCorWin;
import com.renlalio.cloudlib.drawing.GSSeg;
import com.renlalio.cloudlib.drawing.MemDrawDC;
import com.renlalio.cloudlib.drawing.ModelManager;
import com.renlalio.cloudlib.drawing.Point3d;
import com.renlalio.cloudlib.drawing.Preference;
import com.renlalio.cloudlib.drawing.TransformCoord;
import com.renlalio.cloudlib.drawing.Vector3d;
import com.renlalio.cloudlib.drawing.WallPointStruct;
import com.renlalio.res.R;
import com.renlalio.common.PreferenceManager;
import com.renlalio.common.utils.LogUtil;

import java.util.ArrayList;

public class DrawRoomView extends View
	implements GestureDetector.OnGestureListener, View.OnTouchListener 
{

	/**
	 * Converts between screen pixels (GetCoord, TransformPt) and model coordinates, and holds the
	 * m_bIsRealZoom flag that several handlers clear on release.
	 */
	private TransformCoord scaler;
	private ModelManager editor;
	private MemDrawDC drawResources;

	private DrawRoomActivity activity;

	/**
	 * Last screen position a handler applied; hitTest(null) tests here, and drag handlers move
	 * elements from here to the new touch.
	 */
	private float lastX = 0;
	private float lastY = 0;
	/**
	 * Screen position where the current gesture began, or the snapped wall point that replaced it;
	 * straight walls run from here.
	 */
	private float downX = 0;
	private float downY = 0;
	/**
	 * Set only on a single-touch down, and used as the anchor that dragElement passes to
	 * moveWallNode.
	 */
	private float startX = 0;// 起始点X
	private float startY = 0;// 起始点Y
	/**
	 * Set by dragElement when moveWallNode reports moveConstant[0]; the next release then resets
	 * the hit, marks the model modified and re-runs searchRoom.
	 */
	boolean dragging = false;

	private GestureDetector gestureDetector;// 手势
	/**
	 * Screen positions of both fingers when a rotation pinch began or was re-anchored;
	 * pinchCurrent is scratch space for angleBetween.
	 */
	private Point3d pinchStart[] = { new Point3d(), new Point3d() };
	private Point3d pinchCurrent[] = { new Point3d(), new Point3d() };
	boolean drawingEnabled = true;// 启用画图

	/**
	 * Event time of the last processed move in wall drawing, used to drop moves that come less
	 * than 10 ms apart.
	 */
	private long lastMoveTime = 0;
	/**
	 * Freehand screen points of the current stroke when drawMode is not 0; simplifyStroke may
	 * replace this list with a shorter one.
	 */
	private ArrayList<Point3d> strokePoints = new ArrayList<Point3d>();
	/**
	 * Finger-line angle in radians that rotations have already accounted for; it advances in steps
	 * of π/12.
	 */
	private double pinchAngle = 0;
	/**
	 * 0 draws a rubber-band straight wall in mPath; any other value collects freehand points in
	 * strokePoints.
	 */
	private int drawMode = 1;
	// 构造函数，查找默认的配置
	public DrawRoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context must be a DrawRoomActivity, or this cast throws ClassCastException; init
		// reads the activity's fields, so it has to run after this line.
		activity = (DrawRoomActivity) context;

		drawMode = PreferenceManager.getInstance().getInt("AVALIBLE_CONTINUEDRAW", 1);
		init();
	}

	private void init()//初始化
	{
		setKeepScreenOn(true);
		// These references are read once, so the activity must have created viewport, drawState
		// and exportRenderer before this view is constructed.
		scaler = activity.viewport;
		editor = activity.drawState;
		drawResources = activity.exportRenderer;
		drawingEnabled = true;
		setFocusableInTouchMode(true);

		setOnTouchListener(this);
		setLongClickable(true);

		gestureDetector = new GestureDetector(this);
		gestureDetector.setIsLongpressEnabled(true);

	}
	/**
	 * Rebuilds the editor and renderer while keeping the room type and zoom level: both are saved,
	 * editor.reset() runs, then both are written back before the bitmap is cleared.
	 */
	void refresh() {
		double viewportScale;
		int mode;
		// remember the editor state and the scale
		mode = editor.m_nRoomType;
		viewportScale = scaler.getScale();
		// force the editor and renderer to reinitialize
		editor.reset();
		editor.setModified();
		editor.m_nRoomType = mode;
		// keep the scale the same as it was before
		scaler.setScale(viewportScale);
		drawResources.clear();
		invalidate();
	}
	/**
	 * Paints a grey background, lets drawResources render the model into its bitmap, and copies
	 * that bitmap to the screen. In work mode 0 it then overlays the stroke being drawn in yellow.
	 * Any exception is printed and the frame stays as drawn so far.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		try{
			canvas.drawColor(0xffaaaaaa);
			drawResources.onDraw();
			canvas.drawBitmap(drawResources.mBitmap, 0, 0, drawResources.mBitmapPaint);
			if (editor.m_nWorkMode == 0) {
				// 画线
				drawResources.mPaint.setStrokeWidth((float) (120 / scaler.GetPixelLength()));
				if (strokePoints.size() > 1) {
					ArrayList<GSSeg> lines = new ArrayList<GSSeg>();
					// A freehand stroke is re-simplified on every frame and replaces mPath; this
					// call may also shorten strokePoints.
					simplifyStroke(strokePoints, lines, Preference.g_iTouchTolerence);
					drawResources.mPath.reset();
					for (int i = 0; i < lines.size(); i++) {
						GSSeg l = lines.get(i);
						if (i == 0)
							drawResources.mPath.moveTo((int) l.m_ptStart.x, (int) l.m_ptStart.y);
						drawResources.mPath.lineTo((int) l.m_ptEnd.x, (int) l.m_ptEnd.y);
					}
				}
				drawResources.mPaint.setColor(0xFFFFFF00);
				canvas.drawPath(drawResources.mPath, drawResources.mPaint);
				// The freehand preview is dropped after drawing because it is rebuilt from
				// strokePoints each frame, while a drawMode 0 line stays in mPath between frames.
				if (strokePoints.size() > 1) {
					drawResources.mPath.reset();
				}

			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	// 设置捕捉点
	private Point snapPoint(float x, float y) {
		// Returns the screen position of the nearest wall point when it lies within 1.5 times the
		// touch tolerance, else null. The pixel tolerance is multiplied by GetPixelLength to
		// compare with model distances; for example, a tolerance of 20 lets snapping reach about
		// 30 pixels.
		Point p = new Point();
		p.x = (int) x;
		p.y = (int) y;
		Point3d np = scaler.GetCoord(p);
		Point3d snap = editor.FindNearWallPoint(np);
		if (snap != null
				&& snap.distanceTo(np) <= 1.5 * scaler.GetPixelLength() * Preference.g_iTouchTolerence) {
			scaler.TransformPt(snap.x, snap.y, p);
			return p;
		} else
			return null;
	}

	// 开始画线操作
	private void startStroke(float x, float y) {
		// 重置
		drawResources.mPath.reset();
		// In drawMode 0 the path starts at the raw touch and is moved again below once snapping is
		// known; other modes drop the previous freehand points.
		if (drawMode == 0) {
			// 开始绘制线段
			drawResources.mPath.moveTo(x, y);
		} else {
			strokePoints.clear();
		}
		lastX = x;
		downX = x;
		lastY = y;
		downY = y;

		// A snapped wall point replaces the touch as both down and last position, so the new wall
		// starts exactly on the existing one.
		if (editor != null)// 判读编辑状态
		{
			Point snap = snapPoint(x, y);// 设置捕捉到的点
			if (snap != null) {
				lastX = snap.x;
				downX = snap.x;
				lastY = snap.y;
				downY = snap.y;
			}
			if (drawMode == 0) {
				drawResources.mPath.moveTo(lastX, lastY);
			} else {
				strokePoints.add(new Point3d(lastX, lastY, 0));
			}

		}
	}

	// 绘制线段
	private void continueStroke(float x, float y) {
		if (!drawingEnabled) {
			return;
		}
		// 绘图自动捕捉函数
		if (drawMode == 0) {
			// drawMode 0 shows a straight line from the down point once the finger has moved the
			// tolerance on either axis. The end locks horizontal when w > 4h and vertical when h >
			// 4w; w=100, h=20 gives 100 > 80, so lastY takes downY. A snapped wall point overrides
			// both locks.
			float w = Math.abs(x - downX);
			float h = Math.abs(y - downY);
			if (w >= Preference.g_iTouchTolerence
					|| h >= Preference.g_iTouchTolerence) {
				lastX = x;
				lastY = y;
				if (w > 4 * h) {// 如果向右移动超过一点，分隔点将是水平的
					lastY = downY;
				} else if (h > 4 * w) // 如果向下移动超过一点，分隔点将是垂直的
				{
					lastX = downX;
				}
				Point pt = snapPoint(x, y);// 设置捕捉点
				if (pt != null) {
					lastX = pt.x;
					lastY = pt.y;
				}
				drawResources.mPath.reset();
				drawResources.mPath.moveTo(downX, downY);
				drawResources.mPath.lineTo(lastX, lastY);
			}
		} else {
			// A point is added only after the finger moves a tenth of the tolerance from the last
			// stored one; with integer division, a tolerance below 10 gives a step of 0, so every
			// move is kept.
			if (strokePoints.size() > 0) {
				Point3d lp = strokePoints.get(strokePoints.size() - 1);
				float w = Math.abs(x - (float) lp.x);
				float h = Math.abs(y - (float) lp.y);
				if (w >= Preference.g_iTouchTolerence / 10
						|| h >= Preference.g_iTouchTolerence / 10) {
					Point pt = snapPoint(x, y);
					if (pt != null) {
						x = pt.x;
						y = pt.y;
					}
					strokePoints.add(new Point3d(x, y, 0));
				}
			}
		}
	}

	// 线条优化
	void simplifyStroke(ArrayList<Point3d> ss, ArrayList<GSSeg> lines,
			int snap) {
		// Fits straight segments to the screen points in ss and appends them to lines. Points
		// closer than snap to the current end are skipped, and computeLine squares each new
		// direction to an axis. An axis-aligned segment absorbs points whose direction stays
		// within 0.2 rad of its own, forwards or backwards; a sloped segment absorbs any point
		// canAdd accepts. Settled axis-aligned segments are then frozen into strokePoints.
		ArrayList<WallPointStruct> linesTmp = new ArrayList<WallPointStruct>();
		WallPointStruct n = null;
		Point3d p0;
		Point3d p1 = new Point3d();
		Vector3d v = new Vector3d();
		// With fewer than two points, lines stays empty.
		if (ss .size() <= 1)
			return;
		p0 = ss.get(0);
		int i;
		// 当前线段起点在点序列中的索引
		int startIdx = 0;
		// 找到第一条大于冗余阈值的线，并创建一个线段。
		for (i = 1; i < ss.size(); i++) {
			p1 = ss.get(i);
			if (p1.distanceTo(p0) < snap) {
				continue;
			}
			v = computeLine(p0, p1, snap);
			// p1 becomes the squared end, not the raw point, so later distances are measured from
			// the fitted line.
			p1 = p0.plus(v);

			// The last argument is stored as m_nIndex, which the final pass uses as an index into
			// strokePoints.
			n = new WallPointStruct(p0, v, 0);
			linesTmp.add(n);
			startIdx = i;
			break;
		}
		i++;
		// 看接下来的点
		while (i < ss.size()) {
			Point3d pNext = ss.get(i);
			if (p1.distanceTo(pNext) < snap) {
				i++;
				continue;
			}
			// 找到新的线段，如果需要，消除提取线段可能产生的拟合误差
			Vector3d vNext = computeLine(p1, pNext, snap);
			if (n.m_bIsHorVerWall) {
				// angleTo gives the turn about Z. Being within 0.2 rad of 0, π or 2π means the
				// same or the reversed direction, so the point joins the current segment and v is
				// kept.
				double angle = v.angleTo(vNext, Vector3d.kZAxis);
				if (Math.abs(angle) < 0.2
						|| Math.abs(angle - Math.PI) < 0.2
						|| Math.abs(angle - 2 * Math.PI) < 0.2) {
					// 方向基本不变，合并到当前线段
					n.addPoint(pNext);
					vNext = v;
				} else {
					// 否则，开始一个新的移动序列
					n = new WallPointStruct(n.getEndPoint(), vNext, startIdx);
					linesTmp.add(n);
					pNext = n.getEndPoint();
					startIdx = i;
				}
				v = vNext;
				p1 = pNext;
			} else if (n.canAdd(pNext, snap)) {
				// 仍然在同一个终点
				p1 = n.getEndPoint();
			} else {
				boolean merged = false;
				// Before a new sloped segment is started, the point is offered to the previous
				// segment and, if that one is sloped, to the one before it. The segment that
				// accepts the point becomes current again and the newer ones are removed, folding
				// back-and-forth jitter into one line.
				if (linesTmp.size() >= 2) {
					WallPointStruct back1 = linesTmp.get(linesTmp.size() - 2);
					// 如果新的点落在上一个线段上，除去当前线段
					if (back1.canAdd(pNext, snap)) {
						linesTmp.remove(n);
						n = back1;
						p1 = n.getEndPoint();
						v = n.m_vDir;
						merged = true;
					} else if (!back1.m_bIsHorVerWall && linesTmp.size() >= 3) {
						// 看看我们是否来回转来转去了
						WallPointStruct back2 = linesTmp.get(linesTmp.size() - 3);
						if (back2.canAdd(pNext, snap)) {
							// 如果新的点落在更早的线段上，除去之后的线段
							linesTmp.remove(n);
							linesTmp.remove(back1);
							n = back2;
							p1 = n.getEndPoint();
							v = n.m_vDir;
							merged = true;
						}
					}
				}
				// 启动一个新的线段
				if (!merged) {
					n = new WallPointStruct(n.getEndPoint(), vNext, startIdx);
					linesTmp.add(n);
					p1 = n.getEndPoint();
					v = vNext;
					startIdx = i;
				}
			}
			i++;
		}
		// 转换为一般行
		for (i = 0; i < linesTmp.size(); i++) {
			WallPointStruct q = linesTmp.get(i);
			GSSeg m = new GSSeg(q.m_ptStart, q.getEndPoint());
			lines.add(m);
		}
		// 如果最终表示是一个或多个先前点的修订，则将剩余的点序列重新分配给新点
		int firstIdx = linesTmp.size() - 2;
		int newIdx = -1;
		if (firstIdx > 0) {
			for (i = firstIdx; i >= 0; i--) {
				if (linesTmp.get(i).m_bIsHorVerWall) {
					newIdx = i;
					break;
				}
			}
		}
		if (newIdx >= 0) {
			// 用修订后的端点形成新的点的序列
			ArrayList<Point3d> newPoints = new ArrayList<Point3d>();
			newPoints.add(linesTmp.get(0).m_ptStart);// 从第一条线段的第一个点开始
			for (i = 0; i <= newIdx; i++) {
				newPoints.add(linesTmp.get(i).getEndPoint());
			}
			int offset = linesTmp.get(newIdx + 1).m_nIndex;
			// 添加剩余的点
			for (i = offset; i < strokePoints.size(); i++) {
				newPoints.add(strokePoints.get(i));
			}
			// 设置最终线段等于修改过的点
			strokePoints = newPoints;
		}

	}

	/**
	 * Returns p1 - p0, with y set to 0 when nearly horizontal and x set to 0 when nearly vertical.
	 * Nearly means a ratio over 5, or a ratio over 3 while the small component is under snap. With
	 * snap 20, (40, 10) has ratio 4 and 10 < 20, so it becomes (40, 0); (40, 25) has ratio 1.6 and
	 * is kept.
	 */
	private Vector3d computeLine(Point3d p0, Point3d p1, int snap) {
		Vector3d v = p1.SubPoint(p0);
		if ((Math.abs(v.x) / Math.abs(v.y) > 3 && Math
				.abs(v.y) < snap)
				|| Math.abs(v.x) / Math.abs(v.y) > 5)
			// 几乎与坐标轴平行时，使它完全平行
				{
			v.y = 0;
		} else if ((Math.abs(v.y) / Math.abs(v.x) > 3 && Math
				.abs(v.x) < snap)
				|| Math.abs(v.y) / Math.abs(v.x) > 5) {
			v.x = 0;
		}
		return v;
	}

	// 结束画线操作
	private void finishStroke(MotionEvent e) {
		// 如果当前不是编辑状态，返回
		if (!drawingEnabled) {
			return;
		}
		// Two or more freehand points become simplified walls; a move under the tolerance on both
		// axes is a tap; anything else becomes one straight wall from the down point. A freehand
		// swipe that stored at most one point therefore still draws a straight wall.
		float x = e.getX();// 设置当前X坐标
		float y = e.getY(); // 相对触摸事件的触屏坐标
		float w = Math.abs(x - downX); // 宽
		float h = Math.abs(y - downY);// 高

		if (strokePoints.size() > 1) {// 如果画的点数量大于1
			// 简单画线
			ArrayList<GSSeg> lines = new ArrayList<GSSeg>();// 线段数组
			simplifyStroke(strokePoints, lines, Preference.g_iTouchTolerence);
			if (lines.size() == 0) {
				// 如果未检测到线条，按点击处理
				int st = hitTest(null);
				activity.dispatchStageTouchAt(st, e);
				return;
			}
			// 转换为世界坐标并添加线段
			for (int i = 0; i < lines.size(); i++) {
				GSSeg line = lines.get(i);
				Point p0 = new Point((int) line.m_ptStart.x,
						(int) line.m_ptStart.y);
				Point p1 = new Point((int) line.m_ptEnd.x,
						(int) line.m_ptEnd.y);
				Point3d w0 = scaler.GetCoord(p0);
				Point3d w1 = scaler.GetCoord(p1);
				downX = lastX = (float) w1.x;
				downY = lastY = (float) w1.y;
				editor.appendWall(w0, w1);
			}
			// Clearing the points stops onDraw from showing the finished stroke as a preview.
			strokePoints.clear();
		} else if (w < Preference.g_iTouchTolerence
				&& h < Preference.g_iTouchTolerence) { // 画点
			// 如果笔画太小，表示点击
			int st = hitTest(null);
			activity.dispatchStageTouchAt(st, e);
			return;
		} else {
			// 画直线
			lastX = x;
			lastY = y;
			if (w > 4 * h) // 如果向右移动超过一点，分隔点将是水平的
			{
				lastY = downY;
			} else if (h > 4 * w) // 如果向下移动超过一点
			{
				lastX = downX;
			}
			// 如果被捕获，则更新以使相应的点捕捉
			Point pt = snapPoint(x, y);
			if (pt != null) {
				lastX = pt.x;
				lastY = pt.y;
			}
			Point p = new Point();
			p.x = (int) lastX;
			p.y = (int) lastY;
			Point3d w0 = scaler.GetCoord(p);
			p.x = (int) downX;
			p.y = (int) downY;
			Point3d w1 = scaler.GetCoord(p);
			// w1 is the down point and w0 the end, so the wall runs from where the gesture began.
			editor.appendWall(w1, w0);
			drawResources.mPath.reset();
		}

	}

	/**
	 * Hit-tests the model at p, or at lastX/lastY when p is null, within the touch tolerance
	 * scaled by GetPixelLength, for the current work mode; callers compare the returned code and
	 * pass it to dispatchStageTouchAt.
	 */
	public int hitTest(Point p) {
		Point pt = new Point();
		if (p == null) {
			pt.x = (int) lastX;
			pt.y = (int) lastY;
		} else
			pt.set(p.x, p.y);
		Point3d world = scaler.GetCoord(pt);
		int hit = editor.hitTest(world, Preference.g_iTouchTolerence
				* scaler.GetPixelLength(),
				activity.drawState.m_nWorkMode);
		return hit;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any two-finger event goes to multiZoom and is consumed here, before the work-mode
		// branches.
		if (event.getPointerCount() == 2) {
			if (scaler.multiZoom(event)) {
				invalidate();
			}
			return true;
		}
		if (editor.m_nWorkMode == 1
				|| editor.m_nWorkMode == 2) {
			return handleSingleTouch(event);
		} else if (editor.m_nWorkMode == 3) {
			return handleMultiTouch(event);
		}
		// Work modes other than 1, 2 and 3 draw walls; each event first becomes the last position.
		float x = event.getX();
		float y = event.getY();
		lastX = x;
		lastY = y;

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = x;
			downY = y;

			// After a failed room search, the first touch in draw mode clears the type-1 wall nodes
			// collected for it once; setting the activity's search flag keeps this from repeating.
			if (!activity.searchOK) {
				editor.clearSegOnPt(1);
				activity.searchOK = true;
			}
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startStroke(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			// A release that ends a zoom only clears the zoom flag, so lifting the fingers after a
			// pinch does not finish a stroke.
			if (scaler.m_bIsRealZoom) {// 图像缩放完成
				scaler.m_bIsRealZoom = false;
			} else
				finishStroke(event);
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			// 如果不是缩放过程
			if (!scaler.m_bIsRealZoom) {
				long now = event.getEventTime();
				// Moves less than 10 ms apart by event time skip stroke updates and redraws,
				// though lastX/lastY were still updated above.
				if (now - lastMoveTime > 10) {// 如果有刷新间隔大于10毫秒
					lastMoveTime = now;
					continueStroke(x, y);
					invalidate();
				}
			}
			break;
		}
		return true;
	}

	public void zoomIn()
	{
		// 当缩放用完时，通知用户
		if (!scaler.Zoom(true, this)) {
			activity.showToast(R.string.DrawRoomView_0,Toast.LENGTH_SHORT);
		}
	}

	public void zoomOut()
	{
		// Zoom returns false at its limit; the message then uses LENGTH_LONG, unlike zoomIn's.
		if (!scaler.Zoom(false, this)) {
			activity.showToast(R.string.DrawRoomView_1, Toast.LENGTH_LONG);
		}
	}

	/**
	 * refreshEditorView, toggleFullScreen and redrawEditorView each call editor.zoomAll with this
	 * view.
	 */
	public void refreshEditorView() {
		editor.zoomAll(this);
	}

	// 全屏显示整个户型
	void toggleFullScreen() {
		editor.zoomAll(this);
	}
	/**
	 * Returning false lets onTouch return false for the down event, so onTouchEvent still receives
	 * it; each new gesture also clears the zoom flag.
	 */
	@Override
	public boolean onDown(MotionEvent e) {// 按下时
		// 用于拖动
		downX = e.getX();
		downY = e.getY();
		scaler.m_bIsRealZoom = false;
		return false;
	}
	private void handleDownAction() {
		// In work mode 1, a hit code of 14 switches the activity to work mode 2 and skips the
		// redraw.
		if (activity.drawState.m_nWorkMode == 1)
		{
			if (hitTest(null) == 14) {
				activity.setWorkMode(2);
				return;
			}
		} else if (hitTest(null) == 11) {
			if (activity.drawState.m_nWorkMode == 1
					&& activity.pendingPair) {
				activity.addCorwinAt(-1);
				return;
			}
		}
		invalidate();
	}

	/**
	 * Pans by the scroll distance and returns true only when scaler.pan reports a change. Work
	 * mode 0 pans only while drawingEnabled is false; modes 2, 1 and 3 pan unless the editor
	 * reports hitIsOther, hitIsOther or hitIsNode, and hitIsFurn respectively.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		if (editor.m_nWorkMode == 0)
		{
			if (!drawingEnabled) {
				if (scaler.pan(distanceX, distanceY)) {
					invalidate();
					return true;
				}
			}
		} else if ((activity.drawState.m_nWorkMode == 2 && !editor
				.hitIsOther())
				|| (activity.drawState.m_nWorkMode == 1
						&& !editor.hitIsOther() && !editor
						.hitIsNode())
				|| (activity.drawState.m_nWorkMode == 3 && !editor
						.hitIsFurn())) {
			if (scaler.pan(distanceX, distanceY)) {
				invalidate();
				return true;
			}
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	/**
	 * By the usual View dispatch, onTouchEvent runs only when this returns false; here that holds
	 * except when onScroll pans, since the other callbacks return false.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * Handles work mode 3: a down hit-tests at the touch, moves over 5 pixels drag the current
	 * furniture, and a release is dispatched as a tap if nothing moved or reported through
	 * onDragFinished after a drag.
	 */
	public boolean handleMultiTouch(MotionEvent e) {
		if (e.getPointerCount() == 2) {
			if (editor.m_pCurFurn != null) {
				if (handlePinch(e)) {
					invalidate();
				}
			}
			return true;
		}
		float x = e.getX();
		float y = e.getY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			lastX = x;
			downY = y;
			lastY = y;
			moved = false;
			handleDownAction();
			break;
		case MotionEvent.ACTION_MOVE:
			// The 5-pixel threshold is measured from the last applied position, which
			// dragSelection advances only when a move succeeds.
			if (!(Math.abs(x - lastX) > 5 || Math
					.abs(y - lastY) > 5))// 如果移动距离在一定范围内
				break;
			moved = true;
			dragSelection(x, y);// 拖动选择功能
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			if (scaler.m_bIsRealZoom) {
				scaler.m_bIsRealZoom = false;
			}
			if (!moved) {
				int st = hitTest(null);
				activity.dispatchStageTouchAt(st, e);
			} else
				activity.onDragFinished();
			break;
		}
		return super.onTouchEvent(e);
	}
	// 处理双指旋转
	private boolean handlePinch(MotionEvent e) {
		// A down records both fingers and their angle, a release regenerates display data with
		// false, and a move rotates the current furniture in steps of π/12 (15 degrees).
		boolean rc = false;
		double delta = 0;
		switch (e.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			pinchStart[0].x = e.getX();
			pinchStart[0].y = e.getY();
			pinchStart[1].x = e.getX(1);
			pinchStart[1].y = e.getY(1);
			pinchAngle = angleBetween(pinchStart);
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
			editor.m_pCurFurn.genDisplayData(false, scaler);
			break;
		case MotionEvent.ACTION_MOVE:
			double distance1 = pinchStart[0].distanceTo(pinchStart[1]);
			LogUtil.debug("Move", String.format("%.0f,%.0f,%.0f,%.0f,%.0f,%.0f,%.0f,%.0f",
					pinchStart[0].x, pinchStart[0].y,
					pinchStart[1].x, pinchStart[1].y,
					e.getX(), e.getY(), e.getX(1), e.getY(1)));
			// Start fingers under 10 pixels apart are replaced by the current ones with a new base
			// angle, and nothing rotates on this event.
			if (distance1 < 10) {
				// Allow a valid pinch to reset
				pinchStart[0].x = e.getX();
				pinchStart[0].y = e.getY();
				pinchStart[1].x = e.getX(1);
				pinchStart[1].y = e.getY(1);
				pinchAngle = angleBetween(pinchStart);
				break;
			}
			// The angle runs from the first finger's start position to the second finger's current
			// position, so only the second finger turns the piece.
			pinchCurrent[0].x = pinchStart[0].x;
			pinchCurrent[0].y = pinchStart[0].y;
			pinchCurrent[1].x = e.getX(1);// 当第二个点发生变动时
			pinchCurrent[1].y = e.getY(1);
			double angle = angleBetween(pinchCurrent);
			// Adding 0.5 before the cast rounds positive counts: an increase of 0.3 rad gives
			// 12·0.3/π + 0.5 ≈ 1.65, so one step; 0.1 rad gives ≈ 0.88, so none. Steps must be
			// positive, so a decreasing angle does not rotate.
			int steps = (int) (12D * (angle - pinchAngle) / Math.PI
					+ 0.5);
			if (steps > 0) {
				// 只有每一次步骤的旋转
				delta = Math.PI;
				delta *= steps;
				delta /= 12;
				// pinchAngle advances by the rotation applied, not to the measured angle, so any
				// remainder carries into the next move.
				pinchAngle += delta;
				editor.m_pCurFurn.setRotate(delta);
				editor.m_pCurFurn.genDisplayData(true,
						scaler);
				rc = true;
			}
			break;
		}
		return rc;
	}
	// 返回两点连线的角度（弧度）
	private double angleBetween(Point3d[] pts) {
		// Both points are truncated to pixels and converted to model coordinates, so the result is
		// the model-space line's angle from the X axis about Z.
		Point p0 = new Point();
		Point p1 = new Point();
		p0.x = (int) pts[0].x;
		p0.y = (int) pts[0].y;
		p1.x = (int) pts[1].x;
		p1.y = (int) pts[1].y;
		Point3d w0 = scaler.GetCoord(p0);
		Point3d w1 = scaler.GetCoord(p1);
		Vector3d v = w1.SubPoint(w0).normalize();
		return Vector3d.kXAxis.angleTo(v, Vector3d.kZAxis);
	}

	// 拖动选择功能
	private void dragSelection(float x, float y) {
		// Moves the current furniture by the model-space difference between the last applied and
		// the current touch. lastX/lastY advance only when moveFurn accepts, so a refused move is
		// retried from the same origin; exceptions are printed and ignored.
		Point p0 = new Point();
		Point p1 = new Point();
		p1.x = (int) x;
		p1.y = (int) y;
		p0.x = (int) lastX;
		p0.y = (int) lastY;
		Point3d w0 = scaler.GetCoord(p0);
		Point3d w1 = scaler.GetCoord(p1);
		if (editor.m_pCurFurn != null) {
			try {
				if (editor.moveFurn(w0, w1)) {
					lastX = x;
					lastY = y;
					editor.setModified();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private int handleTapAction() {
		// On hit code 11 in work mode 1, completes a pending insertion: pendingPair calls
		// addCorwinAt(-1); otherwise pendingFurniture's m_nInsertType selects addUnitAt for 12 or
		// 13, addColumnMode for 15, addGirderMode for 17 and addCorwinAt for 16.
		int hit = hitTest(null);
		if (hit == 11
				&& activity.drawState.m_nWorkMode == 1&& activity.pendingPair) {
			activity.addCorwinAt(-1);
			return hit;
		}
		if (hit == 11
				&& activity.drawState.m_nWorkMode == 1&& activity.pendingFurniture != null) {
			if (activity.pendingFurniture.m_nInsertType == 12
					|| activity.pendingFurniture.m_nInsertType == 13) {
				activity.addUnitAt(activity.pendingFurniture.m_nSubType);
			} else if (activity.pendingFurniture.m_nInsertType == 15) {
				activity.addColumnMode();
			} else if (activity.pendingFurniture.m_nInsertType == 17) {
				activity.addGirderMode();
			} else if (activity.pendingFurniture.m_nInsertType == 16) {
				activity.addCorwinAt(activity.pendingFurniture.m_nSubType);
				// Type 16 returns before pendingFurniture is cleared, so it stays pending.
				invalidate();
				return hit;
			}
			// Every other insert type, including unlisted ones, consumes the pending item and
			// clears the editor's hit.
			activity.pendingFurniture = null;
			editor.resetHit();
		}
		invalidate();
		return hit;
	}

	public boolean handleSingleTouch(MotionEvent e) {
		// Handles work modes 1 and 2: a down selects through handleTapAction or, on a quick second
		// tap, zooms; moves over 5 pixels drag the selected element; a release without movement
		// dispatches the editor's hit type to the activity.
		float x = e.getX();
		float y = e.getY();

		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			startX = x;
			downY = y;
			startY = y;
			lastX = x;
			lastY = y;
			moved = false;
			// 检测双击
			if (Math.abs(e.getEventTime() - lastTapTime) < 300) {
				Point3d p = new Point3d(x, y, 0);
				scaler.SetScale(2, p, true, false);
				invalidate();
			} else {
				handleTapAction();
				// When the first tap in work mode 1 gives hit type 16, handleTapAction runs again
				// at the same point; if that picks a different m_pCurCorWin, the first selection,
				// hit point and hit type are restored.
				if (activity.drawState.m_nWorkMode == 1
						&& editor.m_nHitType == 16) {
					GMCorWin i = editor.m_pCurCorWin;
					Point3d v = new Point3d(editor.m_ptHit);
					handleTapAction();
					if (editor.m_pCurCorWin != i) {
						editor.resetHit();
						editor.m_nHitType = 16;
						editor.m_ptHit.set(v);
						editor.m_pCurCorWin = i;
						invalidate();
					}
				}
				lastTapTime = e.getEventTime();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!moved) {
				activity.dispatchStageTouchAt(editor.m_nHitType, e);
				moved = false;
			}
			// 完成缩放
			if (scaler.m_bIsRealZoom) {
				scaler.m_bIsRealZoom = false;
			}
			// 结束移动元素
			if (dragging) {
				editor.resetHit();
				editor.setModified();
				editor.searchRoom();
				dragging = false;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			if ((activity.drawState.m_nWorkMode == 1 ||
				activity.drawState.m_nWorkMode == 2 ) &&
					!scaler.m_bIsRealZoom) {
				float distanceX = Math.abs(x - lastX);
				float distanceY = Math.abs(y - lastY);
				// Allow for a certain amount of error to prevent small shifts in
				// location at the start of a move
				if (distanceX > 5 || distanceY > 5) {
					moved = true;
					dragElement(x, y);
					invalidate();
				}
			}
			break;
		}
		return true;
	}
	private void dragElement(float x, float y) {
		// Tries the selected elements in this order and runs only the first branch whose condition
		// holds: m_pCurDWin, m_pCurColumn, m_pCurOn, m_pCurGirder, m_pCurCorWin, m_pCurFurn. On
		// success, lastX/lastY advance and m_ptHit shifts by how far the element actually moved.
		Point p0 = new Point();
		Point p1 = new Point();
		p1.x = (int) x;
		p1.y = (int) y;
		p0.x = (int) lastX;
		p0.y = (int) lastY;
		Point3d w0 = scaler.GetCoord(p0);
		Point3d w1 = scaler.GetCoord(p1);
		if (editor.m_pCurDWin != null && editor.m_pCurDWin.m_nSurePos == 0) {
			Point3d corner=new Point3d(editor.m_pCurDWin.m_ptPosition.x,
					editor.m_pCurDWin.m_ptPosition.y,0);
			if(editor.moveDWin(w0, w1))
			{
				lastX=x;
				lastY=y;
				editor.setModified();
				Vector3d delta=editor.m_pCurDWin.m_ptPosition.SubPoint(corner);
				editor.m_ptHit.plusSelf(delta);
			}
		} else if (editor.m_pCurColumn != null && editor.m_pCurColumn.m_nSurePos == 0) {
			Point3d corner=new Point3d(editor.m_pCurColumn.m_ptPosition.x,
					editor.m_pCurColumn.m_ptPosition.y,0);
			if(editor.moveColumn(w0, w1))
			{
				lastX=x;
				lastY=y;
				editor.setModified();
				Vector3d delta=editor.m_pCurColumn.m_ptPosition.SubPoint(corner);
				editor.m_ptHit.plusSelf(delta);
			}
		}else if (editor.m_pCurOn !=null) {
			// Wall nodes get the gesture's start point as the anchor for moveWallNode, not the
			// last applied point.
			p0.x=(int)startX;
			p0.y=(int)startY;
			if(!editor.m_pCurOn.m_bSure)
			{
				// cutout is always false here because this branch runs only when m_bSure is false,
				// so a successful move sets m_bSure back to false whatever moveWallNode did.
				boolean cutout=editor.m_pCurOn.m_bSure;
				boolean moveConstant[]=new boolean[2];
				if(editor.moveWallNode(w0, w1, p0, moveConstant))// 尝试移动
				{
					if(moveConstant[0])
						dragging=true;
					lastX=x;
					lastY=y;
					editor.setModified();
					editor.m_pCurOn.m_bSure=cutout;// 恢复原来的状态
				}
			}
		}else if(editor.m_pCurGirder!=null)
		{
			// A girder move shifts the hit point and every m_lstInfo point by the same start-point
			// delta.
			Point3d v=new Point3d(editor.m_pCurGirder.m_ptStart.x,editor.m_pCurGirder.m_ptStart.y,0);
			if(!editor.m_pCurGirder.m_bSurePar&&editor.moveGirder(w0, w1))
			{
				lastX=x;
				lastY=y;
				editor.setModified();
				Vector3d delta=editor.m_pCurGirder.m_ptStart.SubPoint(v);
				editor.m_ptHit.plusSelf(delta);
				for(int i=0;i<editor.m_pCurGirder.m_lstInfo.size();i++)
				{
					editor.m_pCurGirder.m_lstInfo.get(i).m_pt.plusSelf(delta);
				}
			}
		}
		else if(editor.m_pCurCorWin!=null&&editor.m_pCurCorWin.m_nSurePos==0)
		{
			if(editor.moveCorWin(w0, w1))
			{
				lastX=x;
				lastY=y;
				editor.setModified();
			}
		}
		else if(editor.m_pCurFurn!=null)
		{
			Point3d corner=new Point3d(editor.m_pCurFurn.m_ptPos.x,
					editor.m_pCurFurn.m_ptPos.y,0);
			if(editor.moveFurn(w0, w1))
			{
				lastX=x;
				lastY=y;
				editor.setModified();
				Vector3d delta=editor.m_pCurFurn.m_ptPos.SubPoint(corner);
				editor.m_ptHit.plusSelf(delta);
			}
		}
	}

	public void redrawEditorView() {
		editor.zoomAll(this);

	}
	/**
	 * True once a single-touch gesture has passed the 5-pixel move threshold; reset on each down.
	 */
	private boolean moved;
	/**
	 * Event time of the last down handled as a single tap, used for double-tap detection.
	 */
	private long lastTapTime = 0;
}
