/*
 * Models a planar segment that is either a straight line from start to end or a circular arc about
 * a center, running clockwise or counterclockwise. The arc code turns the endpoints into polar
 * angles about the center with GGeFunc.Zangle and takes the radius as the center-to-start
 * distance. For clockwise arcs it swaps the two angles, so the helpers always receive a
 * counterclockwise range. intersectWith is the core routine: projection, point distance and the
 * left-side tests for arcs intersect the arc with a temporary line through the center. Results go
 * back through Point3d objects and one-element arrays that the caller supplies.
 */
package com.renlalio.cloudlib.drawing;

import java.util.ArrayList;

public class GSSeg {

	public Point3d m_ptStart = new Point3d();
	public Point3d m_ptEnd = new Point3d();
	/**
	 * Used only while m_bIsLine is false; no radius is stored, so every arc method measures it
	 * from here to m_ptStart.
	 */
	Point3d m_ptCen = new Point3d();
	/**
	 * m_bIsCW only matters for arcs.
	 */
	boolean m_bIsLine = true;
	boolean m_bIsCW = false;

	public GSSeg() {
	}

	GSSeg(GSSeg pSeg) {
		set(pSeg);
	}

	public GSSeg(Point3d ptS, Point3d ptE) {
		m_ptStart.set(ptS);
		m_ptEnd.set(ptE);
	}

	GSSeg(Point3d ptS, Point3d ptE, Point3d ptCen, boolean bIsCW) {
		m_ptStart.set(ptS);
		m_ptEnd.set(ptE);
		m_ptCen.set(ptCen);
		m_bIsLine = false;
		m_bIsCW = bIsCW;
	}

	/**
	 * Grows ext by the min and max corners rather than replacing its contents.
	 */
	void getExtents(GExtents ext) {
		Point3d ptMin = new Point3d();
		Point3d ptMax = new Point3d();
		getExtents(ptMin, ptMax);
		ext.addPoint(ptMin);
		ext.addPoint(ptMax);
	}

	void set(GSSeg pSeg) {
		m_ptStart.set(pSeg.m_ptStart);
		m_ptEnd.set(pSeg.m_ptEnd);
		m_ptCen.set(pSeg.m_ptCen);
		m_bIsLine = pSeg.m_bIsLine;
		m_bIsCW = pSeg.m_bIsCW;
	}

	void getExtents(Point3d ptMin, Point3d ptMax) {
		if (m_bIsLine) {
			ptMin.x = Math.min(m_ptStart.x, m_ptEnd.x);
			ptMin.y = Math.min(m_ptStart.y, m_ptEnd.y);
			ptMin.z = Math.min(m_ptStart.z, m_ptEnd.z);
			ptMax.x = Math.max(m_ptStart.x, m_ptEnd.x);
			ptMax.y = Math.max(m_ptStart.y, m_ptEnd.y);
			ptMax.z = Math.max(m_ptStart.z, m_ptEnd.z);
		} else {
			double sa = GGeFunc.Zangle(m_ptCen, m_ptStart);
			double ea = GGeFunc.Zangle(m_ptCen, m_ptEnd);
			double drad = m_ptCen.distanceTo(m_ptStart);
			if (m_bIsCW) {
				double temp = sa;
				sa = ea;
				ea = temp;
			}
			GGeFunc.Zarcextent(m_ptCen, drad, sa, ea, ptMin, ptMax);
		}
	}

	@Override
	protected GSSeg clone() {
		return new GSSeg(this);
	}

	/**
	 * Uses the chord direction even for arcs: start toward end when bIsStart is true, otherwise
	 * end toward start.
	 */
	public double GetAngle(boolean bIsStart) {

		Vector3d vDir = GetVector(bIsStart);
		return Vector3d.kXAxis.angleTo(vDir, Vector3d.kZAxis);
	}

	public Vector3d GetVector(boolean bIsStart) {
		Vector3d vDir;
		if (bIsStart) {
			// z is dropped so the direction and its angle stay in the XY plane.
			vDir = new Vector3d(m_ptEnd.x - m_ptStart.x, m_ptEnd.y - m_ptStart.y, 0);
		} else {
			vDir = new Vector3d(m_ptStart.x - m_ptEnd.x, m_ptStart.y - m_ptEnd.y, 0);
		}

		vDir = vDir.normalize();
		return vDir;
	}

	public double GetAngle(Point3d pt, double dPrecision) {
		// Picks the start angle when pt lies within dPrecision of the start, and the end angle
		// otherwise.
		return GetAngle(m_ptStart.distanceTo(pt) < dPrecision);
	}

