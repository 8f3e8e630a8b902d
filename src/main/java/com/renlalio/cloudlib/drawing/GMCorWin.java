/*
 * Models a window that follows a polyline of points, which may turn corners across several
 * straight walls, with a height, an elevation and an offset depth. It matches its segments against
 * walls and builds offset polylines to either side from per-vertex directions given by getCurDir.
 * It also creates one GMDWin proxy per segment and hit-tests picked points. Wall matching, hit
 * testing and movePt all work on the shared m_Pts list, and several methods write to or hand out
 * those stored points directly, so changes made through them change the window itself.
 */
package com.renlalio.cloudlib.drawing;

import java.util.ArrayList;

public class GMCorWin{
	/**
	 * The window's vertical span runs from m_dElev to m_dElev + m_dHeight, 400 to 2200 by default;
	 * IsCorWinOnWall compares it with a wall's span.
	 */
	public double m_dHeight = 1800;
	public double m_dElev = 400;
	/**
	 * Outward distance of the outer polyline in GetOffsetOuterPoly and the thickness given to each
	 * proxy; plus 200, it is also the distance of the reference picks.
	 */
	public double m_dOffset = 600;
	/**
	 * Chooses the side getCurDir points to: when false, its perpendiculars are negated.
	 */
	boolean m_bLeft = false;
	/**
	 * Zero selects plain segment hit testing and point-only extents; any other value uses the
	 * offset band polygon.
	 */
	public int m_nType;
	/**
	 * Polyline vertices: n points give n-1 window segments, each matched against its own wall.
	 */
	public ArrayList<Point3d> m_Pts = new ArrayList<>();
	ArrayList<GInfo> m_lstInfo = new ArrayList<>();
	public boolean	m_bSurePar = false;
	public int		m_nSurePos = 0;
	public int		m_nHasCover = 0;
	GMCorWin(){}
	/**
	 * Copies the lists with addAll, so the new window shares the same Point3d and GInfo objects
	 * with the source.
	 */
	GMCorWin(GMCorWin pCWin){
		m_Pts.addAll(pCWin.m_Pts);
		m_nType = pCWin.m_nType;
		m_lstInfo.addAll(pCWin.m_lstInfo);
		m_dHeight = pCWin.m_dHeight;
		m_dElev = pCWin.m_dElev;
		m_dOffset = pCWin.m_dOffset;
		m_bLeft = pCWin.m_bLeft;
	}
	//　窗是否在墙上
	GMWall IsCorWinOnValid(final ArrayList<GMWall> lstWall){
		// Every segment must lie on some straight wall parallel to it (cross product under 0.001),
		// with both ends within half the wall width. The wall of the first segment is returned, or
		// null if any segment has no such wall or there are fewer than two points.
		boolean bFind =false;
		GMWall pWallS = null;
		for(int c=0; c < m_Pts.size()-1; c++){
			bFind = false;
			Point3d hp1 = m_Pts.get(c);
			Point3d hp2 = m_Pts.get(c+1);
			Vector3d hdir = (hp2.SubPoint(hp1));
			hdir.normalize();
			for(int i=0; i<lstWall.size(); i++){
				GMWall pWall = lstWall.get(i);
				if(pWall.m_bIsLine){
					Vector3d wdir = pWall.Direct();
					if(wdir.crossProduct(hdir).length() < 0.001){
						double zStart;
						double zHp = zStart = pWall.m_ptStart.z;
						// hp1 and hp2 are the stored points, so these assignments give the
						// window's vertices the wall's start z before the on-wall test.
						hp2.z = zStart;
						hp1.z = zHp;
						Point3d hpp1 = new Point3d(),hpp2= new Point3d();
						if(pWall.IsPointOn(hp1,hpp1,pWall.m_dWidth/2) &&
						   pWall.IsPointOn(hp2,hpp2,pWall.m_dWidth/2)){
							bFind = true;
							if(c==0)  pWallS = pWall;
							break;
						}
					}
				}
			}
			if(!bFind)	return null;
		}
		return pWallS;
	}
	//　收集窗所在的墙
	boolean CollectWall(final ArrayList<GMWall> lstTotal, ArrayList<GMWall> lstOnWall){
		// pt1 and pt2 only receive projections that are dropped here.
		Point3d pt1 = new Point3d();
		Point3d pt2 = new Point3d();
		for(int i=0; i<lstTotal.size(); i++){
			if(IsCorWinOnWall(lstTotal.get(i),pt1,pt2)){
				lstOnWall.add(lstTotal.get(i));
			}
		}
		// Succeeds when the number of matching walls equals the number of segments; only the count
		// is compared, not which segment each wall matched.
		return (lstOnWall.size()==m_Pts.size()-1);
	}

