/*
 * Converts between logical drawing coordinates and screen pixels. A scale (pixels per logical
 * unit) and a pixel offset define the mapping, and the y axis is flipped against m_rect.bottom.
 * GetCoord maps a screen point to logical units and TransformPt does the reverse. SetDrawArea and
 * Resize fit a logical box into the view. SetScale, Zoom, pan and the two-finger handler multiZoom
 * change the scale and offset so that a chosen screen point keeps showing the same logical point.
 * The pinch state (m_dRealScale, m_ptRealCenter, m_ptRealPoint) carries over from one move event
 * to the next.
 */
package com.renlalio.cloudlib.drawing;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

public class TransformCoord {

	/**
	 * Pixels per logical unit; SetScale keeps it within 0.001 to 100.
	 */
	private double m_dScale = 0.2;
	/**
	 * Extra factor that SetDrawArea applies to the fitted scale; Resize reuses it when it refits.
	 */
	private double m_dAdditionScale = 1.0;
	
	//多指缩放
	
	Point3d m_ptRealCenter = new Point3d(0,0,0);
	/**
	 * Logical point under the pinch centre m_ptRealCenter, captured on the first SetScale call of
	 * a gesture so later calls keep it fixed on screen.
	 */
	Point3d m_ptRealPoint = new Point3d(0,0,0);
	/**
	 * Zoom ratio of the current pinch against its start; a value of 1 with the centre at the
	 * origin means no pinch has begun.
	 */
	double  m_dRealScale = 1.0;
	public boolean m_bIsRealZoom = false;
	Point3d mStartPoint[] = {new Point3d(),new Point3d()}; //起始选择点
	Point3d mMovePoint[] = {new Point3d(),new Point3d()}; //移动点
	/**
	 * Counts up events; after the second one the two-finger mode ends.
	 */
	int m_nupNum = 0;
	
	/**
	 * Scale and offset saved by the last SetDrawArea, which Bak2Scale restores.
	 */
	double m_rScale4Bak = 0.2;
	
	public Rect	m_rect = new Rect();
	
	/**
	 * Pixel offset of the logical origin, measured from the left edge and from m_rect.bottom
	 * upward.
	 */
	private Point m_ptOffset;
	Point m_ptOffset4Bak;
	
	public TransformCoord(Rect rect)
	{
		m_rect.set(rect);
		m_ptOffset = new Point();
		m_ptOffset4Bak = new Point();
	}
	
	/**
	 * Leaves the backup values and the pinch state as they are.
	 */
	public void reset()
	{
		m_dScale = 0.2;
		m_dAdditionScale = 1.0;
		m_ptOffset.set(0, 0);
	}
	
	public double getScaleBak() {
		return m_rScale4Bak;
	}

	public void resetRealScale()
	{
		m_ptRealCenter.set(0,0,0);
		m_ptRealPoint.set(0,0,0);
		m_dRealScale = 1.0;
	}
	