	public Vector3d Direct() {
		Vector3d vDir = GetVector(true);
		vDir = vDir.normalize();
		return vDir;
	}

	/**
	 * Lines return the chord direction. Arcs build the result from the radial vector, from the
	 * center to ptRef or to the start when ptRef is null, with z cleared, and flip its sign for
	 * clockwise arcs.
	 */
	public Vector3d Direct(Point3d ptRef) {
		Vector3d vec;
		if (m_bIsLine) {
			vec = Direct();
		} else {
			vec = new Vector3d();
			if (ptRef != null) {
				vec = ptRef.SubPoint(m_ptCen);
			} else {
				vec = m_ptStart.SubPoint(m_ptCen);
			}
			vec.z = 0;
			vec.normalize();
			vec.perpVector();
			if (m_bIsCW)
				vec.set(-vec.x, -vec.y, -vec.z);
		}
		return vec;
	}

	/**
	 * Stores the caller's objects themselves, so later changes to ptS or ptE move this segment;
	 * the line/arc flag and center are left as they were.
	 */
	public void Set(Point3d ptS, Point3d ptE) {

		m_ptStart = ptS;
		m_ptEnd = ptE;
	}

	/**
	 * An arc's length is its radius times the swept angle. The angle is measured about +Z, or -Z
	 * when clockwise, so it follows the arc's direction; radius 2 with a quarter turn gives 2 *
	 * pi/2 ≈ 3.14.
	 */
	public double length() {
		if (m_bIsLine) {
			return (m_ptStart.distanceTo(m_ptEnd));
		} else {

			Vector3d vecE = m_ptEnd.SubPoint(m_ptCen);
			Vector3d vecS = m_ptStart.SubPoint(m_ptCen);
			double ang = vecS.angleTo(vecE, new Vector3d(0, 0, m_bIsCW ? -1 : 1));
			return m_ptStart.distanceTo(m_ptCen) * ang;
		}
	}