	//　窗是否在墙上，并返回窗在墙上的两个点 pt1,pt2
	boolean IsCorWinOnWall(GMWall pWall, Point3d pt1, Point3d pt2){
		if(!pWall.m_bIsLine)	return false;
		double wallminZ = pWall.m_ptStart.z;
		double wallmaxZ = pWall.m_ptStart.z + pWall.m_dHeight;
		Vector3d wdir = pWall.Direct();
		double windowminZ = m_dElev;
		double windowmaxZ = m_dElev + m_dHeight;
		// Rejects walls whose vertical range does not overlap the window's, and touching ranges
		// also fail. Example: a window from 400 to 2200 against a wall starting at 2200 gives
		// false.
		if(windowmaxZ <= wallminZ || windowminZ >= wallmaxZ)	return false;

		for(int c=0; c < m_Pts.size()-1; c++){
			Point3d hp1 = m_Pts.get(c);
			Point3d hp2 = m_Pts.get(c+1);
			Point3d hpp1 = new Point3d(),hpp2 = new Point3d();
			Vector3d hdir = hp2.SubPoint(hp1);
			hdir.normalize();
			// The first parallel segment whose two ends both lie within half the wall width wins,
			// and its projected points go to pt1 and pt2.
			if(wdir.crossProduct(hdir).length() < 0.001){
				double zStart;
				double zHp = zStart = pWall.m_ptStart.z;
				hp2.z = zStart;
				hp1.z = zHp;
				if(pWall.IsPointOn(hp1,hpp1,pWall.m_dWidth/2) &&
						pWall.IsPointOn(hp2,hpp2,pWall.m_dWidth/2)){
					pt1.set(hpp1);
					pt2.set(hpp2);
					return true;
				}
			}
		}
		return false;
	}

   void transformBy(final Matrix3d mat){
      // Transforms every stored vertex in place.
      for(int i=0; i<m_Pts.size(); i++){
         m_Pts.get(i).transformBy(mat);
      }
   }