	public boolean SetScale( double dScale, Point3d ptCen,
			boolean bOut, boolean bReal ) {
		double dResultScale = m_dScale;
		
		if( bOut ) {
			dResultScale *= dScale;
		}
		else {
			dResultScale /= dScale;
		}

		// Out-of-range results return false before any state changes.
		if( dResultScale < 0.001 || dResultScale > 100.0 ) {
			return false;
		}

		if( !bReal )
		{
			Point ptC = new Point();
			if( ptCen != null ) {
				ptC.x = (int)ptCen.x;		//有中点
				ptC.y = (int)ptCen.y;
			}
			else {
				ptC.x = m_rect.centerX();		//中点在视图中央
				ptC.y = m_rect.centerY();
			}
			// The logical point is read before the scale changes so calOffset can pin it back
			// under ptC.
			Point3d ptReal = GetCoord(ptC);

			//按比例伸缩
			if( bOut ) {
				m_dScale *= dScale;
			}
			else {
				m_dScale /= dScale;
			}
			m_ptOffset = calOffset( ptReal, ptC, m_dScale );
			return true;
		}

		//多指缩放开始时记录缩放中心
		if( Math.abs(m_dRealScale-1.0) < 1e-6
			&& m_ptRealCenter.distanceTo(Point3d.kOrigin) < 1e-6 )
		{
			// First call of a pinch: it records the centre and its logical point, which stay fixed
			// until resetRealScale.
			m_dRealScale = bOut ? dScale : 1.0 / dScale;
			if( ptCen != null )
				m_ptRealCenter.set(ptCen.x, ptCen.y, ptCen.z);
			else
				m_ptRealCenter.set( m_rect.centerX(), m_rect.centerY(), 0 );

			Point ptC = new Point();
			ptC.x = (int)m_ptRealCenter.x;
			ptC.y = (int)m_ptRealCenter.y;
			m_ptRealPoint.set( GetCoord(ptC) );

			if( bOut ) {
				m_dScale *= dScale;
			}
			else {
				m_dScale /= dScale;
			}

			m_ptOffset = calOffset( m_ptRealPoint, ptC, m_dScale );
		}
		else
		{
			double dReal = bOut ? dScale : 1.0 / dScale;
			// dScale here is the ratio against the pinch start, so dd turns it into a step. Both
			// branches give new scale = old * dReal / m_dRealScale; e.g. out 1.2 then out 1.5
			// gives 1.2 * 1.25 = 1.5 in total.
			double dd = bOut ? dReal / m_dRealScale : m_dRealScale / dReal;

			Point ptC = new Point();
			ptC.x = (int)m_ptRealCenter.x;
			ptC.y = (int)m_ptRealCenter.y;

			m_dRealScale = dReal;

			if( bOut ) {
				m_dScale *= dd;
			}
			else {
				m_dScale /= dd;
			}

			m_ptOffset = calOffset( m_ptRealPoint, ptC, m_dScale );
		}
		return true;
	}

	void SetRect( Rect rect )
	{
		m_rect.set(rect);
	}
	//算出当前窗口中，像素边长是多少逻辑单位
	public double GetPixelLength()
	{
		// E.g. a scale of 4 gives 0.25 logical units per pixel.
		return 1.0 / m_dScale;
	}

	//比率为真实坐标中的一个单位到设备坐标的一个象素的比率。
 	public Point3d GetCoord(Point ptIn)
	{
 		// Example: bottom 800, offset (100,50), scale 2; the pixel (300,600) becomes y=200-50=150
 		// and x=200, so (100,75).
 		int y = m_rect.bottom-ptIn.y;
		int x = ptIn.x - m_ptOffset.x;
		y = y - m_ptOffset.y;
		
		Point3d pt = new Point3d();
		pt.x = x/m_dScale;
		pt.y = y/m_dScale;
		return pt;
	}
	
	public Point calOffset ( Point3d pt, Point ptSc, double dNewScale )
	{
		Point ptRet = new Point();
		// Chooses the offset that places pt at screen point ptSc under dNewScale, with y again
		// measured up from the bottom.
		ptRet.x = -(int)(pt.x * dNewScale - ptSc.x);
		ptRet.y = -(int)(pt.y * dNewScale - (m_rect.bottom-ptSc.y) );
		return ptRet;
	}
	
	public void TransformPt( double x, double y, Point pt )
	{
		
		// Inverse of GetCoord: (100,75) with the same numbers goes back to (300,600).
		pt.x =(int)(x * m_dScale);
		pt.y =(int)(y * m_dScale);
		
		pt.x += m_ptOffset.x;
		pt.y += m_ptOffset.y;
		pt.y = m_rect.bottom - pt.y;	
	}
	
	public void SetDrawArea( double xMin, double yMin, 
		double xMax, double yMax, double dAddtionScale ) 
	{
		// Leaves a 2-pixel margin on each side; an empty range gives an infinite ratio, so the
		// other axis decides.
		double dScaleX = (m_rect.width() - 4) / (xMax - xMin);
		double dScaleY = (m_rect.height() - 4) / (yMax - yMin);
		// The smaller ratio lets both axes fit.
		if (dScaleX < dScaleY)
			m_dScale = dScaleX;
		else
			m_dScale = dScaleY;
		
		m_dScale *= dAddtionScale;
		
		m_rScale4Bak = m_dScale;
		
		double xMid = (xMax+xMin)/2;
		double yMid = (yMax+yMin)/2;
		
		xMid *= m_dScale;
		yMid *= m_dScale;
		
		// Centres the box. E.g. a 404x204 view with box 0..200 by 0..50 gives scale 2 and offset
		// (202-200, 102-50) = (2,52).
		m_ptOffset.set( (int)(m_rect.width()/2-xMid),(int)(m_rect.height()/2-yMid) );
		
		m_ptOffset4Bak.x = m_ptOffset.x;
		m_ptOffset4Bak.y = m_ptOffset.y;
		m_dAdditionScale = dAddtionScale;
	}