	/**
	 * nIntType selects which ranges a hit must lie in: 1 needs it on pSeg1, 2 needs it on this
	 * segment, 0 needs both, and any other value (3 here) checks neither. nNum[0] receives the
	 * accepted count, and false means no hit was accepted.
	 */
	public boolean intersectWith(GSSeg pSeg1, Point3d ptInt1, Point3d ptInt2, int[] nNum, int nIntType) {

		nNum[0] = 0;
		boolean bCan1 = true, bCan2 = true;
		int nRet;

		if (m_bIsLine) {
			if (pSeg1.m_bIsLine) {

				nRet = Zlinexline(m_ptStart, m_ptEnd, pSeg1.m_ptStart, pSeg1.m_ptEnd, ptInt1);
				// With the bit layout of Zlinexline, type 1 rejects results lacking bit 1 (not on
				// pSeg1), type 2 rejects those lacking bit 0, and type 0 rejects all but 3; -1
				// means parallel.
				if ((nIntType == 1 && (nRet == 1 || nRet == 0)) || (nIntType == 2 && (nRet == 2 || nRet == 0))
						|| (nIntType == 0 && nRet != 3)
						|| nRet == -1)
					return false;

				nNum[0] = 1;
				return true;
			} else {

				double start0 = GGeFunc.Zangle(pSeg1.m_ptCen, pSeg1.m_ptStart);
				double end0 = GGeFunc.Zangle(pSeg1.m_ptCen, pSeg1.m_ptEnd);
				double rr = pSeg1.m_ptCen.distanceTo(pSeg1.m_ptStart);
				if (pSeg1.m_bIsCW) {
					nRet = GGeFunc.Zlinexarc(m_ptStart, m_ptEnd, pSeg1.m_ptCen, rr, end0, start0, ptInt1, ptInt2);
				} else {
					nRet = GGeFunc.Zlinexarc(m_ptStart, m_ptEnd, pSeg1.m_ptCen, rr, start0, end0, ptInt1, ptInt2);
				}
				if (nRet == -1)
					return false;

				// Zlinexarc's bits are read as 1 and 4 for the line's range and 2 and 8 for the
				// arc's, for the first and second point. Here pSeg1 is the arc, so type 1 tests 2
				// and 8.
				if ((nIntType == 1 && (nRet & 2) == 0) || (nIntType == 2 && (nRet & 1) == 0) || (nIntType == 0 && ((nRet & 1) == 0 || (nRet & 2) == 0)))
					bCan1 = false;
				if ((nIntType == 1 && (nRet & 8) == 0) || (nIntType == 2 && (nRet & 4) == 0) || (nIntType == 0 && ((nRet & 4) == 0 || (nRet & 8) == 0)))
					bCan2 = false;

				if (bCan1)
					nNum[0]++;
				if (bCan2) {
					nNum[0]++;

					// When only the second point qualifies, nNum is 1 and that point is copied into
					// ptInt1, so callers reading ptInt1 alone see it.
					if (nNum[0] == 1)
						ptInt1.set(ptInt2);
					// With two hits, point3d is ptInt1, so if the caller passed the same object
					// for both outputs, the count collapses to 1.
					Point3d point3d = (nNum[0] == 1 ? ptInt2 : ptInt1);
					if (nNum[0] == 2 && ptInt2 == point3d)
						nNum[0] = 1;
				}
				return nNum[0] != 0;
			}
		} else if (pSeg1.m_bIsLine) {

			double start0 = GGeFunc.Zangle(m_ptCen, m_ptStart);
			double end0 = GGeFunc.Zangle(m_ptCen, m_ptEnd);
			double rr = m_ptCen.distanceTo(m_ptStart);
			if (m_bIsCW) {
				nRet = GGeFunc.Zlinexarc(pSeg1.m_ptStart, pSeg1.m_ptEnd, m_ptCen, rr, end0, start0, ptInt1, ptInt2);
			} else {
				nRet = GGeFunc.Zlinexarc(pSeg1.m_ptStart, pSeg1.m_ptEnd, m_ptCen, rr, start0, end0, ptInt1, ptInt2);
			}
			if (nRet == -1)
				return false;

			// Here this segment is the arc and pSeg1 the line, so the tests are mirrored: type 1
			// now tests the line's bits 1 and 4.
			if ((nIntType == 2 && (nRet & 2) == 0) || (nIntType == 1 && (nRet & 1) == 0) || (nIntType == 0 && ((nRet & 1) == 0 || (nRet & 2) == 0)))
				bCan1 = false;
			if ((nIntType == 2 && (nRet & 8) == 0) || (nIntType == 1 && (nRet & 4) == 0) || (nIntType == 0 && ((nRet & 4) == 0 || (nRet & 8) == 0)))
				bCan2 = false;

			if (bCan1)
				nNum[0]++;
			if (bCan2) {
				nNum[0]++;
				if (nNum[0] == 1)
					ptInt1.set(ptInt2);

				Point3d point3d = (nNum[0] == 1 ? ptInt2 : ptInt1);
				if (nNum[0] == 2 && ptInt2 == point3d)
					nNum[0] = 1;
			}
			return nNum[0] != 0;
		} else {

			double start0 = GGeFunc.Zangle(m_ptCen, m_ptStart);
			double end0 = GGeFunc.Zangle(m_ptCen, m_ptEnd);
			double start1 = GGeFunc.Zangle(pSeg1.m_ptCen, pSeg1.m_ptStart);
			double end1 = GGeFunc.Zangle(pSeg1.m_ptCen, pSeg1.m_ptEnd);
			double r0 = m_ptCen.distanceTo(m_ptStart);
			double r1 = pSeg1.m_ptCen.distanceTo(pSeg1.m_ptStart);
			// Each clockwise arc passes its end angle first, so Zarcxarc always receives
			// counterclockwise ranges.
			if (m_bIsCW) {
				if (pSeg1.m_bIsCW) {
					nRet = GGeFunc.Zarcxarc(m_ptCen, r0, end0, start0, pSeg1.m_ptCen, r1, end1, start1, ptInt1, ptInt2);
				} else {
					nRet = GGeFunc.Zarcxarc(m_ptCen, r0, end0, start0, pSeg1.m_ptCen, r1, start1, end1, ptInt1, ptInt2);
				}
			} else {
				if (pSeg1.m_bIsCW) {
					nRet = GGeFunc.Zarcxarc(m_ptCen, r0, start0, end0, pSeg1.m_ptCen, r1, end1, start1, ptInt1, ptInt2);
				} else {
					nRet = GGeFunc.Zarcxarc(m_ptCen, r0, start0, end0, pSeg1.m_ptCen, r1, start1, end1, ptInt1, ptInt2);
				}
			}
			if (nRet == -1)
				return false;

			if ((nIntType == 1 && (nRet & 2) == 0) || (nIntType == 2 && (nRet & 1) == 0) || (nIntType == 0 && ((nRet & 1) == 0 || (nRet & 2) == 0)))
				bCan1 = false;
			if ((nIntType == 1 && (nRet & 8) == 0) || (nIntType == 2 && (nRet & 4) == 0) || (nIntType == 0 && ((nRet & 4) == 0 || (nRet & 8) == 0)))
				bCan2 = false;

			if (bCan1) {
				nNum[0]++;
			}
			if (bCan2) {
				nNum[0]++;
				if (nNum[0] == 1)
					ptInt1.set(ptInt2);
			}
			return nNum[0] != 0;
		}
	}

