/*
 * Lets the user sketch, edit and furnish a room plan with touch, using the model, coordinate
 * transform, grid and off-screen canvas that create() takes from the hosting DrawRoom activity.
 * Each touch first passes through onTouch to a GestureDetector, which handles long-press menus and
 * scroll panning, and then goes to onTouchEvent, which routes it by ModelManager's work mode. Mode
 * 0 turns finger strokes into walls, modes 1 and 2 select and drag elements, and mode 3 moves or
 * rotates the current furniture. Screen pixels are converted with TransformCoord.GetCoord before
 * anything is stored in the model, and onDraw overlays the unsaved stroke on the cached bitmap.
 */
package com.renlalio.cloudlib.drawing;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.renlalio.cloudlib.R;
import com.renlalio.common.YFConfig;

import java.util.ArrayList;

public class DrawRoomView extends View implements GestureDetector.OnGestureListener, View.OnTouchListener {
	/**
	 * Shared drawing surface: onDraw asks it to render the model into mBitmap, and its mPath holds
	 * the live stroke preview.
	 */
	MemDrawDC mView;			//视图
	ModelManager m_Man;
	TransformCoord m_Trans;		//坐标转换
	DrawGrid m_Grid;			//参考线
	/**
	 * Current screen point. The move handlers update it only after the model accepts a move, so
	 * the next delta is measured from the last applied position.
	 */
	float mX = 0;
	float mY = 0;
	float mStartX = 0;
	float mStartY = 0;
	/**
	 * Copy of the ACTION_DOWN point in modify mode, passed to moveWallNode as the fixed origin of
	 * a wall-node drag.
	 */
	float mStartXB = 0;
	float mStartYB = 0;
	/**
	 * Set when a wall-node move reports that rooms must be rebuilt. ACTION_UP in
	 * onModifyTouchEvent consumes it with a single searchRoom call.
	 */
	boolean m_bNeedRegen = false;
	DrawRoom drawer = null;
	/**
	 * Screen positions of the two fingers when a rotation starts. rotateFurn compares later angles
	 * against these.
	 */
	Point3d mStartPoint[] = new Point3d[]{new Point3d(),new Point3d()};
	Point3d mMovePoint[] = new Point3d[]{new Point3d(),new Point3d()};
	private GestureDetector gd;
	
	boolean m_bDrawing = true;		//是否处于绘图状态
	long m_startTime = 0;
	
	/**
	 * Raw screen points of the current stroke in continuous-draw mode. optimizePts may replace
	 * this list with a shorter one that keeps the settled corners.
	 */
	ArrayList<Point3d> m_lstDragPts = new ArrayList<Point3d>();
	GRoomFeature mfeature = null;
	ProgressDialog mProgressDlg = null;
	