	public int  Resize( double xMin, double yMin, 
			double xMax, double yMax, boolean bZoom ) {

			if( bZoom ) {
				SetDrawArea( xMin, yMin, xMax, yMax, m_dAdditionScale );
				return 1;
			}

			// Logical width and height now visible inside the margin.
			double dOrgLen = (m_rect.width() - 4) * GetPixelLength();
			double dOrgWid = (m_rect.height() - 4) * GetPixelLength();

			double dScale;
			// The larger of the two fractions is the share of the view that the data would fill.
			if( (xMax - xMin)/dOrgLen > (yMax - yMin)/dOrgWid )
			{
				dScale = (xMax - xMin)/dOrgLen;
			}
			else
				dScale = (yMax - yMin)/dOrgWid;

			// Refits when the data would fill more than 99% of the view or less than half the
			// addition scale.
			if( m_dAdditionScale * dScale > 0.99 
				|| (m_dAdditionScale * dScale < m_dAdditionScale/2.) )
			{
				SetDrawArea( xMin, yMin, xMax, yMax, m_dAdditionScale );
				return 1;
			}

			// Logical coordinates of the bottom-left and top-right screen corners.
			Point3d pt1 = GetCoord(new Point(0, m_rect.bottom));
			Point3d pt2 = GetCoord(new Point(m_rect.right, 0));

			//数据范围在原有显示范围内
			double x1 = Math.abs((xMin - pt1.x)/dOrgLen);
			double y1 = Math.abs((yMin - pt1.y)/dOrgLen);

			double x2 = Math.abs((xMax - pt2.x)/dOrgLen);
			double y2 = Math.abs((yMax - pt2.y)/dOrgLen);

			double dScale1;
			double dScale2;
			if (x1 > y1) {
				dScale1 = x1;
			} else {
				dScale1 = y1;
			}
			if (x2 > y2) {
				dScale2 = x2;
			} else {
				dScale2 = y2;
			}

			if (dScale1 < dScale2) {
				dScale1 = dScale2;
			}

			// Keeps the view (returns 0) when the largest edge gap is small; e.g. an addition
			// scale of 0.9 gives a limit of 0.045.
			if( dScale1 < (0.99-m_dAdditionScale)/2. )
			{
				return 0;
			}
			else
			{
				SetDrawArea( xMin, yMin, xMax, yMax, m_dAdditionScale );
				return 1;
			}
		}
	