	// Returns -1 for parallel lines, otherwise bit 0 is set when the point lies on
	// the first segment and bit 1 when it lies on the second segment.
	private int Zlinexline(Point3d p0, Point3d p1, Point3d p2, Point3d p3, Point3d xpt) {
		short s, on2;
		double d, z;
		double fd1, fd2, fd3;
		double dx1, dy1, dx2, dy2;
		// fd3 is the cross product of the two directions; a magnitude below 1e-10 is treated as
		// parallel. E.g. (0,0)-(2,2) against (0,2)-(2,0) gives fd3 = -8, and x = (-8)/(-8) = 1.
		dx1 = p1.x - p0.x;
		dy1 = p1.y - p0.y;
		dx2 = p3.x - p2.x;
		dy2 = p3.y - p2.y;
		fd1 = dx1 * dy2;
		fd2 = dx2 * dy1;
		fd3 = fd1 - fd2;
		if (Math.abs(fd3) < 1e-10)
			return (-1);

		xpt.x = (fd1 * p2.x - fd2 * p0.x - dx1 * dx2 * (p2.y - p0.y)) / fd3;
		// y is taken from the line with the larger |dx|, which avoids dividing by a near-zero dx;
		// in the example the dx values are equal, so the second line gives y = 1.
		if (Math.abs(dx1) > Math.abs(dx2))
			xpt.y = (xpt.x - p0.x) * (dy1 / dx1) + p0.y;
		else
			xpt.y = (xpt.x - p2.x) * (dy2 / dx2) + p2.y;
		s = 1;
		on2 = 1;
		// A point is inside a segment when (x-a)(x-b) is not positive, scaled by the segment's
		// span on its dominant axis; for x = 1 between 0 and 2 this gives -0.5, so it is on.
		if (Math.abs(dx1) > Math.abs(dy1)) {
			if (((xpt.x - p0.x) * (xpt.x - p1.x) / Math.abs(p0.x - p1.x)) > 1e-6)
				s = 0;
		} else {

			if (((xpt.y - p0.y) * (xpt.y - p1.y) / Math.abs(p0.y - p1.y)) > 1e-6)
				s = 0;
		}
		if (Math.abs(dx2) > Math.abs(dy2)) {
			if (((xpt.x - p2.x) * (xpt.x - p3.x) / Math.abs(p2.x - p3.x)) > 1e-6)
				on2 = 0;
		} else {
			if ((((xpt.y - p2.y) * (xpt.y - p3.y) / Math.abs(p2.y - p3.y))) > 1e-6)
				on2 = 0;
		}
		// z is interpolated along the first segment only when the point lies on it alone;
		// otherwise the second segment supplies z.
		if (on2 * 2 + s == 1) {
			z = p0.z;
			d = p1.z - p0.z;
			xpt.z = z + d * (Math.abs(p1.x - p0.x) < Math.abs(p1.y - p0.y) ? (xpt.y - p0.y) / (p1.y - p0.y) : ((xpt.x - p0.x) / (p1.x - p0.x)));
		} else {
			z = p2.z;
			d = p3.z - p2.z;
			xpt.z = z + d * (Math.abs(p3.x - p2.x) < Math.abs(p3.y - p2.y) ? (xpt.y - p2.y) / (p3.y - p2.y) : ((xpt.x - p2.x) / (p3.x - p2.x)));
		}
		return (on2 * 2 + s);
	}