	public DrawRoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// The view only works inside a DrawRoom context. Any other context makes this cast throw.
		drawer = (DrawRoom)context;
		//是否允许连续绘制线段(0不允许，1允许)
		nMultiDrag = YFConfig.instance().getInt("AVALIBLE_CONTINUEDRAW", 1);
		create();
	}
	
	void create()
	{
		//保持屏幕常亮
		setKeepScreenOn(true);
		// Keeps references to the activity's objects rather than copies, so model and view changes
		// made by either side are seen by both.
		m_Grid = drawer.m_Grid;
		m_Trans = drawer.m_Trans;
		m_Man = drawer.m_Man;
		mView	= drawer.m_Draw;
		m_bDrawing = true;
		setFocusableInTouchMode(true);	//取焦点

		setOnTouchListener(this);
		this.setLongClickable(true); 
		gd=new GestureDetector(this);
		gd.setIsLongpressEnabled(true);
	}
	
	void clear()
	{
		// Saves the room type and scale before reset() and restores them afterwards, so only the
		// drawn content is cleared.
		int nRoomType = m_Man.m_nRoomType;
		double dScale = m_Trans.getScale();
		m_Man.reset();
		m_Man.setModified();
		m_Man.m_nRoomType = nRoomType;
		m_Trans.setScale(dScale);
		mView.clear();
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		try
		{
			// Every frame repaints the grey background, regenerates the off-screen bitmap and
			// copies it to the screen before adding the temporary stroke.
			canvas.drawColor(0xFFAAAAAA);
			mView.onDraw();
			canvas.drawBitmap(mView.mBitmap, 0, 0, mView.mBitmapPaint);
			
			//绘制临时线段
			if (m_Man.m_nWorkMode==0)
			{				
				// The stroke width is divided by the transform's pixel length, so the preview line
				// width follows the zoom level.
				mView.mPaint.setStrokeWidth((float) (120.0 
						/ m_Trans.GetPixelLength()));
				if (m_lstDragPts.size()>1)
				{
					ArrayList<GSSeg> lstSeg = new ArrayList<GSSeg>();
					// The preview shows the same fitted segments that onTouchUp will save. Because
					// optimizePts can also trim m_lstDragPts, drawing itself updates the stroke
					// buffer.
					optimizePts(m_lstDragPts,lstSeg,Preference.g_iTouchTolerence);
					
					mView.mPath.reset();
					for (int i=0; i<lstSeg.size(); i++)
					{
						GSSeg pSeg = lstSeg.get(i);
						if (i==0)
							mView.mPath.moveTo((int)pSeg.m_ptStart.x, (int)pSeg.m_ptStart.y);
						
						mView.mPath.lineTo((int)pSeg.m_ptEnd.x, (int)pSeg.m_ptEnd.y);
					}
				} 
				canvas.drawPath(mView.mPath, mView.mPaint);
				// The path is cleared only after a multi-point preview. A single-line preview
				// built by onTouchMove stays in the path until the next touch-down or wall commit.
				if (m_lstDragPts.size()>1)
					mView.mPath.reset();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Snaps a screen point to the nearest wall point when one lies within 1.5 × the touch
	 * tolerance, with pixels converted to model units through GetPixelLength. For example,
	 * tolerance 20 and pixel length 10 allow up to 300 units. Returns the snapped screen point, or
	 * null when there is nothing close enough.
	 */
	Point osnapWallPt(float x,float y)
	{
		Point pt = new Point();
		pt.x = (int)x; pt.y = (int)y;
		Point3d pO = m_Trans.GetCoord(pt);
		Point3d pNew = m_Man.FindNearWallPoint(pO);
		if (pNew != null)
		{
			double dDist = pNew.distanceTo(pO);
			if (dDist <= 1.5*m_Trans.GetPixelLength()*Preference.g_iTouchTolerence)
			{
				m_Trans.TransformPt(pNew.x, pNew.y, pt);
				return pt;
			}
		}
		return null;
	}

	int nMultiDrag = 1;//连续绘制
	private void onTouchDown(float x, float y)
	{
		// In single-line mode the first moveTo marks the raw touch point, and the second moveTo
		// below moves the start to the snapped point. Continuous mode instead starts a fresh point
		// list.
		mView.mPath.reset();
		if (nMultiDrag==0)
			mView.mPath.moveTo(x, y);
		else 
			m_lstDragPts.clear();
		mX = x; mStartX = x;
		mY = y; mStartY = y;
		if((m_Man!=null)){
			Point pt = osnapWallPt(x,y);
			if (pt!=null)		//捕捉到墙壁
			{
				mX = pt.x;
				mStartX = mX;
				mY = pt.y;
				mStartY = mY;
			}
			if (nMultiDrag==0)
				mView.mPath.moveTo(mX, mY);
			else
				m_lstDragPts.add(new Point3d(mX,mY,0));
		}
	}

	private void onTouchMove(float x, float y)
	{
		if(m_bDrawing)
		{
			if (nMultiDrag==0)
			{
				// Moves smaller than the tolerance on both axes are ignored, so a shaky tap draws
				// nothing.
				final float dx = Math.abs(x - mStartX);
				final float dy = Math.abs(y - mStartY);
				if (dx >= Preference.g_iTouchTolerence || dy >= Preference.g_iTouchTolerence) {
					mX = x;
					mY = y;
				
					// Axis lock: dx=100 and dy=20 gives 100 > 80, so the line becomes horizontal.
					// Wall snapping uses the raw finger point and, when it hits, overrides the
					// lock.
					if( dx>dy*4 ){
						
						mY = mStartY;
					}else if( dy>dx*4 ){
						mX = mStartX;
					}			
					Point pt = osnapWallPt(x,y);
					if (pt!=null)
					{
						mX = pt.x;
						mY = pt.y;
					}
					mView.mPath.reset();
					mView.mPath.moveTo(mStartX, mStartY);
					mView.mPath.lineTo(mX, mY);
				}
			}
			else
			{
				// The list is not empty here because onTouchDown stored the first point of the
				// stroke.
				Point3d ptPre = m_lstDragPts.get(m_lstDragPts.size()-1);
				final float dx = Math.abs(x-(float)ptPre.x);
				final float dy = Math.abs(y-(float)ptPre.y);
				// Continuous mode samples much more densely, at tolerance/10 in integer arithmetic
				// (tolerance 25 gives 2 px), so corners in the stroke are kept.
				if (dx >= Preference.g_iTouchTolerence/10 || dy >= Preference.g_iTouchTolerence/10)
				{
					Point pt = osnapWallPt(x,y);
					if (pt!=null)		//捕捉到墙壁
					{
						x = pt.x;
						y = pt.y;
					}
					m_lstDragPts.add(new Point3d(x,y,0));
				}
			}
			
		}
	}
	
	//不断保留最后两条线段的夹角
	void optimizePts(ArrayList<Point3d> lstPt,ArrayList<GSSeg> lstSeg,int fuzz)
	{
		ArrayList<WallPointStruct> lstWall = new ArrayList<WallPointStruct>();
		if (lstPt.size()<=1)
		{
			return;
		}
		Point3d pt = lstPt.get(0);
		Point3d ptBak = new Point3d();
		Vector3d v1 = new Vector3d();
		WallPointStruct pPreWall = null;
		int nBakIndex = 0;
		int j = 1;
		// Finds the first point far enough away to give a direction. The first wall starts at the
		// stroke origin, and its provisional end is the origin plus the adjusted direction.
		for (j=1; j<lstPt.size(); j++)
		{
			ptBak = lstPt.get(j);
			if (ptBak.distanceTo(pt) < fuzz)
			{
				continue;
			}
			v1 = getFixedDir(pt,ptBak,fuzz);
			ptBak = pt.plus(v1);
			nBakIndex = j;
			pPreWall = new WallPointStruct(pt,v1,0);
			lstWall.add(pPreWall);
			break;
		}
		// Continues after the point that started the first wall. If the loop above found none, j
		// is already past the end and nothing more runs.
		j += 1;
		for (j=j; j<lstPt.size(); j++)
		{
			Point3d pt2 = lstPt.get(j);
			if (ptBak.distanceTo(pt2) < fuzz)
			{
				continue;
			}
			Vector3d v2 = getFixedDir(ptBak,pt2,fuzz);
			if (pPreWall.m_bIsHorVerWall)
			{
				// Two axis-aligned directions whose angle is within 0.2 rad of 0, π or 2π count as
				// collinear, so a stroke that reverses along the same line extends the wall
				// instead of starting a new one.
				double dA = v1.angleTo(v2, Vector3d.kZAxis);
				if (Math.abs(dA) <0.2 
					|| Math.abs(dA-Math.PI)<0.2
					|| Math.abs(dA-2*Math.PI)<0.2)
				{
					pPreWall.addPoint(pt2);
					ptBak = pt2;
				}
				else
				{
					// Starts a new wall at the end of the previous one, tagged with the drag-point
					// index recorded at the last break. The trimming step below uses that tag to
					// resume from raw points.
					pPreWall = new WallPointStruct(pPreWall.getEndPoint(),v2,nBakIndex);
					lstWall.add(pPreWall);
					v1 = v2;
					ptBak = pPreWall.getEndPoint();
					nBakIndex = j;
				}
							
			}
			else
			{
				if (pPreWall.canAdd(pt2,fuzz))
				{
					ptBak = pPreWall.getEndPoint();		
				}
				else
				{
					//校正
					boolean bAdd = false;
					// Before starting a new wall, tries to give the point back to the wall before
					// last, or to the one before that when the wall before last is not
					// axis-aligned. This drops short detours such as a small kink, and the walls
					// after the merged one are removed.
					if (lstWall.size() >=2)			//可合并为垂直或倾斜线
					{
						WallPointStruct pWall1 = lstWall.get(lstWall.size()-2);
						if (pWall1.canAdd(pt2,fuzz))
						{
							lstWall.remove(pPreWall);
							pPreWall = pWall1;
							ptBak = pPreWall.getEndPoint();
							v1 = pPreWall.m_vDir;
							bAdd = true;
						}
						else if (!pWall1.m_bIsHorVerWall&&lstWall.size() >=3)
						{
							WallPointStruct pWall2 = lstWall.get(lstWall.size()-3);
							if (pWall2.canAdd(pt2,fuzz))
							{
								lstWall.remove(pPreWall);
								lstWall.remove(pWall1);
								pPreWall = pWall2;
								ptBak = pPreWall.getEndPoint();
								v1 = pPreWall.m_vDir;
								bAdd = true;
							}
						}
					} 
					if (!bAdd)
					{
						pPreWall = new WallPointStruct(pPreWall.getEndPoint(),v2,nBakIndex);
						lstWall.add(pPreWall);
						ptBak = pPreWall.getEndPoint();
						nBakIndex = j;
						v1 = v2;
					}
				}
			}		
		}
		int i = 0;
		for (i=0; i<lstWall.size(); i++)
		{
			WallPointStruct pW = lstWall.get(i);
			GSSeg seg = new GSSeg(pW.m_ptStart,pW.getEndPoint());
			lstSeg.add(seg);
		}
		
		
		// With more than two walls, finds the last axis-aligned wall other than the final one. The
		// stroke buffer is then rebuilt from the fitted corners up to that wall plus the raw
		// points after it, so later fits only re-fit the tail of the stroke.
		if (lstWall.size()>2)
		{
		//查找墙的折点
		int nWallIndex = -1;
		for (j=lstWall.size()-2; j>=0; j--)
		{
			if (lstWall.get(j).m_bIsHorVerWall)
			{
				nWallIndex = j;
				break;
			}
		}
		if (nWallIndex >=0)
		{
			ArrayList<Point3d> lstBak = new ArrayList<Point3d>();
			lstBak.add(lstWall.get(0).m_ptStart);		//保存第一点
			for (i =0; i<nWallIndex+1; i++)		//保存墙端点
			{
				lstBak.add(lstWall.get(i).getEndPoint());
			}
			for (i=lstWall.get(nWallIndex+1).m_nIndex; i<m_lstDragPts.size(); i++)
			{
				lstBak.add(m_lstDragPts.get(i));
			}
			m_lstDragPts = lstBak;
		}// end of if (nWallIndex >=0)
		}// end of if (lstWall.size()>2)
	}
	
	
	//尽量靠近水平、垂直
	private Vector3d getFixedDir(Point3d ptStart,Point3d ptEnd,int fuzz)
	{
		// Clears the smaller component when the direction is close to an axis. For example,
		// (100,15) gives ratio 6.7 > 5 and becomes (100,0), and (60,15) with fuzz 20 gives ratio 4
		// > 3 and 15 < 20, so it also becomes (60,0). A zero component makes the ratio infinite in
		// floating point instead of throwing.
		Vector3d v1 = ptEnd.SubPoint(ptStart);
		//把较小的分量消除
		if (Math.abs(v1.x/v1.y)>3 && Math.abs(v1.y)<fuzz
			|| Math.abs(v1.x/v1.y)>5)
			v1.y = 0;		//更靠近水平
		else if (Math.abs(v1.y/v1.x)>3 && Math.abs(v1.x)<fuzz
			|| Math.abs(v1.y/v1.x)>5)
			v1.x = 0;		//更靠近垂直
		return v1;
	}
	
	private void onTouchUp(float x, float y)
	{
		if (m_bDrawing)
		{
			final float dx = Math.abs(x - mStartX);
			final float dy = Math.abs(y - mStartY);
			
			// A multi-point stroke is fitted again here and each segment becomes a model wall. An
			// empty fit or a tiny single-line movement counts as a tap and toggles the drawing
			// button state instead.
			if (m_lstDragPts.size()>1)
			{
				//自动连线算法
				ArrayList<GSSeg> lstSeg = new ArrayList<GSSeg>();
				optimizePts(m_lstDragPts,lstSeg,Preference.g_iTouchTolerence);
				if (lstSeg.size()==0)
				{			
					drawer.changeBtn();
					drawer.setBtnState();
				}
				else
				{
					for (int i=0; i<lstSeg.size(); i++)
					{
						GSSeg pSeg = lstSeg.get(i);
						Point pt = new Point((int)pSeg.m_ptStart.x, (int)pSeg.m_ptStart.y);
						Point3d ptStart = m_Trans.GetCoord(pt);
						pt.set((int)pSeg.m_ptEnd.x, (int)pSeg.m_ptEnd.y);//pt设置为m_ptEnd
						Point3d ptEnd = m_Trans.GetCoord(pt);
						// After this loop, mStartX/mX and mStartY/mY hold the last segment's end
						// as a model coordinate, not a screen one.
						mStartX = mX=(float) ptEnd.x;
						mStartY = mY=(float) ptEnd.y;
						m_Man.appendWall( ptStart, ptEnd);//保存
					}
					m_lstDragPts.clear();
				}
			}
			else if (dx < Preference.g_iTouchTolerence && dy < Preference.g_iTouchTolerence)
			{
				drawer.changeBtn();
				drawer.setBtnState();
			}
			else
			{
				// Single-line commit repeats the 4:1 axis lock and wall snapping from onTouchMove,
				// so the saved wall matches the last preview.
				mX = x;
				mY = y;
				if (dx > 4*dy)
				{
					mY = mStartY;
				}
				else if(dy > 4*dx)
				{
					mX = mStartX;
				}
				
				Point pto = osnapWallPt(x,y);
				if (pto!=null)		//捕捉到墙壁
				{
					mX = pto.x;
					mY = pto.y;
				}
				Point pt = new Point();
				pt.x = (int)mX; pt.y = (int)mY;
				Point3d ptEnd = m_Trans.GetCoord(pt);
				pt.x = (int)mStartX; pt.y = (int)mStartY;
				Point3d ptStart = m_Trans.GetCoord(pt);
				
				m_Man.appendWall( ptStart, ptEnd);
				mView.mPath.reset();
			}
		}
	}

	/**
	 * Hit-tests a screen point, or the current finger point when given null, at the touch
	 * tolerance converted to model units. The model's result code depends on the work mode.
	 */
	public int hitTest(Point ptTest)
	{
		Point pt = new Point();
		if (ptTest==null)
		{
			pt.x = (int)mX;
			pt.y = (int)mY;
		}
		else
		{
			pt.set(ptTest.x, ptTest.y);
		}
		Point3d ptCoord = m_Trans.GetCoord(pt);
		return m_Man.hitTest(ptCoord,Preference.g_iTouchTolerence*m_Trans.GetPixelLength(),drawer.m_Man.m_nWorkMode);
	} 
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch dismisses the activity's notification first.
		drawer.killNotify();
		boolean bRet = true;
		// Two fingers always mean pinch zoom, whatever the work mode.
		if (event.getPointerCount()==2)
		{
			if (m_Trans.multiZoom(event))
				invalidate();
		}
		//修改
		else if (m_Man.m_nWorkMode == 1||
				m_Man.m_nWorkMode == 2)
		{
			bRet = onModifyTouchEvent(event);
		}
		else if (m_Man.m_nWorkMode == 3)
		{
			bRet = onMatchTouchView(event);
		}
		//绘制线段
		else
		{
			
			float x = event.getX();
			float y = event.getY();
			
			mX = x;
			mY = y;
			
			if (event.getAction()==MotionEvent.ACTION_DOWN)
			{
				mStartX = x;
				mStartY = y;
				// On the first touch after a search, clearSegOnPt(1) runs once and m_bSearchOK is
				// set again.
				if (!drawer.m_bSearchOK)
				{
					m_Man.clearSegOnPt(1);
					drawer.m_bSearchOK = true;
				}
			}
	
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				onTouchDown(x, y); 
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				if (!m_Trans.m_bIsRealZoom)
				{
					long time = event.getEventTime();
					// Move events are handled at most about every 10 ms of event time to limit
					// stroke fitting and redraws.
					if ((time-m_startTime)>10)
					{
						m_startTime = time;
						onTouchMove(x, y);
						invalidate();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				if (!m_Trans.m_bIsRealZoom)
				{
					onTouchUp(x, y);
				}
				else
				{
					// Lifting the finger after a pinch only clears the zoom flag, so the end of a
					// zoom never creates a wall.
					m_Trans.m_bIsRealZoom = false;
				} 
				
				invalidate();
				
				break;
			}
		}
        return bRet;
	}
	
	
	public void ZoomOut()
	{
		// When Zoom returns false, the activity shows a resource string instead.
		if (!m_Trans.Zoom(true, this))
			drawer.doNotify(drawer.getString(R.string.DrawRoomView_0),false);
	}
	
	public void ZoomIn()
	{
		if (!m_Trans.Zoom(false, this))
			drawer.doNotify(drawer.getString(R.string.DrawRoomView_1),false);
	}
	
	public void ZoomAll()
	{
		m_Man.zoomAll(this);
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		mStartX = e.getX();
		mStartY = e.getY();
		// Returning false from onDown lets the ACTION_DOWN continue to onTouchEvent, because the
		// OnTouchListener forwards this result.
		m_Trans.m_bIsRealZoom = false;
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}
	
	/**
	 * Touch-down hit handling for mode 3. It runs the hit test at the current point, then redraws
	 * and refreshes the button state unless a branch above returns first.
	 */
	private void hit()
	{
		if (drawer.m_Man.m_nWorkMode == 1)
		{
			// A hit code of 14 in mode 1 switches the activity to view 2.
			if (hitTest(null) == 14)
			{
				drawer.switchView(2);
				return;
			}
		}
		else if (hitTest(null) == 11&&
				drawer.m_Man.m_nWorkMode == 1)
		{
			if (drawer.m_bInsertCorWin)
			{
				drawer.insertCorwin(-1);
				return;
			}

		}
		invalidate();
		drawer.setBtnState();
	}
	
	
	@Override
	public void onLongPress(MotionEvent e) {
		//空地拖动时不弹菜单
		if ((drawer.m_Man.m_nWorkMode == 2 ||
			drawer.m_Man.m_nWorkMode == 1) && !(Math.abs(mStartX-mX)>Preference.g_iTouchTolerence)
			&& !(Math.abs(mStartY-mY)>Preference.g_iTouchTolerence))
		{
			switch (m_Man.m_nHitType)
			{
				case ModelManager.HIT_NONE:
				case ModelManager.HIT_INFO:
					break;
				case ModelManager.HIT_WALL:
					if (drawer.m_Man.m_nWorkMode == 1)
						drawer.modifyWallSeg(1);
					else if (drawer.m_Man.m_nWorkMode == 2)
						drawer.modifyWallSeg(2);
					break;
				case ModelManager.HIT_DOOR:
					if (drawer.m_Man.m_nWorkMode == 2)
						drawer.modifyDWin(0);
					break;
				case ModelManager.HIT_WIN:
					if (drawer.m_Man.m_nWorkMode == 2)
						drawer.modifyDWin(0);
					break;
				case ModelManager.HIT_COLUMN:
					if (drawer.m_Man.m_nWorkMode == 2)
						drawer.modifyColu(1);
					break;
				case ModelManager.HIT_CORWIN:
					if (drawer.m_Man.m_nWorkMode == 2)
						drawer.modifyCorWin(0);
					break;
				case ModelManager.HIT_GIRDER:
					if (drawer.m_Man.m_nWorkMode == 2)
						drawer.modifyGirder();
					break;
				// An unknown hit type leaves without redrawing.
				default:
					return;
			}
			
			invalidate();
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// In drawing mode, panning is allowed only when not in drawing state. In other modes,
		// panning is skipped while the hit element is being dragged by the touch handlers.
		// Returning true reports the scroll as consumed.
		if (m_Man.m_nWorkMode == 0)
		{
			if (!m_bDrawing)
            {
                if (m_Trans.pan(distanceX, distanceY))
                {
                    invalidate();
                    return true;
                }
            }
		}
		else if ((drawer.m_Man.m_nWorkMode == 2&&
					!m_Man.hitIsOther())||
				(drawer.m_Man.m_nWorkMode == 1&&
					!m_Man.hitIsOther()&&!m_Man.hitIsNode())||
				(drawer.m_Man.m_nWorkMode == 3&&
					!m_Man.hitIsFurn()))
			if (m_Trans.pan(distanceX, distanceY))
            {
                invalidate();
                return true;
            }
		
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        return false;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every event goes through the gesture detector first. When it reports the event as
		// handled, Android does not call onTouchEvent for it.
		return gd.onTouchEvent(event);
	}
	
	/**
	 * Mode 3 handler: two fingers rotate the current furniture, and one finger selects on down and
	 * drags with a 5 px dead zone.
	 */
	public boolean onMatchTouchView(MotionEvent event)
    {
		boolean bRet = true;
    	if (event.getPointerCount()==2)
		{
			if (m_Man.m_pCurFurn != null)
			{
				if (rotateFurn(event))
					invalidate();
			}
		}
    	else
    	{
	    	float x = event.getX();
			float y = event.getY();
		
			switch (event.getAction())
	        {
	            case MotionEvent.ACTION_DOWN:
	            	mStartX = x;
			        mX = x;
			        mStartY = y;
			        mY = y;
			        hit();
	                break;
	            case MotionEvent.ACTION_MOVE:
	            	if ((Math.abs(x - mX) > 5)||(Math.abs(y - mY) > 5))
	                {
	                    onPanMove(x, y);
	                    invalidate();
	                }
	                break;
	            case MotionEvent.ACTION_UP:
	                if (m_Trans.m_bIsRealZoom)
	                    m_Trans.m_bIsRealZoom = false;
	                break;
	        }
	        
			// The single-finger result comes from the base View handling, not from the cases
			// above.
			bRet = super.onTouchEvent(event) ;
    	}
    	return bRet;
    }
	
	double m_dStartAngle = 0;
	private boolean rotateFurn(MotionEvent event)
	{
		boolean bNeedInvalidate = false;
		double dAngle = 0;
		if ( (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN)
		{
			mStartPoint[0].x = event.getX();//获取第一支触摸点
			mStartPoint[0].y = event.getY();
			mStartPoint[1].x = event.getX(1);//获取第二支触摸点
			mStartPoint[1].y = event.getY(1);
			m_dStartAngle = getAngle(mStartPoint);//获取开始最初的角度
		}
		else if ( (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN)
        {
			mStartPoint[0].x = event.getX();//获取第一支触摸点
			mStartPoint[0].y = event.getY();
			mStartPoint[1].x = event.getX(1);//获取第二支触摸点
			mStartPoint[1].y = event.getY(1);
			m_dStartAngle = getAngle(mStartPoint);//计算第一支和第二支触摸点的连线与X轴之间的角度
        }
		else if ( (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP
				|| (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP)
        {
			// When a finger lifts, display data is regenerated with false, ending the live
			// rotation.
			m_Man.m_pCurFurn.genDisplayData(false,m_Trans);//触屏点抬起，不再更改角度
        }
		else if ( (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE)
		{
			double dDist = mStartPoint[0].distanceTo(mStartPoint[1]);
			String s = String.format("%.0f,%.0f,%.0f,%.0f,%.0f,%.0f,%.0f,%.0f"
					, mStartPoint[0].x,mStartPoint[0].y
					, mStartPoint[1].x,mStartPoint[1].y
					, event.getX(),event.getY()
					, event.getX(1),event.getY(1));
			
			Log.i("Move", s);
			// When the two start points are under 10 px apart, their angle is unreliable, so the
			// reference is reset to the current fingers and nothing rotates.
			if (dDist<10)
			{
				mStartPoint[0].x = event.getX();
				mStartPoint[0].y = event.getY();
				mStartPoint[1].x = event.getX(1);
				mStartPoint[1].y = event.getY(1);
				m_dStartAngle = getAngle(mStartPoint);//获取开始最初的角度
				return false;
			}
			// The current angle is measured from the stored first finger to the live second
			// finger.
			mMovePoint[0].x = mStartPoint[0].x;
			mMovePoint[0].y = mStartPoint[0].y;
			mMovePoint[1].x = event.getX(1);
			mMovePoint[1].y = event.getY(1);
			dAngle = getAngle(mMovePoint);
			
			double dA = dAngle-m_dStartAngle;
			// Rotation moves in π/12 steps with rounding. For example, dA = 0.3 rad gives 12·0.3/π
			// + 0.5 ≈ 1.65, so one step of about 0.262 rad is applied. The start angle then
			// advances by the applied amount, leaving the remainder for later moves.
			double dScale = 12*dA/Math.PI+0.5;
			int nScale = (int)dScale;
			if (nScale > 0)
			{
				dA = nScale*Math.PI/12;
				//触屏改变了角度，更新临时最初角度
				m_dStartAngle+=dA;
				m_Man.m_pCurFurn.setRotate(dA);
				m_Man.m_pCurFurn.genDisplayData(true,m_Trans);
				bNeedInvalidate = true;
			}
		}
		return bNeedInvalidate;
	}
	

	/**
	 * Angle of the line from the first to the second point, measured in model coordinates from the
	 * X axis around Z, so it follows the transform's axes rather than raw screen axes.
	 */
	private double getAngle(Point3d[] mPoint)
	{
		Point ptS = new Point(), ptE = new Point();
		ptS.x = (int)mPoint[0].x; ptS.y = (int)mPoint[0].y;
		ptE.x = (int)mPoint[1].x; ptE.y = (int)mPoint[1].y;

		Point3d ptSR = m_Trans.GetCoord(ptS);
		Point3d ptER = m_Trans.GetCoord(ptE);
		Vector3d vR = ptER.SubPoint(ptSR);
		vR = vR.normalize();
		return Vector3d.kXAxis.angleTo(vR, Vector3d.kZAxis);
	}
	
	/**
	 * Moves the current furniture by the model-space delta between the last accepted point and the
	 * finger. mX/mY advance only when moveFurn accepts the move.
	 */
	private void onPanMove(float x, float y)
    {
        Point ptOld = new Point();
        Point ptNew = new Point();
        ptNew.x = (int)x; ptNew.y = (int)y;
        ptOld.x = (int)mX; ptOld.y = (int)mY;

        Point3d po = m_Trans.GetCoord(ptOld); //获取实际坐标,屏幕坐标转换为实际坐标系坐标
        Point3d pn = m_Trans.GetCoord(ptNew); //获取更新实际坐标
        if(m_Man.m_pCurFurn ==null )
        	return;
        try
        {
            if (m_Man.moveFurn(po, pn))
            {
                mX = x; mY=y;
                m_Man.setModified();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
	
	/**
	 * Handles a touch-down hit in modify mode. With hit code 11 in mode 1, it either completes a
	 * pending corner-window insert or drops the dragged component: insert types 12 and 13 call
	 * insertDWin with the subtype, 15 a column, 17 a girder and 16 a corner window. The pending
	 * drag is then cleared and the hit reset.
	 */
	private void Modifyhit()
	{
		int nType = hitTest(null);
		if (nType == 11&&
				drawer.m_Man.m_nWorkMode == 1&&
				drawer.m_bInsertCorWin)
		{
			drawer.insertCorwin(-1);
			return;
		}
		else if (nType == 11&&
				drawer.m_Man.m_nWorkMode == 1)
		{//编辑页面拖入组件至墙体
			if (drawer.m_pDragInsert!=null)
			{//拖入组件则不为空
				if (drawer.m_pDragInsert.m_nInsertType==12||
					drawer.m_pDragInsert.m_nInsertType==13)
				{
					drawer.insertDWin(drawer.m_pDragInsert.m_nSubType);
				}
				else if (drawer.m_pDragInsert.m_nInsertType==15)
				{
					drawer.insertColumn();
				}
				else if (drawer.m_pDragInsert.m_nInsertType==17)
				{
					drawer.insertGirder();
				}
				else if (drawer.m_pDragInsert.m_nInsertType==16)
				{
					drawer.insertCorwin(drawer.m_pDragInsert.m_nSubType);
				}
				
				drawer.m_pDragInsert = null;
				m_Man.resetHit();
			}
		}
		
		invalidate();
		drawer.setBtnState();
		
	}
	
	long mExitTime = 0;
	public boolean onModifyTouchEvent(MotionEvent event)
	{
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				mStartX = x;
				mStartXB = mStartX;
				mStartY = y;
				mStartYB = mStartY;
				mX = x;
				mY = y;
				// A second down within 300 ms of the last recorded down zooms to scale 2.0 around
				// that point instead of selecting. The time is recorded only for downs that
				// select.
				if (Math.abs(event.getEventTime()-mExitTime)<300)
				{
					Point3d pt = new Point3d(x,y,0);					
					m_Trans.SetScale(2.0 , pt, true, false);
					invalidate();
				}
				else
				{
					Modifyhit();

					if (drawer.m_Man.m_nWorkMode == 1
							&& m_Man.m_nHitType == ModelManager.HIT_CORWIN)
					{
						GMCorWin pWin = m_Man.m_pCurCorWin;
						// The current corner window and hit point are saved before the second hit
						// test so they can be put back.
						Point3d ptHit = new Point3d(m_Man.m_ptHit);
						Modifyhit();
						//再次点选后选中对象改变时，恢复原选中的转角窗
						if (m_Man.m_pCurCorWin != pWin)
						{
							m_Man.resetHit();
							m_Man.m_nHitType = ModelManager.HIT_CORWIN;
							m_Man.m_ptHit.set(ptHit);
							m_Man.m_pCurCorWin = pWin;
							invalidate();
							drawer.setBtnState();
						}
					}
					mExitTime = event.getEventTime();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Drags are applied only in modes 1 and 2, not during a pinch, and only when the
				// finger actually moved.
				if ((drawer.m_Man.m_nWorkMode == 1||
					 drawer.m_Man.m_nWorkMode == 2)&&
					!m_Trans.m_bIsRealZoom&&(x!=mX||y!=mY)) 
				{
					onModifyTouchMove(x, y);
					invalidate();
				}
				break;
			case MotionEvent.ACTION_UP:
				if (m_Trans.m_bIsRealZoom)
				{
					m_Trans.m_bIsRealZoom = false;
				}
				if (m_bNeedRegen)
				{
					m_Man.resetHit();
					m_Man.searchRoom();
					m_bNeedRegen = false;
				}
				
				break;	
		}
		return true;
	}
	
	/**
	 * Drags the current selection, checking in order: an unconfirmed door or window, a column, a
	 * wall node, a girder, a corner window, then furniture. Each branch passes the model the old
	 * and new finger positions in model coordinates. On success it shifts the hit point by the
	 * element's real displacement, which is measured from its position before and after the move
	 * and so follows any adjustment the model made.
	 */
	private void onModifyTouchMove(float x, float y)
    {
        Point ptOld = new Point();
        Point ptNew = new Point();
        ptNew.x = (int)x; ptNew.y = (int)y;
        ptOld.x = (int)mX; ptOld.y = (int)mY;

        Point3d po = m_Trans.GetCoord(ptOld); //获取实际坐标
        Point3d pn = m_Trans.GetCoord(ptNew); //获取移动后的实际坐标

        if (m_Man.m_pCurDWin != null&&
            (m_Man.m_pCurDWin.m_nSurePos == 0))
        {
        	Point3d ptOld1 = new Point3d(m_Man.m_pCurDWin.m_ptPosition.x,
        			m_Man.m_pCurDWin.m_ptPosition.y,0);
    		 
        	if (m_Man.moveDWin(po,pn))
        	{
        		mX = x; mY=y;
                 
                m_Man.setModified();
                 
        		Vector3d v = m_Man.m_pCurDWin.m_ptPosition.SubPoint(ptOld1);
        		m_Man.m_ptHit.plusSelf(v);
        	}
        }
        else if (m_Man.m_pCurColumn!=null&&
        		m_Man.m_pCurColumn.m_nSurePos==0)
        {
	        	Point3d ptOld1 = new Point3d(m_Man.m_pCurColumn.m_ptPosition.x,
	        			m_Man.m_pCurColumn.m_ptPosition.y,0);
	    		 
	    		if (m_Man.moveColumn(po,pn))
	        	{
	    			mX = x; mY=y;
	                m_Man.setModified();
	                
	        		Vector3d v = m_Man.m_pCurColumn.m_ptPosition.SubPoint(ptOld1);
	        		m_Man.m_ptHit.plusSelf(v);
	        	}
        }
        else if (m_Man.m_pCurOn != null) //如果当前要调整的墙壁不为空
        {
            // Wall-node moves use the original down point rather than the last move point as their
            // reference.
            ptOld.x = (int)mStartXB; ptOld.y = (int)mStartYB;
            if (!m_Man.m_pCurOn.m_bSure)//该墙壁未被确定
            {
                boolean bBak = m_Man.m_pCurOn.m_bSure;
                // Output flag array. moveWallNode sets its first entry when rooms must be rebuilt,
                // and that is deferred to ACTION_UP.
                boolean[] NeedRegen = new boolean[2];
                if (m_Man.moveWallNode(po, pn, ptOld, NeedRegen))
                {
                	if (NeedRegen[0])
                		m_bNeedRegen = true;
                    mX = x; mY=y;
                    m_Man.setModified();

                    // Restores m_bSure to its value before the move, which is false on this path.
                    m_Man.m_pCurOn.m_bSure = bBak;
                    drawer.setBtnState();
                }
            }
        }
        else if (m_Man.m_pCurGirder!=null)
        {
        	Point3d ptOld1 = new Point3d(m_Man.m_pCurGirder.m_ptStart.x,
        			m_Man.m_pCurGirder.m_ptStart.y,0);
        	if (!m_Man.m_pCurGirder.m_bSurePar&&m_Man.moveGirder(po,pn))
        	{
                mX = x; mY=y;
                m_Man.setModified();
                Vector3d v = m_Man.m_pCurGirder.m_ptStart.SubPoint(ptOld1);
        		m_Man.m_ptHit.plusSelf(v);
        		// Girder labels move by the same vector so they stay attached to the girder.
        		for (int i=0; i<m_Man.m_pCurGirder.m_lstInfo.size(); i++)
        		{
        			GInfo pInfo = m_Man.m_pCurGirder.m_lstInfo.get(i);
        			pInfo.m_pt.plusSelf(v);
        		}
        	}
        }
        else if (m_Man.m_pCurCorWin!=null&&
        		 m_Man.m_pCurCorWin.m_nSurePos == 0)
        {
        	if (m_Man.moveCorWin(po,pn))
        	{
                mX = x; mY=y;
                m_Man.setModified();
        	}
        }
        else if (m_Man.m_pCurFurn ==null )
        	return;
        else
        {
        	Point3d ptOld1 = new Point3d(m_Man.m_pCurFurn.m_ptPos.x,
        				m_Man.m_pCurFurn.m_ptPos.y,0);
        		if (m_Man.moveFurn(po, pn))
        		{
    	                mX = x; mY=y;
    	                m_Man.setModified();
    	                
            		Vector3d v = m_Man.m_pCurFurn.m_ptPos.SubPoint(ptOld1);
            		m_Man.m_ptHit.plusSelf(v);
        		}
        }
    }
	/**
	 * Fits the whole model into the view, like ZoomAll.
	 */
	public void zoomAll() {
		
		m_Man.zoomAll(this);
	}	

}
