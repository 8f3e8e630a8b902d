/*
 * Turns a cell's segments, which may point either way, into one consistent walk. isForward picks
 * each segment's direction from the point reached so far. GetCellPoly then builds a closed
 * polyline, and GetCellSplitPoints a closed ring of points, which CellArea and IsPointInCell pass
 * to GGeFunc. Remap lets one cell take over another's side links.
 */
package com.renlalio.cloudlib.drawing;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A closed cell of the path graph: its boundary segments in walking order, each one sharing an
 * end with the next and the last with the first. A segment may be walked either way.
 */
public class GSCell {
	ArrayList<GSPathSeg> m_lstSeg = new ArrayList<GSPathSeg>();

	GSCell() {
	}

	/**
	 * Copies the references, so the segments are shared with the caller's list.
	 */
	GSCell(ArrayList<GSPathSeg> lstSeg) {
		m_lstSeg.addAll(lstSeg);
	}

	/**
	 * Segments that named pCell as a side now name this cell instead.
	 */
	void Remap(GSCell pCell) {
		for (int i = 0; i < m_lstSeg.size(); i++) {
			GSPathSeg pSeg = m_lstSeg.get(i);
			if (pSeg.m_pLCell == pCell)
				pSeg.m_pLCell = this;
			if (pSeg.m_pRCell == pCell)
				pSeg.m_pRCell = this;
		}
	}

	/**
	 * Whether segment i is walked from its start to its end, given the point reached so far (null
	 * for the first segment, which is walked away from its neighbour at index 1).
	 */
	private boolean isForward(int i, Point3d ptCur, double dTol) {
		GSPathSeg pSeg = m_lstSeg.get(i);
		if (ptCur != null)
			return pSeg.m_ptStart.distanceTo(ptCur) <= pSeg.m_ptEnd.distanceTo(ptCur);
		if (m_lstSeg.size() < 2)
			return true;
		// Example: A (0,0)-(10,0) followed by B (10,0)-(10,5) runs forward because A's end meets
		// B's start. With A reversed to (10,0)-(0,0), its start meets B, so it runs backward. If
		// neither end meets B, A runs forward.
		GSPathSeg pNext = m_lstSeg.get(1);
		return pSeg.m_ptEnd.distanceTo(pNext.m_ptStart) < dTol || pSeg.m_ptEnd.distanceTo(pNext.m_ptEnd) < dTol
				|| pSeg.m_ptStart.distanceTo(pNext.m_ptStart) >= dTol && pSeg.m_ptStart.distanceTo(pNext.m_ptEnd) >= dTol;
	}

	/**
	 * The boundary as a closed polyline with arcs kept as bulges; dTol decides which ends meet.
	 */
	GPolyline GetCellPoly(double dTol) {
		int nNum = m_lstSeg.size();
		if (nNum == 0)
			return null;
		GPolyline pl = new GPolyline(nNum);
		Point3d ptCur = null;
		for (int i = 0; i < nNum; i++) {
			GSPathSeg pSeg = m_lstSeg.get(i);
			boolean bForward = isForward(i, ptCur, dTol);
			// The index tells AddPointToPline which vertex of the polyline to write.
			pSeg.AddPointToPline(pl, i, bForward);
			// The far end of the walked segment becomes the point the next segment is judged from.
			ptCur = bForward ? pSeg.m_ptEnd : pSeg.m_ptStart;
		}
		pl.setClosed(true);
		return pl;
	}

	/**
	 * Fills lstPts with the boundary walked in order, arcs split into pieces of a 1/nDivide turn;
	 * the first point is repeated at the end.
	 */
	boolean GetCellSplitPoints(ArrayList<Point3d> lstPts, int nDivide) {
		int nNum = m_lstSeg.size();
		if (nNum == 0)
			return false;
		Point3d ptCur = null;
		for (int i = 0; i < nNum; i++) {
			GSPathSeg pSeg = m_lstSeg.get(i);
			// A fixed tolerance of 1.0 is used here, unlike GetCellPoly, which takes the caller's.
			boolean bForward = isForward(i, ptCur, 1.0);
			ArrayList<Point3d> lstTemp = new ArrayList<Point3d>();
			pSeg.GetSplitPoints(lstTemp, nDivide);
			// A backward segment's points are reversed so that they run in walking order.
			if (!bForward)
				Collections.reverse(lstTemp);
			// The last point of each piece is the first of the next one.
			for (int j = 0; j < lstTemp.size() - 1; j++)
				lstPts.add(lstTemp.get(j));
			ptCur = bForward ? pSeg.m_ptEnd : pSeg.m_ptStart;
		}
		// Points are appended to whatever lstPts already holds, so callers pass an empty list. The
		// closing point is a copy, not the same object.
		lstPts.add(new Point3d(lstPts.get(0)));
		return true;
	}

	/**
	 * Area enclosed by the boundary, always positive.
	 */
	double CellArea() {
		ArrayList<Point3d> lstPts = new ArrayList<Point3d>();
		// 16 divisions per full turn, so a quarter-turn arc becomes 4 pieces.
		if (!GetCellSplitPoints(lstPts, 16))
			return 0.0;
		// Math.max turns any negative result from Zllarea into 0.
		return Math.max(0.0, GGeFunc.Zllarea(lstPts));
	}

	/**
	 * True when pt lies inside the cell or within dTol of its boundary.
	 */
	public boolean IsPointInCell(Point3d pt, double dTol) {
		ArrayList<Point3d> lstPts = new ArrayList<Point3d>();
		if (!GetCellSplitPoints(lstPts, 16))
			return false;
		// Any non-zero result from IsPointIn counts as inside or on the boundary.
		return GGeFunc.IsPointIn(lstPts, pt, dTol) != 0;
	}
}
