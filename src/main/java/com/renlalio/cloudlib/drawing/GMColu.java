/*
 * Models a column in a floor plan: a centre position, length, width, height, direction and a type,
 * rectangular or circular. genPolyPt fills m_lstPts with the outline and must be rerun after any
 * of those values change. hitTest and isOnWall check nearness to the centre point or to a wall. A
 * list of GInfo records is added to, found and removed by comparing the identity of their
 * reference objects.
 */
package com.renlalio.cloudlib.drawing;

import java.util.ArrayList;

public class GMColu 
{	
	public static final int COLU_RECT = 0;
	public static final int COLU_CIRCLE = 1;
	public Point3d m_ptPosition = new Point3d();//插入点位置
	double m_dHeight = 3000;//高
	Vector3d m_vecDir = new Vector3d();//方向
	public double m_dLength = 400;//长
	public double m_dWidth = 200;//宽
	int m_nType = 0;//类型 
	public boolean m_bSurePar = false;
	public int m_nSurePos = 0;
	
	ArrayList<GInfo> m_lstInfo = new ArrayList<GInfo>();
	public GMWall m_pParWall = null;
	GMWall m_pParWall2 = null;
	
	public ArrayList<Point3d> m_lstPts = new ArrayList<Point3d>();
	/**
	 * A hit occurs when the centre distance is below half of (length+tol) or half of (width+tol),
	 * so the larger size decides. Example: length 400, width 200 and tol 10 hit below 205. On a
	 * hit, ptOn is set to the centre.
	 */
	public  boolean hitTest(Point3d ptCoord, Point3d ptOn, double dTol)
	{
		boolean bHit = false;
		double dd = this.m_ptPosition.distanceTo(ptCoord);
		boolean b0 = dd < (m_dLength + dTol)/2;
		boolean b1 = dd < (m_dWidth + dTol)/2;
		
		if(b0 || b1)
		{
			ptOn.set(this.m_ptPosition);
			bHit = true;
		}

		return bHit;
	}
	
	GMColu()
	{
		
	}
	GMColu(Point3d ptPos, double dLen, double dWid, double dH, Vector3d vDir)
	{
		m_ptPosition.set(ptPos);
		m_dLength = dLen;
		m_dWidth = dWid;
		m_dHeight = dH;
		m_vecDir.set(vDir);
		this.m_nType = COLU_RECT;
	}
	public void genPolyPt()
	{
		Matrix3d m0 = new Matrix3d();
		Matrix3d m1 = new Matrix3d();
		m_lstPts.clear();
		// Type 0 is the rectangle: five corners around the origin, with the first repeated to
		// close the ring, then moved into place.
		if(0 == m_nType)
		{
			double dAddDist = 0;
			m_lstPts.add(new Point3d(- m_dLength/2, -m_dWidth/2 - dAddDist, 0));
			m_lstPts.add(new Point3d(m_dLength/2, -m_dWidth/2 - dAddDist, 0));
			m_lstPts.add(new Point3d(m_dLength/2,   m_dWidth/2, 0));
			m_lstPts.add(new Point3d(-m_dLength/2 , m_dWidth/2, 0));
			m_lstPts.add(new Point3d(- m_dLength/2, -m_dWidth/2 - dAddDist, 0));
			
			// When the direction equals the X axis, m0 is left as constructed.
			if(!m_vecDir.equals(Vector3d.kXAxis))
			{
				double dAngle = Vector3d.kXAxis.angleTo(m_vecDir, Vector3d.kZAxis);
				m0.setToRotation(dAngle, Point3d.kOrigin,Vector3d.kZAxis);
			}
			
			m1.setToTranslation(this.m_ptPosition.asVector3d());
			
			// Combining the two matrices gives each corner the rotation to m_vecDir and the move
			// to m_ptPosition in one transform.
			m1.postMultBy(m0);
			
			for(int i = 0; i < 5; i++)
			{
				m_lstPts.get(i).transformBy(m1);
			}	
			
		}
		else if(COLU_CIRCLE == m_nType)
		{
			// Seventeen points at 22.5° steps from 0 to 2π, with the last equal to the first;
			// m_dLength is passed as the polar distance.
			for(int i = 0; i <= 16; i++)
			{
				Point3d pt = new Point3d();
				double dAngle = Math.PI*2*i/ 16;
				GGeFunc.Zpolar(m_ptPosition, dAngle, m_dLength, pt);
				m_lstPts.add(pt);
			}			
		}
		
	}
	public GInfo addHitInfo(String info, int nType, Point3d pt)
	{
		GInfo pInfo = new GInfo(nType, info, pt);
		m_lstInfo.add(pInfo);
		return pInfo;
	}
	
	public boolean removeInfo(GMSegOnPt pOn)
	{
		boolean bOk = false;
		GInfo pInfo = this.findInfo(pOn);
		if(pInfo != null)
		{
			m_lstInfo.remove(pInfo);
			bOk = true;
		}
		return bOk;
	}
	public boolean isOnWall(GMWall pWall)
	{
		boolean b0;
		Point3d ptOn = new Point3d();
		// Tolerance is the larger of length and width plus half the wall width; for example, 400,
		// 200 and a 240 wall give 520.
		b0 = pWall.IsPointOn(m_ptPosition, ptOn, Math.max(this.m_dLength, this.m_dWidth) + pWall.m_dWidth/2);
		return b0;
		
	}
	public GInfo findInfo(GMSegOnPt pOn)
	{
		GInfo pInfo = null;
		for(int i = 0; i < m_lstInfo.size(); i++)
		{
			pInfo = this.m_lstInfo.get(i);
			// Matched by reference identity, and the first match wins.
			if(pInfo.m_pRef == pOn)
				return pInfo;
		}
		return null;
	}
	public void GetSidePoint(GMWall pWall, Point3d pt1, Point3d pt2)
	{
		 // The column's two ends along m_vecDir are projected onto the wall line; for example,
		 // position (0,0), X direction and length 400 project (-200,0) and (200,0).
		 Point3d ptt1 = this.m_ptPosition.subtract(m_vecDir.scale(m_dLength/2));
		 Point3d ptt2 = this.m_ptPosition.plus(m_vecDir.scale(m_dLength/2));
		 GGeFunc.ProjectToLine(ptt1, pWall.m_ptStart, pWall.m_ptEnd, pt1);
		 GGeFunc.ProjectToLine(ptt2, pWall.m_ptStart, pWall.m_ptEnd, pt2);
	}

}