   // 求第 nIndex 个点处指向窗外侧的偏移方向
   Vector3d getCurDir(int nIndex){
      // At an end vertex the result is the perpendicular of the adjoining segment. At an inner
      // vertex both adjoining segments are shifted by their perpendiculars, and the vector from
      // the vertex to where the shifted segments meet is returned, so its length grows at sharp
      // turns. At least two points are needed.
      Vector3d vDir = null;
      Vector3d vPerDir;
      if(nIndex ==0 || nIndex == m_Pts.size()-1){
         if(nIndex ==0)
            vDir = m_Pts.get(1).SubPoint(m_Pts.get(0));
         else if(nIndex == m_Pts.size()-1)
            vDir = m_Pts.get(nIndex).SubPoint(m_Pts.get(nIndex-1));
         vPerDir = vDir.normalize();
         vPerDir = vPerDir.perpVector();
         // With m_bLeft false, the perpendicular is reversed to the other side.
         if(!m_bLeft)  {
             vPerDir.set(-vPerDir.x,-vPerDir.y,-vPerDir.z);
         }
         return vPerDir;
      }
      else {
         vDir = m_Pts.get(nIndex).SubPoint(m_Pts.get(nIndex-1));
         Vector3d vDir1 = m_Pts.get(nIndex+1).SubPoint(m_Pts.get(nIndex));
         vDir = vDir.normalize();
         vDir1 = vDir1.normalize();
         Vector3d vPerDir1 = vDir.perpVector();
         Vector3d vPerDir11= vDir1.perpVector();
         if(!m_bLeft) {
             vPerDir1.set(-vPerDir1.x,-vPerDir1.y,-vPerDir1.z);
             vPerDir11.set(-vPerDir11.x,-vPerDir11.y,-vPerDir11.z);
         }
         GSPathSeg seg1 = new GSPathSeg(), seg2 = new GSPathSeg();
         seg1.m_ptStart = m_Pts.get(nIndex).plus(vPerDir1);
         seg1.m_ptEnd = m_Pts.get(nIndex-1).plus(vPerDir1);
         seg2.m_ptStart = m_Pts.get(nIndex).plus(vPerDir11);
         seg2.m_ptEnd = m_Pts.get(nIndex+1).plus(vPerDir11);
         Point3d ptInt1 = new Point3d(), ptInt2 = new Point3d();
         int[] nNum = new int[1];
         // If the perpendiculars are unit length, a right-angle turn meets at the vertex plus both
         // perpendiculars, a vector about 1.414 long. Scaled by an offset, it keeps both sides at
         // the full distance.
         if(seg1.intersectWith(seg2,ptInt1,ptInt2,nNum,3)){
            Point3d pt = ptInt1;
            vPerDir = pt.SubPoint(m_Pts.get(nIndex));
          }
          else {
             // When no intersection is found, as with collinear segments, the average of the two
             // perpendiculars is used instead.
             vPerDir1.set((vPerDir1.x+vPerDir11.x)/2.0,(vPerDir1.y+vPerDir11.y)/2.0,(vPerDir1.z+vPerDir11.z)/2.0);
            vPerDir = new Vector3d(vPerDir1);
          }
          return vPerDir;
      }
   }
	void GetWinPoly(double dWallWidth, ArrayList<Point3d> plIn, ArrayList<Point3d> plOut) {
		// Each vertex moves half the wall width to both sides along getCurDir; for a 240 wall that
		// is 120 each way, giving matching inner and outer polylines.
		double dOffset = dWallWidth/2.0;
		for(int i=0;i<m_Pts.size(); i++){
    		Vector3d vDir = getCurDir(i);
      		Point3d pt = m_Pts.get(i);
      		plIn.add(pt.subtract(vDir.scale(dOffset)));
      		plOut.add(pt.plus(vDir.scale(dOffset)));
    	}
	}

	boolean GetOffsetOuterPoly(double dWallWidth, double dInLen, ArrayList<Point3d> plOut, ArrayList<Point3d>plIn){
		// The outer side moves out by m_dOffset and the inner side back by half the wall width
		// plus dInLen. With the 120 and 10 used by hitTest and getExtents, that is 600 out and 70
		// in by default. The method always returns true.
		double dOffset = m_dOffset;
		double dOffsetIn = dWallWidth/2.0+dInLen;
		for(int i=0;i<m_Pts.size(); i++){
    		Vector3d vDir = getCurDir(i);
      		Point3d pt = m_Pts.get(i);
      		plIn.add(pt.subtract(vDir.scale(dOffsetIn)));
      		plOut.add(pt.plus(vDir.scale(dOffset)));
    	}
    	return true;
	}
	void  GetOffsetPtRefs(Point3d ptPick, Point3d ptPick1) {
    		// Only the first segment is used: the two picks sit m_dOffset + 200 (800 by default)
    		// on either side of the first point, flattened to z 0.
    		Vector3d vDir = m_Pts.get(1).SubPoint(m_Pts.get(0));
     		vDir = vDir.normalize();
     		Vector3d vPerDir = vDir.perpVector();
		ptPick.set(m_Pts.get(0).plus(vPerDir.scale((m_dOffset+200))));
		ptPick1.set(m_Pts.get(0).subtract(vPerDir.scale((m_dOffset+200))));
     		ptPick1.z = 0.0;
     		ptPick.z = 0.0;
     		// Swaps the picks so that whether ptPick is left of the first segment, as IsPointLeft
     		// judges it, matches m_bLeft.
     		if(GGeFunc.IsPointLeft(m_Pts.get(0), vDir, ptPick) != m_bLeft) {
         		Point3d pt = new Point3d(ptPick1);
         		ptPick1.set(ptPick);
         		ptPick.set(pt);
      		}
   	}

