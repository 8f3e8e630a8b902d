/*
 * Holds one opening's size, kind and place, and derives from them its edges along the wall, its
 * plan box and its hit test. Each of these takes the direction along the wall from the owning wall
 * at the opening's centre. An opening with no wall uses a right angle to m_Direction instead.
 * GInfo notes attached to the opening are kept in m_lstInfo and found again by the GMSegOnPt they
 * reference.
 */
package com.renlalio.cloudlib.drawing;

import java.util.ArrayList;

/**
 * Door, window or wall opening set into a wall. m_DwKind: 0 window, 1 single door, 2 double door,
 * 3 sliding door, 4 folding door, 5 balcony door, 6 bay window, 7 wall hole, 8 the piece of a
 * corner window on one wall. m_ptPosition is the centre on the wall axis, its z the sill height;
 * m_Direction is the side the opening faces, at right angles to the wall.
 */
public class GMDWin {
	// Width one door or window cover (trim) takes on each side of the opening.
	static final double COVER_WIDTH = 60;

	public Point3d m_ptPosition = new Point3d();
	public Vector3d m_Direction = new Vector3d();
	public double m_dWidth = 900;
	public double m_dHeight = 2100;
	public double m_dThick = 0;
	public double m_dAngle = 0;
	public int m_DwKind = 1;
	public int m_nLeftOrRight = 0;
	public int m_nHasCover = 0;
	public int m_nHasDoorStone = 0;
	public int m_nSurePos = 0;
	public boolean m_bSurePar = false;
	int m_handle = 0;
	public GMWall m_pWall = null;
	public GMCorWin m_pRef = null;
	ArrayList<GInfo> m_lstInfo = new ArrayList<GInfo>();

	GMDWin() {
	}

	/**
	 * The centre's z comes from dElev, not from ptPos.z. Thickness, angle and the cover and stone
	 * flags keep their defaults.
	 */
	GMDWin(Point3d ptPos, double dWidth, Vector3d vDir, double dHeight, int nKind, int nLeftOrRight, double dElev,
			int nHandle) {
		m_ptPosition.set(ptPos.x, ptPos.y, dElev);
		m_dWidth = dWidth;
		m_Direction.set(vDir);
		m_dHeight = dHeight;
		m_DwKind = nKind;
		m_nLeftOrRight = nLeftOrRight;
		m_handle = nHandle;
	}

	public boolean isDoor() {
		// Kinds 1 to 5 are doors; 0 and 6 to 8 are not.
		return m_DwKind >= 1 && m_DwKind <= 5;
	}

	double GetDWCoverWidth() {
		// The cover width is 60 only when m_nHasCover is exactly 1; any other value gives 0.
		return m_nHasCover == 1 ? COVER_WIDTH : 0.0;
	}

	/**
	 * Direction along the wall, from the wall's start to its end.
	 */
	private Vector3d alongWall() {
		if (m_pWall != null)
			return m_pWall.Direct(m_ptPosition);
		// Without a wall, which edge counts as the start side depends on the way perpVector turns
		// m_Direction.
		return m_Direction.perpVector().normalize();
	}

	/**
	 * The two edges of the opening, each dExt beyond half the width: pt1 on the side of the wall's
	 * start, pt2 on the side of its end.
	 */
	public void GetSidePoint(double dExt, Point3d pt1, Point3d pt2) {
		Vector3d vDir = alongWall();
		// Example: a width of 900 and a dExt of 60 give dHalf 510, so the two edges lie 510 from
		// the centre on each side.
		double dHalf = m_dWidth / 2.0 + dExt;
		pt1.set(m_ptPosition.subtract(vDir.scale(dHalf)));
		pt2.set(m_ptPosition.plus(vDir.scale(dHalf)));
	}

	/**
	 * The opening's plan rectangle across the wall, widened by the door swing or the bay depth.
	 */
	void getExtents(GExtents ext) {
		Point3d pt1 = new Point3d(), pt2 = new Point3d();
		GetSidePoint(0.0, pt1, pt2);
		// Both edges are flattened to z 0, so the box is in plan whatever the sill height.
		pt1.z = pt2.z = 0;
		double dWall = m_pWall == null ? 0.0 : m_pWall.m_dWidth / 2.0;
		// A door reaches out by its own width (its swing); any other kind reaches out by m_dThick.
		// Neither reaches less than half the wall. Example: a 900 door in a 240 wall spans 120
		// behind the axis to 900 in front; a window with thickness 0 covers only the 120 of the
		// wall.
		double dOut = Math.max(dWall, isDoor() ? m_dWidth : m_dThick);
		// m_Direction is normalised so the offsets are in drawing units whatever its length.
		Vector3d vDir = m_Direction.normalize();
		ext.addPoint(pt1.plus(vDir.scale(dOut)));
		ext.addPoint(pt2.plus(vDir.scale(dOut)));
		ext.addPoint(pt1.subtract(vDir.scale(dWall)));
		ext.addPoint(pt2.subtract(vDir.scale(dWall)));
	}

	/**
	 * Hit when ptCoord lies within dTol of the opening's rectangle in plan (its width along the
	 * wall, the wall's thickness across it); ptOn gets the opening's centre on the wall.
	 */
	boolean hitTest(Point3d ptCoord, Point3d ptOn, double dTol) {
		Point3d ptCen = new Point3d(m_ptPosition.x, m_ptPosition.y, 0);
		Vector3d v = new Point3d(ptCoord.x, ptCoord.y, 0).SubPoint(ptCen);
		Vector3d vAlong = alongWall();
		// The tapped offset is split into its parts along the wall and across it, both taken as
		// absolute values, so either side counts.
		double dAlong = Math.abs(v.dotProduct(vAlong));
		double dAcross = Math.abs(v.dotProduct(vAlong.perpVector()));
		double dWall = m_pWall == null ? 0.0 : m_pWall.m_dWidth / 2.0;
		// Example: width 900, a 240 wall and a tolerance of 10 give a hit when the along part is
		// at most 460 and the across part at most 130.
		if (dAlong <= m_dWidth / 2.0 + dTol && dAcross <= dWall + dTol) {
			// ptOn gets the opening's centre at z 0, not the point that was tapped.
			ptOn.set(ptCen);
			return true;
		}
		return false;
	}

	/**
	 * Appended with no check for duplicates, so one reference can be listed twice; findInfo and
	 * removeInfo act on the first match.
	 */
	public GInfo addHitInfo(String info, int nType, Point3d pt) {
		GInfo pInfo = new GInfo(nType, info, pt);
		m_lstInfo.add(pInfo);
		return pInfo;
	}

	public GInfo findInfo(GMSegOnPt pOn) {
		for (int i = 0; i < m_lstInfo.size(); i++) {
			GInfo pInfo = m_lstInfo.get(i);
			if (pInfo.m_pRef == pOn)
				return pInfo;
		}
		return null;
	}

	public boolean removeInfo(GMSegOnPt pOn) {
		GInfo pInfo = findInfo(pOn);
		if (pInfo == null)
			return false;
		m_lstInfo.remove(pInfo);
		return true;
	}
}
