/*
 * GMWall is a wall with a width that splits its centre line into ordered inner segments: plain
 * wall pieces, openings and columns. It turns those segments into closed display outlines and
 * dimensions. GenInnerSeg builds m_lstInnerSeg by splitting one full-length segment with
 * insertInnerSeg and insertSeg. It then calls genSegDisplay and copies the m_nSure flags back from
 * the previous segments. DecideSegPos and InnerSegChange spread the m_nSure bits and the
 * neighbours' m_nSurePos bits along that list. After the wall's end points change, autoMoveCG and
 * autoMoveWallDWin move the attached columns, girders, openings and info points back onto the
 * wall. GenWallPts, getInnerSegs and assertInnerSeg build the segments on first use, when the list
 * is empty.
 */
package com.renlalio.cloudlib.drawing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/*
墙在 内外复线的基础上增加了墙身宽度

墙的起点终点 为中心线的起点终点
*/

public class GMWall extends GSPathSeg{
 
// 约束条件取值
static final int SUREHOR = 1;
/**
 * SureAxis writes these codes into m_nConstraints: 1 for a near-horizontal wall and 2 for a
 * near-vertical one; 0 stays only while neither test has passed.
 */
static final int SURENO = 0;
static final int SUREVER = 2;

/**
 * Openings hosted by this wall. GenInnerSeg removes any opening it cannot place on a plain
 * segment, both here and from the manager's list, and SortDWin orders them by distance from
 * m_ptStart.
 */
public ArrayList<GMDWin>	m_lstDWin = new ArrayList<>();
/**
 * ChangeInnerLen sets this to true after it moves the end point.
 */
public boolean			 m_bSure = false;//墙洞共同作用  确定了新的墙长
int			m_nConstraints	= 0;    // 约束条件 0 未 1 水平 2 垂直
int			m_handle		= 0;      // 句柄

/**
 * Info points tied to the wall. autoMoveWallDWin projects them back onto the wall line, and
 * findInfo and removeInfo look them up by their m_pRef.
 */
public ArrayList<GInfo>  m_lstInfo = new ArrayList<GInfo>(); // 动态尺寸信息
//实体附加信息
public double		 m_dWidth;
double		 m_dHeight = 3000;      // 墙高
/**
 * Kept in order from start to end along the wall. An empty list means it has not been built yet,
 * and several callers then run GenInnerSeg first.
 */
public ArrayList <GMWallInnerSeg> m_lstInnerSeg = new ArrayList<GMWallInnerSeg>();

GMWall() {
	m_dWidth = 120;
}

/**
 * Only the base geometry and the width are copied. The opening, info and inner-segment lists start
 * empty and the height falls back to its field default of 3000.
 */
GMWall(GMWall pWall) {
	super(pWall); 
	m_dWidth = pWall.m_dWidth;
}

GMWall(Point3d ptS, Point3d ptE) {
	super(ptS, ptE); 
	m_dWidth = 120;
}

@Override
protected GMWall clone() {
	return new GMWall(this);
} 

/**
 * Adds the wall start and the wall end. When bGenDWin is set it also adds the end point of every
 * inner segment but the last, which are the inner break points. For example, wall, opening, wall
 * gives start, two break points and end, so four points.
 */
void GenWallPts(ArrayList<Point3d> lstPt,boolean bGenDWin, ModelManager man){
	if (m_lstInnerSeg.size() == 0)
		GenInnerSeg(man); 
	lstPt.add(new Point3d(m_ptStart));
	if (bGenDWin) {
		for (int i = 0; i < m_lstInnerSeg.size() - 1; i++) {
			GMWallInnerSeg seg = m_lstInnerSeg.get(i);
				lstPt.add(new Point3d(seg.m_ptEnd));
		}
	}
	lstPt.add(new Point3d(m_ptEnd));
}
/**
 * Builds one SegProp per inner segment. When a change node refers to the same segment object, its
 * m_nSureIdle is used as the parallel value; otherwise the segment's own low bits are used.
 * Position certainty then spreads inward from each wall end over runs of value-2 segments. The
 * results are ORed back into each m_nSure and marked on the referenced opening or column.
 */
public void DecideSegPos(ArrayList<SegChangeNode> lstNode) {
	int n = m_lstInnerSeg.size();
	ArrayList<SegProp> lstAll = new ArrayList<>();
	int i;
	for (i = 0; i < n; i++) {
		GMWallInnerSeg pSeg = m_lstInnerSeg.get(i);
		boolean bFind = false;
		for (int j = 0; j < lstNode.size(); j++) {
			SegChangeNode pNode = lstNode.get(j);
			if (pNode.m_seg == pSeg) {
				bFind = true;
				SegProp pNew = new SegProp(pNode);
				// A segment that already carries bit 2 keeps parallel value 2 even if the change
				// node gives another value.
				if ((pSeg.m_nSure & 2) == 2)// near
					pNew.m_nSurePar = 2;
				lstAll.add(pNew);
				break;
			}
		}
		if (!bFind) {
			SegProp pNode = new SegProp(pSeg);
			lstAll.add(pNode);
		}
	}
	if (lstAll.size() == 0)
		return;
	SegProp pStartNode = lstAll.get(0);
	// An end segment with value 2 is tied to the wall end, so its position counts as fixed.
	if (pStartNode.m_nSurePar == 2)
		pStartNode.m_bSurePos = true;
	SegProp pEndNode = lstAll.get(lstAll.size() - 1);
	if (pEndNode.m_nSurePar == 2)
		pEndNode.m_bSurePos = true;
	// Only a run of value-2 segments with no break reaches this far. For values [2,2,1,2], indices
	// 0 and 1 are fixed from the start. Index 3 is fixed from the end, and the walk from the end
	// stops at index 2 because its value is 1.
	if (pStartNode.m_bSurePos) {// 一行的情况
		for (i = 1; i < lstAll.size(); i++) {
			SegProp pNode = lstAll.get(i);
			if (pNode.m_nSurePar != 2)
				break;
			pNode.m_bSurePos = true;
		}
	}
	if (pEndNode.m_bSurePos) {// 一行的情况
		for (i = lstAll.size() - 2; i >= 0; i--) {
			SegProp pNode = lstAll.get(i);
			if (pNode.m_nSurePar != 2)
				break;
			pNode.m_bSurePos = true;
		}
	}
	int n1 = 0, n2 = 0;
	for (i = 0; i < lstAll.size(); i++) {
		SegProp pNode = lstAll.get(i);
		// An OR, so the bits already set on the segment are kept. Bit 4 records a fixed position
		// further down.
		pNode.m_seg.m_nSure  |=pNode.m_nSurePar;
		if (pNode.m_nSurePar == 2) {
			n2++;
			if (pNode.m_seg.m_pRefDWin != null)
				pNode.m_seg.m_pRefDWin.m_bSurePar=true; 
			if (pNode.m_seg.m_pRefColu != null)
				pNode.m_seg.m_pRefColu.m_bSurePar=true; 
		} else if (pNode.m_nSurePar == 1)
			n1++;
		if (pNode.m_bSurePos) {
			pNode.m_seg.m_nSure |= 4;
			if (pNode.m_seg.m_pRefDWin != null)
				pNode.m_seg.m_pRefDWin.m_nSurePos = 1;
			if (pNode.m_seg.m_pRefColu != null)
				pNode.m_seg.m_pRefColu.m_nSurePos = 1;
		}
	}
	// If some segment has neither value 1 nor value 2, each value-1 segment loses all its flags.
	// For example, values [2,1,0,2] give 3 < 4, so the second segment's m_nSure becomes 0, which
	// also drops any bit 4 just set.
	if (n1 + n2 < lstAll.size()) {
		for (i = 0; i < lstAll.size(); i++) {
			SegProp pNode = lstAll.get(i);
			if (pNode.m_nSurePar == 1)
				pNode.m_seg.m_nSure = 0;
		}
	}
}
/**
 * Working copy of one segment's flags: m_nSurePar holds the low two bits of m_nSure and m_bSurePos
 * holds bit 4. The change-node form takes m_nSureIdle and starts with no fixed position.
 */
class SegProp{
	GMWallInnerSeg m_seg= null;
	int m_nSurePar			 ;
	boolean m_bSurePos			 ;
	SegProp(  GMWallInnerSeg pSeg){
				m_seg= pSeg ;
				m_nSurePar = pSeg.m_nSure & 3;
				m_bSurePos = (pSeg.m_nSure & 4) == 4;
		     } 
	SegProp(SegChangeNode pNode ){
				m_seg= pNode.m_seg ;
				m_nSurePar = pNode.m_nSureIdle ;
		       m_bSurePos = false;
	}
};

/**
 * The old list is kept only so that matching segments can get their m_nSure back at the end. Every
 * inner segment is rebuilt from the wall geometry.
 */
public void GenInnerSeg(ModelManager man) { 
	//prestep: backup lstInnerSeg
	ArrayList <GMWallInnerSeg> lstInnerSegBak = new ArrayList <>();
	lstInnerSegBak.addAll(m_lstInnerSeg);

	m_lstInnerSeg.clear();
	GSSeg centerseg = new GSSeg();
	GSSeg inseg = new GSSeg();
	GSSeg outseg = new GSSeg();
	boolean bGet = false;
	// The cell that is not the manager's exterior room counts as the inner room. If m_pLCell is
	// the exterior room, the inner room is the right cell; otherwise it is the left cell and the
	// right cell counts as outer.
	GMRoom pInRoom = (GMRoom) (m_pLCell == man.m_pExtRoom ? m_pRCell : m_pLCell);
	GMRoom pOutRoom = (GMRoom) (m_pLCell == man.m_pExtRoom ? m_pLCell : m_pRCell);
	// Both cells must exist and both contour lookups must succeed. The null checks come first, so
	// GetToCellSeg is never handed a missing cell.
	if (m_pLCell != null && m_pRCell != null
			&& GetToCellSeg(pInRoom, inseg)
			&& GetToCellSeg(pOutRoom, outseg)) {
		bGet = true;
	}
	// GetToCellVec flips the perpendicular unless the left cell is the room passed in, so the sign
	// of vDir depends on which side the inner room lies.
	Vector3d vDir = GetToCellVec(pInRoom);
	if (!bGet) {
		centerseg.m_ptStart.set(m_ptStart);
		centerseg.m_ptEnd.set(m_ptEnd);
		// Without room contours, both faces come from the centre line. For width 120 the inner
		// face is the centre moved 60 along vDir and the outer face is the centre moved 60 against
		// it.
		inseg.m_ptStart.set(centerseg.m_ptStart.plus(vDir.scale(m_dWidth / 2)));
		inseg.m_ptEnd.set(centerseg.m_ptEnd.plus(vDir.scale(m_dWidth / 2)));
		outseg.m_ptStart.set(centerseg.m_ptStart.subtract(vDir.scale(m_dWidth / 2)));
		outseg.m_ptEnd.set(centerseg.m_ptEnd.subtract(vDir.scale(m_dWidth / 2)));
		centerseg.m_ptStart.set(m_ptStart);
		centerseg.m_ptEnd.set(m_ptEnd);
	} else {
		Vector3d vDir1 = vDir.negate();
		// With contours, the centre line is the inner contour moved half the width back against
		// vDir.
		centerseg.m_ptStart.set(inseg.m_ptStart.plus(vDir1.scale(m_dWidth / 2)));
		centerseg.m_ptEnd.set(inseg.m_ptEnd.plus(vDir1.scale(m_dWidth / 2)));
	}
	Point3d pt1 = new Point3d(), pt2 = new Point3d();
	// One segment spanning the whole centre line; each insertion below splits a plain segment of
	// it.
	GMWallInnerSeg pSeg = new GMWallInnerSeg(centerseg.m_ptStart,
			centerseg.m_ptEnd, this);
	m_lstInnerSeg.add(pSeg);
	int i;
	for (i = 0; i < m_lstDWin.size(); i++) {
		GMDWin pDWin = m_lstDWin.get(i);
		// The opening's side points for its cover width, flattened to z = 0 so they can match the
		// plan segments.
		pDWin.GetSidePoint(pDWin.GetDWCoverWidth(), pt1, pt2);         
		pt1.z=pt2.z=0;
		GMWallInnerSeg pSeg1 = new GMWallInnerSeg(pt1, pt2, pDWin, this);
		// An opening whose side points fall on no plain segment is removed from the wall and the
		// manager. i-- makes the loop revisit the index that now holds the next opening.
		if (!insertInnerSeg(m_lstInnerSeg, centerseg, pSeg1)) {
			m_lstDWin.remove(i);
			man.m_lstDWin.remove(pDWin);
			i--; 
		} else {// 计算后墙洞在墙上的尺寸
			// The opening width is cut to the length actually set into the wall. For example,
			// width 900 with an 850-long segment becomes 850.
			if (pSeg1.length() < pDWin.m_dWidth)
				pDWin.m_dWidth = pSeg1.length();
		}
	}
	// Only columns whose m_pParWall is this wall are cut in. A column that cannot be inserted is
	// removed from the manager's column list.
	for (i = 0; i < man.m_lstColumn.size(); i++) {
		GMColu pColu = man.m_lstColumn.get(i);
		if (pColu.m_pParWall == this) {
			pColu.GetSidePoint(this, pt1, pt2);    
			GMWallInnerSeg pSeg1 = new GMWallInnerSeg(pt1, pt2, pColu, this);
			if (!insertInnerSeg(m_lstInnerSeg, centerseg, pSeg1)) {
				man.m_lstColumn.remove(i);
				i--; 
			} 
		}
	}
	genSegDisplay( centerseg,  inseg,  outseg,  vDir);
	// A new segment takes its m_nSure from the first old segment it matches by equal(). For a
	// matched plain segment, a left neighbour with m_nSurePos bit 2 or a right neighbour with bit
	// 1 then sets m_nSure to 2, replacing the restored value. These are the same bits
	// InnerSegChange sets.
	for (i = 0; i < m_lstInnerSeg.size(); i++) {
		GMWallInnerSeg seg = m_lstInnerSeg.get(i);
		boolean bFind = false;
		int kk = 0;
		GMWallInnerSeg segBak = null;
		for (kk = 0; kk < lstInnerSegBak.size(); kk++) {
			segBak = lstInnerSegBak.get(kk);
			if (seg.equal(segBak)) {
				seg.m_nSure = segBak.m_nSure;
				bFind = true;
				break;
			}
		}
		if (bFind) {
			if (seg.m_nType==0) {
				boolean bSet = false;
				if (i > 0) {
					GMWallInnerSeg segLeft = m_lstInnerSeg.get(i - 1);
					// 引用情况
					if (segLeft.m_nType==1 && (segLeft.m_pRefDWin.m_nSurePos& 2)== 2) {
						seg.m_nSure=2;
						bSet = true;
					}
					// 引用情况
					if (segLeft.m_nType ==2 && (segLeft.m_pRefColu.m_nSurePos& 2)==2) {
						seg.m_nSure=2;
						bSet = true;
					}
				}
				if (!bSet && i < m_lstInnerSeg.size() - 1) {
					GMWallInnerSeg segRight = m_lstInnerSeg.get(i + 1);
					if (segRight.m_nType==1 && (segRight.m_pRefDWin.m_nSurePos & 1)==1) {
						seg.m_nSure =2;
					}
					if (segRight.m_nType==2 && (segRight.m_pRefColu.m_nSurePos & 1)== 1) {
						seg.m_nSure=2;
					}
				}
			}
		}
	}
}
 
/**
 * Uses the same face derivation as GenInnerSeg, but the inner face comes from the manager's
 * current room and the outer from its exterior room. A null current room falls back to offsetting
 * the centre line, and the segment list itself is left unchanged.
 */
void genSegDisplay(ModelManager man) {
	GSSeg centerseg = new GSSeg();
	GSSeg inseg = new GSSeg();
	GSSeg outseg = new GSSeg();
	boolean bGet = false;
	if (man.m_pCurRoom != null && GetToCellSeg(man.m_pCurRoom, inseg)
			&& GetToCellSeg(man.m_pExtRoom, outseg)) {
		bGet = true;
	}
	Vector3d vDir = GetToCellVec(man.m_pCurRoom);
	if (!bGet) {
		centerseg.m_ptStart.set(m_ptStart);
		centerseg.m_ptEnd.set(m_ptEnd);
		inseg.m_ptStart.set(centerseg.m_ptStart.plus(vDir.scale(m_dWidth / 2)));
		inseg.m_ptEnd.set(centerseg.m_ptEnd.plus(vDir.scale(m_dWidth / 2)));
		outseg.m_ptStart.set(centerseg.m_ptStart.subtract(vDir.scale(m_dWidth / 2)));
		outseg.m_ptEnd.set(centerseg.m_ptEnd.subtract(vDir.scale(m_dWidth / 2)));
		centerseg.m_ptStart.set(m_ptStart);
		centerseg.m_ptEnd.set(m_ptEnd);
	} else {
		Vector3d vDir1 = vDir.negate();
		centerseg.m_ptStart.set(inseg.m_ptStart.plus(vDir1.scale(m_dWidth / 2)));
		centerseg.m_ptEnd.set(inseg.m_ptEnd.plus(vDir1.scale(m_dWidth / 2)));
	}
	genSegDisplay( centerseg,  inseg,  outseg,  vDir);
}
/**
 * Gives every segment except type 1 a closed outline, so type-1 segments show as gaps in the wall,
 * and gives each segment a dimension on the vDir face. The segments must already exist.
 */
void genSegDisplay(GSSeg centerseg,GSSeg inseg,GSSeg outseg,Vector3d vDir){
	int i;
	Point3d pt1, pt2 ;
	// The centre line is reset to the wall end points, replacing whatever the caller derived.
	centerseg.m_ptStart.set(m_ptStart) ;
	centerseg.m_ptEnd.set(m_ptEnd) ;
	for (i = 0; i < m_lstInnerSeg.size(); i++) {
		GMWallInnerSeg seg = m_lstInnerSeg.get(i);

		if (seg.m_nType!=1) {
			// 生成shape
			ArrayList <Point3d> lstPt = new ArrayList<>();
			// A lone segment draws the whole wall as six points: inner, centre and outer at the
			// start, then outer, centre and inner at the end.
			if (m_lstInnerSeg.size() == 1) {
				lstPt .add ( inseg.m_ptStart);
				lstPt .add ( centerseg.m_ptStart);
				lstPt .add ( outseg.m_ptStart);
				lstPt .add ( outseg.m_ptEnd);
				lstPt .add (centerseg.m_ptEnd);
				lstPt.add (inseg.m_ptEnd);
			} else {
				if (seg == m_lstInnerSeg.get(0)) {
					lstPt .add ( inseg.m_ptStart);
					lstPt .add ( centerseg.m_ptStart);
					lstPt .add ( outseg.m_ptStart);
					lstPt .add ( seg.m_ptEnd.subtract(vDir.scale(m_dWidth / 2)) );
					lstPt .add (seg.m_ptEnd.plus(vDir.scale(m_dWidth / 2)) );
				} else if (seg == m_lstInnerSeg.get(m_lstInnerSeg.size() - 1)) {
					lstPt .add (inseg.m_ptEnd);
					lstPt .add ( centerseg.m_ptEnd) ;
					lstPt .add (outseg.m_ptEnd);
					lstPt .add ( seg.m_ptStart.subtract(vDir.scale(m_dWidth / 2)));
					lstPt .add ( seg.m_ptStart.plus(vDir.scale(m_dWidth / 2)));
				} else {// 中间都是矩形
					lstPt .add (seg.m_ptStart.plus(vDir.scale(m_dWidth / 2)));
					lstPt .add ( seg.m_ptStart.subtract(vDir.scale(m_dWidth / 2)));
					lstPt .add ( seg.m_ptEnd.subtract(vDir.scale(m_dWidth / 2)));
					lstPt .add ( seg.m_ptEnd.plus(vDir.scale(m_dWidth / 2)));
				}
			}
			seg.m_plShape = new GPolyline(lstPt);
			seg.m_plShape.setClosed(true);
		}
		// 生成尺寸标注
		pt1 = seg.m_ptStart.plus(vDir.scale(m_dWidth / 2));
		pt2 = seg.m_ptEnd.plus(vDir.scale(m_dWidth / 2));
		// The dimension is placed on the segment's end points moved half the width along vDir,
		// with the direction argument opposite to vDir.
		seg.m_pDim= new GDimension(pt1, pt2, vDir.negate());

	}
}
// 向lstInner里插入segInsert,如果插入成功,返回TRUE
private boolean insertInnerSeg(ArrayList<GMWallInnerSeg> lstInner,
		GSSeg centerseg, GMWallInnerSeg pInsertSeg) {
	boolean bResult = false;

	for (int i = 0; i < lstInner.size(); i++) {
		GMWallInnerSeg pSeg = lstInner.get(i);
		if (pSeg.m_nType==0) {
			ArrayList<GMWallInnerSeg> lstResult = new ArrayList<GMWallInnerSeg>();
			if (insertSeg(pSeg, pInsertSeg, lstResult)) {
				if (pInsertSeg.m_nType==1 && pInsertSeg.m_pRefDWin.m_DwKind == 8
						&& pInsertSeg.m_pRefDWin.m_pRef != null) {
					// 角窗: 按角点靠近墙的哪一端决定插入方式
					GMCorWin pC = pInsertSeg.m_pRefDWin.m_pRef;
					Point3d ptC = pC.getCornerPointAtWall(this);
					if (ptC != null) {
						if (ptC.distanceTo(m_ptStart) < ptC
								.distanceTo(m_ptEnd)) {
							lstInner.remove(i);
							lstInner.add(i, lstResult.get(0));
							lstInner.add(i + 1, lstResult.get(1));
						} else {
							lstInner.add(i + 1, lstResult.get(0));
						}
					}
				} else {
					lstInner.add(i + 1, lstResult.get(0));
					lstInner.add(i + 2, lstResult.get(1));
				}
				return true;
			}
		}
	}
	return bResult;
}
 
/**
 * Checks both insert end points against pSeg with IsPointOn (last argument 2). For host
 * (0,0)-(3000,0) and insert (1000,0)-(1900,0), the host becomes 0–1000 and the results are the
 * insert and a new 1900–3000 segment. If neither end point lies on the host, nothing is changed
 * and false is returned.
 */
public boolean insertSeg(GMWallInnerSeg pSeg, GMWallInnerSeg pInsertSeg,
		ArrayList<GMWallInnerSeg> lstResult) {
	Point3d pt3 = new Point3d();
	boolean bRet1, bRet2;
	bRet1 = pSeg.IsPointOn(pInsertSeg.m_ptStart, pt3, 2);
	bRet2 = pSeg.IsPointOn(pInsertSeg.m_ptEnd, pt3, 2);
	GMWallInnerSeg pSeg1;
	Point3d ptEnd = new Point3d(pSeg.m_ptEnd);
	if (bRet1 && bRet2) {
		pSeg.m_ptEnd.set(pInsertSeg.m_ptStart) ;
		lstResult.add(pInsertSeg);
		pSeg1 = new GMWallInnerSeg(pInsertSeg.m_ptEnd, ptEnd, this);
		lstResult.add(pSeg1);
	} else if (bRet1 && !bRet2) {
		// Only the start lies on the host, so the insert is stretched to the old host end. A
		// zero-length segment follows it; for a corner window it gets type 4 and m_nSure 6, which
		// is bits 2 and 4.
		pSeg.m_ptEnd.set(pInsertSeg.m_ptStart) ;
		pInsertSeg.m_ptEnd.set(ptEnd);
		lstResult.add(pInsertSeg);
		pSeg1 = new GMWallInnerSeg(ptEnd, ptEnd, this);
		if (pInsertSeg.m_pRefDWin != null && pInsertSeg.m_pRefDWin.m_DwKind == 8) { // 角窗增加一个空隙段
			pSeg1.m_nType= 4;
			pSeg1.m_nSure = 6;
		}
		lstResult.add(pSeg1);
	} else if (!bRet1 && bRet2) {
		// Only the end lies on the host, so the host shrinks to zero length at its own start and
		// the insert starts there. For example, host 0–3000 with insert -200–500 leaves the host
		// at 0, the insert from 0 to 500 and a remainder from 500 to 3000.
		pSeg.m_ptEnd.set(pSeg.m_ptStart);
		if (pInsertSeg.m_pRefDWin != null && pInsertSeg.m_pRefDWin.m_DwKind == 8) { // 角窗增加一个空隙段
			pSeg.m_nType= 4;
			pSeg.m_nSure  = 6;
		}
		pInsertSeg.m_ptStart.set(pSeg.m_ptStart) ;
		lstResult.add(pInsertSeg);
		pSeg1 = new GMWallInnerSeg(pInsertSeg.m_ptEnd, ptEnd, this);
		lstResult.add(pSeg1);
	} else{
		return false;
	}
	return true;
}

/**
 * Sets the segment's m_nSure and records on its neighbours which side of them is now fixed. A left
 * opening or column gets bit 2 of m_nSurePos, set or cleared through the 0xfd mask. A right one
 * gets bit 1, through the 0xfe mask. GenInnerSeg reads the same bits back.
 */
public void InnerSegChange(GMWallInnerSeg seg, int nSure) {
	int nIndex = m_lstInnerSeg .indexOf( seg ); 
	seg.m_nSure  = nSure;
	if (nIndex > 0) {
		GMWallInnerSeg segLeft = m_lstInnerSeg.get(nIndex - 1);
		if (segLeft.m_nType==1) {
			if (nSure == 0)
				segLeft.m_pRefDWin.m_nSurePos &= 0xfd;
			else
				segLeft.m_pRefDWin.m_nSurePos |= 2;
			// For a corner window, the corner window's own m_nSurePos gets bit 1 or bit 2, chosen
			// by the index of this wall's point in m_Pts. These bits are only ever added here,
			// even when nSure is 0.
			if (segLeft.m_pRefDWin.m_DwKind == 8) {
				GMCorWin pCor = segLeft.m_pRefDWin.m_pRef;
				Point3d pt = pCor.getPointAtWall(segLeft.m_pRefDWin.m_pWall);
				int ii = pCor.m_Pts. indexOf(pt);// 0 or 1
				if (ii == 0)
					pCor.m_nSurePos |= 1;
				else
					pCor.m_nSurePos |= 2;
			} else {
				// When the segment on the far side of an ordinary opening already has m_nSure 2,
				// setting this side to 1 fixes the opening's parallel flag.
				if (nIndex - 1 > 0 && nSure == 1) {
					GMWallInnerSeg segLL = m_lstInnerSeg .get( nIndex - 2);
					if (segLL.m_nSure  == 2) {
						segLeft.m_pRefDWin.m_bSurePar=true;
					}
				}
			}
		} else if (segLeft.m_nType==2) {
			if (nSure == 0)
				segLeft.m_pRefColu.m_nSurePos &= 0xfd;
			else
				segLeft.m_pRefColu.m_nSurePos |= 2;
		}
	}
	if (nIndex < m_lstInnerSeg.size() - 1) {
		GMWallInnerSeg segRight = m_lstInnerSeg .get( nIndex + 1);
		if (segRight.m_nType==1) {
			if (nSure == 0)
				segRight.m_pRefDWin.m_nSurePos &= 0xfe;
			else
				segRight.m_pRefDWin.m_nSurePos |= 1;
			if (segRight.m_pRefDWin.m_DwKind == 8) { 
				GMCorWin pCor = segRight.m_pRefDWin.m_pRef;
				Point3d pt = pCor .getPointAtWall(segRight.m_pRefDWin.m_pWall);
				int ii = pCor. m_Pts.indexOf (pt);//	 0 or 1
				if (ii == 0)
					pCor.m_nSurePos |= 1;
				else
					pCor.m_nSurePos |= 2;
			} else {
				if (nIndex + 2 < m_lstInnerSeg.size() && nSure == 1) {
					GMWallInnerSeg segRR = m_lstInnerSeg .get( nIndex + 2);
					if (segRR.m_nSure == 2) {
						segRight.m_pRefDWin.m_bSurePar=true;
					}
				}
			}
		} else if (segRight.m_nType==2) {
			if (nSure == 0)
				segRight.m_pRefColu.m_nSurePos &= 0xfe;
			else
				segRight.m_pRefColu.m_nSurePos |= 1;
		}
	}
}
/////////////////////////////////////////////////////////////////////////////
// 墙长检查是否与另一任意相交 并求相交点 要向两侧扩展 有可能在两侧延长线上相交
public boolean InIntWith(GMWall pWall, GMRoom pCell, Point3d ptRef, Point3d ptInt) {
	boolean bResult = false;
	boolean bLeft1 = true, bLeft2 = true;
	// 确定按哪侧的轮廓线计算相交
	if (m_pLCell == pCell) {
		bLeft1 = true;
	} else if (m_pRCell == pCell) {
		bLeft1 = false;
	} else
		return bResult;
	if (pWall.m_pLCell == pCell) {
		bLeft2 = true;
	} else if (pWall.m_pRCell == pCell) {
		bLeft2 = false;
	} else
		return bResult;
	return InIntWith(pWall, ptRef, ptInt, bLeft1, bLeft2);
}

/**
 * Faces that share an end point within 1e-6 meet at that point. The end-point pairs are checked in
 * a fixed order, and this avoids calling intersectWith in that case.
 */
public boolean InIntWith(GMWall pWall, Point3d ptRef, Point3d ptInt,
		boolean bLeft1, boolean bLeft2) {
	Point3d ptS = new Point3d(), ptE = new Point3d(), ptS2 =new  Point3d(), ptE2 = new Point3d();
	GetOffsetPts(bLeft1, ptS, ptE);
	GSSeg seg1=new GSSeg(ptS,ptE);
	pWall.GetOffsetPts(bLeft2, ptS2, ptE2);
	GSSeg seg2=new GSSeg(ptS2,ptE2);
	 
	int[] nNum = new int[1]; 
	Point3d ptInt2 = new Point3d(); 
	if (ptS.distanceTo(ptS2) < 1e-6) {
		ptInt.set(ptS);
		return true;
	}
	if (ptS.distanceTo(ptE2) < 1e-6) {
		ptInt.set(ptS);
		return true;
	}
	if (ptE.distanceTo(ptS2) < 1e-6) {
		ptInt.set(ptE);
		return true;
	}
	if (ptE.distanceTo(ptE2) < 1e-6) {
		ptInt.set(ptE);
		return true;
	}
	return seg1.intersectWith(seg2, ptInt, ptInt2, nNum, 3);
}

/**
 * Moves both end points half the width along the unit perpendicular, flipped for the right side. A
 * wall from (0,0) to (1000,0) with width 240 is shifted by 120 to one side.
 */
public void GetOffsetPts(boolean bLeft, Point3d ptS, Point3d ptE) {
	Vector3d vDir = Direct();
	vDir.normalize();
	Vector3d vDir1 = vDir.perpVector();
	if (!bLeft) {
		vDir1.x = (-vDir1.x);
		vDir1.y = (-vDir1.y);
		vDir1.z = (-vDir1.z);
	}
	double dWid = m_dWidth * 0.5;
	ptS.set(m_ptStart.x + vDir1.x * dWid, m_ptStart.y + vDir1.y * dWid, m_ptStart.z + vDir1.z * dWid);
	ptE.set( m_ptEnd.x + vDir1.x * dWid, m_ptEnd.y + vDir1.y * dWid, m_ptEnd.z + vDir1.z * dWid);
}

/**
 * The start stays put and the end is placed along Direct() scaled by dLen.
 */
public void ChangeInnerLen(double dLen) {
	m_ptEnd.set(m_ptStart.plus(Direct().scale( dLen))); 
	m_bSure=true;
}

public Vector3d GetToCellVec(GMRoom pExtRoom) {
	Vector3d vDir = Direct();
	vDir.set(vDir. perpVector());
	if (m_pLCell != pExtRoom)
		vDir=vDir.negate();
	return vDir;
}

/**
 * Openings are compared by plan distance from the wall start, and differences within 1e-6 count as
 * equal. Collections.sort is stable, so tied openings keep their order.
 */
public void SortDWin() {
	if (m_lstDWin.size() > 1) {
		Collections.sort(m_lstDWin, new Comparator<GMDWin>(){
			@Override
			public int compare(GMDWin arg0, GMDWin arg1) {
				Point3d pt1 = new Point3d(arg0.m_ptPosition);
				Point3d pt2 = new Point3d( arg1.m_ptPosition);
				pt1.z=pt2.z=0;
				double dLen1 = pt1.distanceTo2D(m_ptStart);
				double dLen2 = pt2.distanceTo2D(m_ptStart);
				int n=dLen1 < dLen2 - 1e-6 ? -1 : (dLen1 > dLen2 + 1e-6 ? 1 : 0);
				return n;
			};
			
		});
	}
}

/**
 * Each girder is sorted by the end attached to this wall: its start if m_pParWall1 is this wall,
 * otherwise its end.
 */
public void SortGirder(ArrayList<GMGirder> lstGirder) {
	Collections.sort(lstGirder, new Comparator<GMGirder>(){
		@Override
		public int compare(GMGirder arg0, GMGirder arg1) {
			Point3d pt1 = new Point3d( arg0.m_pParWall1 == GMWall.this ? arg0.m_ptStart
					: arg0.m_ptEnd);
			Point3d pt2 = new Point3d( arg1.m_pParWall1 == GMWall.this ? arg1.m_ptStart
					: arg1.m_ptEnd);
			pt1.z = pt2.z =0;
			double dLen1 = pt1.distanceTo2D(m_ptStart);
			double dLen2 = pt2.distanceTo2D(m_ptStart);

			int n= (dLen1 < (dLen2 - 1e-6) ? -1 : (dLen1 > (dLen2 + 1e-6) ? 1
					: 0));
			return n;
		};
		
	});
}

public GMSegOnPt getOtherNode(GMSegOnPt pOn) { 
	// Returns null when pOn is neither end node.
	return m_pStartNode==pOn? m_pEndNode : (m_pEndNode==pOn ? m_pStartNode:null );
}
// 识别墙的约束 接近水平记 1 接近垂直记 2
public int SureAxis() {
	// The wall is near-horizontal if its x span is more than four times its y span. For example,
	// dx 1000 and dy 200 give 1000 > 800, so 1. With dx 1000 and dy 300 neither test passes and
	// the earlier value is returned.
	if (Math.abs(m_ptStart.x - m_ptEnd.x) > Math.abs(m_ptStart.y - m_ptEnd.y) * 4) {
		m_nConstraints = 1;
	} else if (Math.abs(m_ptStart.y - m_ptEnd.y) > Math.abs(m_ptStart.x - m_ptEnd.x) * 4) {
		m_nConstraints = 2;
	}
	return m_nConstraints;
}

