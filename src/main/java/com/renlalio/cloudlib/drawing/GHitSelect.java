/*
 * Collects the candidates found by one hit test, at most one per kind, and chooses among them for
 * ModelManager. InitHit clears the candidates and records the test point, and the candidates and
 * their m_pt* hit points are filled in after that. SelectHitResult then measures the distance from
 * the test point to a reference point of each candidate and sets man.m_nHitType to the nearest
 * kind. It copies the winning object and its hit point into the manager.
 */
package com.renlalio.cloudlib.drawing;

public class GHitSelect
{
	/**
	 * Each m_pt* holds the hit point recorded for the matching candidate; the manager receives it
	 * as m_ptHit when that kind wins.
	 */
	Point3d m_ptHitTest;
	Point3d m_ptWall;
	Point3d m_ptDWin;	
	Point3d m_ptColu;
	Point3d m_ptCorWin;
	Point3d m_ptGirder;
	Point3d m_ptFurn;
	Point3d m_ptNode;
	Point3d m_ptInfoNode;

	GMWall m_pHitWall;
	GMDWin m_pHitDWin;
	GMColu m_pHitColu;
	GMCorWin m_pHitCorWin;	
	GMGirder m_pHitGirder;
	GMFurn m_pHitFurn;
	GMSegOnPt m_pNode;
	GMSegOnPt m_pInfoNode;
	GMWallInnerSeg m_pHitSeg;
	
	GHitSelect()
	{
		m_ptHitTest = new Point3d();
		m_ptWall = new Point3d();
		m_ptDWin = new Point3d();
		m_ptColu = new Point3d();
		m_ptCorWin = new Point3d();
		m_ptGirder = new Point3d();
		m_ptFurn = new Point3d();
		m_ptNode = new Point3d();
		m_ptInfoNode = new Point3d();
		
		m_pHitWall = null;
		m_pHitDWin = null;
		m_pHitColu = null;
		m_pHitCorWin = null;
		m_pHitGirder = null;
		m_pHitFurn = null;
		m_pNode = null;
		m_pInfoNode = null;
		m_pHitSeg = null;
	}
	
	
	/**
	 * Must run before each new test, otherwise candidates from the previous test would still
	 * compete.
	 */
	void InitHit(Point3d ptHit)
	{
		m_ptHitTest.set(ptHit);
		m_pHitWall = null;
		m_pHitDWin = null;
		m_pHitColu = null;
		m_pHitCorWin = null;
		m_pHitGirder = null;
		m_pHitFurn = null;
		m_pNode = null;
		m_pInfoNode = null;
		m_pHitSeg = null;
	}
	