	public boolean multiZoom( MotionEvent event ) {        
		boolean bNeedInvalidate = false;
		
		// Returns true when the view has changed and needs a redraw.
		switch( event.getAction() & MotionEvent.ACTION_MASK ){
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_DOWN:	
			mStartPoint[0].x = event.getX();
            mStartPoint[0].y = event.getY();
   		 	mStartPoint[1].x = event.getX(1);
            mStartPoint[1].y = event.getY(1);	
			
            resetRealScale();
			m_bIsRealZoom = true;
			
			m_nupNum = 0;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			resetRealScale();
			
			m_nupNum++;
			// Two up events end two-finger mode, so pan() works again.
			if (m_nupNum == 2) {
				m_bIsRealZoom = false;
			}
            break;
		case MotionEvent.ACTION_MOVE:	
			//移动
			double dDist = mStartPoint[0].distanceTo(mStartPoint[1]);
			 
			mMovePoint[0].x = event.getX();
            mMovePoint[0].y = event.getY();
   		 	mMovePoint[1].x = event.getX(1);
            mMovePoint[1].y = event.getY(1);
            
            double dDist1 = mMovePoint[0].distanceTo(mMovePoint[1]);
            // Before a zoom starts, a distance change under 10% is treated as a two-finger pan.
            double dChg = Math.abs(dDist-dDist1)/dDist; 
            // A pinch counts as started once SetScale has moved the ratio or centre off their
            // reset values.
            boolean bZooming = Math.abs(m_dRealScale-1.0) >= 1e-6
            	|| m_ptRealCenter.distanceTo(Point3d.kOrigin) >= 1e-6;
            if( dChg < .1 && !bZooming ) {
            	//平移
            	Point3d ptMid = GGeFunc.MidPoint(mStartPoint[0], mStartPoint[1]);
            	Point3d ptMid1 = GGeFunc.MidPoint(mMovePoint[0], mMovePoint[1]);	
            	
            	double distanceX = ptMid1.x-ptMid.x;
         		double distanceY = ptMid1.y-ptMid.y;
         		
         		// Screen y grows downward while the offset y grows upward, hence the opposite
         		// signs.
         		m_ptOffset.x += (int) distanceX;
         		m_ptOffset.y -= (int) distanceY;
         		
            	// The start points shift by each pan step, keeping their spacing, so each step
            	// uses only the new movement.
            	mStartPoint[0].x += (int) distanceX;
            	mStartPoint[0].y += (int) distanceY;
            	mStartPoint[1].x += (int) distanceX;
            	mStartPoint[1].y += (int) distanceY;
	            bNeedInvalidate = true;
	            break;
            }
			
			// Start points under 10 pixels apart give no stable ratio, so the gesture starts again
			// from the current pointers.
			if( dDist < 10. ) {
				mStartPoint[0].x = event.getX();
	            mStartPoint[0].y = event.getY();
	   		 	mStartPoint[1].x = event.getX(1);
	            mStartPoint[1].y = event.getY(1);	
	            
	            resetRealScale();
				m_bIsRealZoom = true;
				
				m_nupNum = 0;
				break;
			}
			else {
				mMovePoint[0].x = event.getX();
	            mMovePoint[0].y = event.getY();
	   		 	mMovePoint[1].x = event.getX(1);
	            mMovePoint[1].y = event.getY(1);	
	            // Start points stay fixed during a pinch, so ZoomView passes SetScale a ratio
	            // against the start, as its pinch branch needs.
	            ZoomView();
	            bNeedInvalidate = true;
			}

            
			break;        
		}
		
		return bNeedInvalidate;
	}
	
	private void ZoomView(){
		
        double dDist = mStartPoint[0].distanceTo(mStartPoint[1]);
        double dDist1 = mMovePoint[0].distanceTo(mMovePoint[1]);
        
        // Either distance under 10 pixels skips the step, which avoids extreme ratios.
        if( dDist < 10 || dDist1 < 10 )
        	return;

        // The midpoint of the start points is the pinch centre; SetScale only reads it on the
        // first call.
        Point3d ptCen = GGeFunc.MidPoint(mStartPoint[0], mStartPoint[1]);
        m_bIsRealZoom = true;
		
		if( dDist > dDist1 ) {
            
        	SetScale(dDist/dDist1, ptCen, false, true);
		}
		else {
			SetScale(dDist1/dDist, ptCen, true, true);
		}
        
         
    }
	
	public boolean pan( float distanceX, float distanceY )
	{
		// Offsets move against the scroll distances, and panning is ignored while two fingers are
		// active.
		if (!m_bIsRealZoom) {
			m_ptOffset.x -= (int) distanceX;
			m_ptOffset.y += (int) distanceY;
			return true;
		}
		else {
			return false;
		}	
	}
	
	public boolean Zoom( boolean bLarge, View v ) 
	{
		boolean bRet;
		if (bLarge) {
			// A fixed 1.2 step around the view centre.
			bRet = SetScale(1.2, null, true, false);
		} else {
			bRet = SetScale(1.2, null, false, false);
		}
		if( v != null && bRet)
			v.invalidate();
		return bRet;
	}
	
	public Point getOffsetPt() {
		// Returns the live field, so changing it moves the view.
		return m_ptOffset;
	}

	public void setOffsetPt(Point pt) {
		m_ptOffset.set(pt.x, pt.y);
	}

	public double getScale() {
		return m_dScale;
	}

	public void setScale(double dScale) {
		this.m_dScale = dScale;
	}

	public double GetWidth()
	{
		return m_rect.width();
	}
	
	public double GetHeight()
	{
		return m_rect.height();
	}
	
	public void Bak2Scale()
	{
		// Restores the fit set by the last SetDrawArea.
		m_dScale = m_rScale4Bak;
		m_ptOffset.x = m_ptOffset4Bak.x;
		m_ptOffset.y = m_ptOffset4Bak.y;
	}
}