 /**
  * Finds this wall in the room's segment ring and takes the next and previous walls, wrapping at
  * the ends. Each corner of the room-side face is the face intersection with the neighbour that
  * touches it within 1 unit. Any failed intersection returns false with seg unchanged.
  */
 public boolean GetToCellSeg(GMRoom pRoom, GSSeg seg) {// 可能不成功
	boolean bResult = false;
	int nNum = pRoom .m_lstSeg.size();
	for (int i = 0; i < nNum; i++) {
		GMWall pWall0 = (GMWall) pRoom.m_lstSeg .get( i);
		if (pWall0 == this) {
			Point3d ptS = new Point3d(), ptE = new Point3d();
			GMWall pWall1 = (GMWall) pRoom.m_lstSeg
					.get( i + 1 == nNum ? 0 : i + 1);
			GMWall pWall2 = (GMWall) pRoom.m_lstSeg
					.get( i - 1 == -1 ? nNum - 1 : i - 1);
			if (pWall0.m_ptStart.distanceTo(pWall1.m_ptStart) < 1
					|| pWall0.m_ptStart.distanceTo(pWall1.m_ptEnd) < 1) {
				if (!pWall0.InIntWith(pWall1, pRoom, pWall0.m_ptStart, ptS))
					return bResult;
				assert (pWall0.m_ptEnd.distanceTo(pWall2.m_ptStart) < 1 || pWall0.m_ptEnd
						.distanceTo(pWall2.m_ptEnd) < 1);
				if (!pWall0.InIntWith(pWall2, pRoom, pWall0.m_ptEnd, ptE))
					return bResult;
			} else {
				if (!pWall0.InIntWith(pWall1, pRoom, pWall0.m_ptEnd, ptE))
					return bResult;
				assert (pWall0.m_ptStart.distanceTo(pWall2.m_ptStart) < 1
						|| pWall0.m_ptStart.distanceTo(pWall2.m_ptEnd) < 1);
				if (!pWall0.InIntWith(pWall2, pRoom, pWall0.m_ptStart, ptS))
					return bResult;
			}
			seg.Set(ptS, ptE);
			bResult = true;
			break;
		}
	}
	return bResult;
}

/**
 * Each column on this wall is projected onto the wall line and clamped by calPrjResult. It is then
 * placed half the wall width plus half the column width off the centre line, toward the current
 * room's side. Its info points move by the same change in plan.
 */
public void autoMoveCG(ModelManager man, boolean bNotMovePtIsStart) {
	// 移动墙上的构件
	Vector3d vDir = Direct();
	int j;
	for (j = 0; j < man.m_lstColumn.size(); j++) {
		GMColu pColu = man.m_lstColumn.get(j);
		if (pColu.m_pParWall == this) {
			Point3d ptPrj = new Point3d();
			GGeFunc.PrjMapToLine(pColu.m_ptPosition, m_ptStart, m_ptEnd, ptPrj);
			calPrjResult(bNotMovePtIsStart, vDir, ptPrj);
			 
			Vector3d vPDir = GetToCellVec(man.m_pCurRoom);// 垂向
			Point3d  ptBak = new Point3d(pColu.m_ptPosition);
			pColu.m_ptPosition.set(ptPrj.plus(vPDir.scale(m_dWidth / 2 + pColu.m_dWidth / 2))) ;
			pColu.genPolyPt();
			Vector3d  vMove = pColu.m_ptPosition.SubPoint(ptBak);
			vMove.z = 0;
			for (int ii = 0; ii < pColu.m_lstInfo.size(); ii++) {
				GInfo pInfo =pColu.m_lstInfo.get(ii);
				pInfo.m_pt.plusSelf(vMove);
			}
		}
	}
	// For a girder, only the end attached to this wall is projected and clamped. The far end
	// copies just the y part of that move when the girder direction's x part exceeds 0.99, or just
	// the x part when its y part does. This keeps an axis-aligned girder on its axis.
	for (j = 0; j < man.m_lstGirder.size(); j++) {
		GMGirder pGirder = man.m_lstGirder.get(j);
		Point3d  ptPrj = new Point3d();
		Vector3d  vMove;
		if (pGirder.m_pParWall1 == this) {
			GGeFunc.PrjMapToLine(pGirder.m_ptStart, m_ptStart, m_ptEnd, ptPrj);
			 calPrjResult(bNotMovePtIsStart, vDir, ptPrj);
			 
			vMove = ptPrj.SubPoint(pGirder.m_ptStart);
			Vector3d  vMoveGirderOther = new  Vector3d( 0, 0, 0);
			Vector3d  vOrg = pGirder.Direct();
			if (Math.abs(vOrg.x) > 0.99)
				vMoveGirderOther.y = vMove.y; // 保持水平
			else if (Math.abs(vOrg.y) > 0.99)
				vMoveGirderOther.x = vMove.x; // 保持垂直
			pGirder.m_ptEnd.plusSelf(vMoveGirderOther) ; 
			pGirder.m_ptStart.set(ptPrj) ;
			pGirder.genPolyPt();
			vMove.z = 0;
			for (int ii = 0; ii < pGirder.m_lstInfo.size(); ii++) {
				GInfo pInfo =pGirder. m_lstInfo.get(ii);
				pInfo.m_pt.plusSelf(vMove);
			}
		} else if (pGirder.m_pParWall2== this) {
			GGeFunc.PrjMapToLine(pGirder.m_ptEnd, m_ptStart, m_ptEnd, ptPrj);
			calPrjResult(bNotMovePtIsStart, vDir, ptPrj);
			vMove = ptPrj.SubPoint(pGirder.m_ptEnd);
			Vector3d vMoveGirderOther= new Vector3d( 0, 0, 0);
			Vector3d vOrg = pGirder.Direct();
			if (Math.abs(vOrg.x) > 0.99)
				vMoveGirderOther.y = vMove.y; // 保持水平
			else if (Math.abs(vOrg.y) > 0.99)
				vMoveGirderOther.x = vMove.x; // 保持垂直

			pGirder.m_ptStart.plusSelf(vMoveGirderOther) ; 
			pGirder.m_ptEnd.set(ptPrj) ;
			pGirder.genPolyPt();
			vMove.z = 0;
			for (int ii = 0; ii < pGirder.m_lstInfo.size(); ii++) {
				GInfo pInfo =pGirder. m_lstInfo.get(ii);
				pInfo.m_pt.plusSelf(vMove);
			}
		}
	}
}

/**
 * The distance is taken from the end that stays fixed and placed back along vDir. It is unsigned,
 * so a projection behind the fixed end lands on the wall side. For wall length 3000, a projection
 * 3200 from the start is clamped to 2999.
 */
private void calPrjResult(boolean bNotMovePtIsStart, Vector3d vDir,
		Point3d ptPrj) {
	double dLen;
	 
	double dWLen = m_ptStart.distanceTo(m_ptEnd);
	if (bNotMovePtIsStart) {
		dLen = ptPrj.distanceTo(m_ptStart);
		if (dLen > dWLen) {
			dLen = dWLen - 1;
		}
		ptPrj.set(m_ptStart.plus(vDir.scale(dLen))) ;
	} else {
		dLen = ptPrj.distanceTo(m_ptEnd);
		if (dLen > dWLen) {
			dLen = dWLen - 1;
		}
		ptPrj.set(m_ptEnd .subtract( vDir .scale( dLen ))) ;
	}
}

void autoMoveWallDWin(boolean bNotMovePtIsStart) {
	// 移动墙洞
	Vector3d vDir = Direct();
	int j, ii, i;
	double dLen;
	for (j = 0; j < m_lstDWin.size(); j++) {
		GMDWin pDWin = m_lstDWin.get( j);
		// Corner windows that have a corner-window reference are not moved here.
		if (pDWin.m_DwKind == 8 && pDWin.m_pRef != null)
			continue;
		Point3d pt = new Point3d(pDWin.m_ptPosition);
		pt.z = 0;
		double dWLen = m_ptStart.distanceTo(m_ptEnd);
		if (bNotMovePtIsStart) {
			dLen = pt.distanceTo(m_ptStart);
			// If the opening's far half would pass the other wall end, it is pulled back to leave
			// a 60 margin. For wall 3000, width 900 and distance 2800, 2800 + 450 > 3000 gives
			// 3000 − 510 = 2490.
			if (dLen + pDWin.m_dWidth / 2 > dWLen) {//move to end
				dLen = dWLen - (pDWin.m_dWidth / 2 + 60);
			}
			pt.set(m_ptStart.plus(vDir.scale(dLen))); 
		} else {
			dLen = pt.distanceTo(m_ptEnd);
			if (dLen + pDWin.m_dWidth / 2 > dWLen) {
				dLen = dWLen - (pDWin.m_dWidth / 2 +60);
			}
			pt.set(m_ptEnd .subtract( vDir .scale( dLen ))) ;
		}
		double dBak = pDWin.m_ptPosition.z;
		Vector3d vMove = pt.SubPoint(pDWin.m_ptPosition);
		pDWin.m_ptPosition.set(pt) ;
		pDWin.m_ptPosition.z = dBak;// 垂向值恢复
		vMove.z = 0;
		for (ii = 0; ii < pDWin.m_lstInfo.size(); ii++) {
			GInfo pInfo = pDWin.m_lstInfo.get(ii);
			pInfo.m_pt.plusSelf(vMove) ;
		}
	}
	// The wall's own info points are projected and clamped the same way, and any node point they
	// reference is moved with them.
	for (i = 0; i < m_lstInfo.size(); i++) {
		GInfo pInfo = m_lstInfo .get(i) ;
		Point3d ptPrj = new Point3d();
		GGeFunc.PrjMapToLine(pInfo.m_pt, m_ptStart, m_ptEnd, ptPrj);
		// PrjToWall
		calPrjResult(bNotMovePtIsStart, vDir, ptPrj);
		pInfo.m_pt.set(ptPrj) ;
		if (pInfo.m_pRef != null)
			pInfo.m_pRef .m_pt .set( ptPrj );
	}
}
public GInfo addHitInfo(String info, int nType, Point3d pt) {
	  GInfo pInfo= new GInfo(nType, info, pt );
	m_lstInfo.add(pInfo);
	return pInfo;
}

/**
 * Removes only the first info whose m_pRef is pOn.
 */
public boolean removeInfo(GMSegOnPt pOn) {
	GInfo pInfo = findInfo(pOn) ;
	if (pInfo != null) {
		m_lstInfo.remove(pInfo);
		return true;
	}
	return false;
}


public GInfo findInfo(GMSegOnPt pOn) {
	for (int i = 0; i < m_lstInfo.size(); i++) {
		GInfo pInfo = m_lstInfo.get(i);
		if (pInfo.m_pRef == pOn) {
			return pInfo;
		}
	}
	return null;
}

/**
 * Returns the first opening whose plan position passes IsPointOn on seg (last argument 10).
 */
public GMDWin findOnSegDWin(GSSeg seg) {
	for (int j = 0; j < m_lstDWin.size(); j++) {
		GMDWin pDWin = m_lstDWin .get(j) ;
		Point3d ptPos = new Point3d( pDWin.m_ptPosition );
		Point3d ptOn = new Point3d();
		ptPos.z = 0;
		if (seg.IsPointOn(ptPos, ptOn, 10))
			return pDWin;
	}
	return null;
}

/**
 * Same test as findOnSegDWin, applied to the columns whose parent wall is this one.
 */
public GMColu findOnSegColu(GSSeg seg, ArrayList<GMColu> lstColu) {
	for (int j = 0; j < lstColu.size(); j++) {
		GMColu pDWin = lstColu.get(j) ;
		if (pDWin.m_pParWall == this) {
			Point3d ptPos = new Point3d(pDWin.m_ptPosition );
			Point3d ptOn = new Point3d();
			ptPos.z = 0;
			if (seg.IsPointOn(ptPos, ptOn, 10))
				return pDWin;
		}
	}
	return null;
}

public void getInnerSegs(ArrayList<GMWallInnerSeg> lstSeg, ModelManager man) {
	assertInnerSeg(man);
	lstSeg .addAll( m_lstInnerSeg) ;
}
public void assertInnerSeg(ModelManager man) {
	if (m_lstInnerSeg.size() == 0)
		GenInnerSeg(man);
}

/**
 * Order of preference: plain wall segment first, then column, then opening. The column test
 * projects the hit onto the segment's line first.
 */
public GMWallInnerSeg getHitSeg(Point3d ptHit) {
	GMWallInnerSeg seg = getWallHitSeg(ptHit) ;
	if (seg == null) {
		seg = getColumnHitSeg(ptHit);
		if (seg == null) {
			seg = getDWinHitSeg(ptHit);
		}
	}
	return seg;
}
GMWallInnerSeg getDWinHitSeg(Point3d ptHit) {
	for (int i = 0; i < m_lstInnerSeg.size(); i++) {
		Point3d ptOn = new Point3d();
		GMWallInnerSeg seg = m_lstInnerSeg .get(i);
		if (seg.m_nType== 1 && seg.IsPointOn(ptHit, ptOn, 61))
			return seg;
	}
	return null;
}
GMWallInnerSeg getColumnHitSeg(Point3d ptHit) {
	for (int i = 0; i < m_lstInnerSeg.size(); i++) {
		Point3d ptOn = new Point3d();
		Point3d  ptPrj = new  Point3d();
		GMWallInnerSeg seg = m_lstInnerSeg.get(i) ;
		if (seg.m_nType==2) {
			GGeFunc.ProjectToLine(ptHit, seg.m_ptStart, seg.m_ptEnd, ptPrj);
			if (seg.IsPointOn(ptPrj, ptOn, 11))
				return seg;
		}
	}
	return null;
}
public GMWallInnerSeg getWallHitSeg(Point3d ptHit) {
	for (int i = 0; i < m_lstInnerSeg.size(); i++) {
		Point3d ptOn = new Point3d();
		GMWallInnerSeg seg = m_lstInnerSeg.get(i);
		if (seg.m_nType==0 && seg.IsPointOn(ptHit, ptOn, 61))
			return seg;
	}
	return null;
}
public GMDWin getCorWinProxy(GMCorWin pCor) {
	for (int j = 0; j < m_lstDWin.size(); j++) {
		GMDWin pDWin = m_lstDWin.get(j);
		if (pDWin.m_pRef == pCor) {
			return pDWin;
		}
	}
	return null;
}
public void clearDWinPosFlag() { 
	for (int i = 0; i < m_lstDWin.size(); i++) {
		m_lstDWin .get(i).m_nSurePos = 0;
	}
}
/**
 * Returns true as soon as some segment other than seg2 is not fully fixed. A segment is not fixed
 * if its m_nSure is not 2, if its opening or column lacks m_bSurePar, or if it is a corner-window
 * opening. It returns false when every other segment passes, and also when the list holds only
 * seg2.
 */
public boolean hasNoSureSeg(GMWallInnerSeg seg2) {
	boolean bResult = true;
	for (int i = 0; i < m_lstInnerSeg.size(); i++) {
		GMWallInnerSeg seg = m_lstInnerSeg .get(i);
		if (seg == seg2)
			continue;
		if (seg.m_nSure != 2
				|| (seg.m_nType==1 && !seg.m_pRefDWin.m_bSurePar)
				|| (seg.m_nType==2 && !seg.m_pRefColu.m_bSurePar)
				|| (seg.m_nType==1 && seg.m_pRefDWin.m_DwKind == 8)) {
			return bResult;
		}
	}
	bResult = false;
	return bResult;
}
 
/**
 * Builds, in lstSeg, the current room's face of this wall split by column pieces. It then returns
 * the first piece for which PrjMapToLine of ptRef lies strictly between 0 and 1, or the whole face
 * if none does.
 */
GMWallInnerSeg GetIdleSeg(ModelManager man,ArrayList <GMWallInnerSeg> lstSeg ,Point3d ptRef) {
	GSSeg segInner = new GSSeg();
	GetToCellSeg(man.m_pCurRoom, segInner);
	 
	GMWallInnerSeg segAll = new GMWallInnerSeg(segInner.m_ptStart,
			segInner.m_ptEnd, this);
	lstSeg.add(segAll);
	Vector3d vExtDir = GetToCellVec(man.m_pExtRoom);
	int i;
	for (i = 0; i < man.m_lstColumn.size(); i++) {
		GMColu pColu = man.m_lstColumn.get(i);
		GMWallInnerSeg pSeg = null;
		Point3d po1, po2;
		// A column belonging to another wall counts as near when ProjectToLine's return value is
		// below half its length plus 1. It gets a piece one column width long along this wall,
		// moved half its length toward the exterior side. Every other column is cut along its own
		// m_vecDir instead.
		if (pColu.m_pParWall != this) {
			Point3d  project = new Point3d();
			if (GGeFunc.ProjectToLine(pColu.m_ptPosition, segInner.m_ptStart,
					segInner.m_ptEnd, project) < pColu.m_dLength / 2 + 1) {
				Vector3d vDir = Direct();
				po1 = pColu.m_ptPosition.subtract(vDir.scale(pColu.m_dWidth / 2));
				po2 = pColu.m_ptPosition.plus( vDir.scale(pColu.m_dWidth / 2));
				pSeg = new GMWallInnerSeg(po1, po2, pColu, this);
				pSeg.offset(vExtDir .scale( pColu.m_dLength / 2));
				insertInnerSeg(lstSeg, segAll, pSeg);
				continue;
			}
		}
		po1 = pColu.m_ptPosition.subtract( pColu.m_vecDir.scale(pColu.m_dLength / 2));
		po2 = pColu.m_ptPosition
				.plus( pColu.m_vecDir.scale(pColu.m_dLength / 2));
		pSeg = new GMWallInnerSeg(po1, po2, pColu, this);
		pSeg.offset( vExtDir.scale(pColu.m_dWidth / 2));
		insertInnerSeg(lstSeg, segAll, pSeg);
	}
	for (i = 0; i < lstSeg.size(); i++) {
		GMWallInnerSeg seg = lstSeg.get(i);
		double dVal = GGeFunc.PrjMapToLine(ptRef, seg.m_ptStart, seg.m_ptEnd);
		if (dVal > 0 && dVal < 1) {
			return seg;
		}
	}
	return segAll;
}
 
}