  	public void CreateCorwinProxy(ArrayList<GMDWin> lstDWin){
  		// One GMDWin per segment, centred on its midpoint, as wide as the segment and facing along
  		// its perpendicular. m_pRef points back here so movePt can find and resize it.
  		for(int i=0; i<m_Pts.size()-1; i++){
   		Point3d ptPosition = GGeFunc.MidPoint(m_Pts.get(i),m_Pts.get(i+1));
   		Vector3d vDir = m_Pts.get(i+1).SubPoint(m_Pts.get(i));
   		double dWid = vDir.length();
   		vDir = vDir.normalize();
   		vDir = vDir.perpVector(); 
   		GMDWin pDWin = new GMDWin(ptPosition,dWid,vDir,m_dHeight,8,1,m_dElev,1);
   		pDWin.m_dThick = m_dOffset;
   		pDWin.m_pRef = this;
   		lstDWin.add(pDWin);
   	}
  }

  public GInfo addHitInfo(String info, int nType,  Point3d pt){
  	GInfo pInfo = new GInfo(nType, info, pt);
  	m_lstInfo.add(pInfo);
  	return pInfo;
  }

  public boolean removeInfo(GMSegOnPt pOn){
  	// Removes only the first entry whose reference is pOn, compared by identity.
  	GInfo pInfo = findInfo(pOn);
  	if(pInfo != null){
  		m_lstInfo.remove(pInfo);
  		return true;
  	}
  	return false;
  }

  public GInfo findInfo(GMSegOnPt pOn){
  	GInfo pInfo;
  	// Matches by object identity, not equality, and returns the first match or null.
  	for(int i=0; i<m_lstInfo.size(); i++){
  		pInfo = m_lstInfo.get(i);
  		if(pInfo.m_pRef == pOn){
  			return pInfo;
  		}
  	}
  	return null;
  }

  public void collectSortSeg(ArrayList<GSPathSeg> lstSeg){
   	// Inserts each segment before the first existing one that is longer, so the list stays sorted
   	// by ascending length and equal lengths keep insertion order. Segments already in lstSeg take
   	// part in the ordering.
   	for(int i=0; i<m_Pts.size()-1; i++){
   		GSPathSeg seg = new GSPathSeg(m_Pts.get(i),m_Pts.get(i+1));
   		int j=0;
   		double dLen = seg.length();
   		for(; j<lstSeg.size(); j++){
   			GSPathSeg seg1 = lstSeg.get(j);
   			if(seg1.length() > dLen){
   				break;
   			}
   		}
   		lstSeg.add(j,seg);
   	}
  }