	void SelectHitResult(ModelManager man)
	{		
		man.resetHit();
		
		double dDistMin = 10000000000.0, dDist;		
		Point3d pt;
		
		// A wall, when present, sets the starting distance without a comparison. Later kinds
		// replace it only when strictly nearer, so on a tie the earlier kind in this order wins.
		if(m_pHitWall != null)
		{
			pt = GGeFunc.MidPoint(m_pHitWall.m_ptStart, m_pHitWall.m_ptEnd);
			dDist = pt.distanceTo(m_ptHitTest);
			dDistMin = dDist;
			
			man.m_nHitType = ModelManager.HIT_WALL; // wall
		}
		
		if(m_pHitDWin != null)
		{
			// Copied so that zeroing z does not change the door or window itself.
			pt = new Point3d(m_pHitDWin.m_ptPosition);
			pt.z = 0;
			
			dDist = pt.distanceTo(m_ptHitTest);
			if(dDist < dDistMin)
			{
				dDistMin = dDist;				
				man.m_nHitType = (m_pHitDWin.isDoor()) ? ModelManager.HIT_DOOR : ModelManager.HIT_WIN; // door : window
			}
		}
		
		if(m_pHitColu != null)
		{
			pt = new Point3d(m_pHitColu.m_ptPosition);
			pt.z = 0;
			
			dDist = pt.distanceTo(m_ptHitTest);
			if(dDist < dDistMin)
			{
				dDistMin = dDist;
				man.m_nHitType = ModelManager.HIT_COLUMN; // column
			}
		}
		
		if(m_pHitCorWin != null)
		{
			 // Each segment midpoint of the corner window is a separate reference point; fewer
			 // than two points gives no candidate.
			 for(int i = 0; i < m_pHitCorWin.m_Pts.size() - 1; ++i)
			{
				pt = GGeFunc.MidPoint(m_pHitCorWin.m_Pts.get(i), m_pHitCorWin.m_Pts.get(i + 1));
				pt.z = 0;
				
				dDist = pt.distanceTo(m_ptHitTest);
				if(dDist < dDistMin)
				{
					dDistMin = dDist;
					man.m_nHitType = ModelManager.HIT_CORWIN; // corner window
				}
			}
		}
		
		if(m_pHitGirder != null)
		{			
			pt = GGeFunc.MidPoint(m_pHitGirder.m_ptStart, m_pHitGirder.m_ptEnd);
			pt.z = 0;
			
			dDist = pt.distanceTo(m_ptHitTest);
			if(dDist < dDistMin)
			{
				dDistMin = dDist;
				man.m_nHitType = ModelManager.HIT_GIRDER; // girder
			}
		}
		
		if(m_pHitFurn != null)
		{
			pt = m_pHitFurn.m_ext.centerPoint();
			pt.z = 0;
						
			dDist = pt.distanceTo(m_ptHitTest);
			if(dDist < dDistMin)
			{
				dDistMin = dDist;
				man.m_nHitType = ModelManager.HIT_FURN; // furniture
			}
		}
		
		if(m_pNode != null)
		{		
			dDist = m_ptHitTest.distanceTo(m_pNode.m_pt);
			if(dDist < dDistMin)
			{
				dDistMin = dDist;
				man.m_nHitType = ModelManager.HIT_NODE; // node
			}
		}
		
		if(m_pInfoNode != null)
		{
			dDist = m_ptHitTest.distanceTo(m_pInfoNode.m_pt);
			// The info node is preferred even when up to 1 unit farther than the best so far: with
			// a best of 3.0 and the info node at 3.8, the info node wins.
			if(dDist <= 1 + dDistMin)
			{
				man.m_nHitType = ModelManager.HIT_INFO; // info node
			}
		}
		
		switch(man.m_nHitType)
		{
		case ModelManager.HIT_NONE: // nothing hit
			man.resetHit();
			break;
		case ModelManager.HIT_WALL:
			man.m_pCurWall = m_pHitWall;
			man.m_ptHit.set(m_ptWall);
			break;
		case ModelManager.HIT_DOOR:
		case ModelManager.HIT_WIN:
			man.m_pCurDWin = m_pHitDWin;
			man.m_ptHit.set(m_ptDWin);
			man.m_pCurSeg = m_pHitDWin.m_pWall.getHitSeg(m_ptDWin);
			break;
		case ModelManager.HIT_NODE:
			man.m_pCurOn = m_pNode;
			man.m_ptHit.set(m_ptNode);
			break;
		case ModelManager.HIT_COLUMN:
			man.m_pCurColumn = m_pHitColu;
			man.m_ptHit.set(m_ptColu);
			man.m_pCurSeg = m_pHitColu.m_pParWall.getHitSeg(m_ptColu);
			break;
		case ModelManager.HIT_CORWIN:
			man.m_pCurCorWin = m_pHitCorWin;
			man.m_ptHit.set(m_ptCorWin);
			// The segment comes from m_pHitSeg stored during the test, not from a wall lookup as
			// for doors and columns.
			man.m_pCurSeg = m_pHitSeg;
			break;
		case ModelManager.HIT_GIRDER:
			man.m_pCurGirder = m_pHitGirder;
			man.m_ptHit.set(m_ptGirder);
			break;
		case ModelManager.HIT_INFO:
			man.m_pCurInfo = man.findInfoByNode(m_pInfoNode);
			man.m_pCurOn = m_pInfoNode;
			man.m_ptHit.set(m_ptInfoNode);	

			// lastImageFilePath is updated only when the node maps to an info record.
			if(man.m_pCurInfo != null )
			{
				man.lastImageFilePath = man.m_pCurInfo.m_sInfo;
			}
			break;
		case ModelManager.HIT_FURN:
			man.m_pCurFurn = m_pHitFurn;
			man.m_ptHit.set(m_ptFurn);
			break;
		}		
	}
	
	public boolean hasHitResult()
	{
		return (m_pHitWall != null || m_pHitDWin != null || 
				m_pHitColu != null || m_pHitCorWin != null || 
				m_pHitGirder != null || m_pHitFurn != null ||
				m_pNode != null || m_pInfoNode != null || m_pHitSeg != null);
	}
}
