/*
 * Adds the links a segment needs inside the path graph; all of them are null or 0 until the cell
 * search sets them. clone goes through the copy constructor, so a clone starts with fresh links
 * while the original keeps its own.
 */
package com.renlalio.cloudlib.drawing;

/**
 * A segment of a path graph: the geometry of GSSeg plus the nodes at its two ends and the cells
 * on its left and right sides, which the cell search (GMSearchCell) fills in.
 */
public class GSPathSeg extends GSSeg {
	public GMSegOnPt m_pStartNode = null;
	public GMSegOnPt m_pEndNode = null;
	GSCell m_pLCell = null;
	GSCell m_pRCell = null;
	// Side being walked during the cell search: 0 left, otherwise right.
	int m_nCurSide = 0;

	GSPathSeg() {
	}

	// Copies the geometry only; the copy belongs to no node and no cell.
	GSPathSeg(GSPathSeg pSeg) {
		super(pSeg);
	}

	GSPathSeg(Point3d ptS, Point3d ptE) {
		super(ptS, ptE);
	}

	/**
	 * The override narrows the return type to GSPathSeg, so callers need no cast.
	 */
	@Override
	protected GSPathSeg clone() {
		return new GSPathSeg(this);
	}
}