	/**
	 * Appends to lstPts without clearing it. Arc points get z = 0 and are ordered from the arc's
	 * start to its end.
	 */
	public boolean GetSplitPoints(ArrayList<Point3d> lstPts, int nDivide) {
		if (!m_bIsLine) {
			double angS = GGeFunc.Zangle(m_ptCen, m_ptStart);
			double angE = GGeFunc.Zangle(m_ptCen, m_ptEnd);
			double rad = m_ptCen.distanceTo(m_ptStart);
			double d;
			if (m_bIsCW) {
				d = angS;
				angS = angE;
				angE = d;
			}
			// Lowering the start by 2*pi keeps the loop ascending across the 0 angle.
			if (angS > angE) {
				angS -= 6.283185307179586;
			}
			// The step is a fraction of a full circle, not of the arc: nDivide 4 gives about
			// 1.5747, so a quarter arc from 0 to 1.5708 yields the start point and then the end
			// point.
			double step = 6.283185307179586 / (nDivide - 0.01);

			for (double ang = angS; ang < angE; ang += step) {
				// Clockwise arcs were walked from end to start, so each point is inserted at the
				// front to restore start-to-end order.
				if (m_bIsCW) {
					lstPts.add(
							0,
							new Point3d(m_ptCen.x + Math.cos(ang) * rad,
									m_ptCen.y + Math.sin(ang) * rad, 0));
				} else {
					lstPts.add(new Point3d(m_ptCen.x + Math.cos(ang) * rad, m_ptCen.y
							+ Math.sin(ang) * rad, 0));
				}
			}
			Point3d pt = new Point3d(m_ptCen.x + Math.cos(angE) * rad, m_ptCen.y + Math.sin(angE)
					* rad, 0);
			// The exact end is added unless the last sampled point already lies within 1e-5 of the
			// radius from it.
			if (m_bIsCW) {
				if (pt.distanceTo(lstPts.get(0)) > 0.00001 * rad) {
					lstPts.add(0, pt);
				}
			} else {
				if (pt.distanceTo(lstPts.get(lstPts.size() - 1)) > 0.00001 * rad) {
					lstPts.add(pt);
				}
			}
			return true;
		} else {
			lstPts.add(new Point3d(m_ptStart));
			lstPts.add(new Point3d(m_ptEnd));
			return true;
		}
	}

	boolean distanceTo(Point3d pt, Point3d ptPrj, double[] dist) {
		if (m_bIsLine) {
			if (GGeFunc.Zptlndist(pt, m_ptStart, m_ptEnd, dist, ptPrj) == 1)
				return true;
			else
				return false;
		} else {
			// For arcs, a line runs from the center through pt to twice pt's distance from the
			// center, and type 0 keeps only hits that lie on both that line and the arc.
			Vector3d vec = pt.SubPoint(m_ptCen);
			double dRad = vec.length();
			vec = vec.normalize();
			GSSeg seg = new GSSeg(m_ptCen, pt.plus(vec.scale(dRad)));
			Point3d ptInt1 = new Point3d();
			Point3d ptInt2 = new Point3d();
			int[] nNum = new int[2];
			if (this.intersectWith(seg, ptInt1, ptInt2, nNum, 0)) {
				dist[0] = ptInt1.distanceTo(pt);
				ptPrj.set(ptInt1);
				return true;
			} else
				return false;
		}

	}

	public boolean IsPointOn(Point3d ptTest, Point3d ptOn, double dPrecision) {
		boolean bOn = false;
		Point3d ptTestOn = new Point3d();
		if (m_bIsLine) {
			if (GGeFunc.IsPointOnLineSeg(ptTest, m_ptStart, m_ptEnd, ptTestOn, dPrecision)) {
				ptOn.set(ptTestOn);
				bOn = true;
			}
		} else {
			Point3d pt = new Point3d(ptTest);
			Vector3d v = pt.SubPoint(m_ptCen);
			v.normalize();
			// The test point is pushed outward by dPrecision, so a point up to dPrecision inside
			// the circle still gives a center line that reaches it.
			pt.plusSelf(v.scale(dPrecision));
			if (GetProjectPoint(pt, ptTestOn, false)) {
				double dDis = ptTestOn.distanceTo(ptTest);
				if (dDis <= dPrecision) {
					ptOn.set(ptTestOn);
					double dAngle1 = GGeFunc.Zangle(m_ptCen, m_ptStart);
					double dAngle2 = GGeFunc.Zangle(m_ptCen, m_ptEnd);
					double dAngle3 = GGeFunc.Zangle(m_ptCen, ptOn);
					if (m_bIsCW) {
						double temp = dAngle1;
						dAngle1 = dAngle2;
						dAngle2 = temp;
					}
					double[] result = GGeFunc.Znormang(dAngle1, dAngle2);
					dAngle1 = result[0];
					dAngle2 = result[1];

					// The second test accepts angles that wrap past 2*pi. Both tests add the
					// tolerance at each bound.
					if ((dAngle3 >= dAngle1 - 0.001 && dAngle3 <= dAngle2 + 0.001)
							|| (dAngle3 + 6.283185307179586 >= dAngle1 - 0.001 && dAngle3
									+ 6.283185307179586 <= dAngle2 + 0.001))
						bOn = true;
				}
			}
		}

		return bOn;
	}