  public GMWall hitTest(Point3d ptCoord, Point3d mPtHit, double dTol, ArrayList<GMWall> lstWall){
  	ArrayList<GMWall> lstOnWall = new ArrayList<>();
  	ArrayList<GSPathSeg> lstSeg;
  	CollectWall(lstWall,lstOnWall);
  	if(m_nType==0){
  		lstSeg = new ArrayList<>();
  		collectSortSeg(lstSeg);
	   	// Shortest segments are tried first, so when a pick is within dTol of several segments,
	   	// the shortest one decides the wall.
	   	for(int i=0; i<lstSeg.size(); i++){
	   		GSPathSeg seg = lstSeg.get(i);
	   		if(seg.IsPointOn(ptCoord,mPtHit,dTol)){
	   			return getHitWall(lstOnWall,seg);
	   		}
	   	}

  	}
  	else {
      	ArrayList<Point3d> lstOut = new ArrayList<>();
      	ArrayList<Point3d> lstIn = new ArrayList<>();
		if(GetOffsetOuterPoly(120,10,lstOut,lstIn)){
        		// Appending the inner points in reverse closes the outer and inner polylines into
        		// one band polygon.
        		for(int j=lstIn.size()-1; j>=0; j--)
				lstOut.add(lstIn.get(j));
        		Point3d pa[] = new Point3d[lstOut.size()];
        		lstOut.toArray(pa);
        		if(GGeFunc.IsPointIn(pa,lstOut.size(),ptCoord, 100) > 0){
        			double dMinDist = 1000000;
        			int nHitIndex = -1;
        			Point3d ptHit = new Point3d();
        			int i=0;
        			// Inside the band, the nearest segment for which Zptlndist reports 1 is
        			// chosen, and the point it returns goes to mPtHit.
        			for(; i<m_Pts.size()-1; i++){
        				double dDist[] = new double[1];
        				int nRet = GGeFunc.Zptlndist(ptCoord,m_Pts.get(i), m_Pts.get(i+1), dDist, ptHit);
        				if(nRet == 1){
        					if(dDist[0]<dMinDist){
        						dMinDist = dDist[0];
        						nHitIndex = i;
        						mPtHit.set(ptHit);
        					}
        				}
        			}
        			if(nHitIndex>=0){
        				return getHitWall(lstOnWall,new GSPathSeg(m_Pts.get(nHitIndex),m_Pts.get(nHitIndex+1)));
        			}

        			// If no segment qualified, falls back to the tolerance test used for type 0.
        			lstSeg = new ArrayList<GSPathSeg>();
				 	collectSortSeg(lstSeg);
				   	for(i=0; i<lstSeg.size(); i++){
				   		GSPathSeg seg = lstSeg.get(i);
				   		if(seg.IsPointOn(ptCoord,mPtHit,dTol)){
				   			return getHitWall(lstOnWall,seg);
				   		}
				   	}
        		}
        	}
   	}
   	return null;
  }

  private GMWall getHitWall(ArrayList<GMWall> lstOnWall, GSPathSeg seg) {
    // A wall matches when its non-corner window point from getPointAtWall lies within 1 unit of
    // either end of seg; the first such wall in list order is returned.
    for(int jj =0; jj<lstOnWall.size(); jj++){
      GMWall pWall = lstOnWall.get(jj);
      Point3d pt = getPointAtWall(pWall);
      if(pt != null){
        if(seg.m_ptStart.distanceTo(pt) < 1 || seg.m_ptEnd.distanceTo(pt) < 1){
          return pWall;
        }
      }
    }
    return null;
  }

