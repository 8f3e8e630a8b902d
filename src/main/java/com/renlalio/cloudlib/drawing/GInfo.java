/*
 * Holds one annotation at a point: its text, one of four INFO_ type codes, and an optional
 * GMSegOnPt reference that the constructor clears.
 */
package com.renlalio.cloudlib.drawing;

public class GInfo {
	public Point3d m_pt = new Point3d();

	public String m_sInfo;
	int m_nType;

	static final int INFO_TEXT = 0;
	static final int INFO_PHOTO = 1;
	static final int INFO_VEDIO = 2;
	static final int INFO_AUDIO = 3;

	GMSegOnPt m_pRef;

	GInfo(int nType, String info, Point3d pt) {
		m_sInfo = new String(info);
		m_pt.set(pt);
		m_nType = nType;
		m_pRef = null;
	}
}