	public boolean GetProjectPoint(Point3d point, Point3d ptPrj, boolean bExtend) {
		if (m_bIsLine) {
			GGeFunc.ProjectToLine(point, m_ptStart, m_ptEnd, ptPrj);
			if (bExtend)
				return true;

			if (GGeFunc.IsPointOnLineSeg(ptPrj, m_ptStart, m_ptEnd, 1e-6))
				return true;
			else
				return false;
		} else {

			// The arc is intersected with the segment from point to the center. Type 1 only
			// requires the hit to lie on that segment, not within the arc's angles; type 3 accepts
			// both circle hits, and the nearer one is kept.
			GSSeg seg = new GSSeg(point, m_ptCen);
			Point3d ptInt1 = new Point3d();
			Point3d ptInt2 = new Point3d();
			int[] nNum = new int[1];
			if (intersectWith(seg, ptInt1, ptInt2, nNum, bExtend ? 3 : 1)) {
				if (nNum[0] == 1)
					ptPrj.set(ptInt1);
				else {
					if (!(ptInt1.distanceTo(point) < ptInt2.distanceTo(point)))
						ptInt1 = ptInt2;
					ptPrj.set(ptInt1);
				}
				return true;
			} else
				return false;
		}
	}

	public void Set(Point3d ptStart, Point3d ptEnd, Point3d ptCen, boolean bIsCW) {
		m_bIsLine = false;
		m_ptStart.set(ptStart);
		m_ptEnd.set(ptEnd);
		m_ptCen.set(ptCen);
		m_bIsCW = bIsCW;
	}

	/**
	 * Returns 1 for left and 0 for right. For arcs the test uses the tangent at the projected
	 * point, reversed when clockwise, and returns -1 when the projection fails.
	 */
	public int IsPointLeft(Point3d ptTest) {
		if (m_bIsLine) {
			return GGeFunc.IsPointLeft(m_ptStart, Direct(), ptTest) ? 1 : 0;
		} else {
			Point3d ptPrj = new Point3d();
			if (GetProjectPoint(ptTest, ptPrj, true)) {
				Vector3d vWall = ptPrj.SubPoint(m_ptCen);
				vWall = vWall.perpVector();
				if (m_bIsCW)
					vWall = vWall.negate();
				return GGeFunc.IsPointLeft(ptPrj, vWall, ptTest) ? 1 : 0;
			} else
				return -1;
		}
	}

	public void transformBy(Matrix3d mat) {
		m_ptStart.transformBy(mat);
		m_ptEnd.transformBy(mat);

		if (!m_bIsLine)
			m_ptCen.transformBy(mat);

		// A mirroring matrix reverses orientation, so the arc's direction flag is flipped to keep
		// it running from the same start to the same end.
		if (GGeFunc.IsMatrixMirror(mat))
			m_bIsCW = !m_bIsCW;
	}

	/**
	 * The start vertex gets the bulge for running start to end. The end vertex gets the opposite
	 * sign, for running from end back to start.
	 */
	public void AddPointToPline(GPolyline pl, int nIndex, boolean bIsStart) {
		Point2d pt = new Point2d();
		if (bIsStart) {
			pt.set(m_ptStart.x, m_ptStart.y);
		} else {
			pt.set(m_ptEnd.x, m_ptEnd.y);
		}
		if (m_bIsLine) {
			pl.addVertexAt(nIndex, pt, 0);
		} else {
			double bulge = 0;
			if (m_bIsCW) {
				bulge = GGeFunc.PtsToBulge(m_ptEnd, m_ptStart, m_ptCen);
				if (bIsStart)
					bulge = -bulge;
			} else {
				bulge = GGeFunc.PtsToBulge(m_ptStart, m_ptEnd, m_ptCen);
				if (!bIsStart)
					bulge = -bulge;
			}

			pl.addVertexAt(nIndex, pt, bulge);
		}
	}

	/**
	 * The center is moved even for lines, which keeps it in step if the segment later becomes an
	 * arc through Set.
	 */
	public void offset(Vector3d vDir) {
		m_ptStart.plusSelf(vDir);
		m_ptEnd.plusSelf(vDir);
		m_ptCen.plusSelf(vDir);
	}
}