  	public boolean movePt(GMWall pWall, Point3d ptOld, Point3d ptNew){

  		// ptC is the window vertex at an end of the wall. If there is none, a clone with the moved
  		// end placed at ptNew is tried, so the corner can be the one the move is about to reach.
  		Point3d ptC = getCornerPointAtWall(pWall);
  		if(ptC == null){
  			GMWall pWall1 = pWall.clone();
  			if(pWall1.m_ptStart.distanceTo(ptOld) < 1){
  				pWall1.m_ptStart.set(ptNew);
  			}
  			else {
  				pWall1.m_ptEnd.set(ptNew);
  			}
  			ptC = getCornerPointAtWall(pWall1);
  			if(ptC == null)  return false;
  		}

  		// ptOn and ptC are stored vertices, so the set calls below move the window itself.
  		Point3d ptOn = getPointAtWall(pWall);
  		if(ptOn == null)	return false;

  		double dLen = ptC.distanceTo(ptOn);
  		Vector3d vOrg = ptOn.SubPoint(ptC).normalize();
  		if(ptC.distanceTo(ptOld) < 1){
  			ptC.set(ptNew);
  		}
  		Vector3d vDir;
  		// vDir runs along the wall as it will be after the move, from start to end, and dWallLen
  		// is its new length.
  		if(pWall.m_ptStart.distanceTo(ptOld) < 1){
  			vDir = pWall.m_ptEnd.SubPoint(ptNew).normalize();
  		}
  		else {
  			vDir = ptNew.SubPoint(pWall.m_ptStart).normalize();
  		}
  		double dWallLen;
			if(ptOld.distanceTo(pWall.m_ptStart) < 1){
				dWallLen = ptNew.distanceTo(pWall.m_ptEnd);
			}
			else{
				dWallLen = ptNew.distanceTo(pWall.m_ptStart);
			}
  		// Keeps the window inside the new wall: dLen 3000 on a new 2000 wall becomes 1895, while
  		// on an 80 wall 80 - 105 is negative, so 65 is used.
  		if(dLen>dWallLen){
  			dLen = dWallLen-105;
  			if(dLen<0)  dLen = 65;
  		}
  		
  		// The dot product keeps ptOn on the same side of the corner as before the move.
  		if(vOrg.dotProduct(vDir) > 0){
  			ptOn.set(ptC.plus(vDir.scale(dLen)));
  		}
  		else {
  			ptOn.set(ptC.subtract(vDir.scale(dLen)));
  		}

  		// Only kind-8 proxies created for this window are updated: each keeps its z and takes the
  		// new midpoint and width.
  		for(int i=0; i<pWall.m_lstDWin.size(); i++){
  			GMDWin pDWin = pWall.m_lstDWin.get(i);
  			if(pDWin.m_DwKind == 8){
  				if(pDWin.m_pRef == this){
	  				Point3d ptMid = GGeFunc.MidPoint(ptOn,ptC);
	  				pDWin.m_ptPosition.set(ptMid.x,ptMid.y,pDWin.m_ptPosition.z);
	  				pDWin.m_dWidth = ptOn.distanceTo(ptC);
  				}
  			}
  		}
  		return true;
  	}

  	public Point3d getPointAtWall(GMWall pWall){
  		// Returns the first stored vertex itself, not a copy, that is more than 1 unit from both
  		// wall ends yet within 60 of the wall.
  		for(int i=0; i<m_Pts.size(); i++){
  			Point3d pt = m_Pts.get(i);
  			// 不是夹点就看是否在墙上
  			if(pt.distanceTo(pWall.m_ptStart) > 1 && pt.distanceTo(pWall.m_ptEnd) > 1){
  				Point3d ptOn = new Point3d();
  				if(pWall.IsPointOn(pt,ptOn,60)){
  					return pt;
  				}
  			}
  		}
  		return null;
  	}

  	public Point3d getCornerPointAtWall(GMWall pWall){
  		// Returns the first stored vertex within 1 unit of either wall end, or null.
  		for(int i=0; i<m_Pts.size(); i++){
  			Point3d pt = m_Pts.get(i);
  			// 是夹点
  			if(pt.distanceTo(pWall.m_ptStart) < 1 || pt.distanceTo(pWall.m_ptEnd) < 1){
  				return pt;
  			}
  		}
  		return null;
  	}

  	public void getExtents(GExtents ext){
  		if(m_nType == 0){
  			// For type 0 the extents include every point.
  			for(int i=0; i<m_Pts.size(); i++){
  				ext.addPoint(m_Pts.get(i));
  			}
  		}
  		else {
			// Other types use the same band polygon as hitTest, so the extents cover the offset
			// points around the window rather than its own vertices.
			ArrayList<Point3d> lstOut = new ArrayList<>();
			ArrayList<Point3d> lstIn = new ArrayList<>();
			if(GetOffsetOuterPoly(120,10,lstOut,lstIn)){
				int j;
				for(j=lstIn.size()-1; j>=0; j--){
					lstOut.add(lstIn.get(j));
				}
				for(j=0;j<lstOut.size(); j++){
					ext.addPoint(lstOut.get(j));
				}
			}
  		}
  	}
}
