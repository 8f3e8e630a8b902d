/*
 * Models a rectangular girder laid along a path segment, with a width, a height, two parent walls
 * and a list of attached info records. GetOffsetPts shifts the centreline by half the width to one
 * side. InIntWith uses those offset edges to find where the faces of two girders bordering the
 * same cell meet. genPolyPt uses the same half-width offsets to build a closed outline.
 * getNearDist and setNearDist measure and move the girder against the room-facing segment of
 * m_pParWall1, so the parent walls must be assigned before either is called.
 */
package com.renlalio.cloudlib.drawing;

import java.util.ArrayList;

public class GMGirder extends GSPathSeg {
    public boolean m_bSurePar;
    public GMWall m_pParWall1;
    public GMWall m_pParWall2;
    /**
     * The no-argument and two-point constructors overwrite this 200 default with 120; only the
     * copy constructor keeps a width taken from another girder.
     */
    public double m_dWidth = 200.0d;
    public double m_dHeight = 2600.0d;
    public ArrayList<GInfo> m_lstInfo = new ArrayList<>();

    GMGirder() {
        this.m_bSurePar = false;
        this.m_pParWall1 = null;
        this.m_pParWall2 = null;
        this.m_dWidth = 120.0d;
        this.m_bSurePar = false;
        this.m_pParWall1 = null;
        this.m_pParWall2 = null;
    }

    /**
     * Copies the geometry through the superclass along with width and height, but resets the
     * parent walls and the flag, and starts with an empty m_lstInfo.
     */
    GMGirder(GMGirder pWall) {
        super(pWall);
        this.m_bSurePar = false;
        this.m_pParWall1 = null;
        this.m_pParWall2 = null;
        this.m_dWidth = pWall.m_dWidth;
        this.m_dHeight = pWall.m_dHeight;
    }

    public GMGirder(Point3d ptS, Point3d ptE) {
        super(ptS, ptE);
        this.m_bSurePar = false;
        this.m_pParWall1 = null;
        this.m_pParWall2 = null;
        this.m_dWidth = 120.0d;
        this.m_bSurePar = false;
        this.m_pParWall1 = null;
        this.m_pParWall2 = null;
    }

    @Override
    protected GMGirder clone() {
        return new GMGirder(this);
    }

    /**
     * Chooses the face of each girder that looks into pCell: left when its m_pLCell is pCell,
     * right when its m_pRCell is. It returns false at once if either girder borders neither side
     * of pCell.
     */
    public boolean InIntWith(GMGirder pWall, GMRoom pCell, Point3d ptRef, Point3d ptInt) {
        boolean bLeft1;
        boolean bLeft2;
        if (this.m_pLCell == pCell) {
            bLeft1 = true;
        } else if (this.m_pRCell != pCell) {
            return false;
        } else {
            bLeft1 = false;
        }
        if (pWall.m_pLCell == pCell) {
            bLeft2 = true;
        } else if (pWall.m_pRCell != pCell) {
            return false;
        } else {
            bLeft2 = false;
        }
        return InIntWith(pWall, ptRef, ptInt, bLeft1, bLeft2);
    }

    /**
     * Tests the two chosen faces. If any start or end pair lies within 1e-6, that end of this
     * girder's face is the corner and no line test runs. Otherwise intersectWith in mode 3 fills
     * ptInt, and nNum receives its count.
     */
    public boolean InIntWith(GMGirder pWall, Point3d ptRef, Point3d ptInt, boolean bLeft1, boolean bLeft2) {
        boolean bRet;
        Point3d ptS = new Point3d();
        Point3d ptE = new Point3d();
        Point3d ptS2 = new Point3d();
        Point3d ptE2 = new Point3d();
        int[] nNum = new int[1];
        GetOffsetPts(bLeft1, ptS, ptE);
        GSPathSeg seg1 = new GSPathSeg(ptS, ptE);
        pWall.GetOffsetPts(bLeft2, ptS2, ptE2);
        GSPathSeg seg2 = new GSPathSeg(ptS2, ptE2);
        Point3d ptInt2 = new Point3d();
        if (ptS.distanceTo(ptS2) < 1.0E-6d || ptS.distanceTo(ptE2) < 1.0E-6d) {
            ptInt.set(ptS);
            bRet = true;
        } else if (ptE.distanceTo(ptS2) < 1.0E-6d || ptE.distanceTo(ptE2) < 1.0E-6d) {
            ptInt.set(ptE);
            bRet = true;
        } else {
            bRet = seg1.intersectWith(seg2, ptInt, ptInt2, nNum, 3);
        }
        return bRet;
    }

    /**
     * Offsets both ends along the normalized perpendicular, flipped for the right side. For
     * example, with start (0,0), end (1000,0), width 200 and perpVector giving (0,1), the left
     * face runs (0,100)-(1000,100) and the right face (0,-100)-(1000,-100).
     */
    public void GetOffsetPts(boolean bLeft, Point3d ptS, Point3d ptE) {
        Vector3d vDir = Direct();
        vDir.normalize();
        Vector3d vDir1 = vDir.perpVector();
        if (!bLeft) {
            vDir1.x = -vDir1.x;
            vDir1.y = -vDir1.y;
            vDir1.z = -vDir1.z;
        }
        double dWid = this.m_dWidth * 0.5d;
        ptS.set(this.m_ptStart.x + (vDir1.x * dWid), this.m_ptStart.y + (vDir1.y * dWid), this.m_ptStart.z + (vDir1.z * dWid));
        ptE.set(this.m_ptEnd.x + (vDir1.x * dWid), this.m_ptEnd.y + (vDir1.y * dWid), this.m_ptEnd.z + (vDir1.z * dWid));
    }

    /**
     * Appends with no duplicate check, so the same reference can be recorded twice.
     */
    public GInfo addHitInfo(String info, int nType, Point3d pt) {
        GInfo pInfo = new GInfo(nType, info, pt);
        this.m_lstInfo.add(pInfo);
        return pInfo;
    }

    public boolean removeInfo(GMSegOnPt pOn) {
        GInfo pInfo = findInfo(pOn);
        if (pInfo != null) {
            this.m_lstInfo.remove(pInfo);
            return true;
        }
        return false;
    }

    /**
     * Matches by reference identity on m_pRef and returns the first hit, so removeInfo drops only
     * one entry per call.
     */
    public GInfo findInfo(GMSegOnPt pOn) {
        for (int i = 0; i < this.m_lstInfo.size(); i++) {
            GInfo pInfo = this.m_lstInfo.get(i);
            if (pInfo.m_pRef == pOn) {
                return pInfo;
            }
        }
        return null;
    }

    public boolean hitTest(Point3d ptCoord, Point3d ptOn, double dTol) {
        return IsPointOn(ptCoord, ptOn, dTol);
    }

    /**
     * Projects the girder start onto the segment of wall 1 facing pRoom, using that wall's width
     * as tolerance. It takes the distance to the nearer segment end and subtracts half the girder
     * width: 500 with width 120 gives 440. A result in (-1,0) snaps to 0, but -5 stays -5. It
     * returns 0 when the wall has no segment for the room.
     */
    public double getNearDist(GMRoom pRoom) {
        double dDist = 0.0d;
        GSPathSeg seg = new GSPathSeg();
        GMWall pWall = this.m_pParWall1;
        Point3d ptRef = this.m_ptStart;
        if (pWall.GetToCellSeg(pRoom, seg)) {
            Point3d ptOn = new Point3d();
            seg.IsPointOn(ptRef, ptOn, pWall.m_dWidth);
            double dDist1 = ptOn.distanceTo(seg.m_ptStart);
            double dDist2 = ptOn.distanceTo(seg.m_ptEnd);
            if (dDist1 < dDist2) {
                dDist = dDist1;
            } else {
                dDist = dDist2;
            }
            double dDist3 = dDist - (this.m_dWidth / 2.0d);
            dDist = (dDist3 >= 0.0d || Math.abs(dDist3) >= 1.0d) ? dDist3 : 0.0d;
        }
        return dDist;
    }

    public boolean setNearDist(double dDist, GMRoom pRoom) {
        GSPathSeg seg = new GSPathSeg();
        if (!this.m_pParWall1.GetToCellSeg(pRoom, seg)) {
            return false;
        }
        Point3d ptOn1 = new Point3d();
        Point3d ptOn2 = new Point3d();
        Point3d ptOn11 = new Point3d();
        Point3d ptOn21 = new Point3d();
        getSidePoint(this.m_pParWall1, ptOn1, ptOn2);
        GGeFunc.ProjectToLine(ptOn1, seg.m_ptStart, seg.m_ptEnd, ptOn11);
        GGeFunc.ProjectToLine(ptOn2, seg.m_ptStart, seg.m_ptEnd, ptOn21);
        // Each side point gets a signed distance to its segment end, negative when IsPointOn says
        // the projection falls off the segment within a tolerance of 1.
        double dDist1 = seg.IsPointOn(ptOn11, ptOn1, 1.0d) ? ptOn1.distanceTo(seg.m_ptStart) : -ptOn1.distanceTo(seg.m_ptStart);
        double dDist2 = seg.IsPointOn(ptOn21, ptOn2, 1.0d) ? ptOn2.distanceTo(seg.m_ptEnd) : -ptOn2.distanceTo(seg.m_ptEnd);
        Point3d ptOn = new Point3d();
        seg.IsPointOn(this.m_ptStart, ptOn, this.m_pParWall1.m_dWidth);
        Vector3d vDir;
        double dOffset;
        // The girder slides along the line from the nearer reference end toward its projected
        // start, by the requested distance minus the current one. Both ends move by the same
        // vector, so the girder keeps its length and direction.
        if (dDist1 < dDist2) {
            vDir = ptOn.SubPoint(seg.m_ptStart);
            dOffset = dDist - dDist1;
        } else {
            vDir = ptOn.SubPoint(seg.m_ptEnd);
            dOffset = dDist - dDist2;
        }
        Vector3d vDir2 = vDir.normalize();
        Vector3d vDir3 = vDir2.scale(dOffset);
        Point3d ptS = this.m_ptStart.plus(vDir3);
        Point3d ptE = this.m_ptEnd.plus(vDir3);
        // The move is committed only if the new start stays within 50 of wall 1 and the new end
        // within 50 of wall 2; otherwise the girder is left unchanged.
        if (!this.m_pParWall1.IsPointOn(ptS, ptOn, 50.0d) || !this.m_pParWall2.IsPointOn(ptE, ptOn, 50.0d)) {
            return false;
        }
        this.m_ptStart = ptS;
        this.m_ptEnd = ptE;
        return true;
    }

    /**
     * pWall must be m_pParWall1 or m_pParWall2, or ptPos stays null. The method steps in from the
     * matching girder end by half the wall's width, then spreads half the girder width each way
     * along the wall's direction.
     */
    public void getSidePoint(GMWall pWall, Point3d pt1, Point3d pt2) {
        Vector3d vDir = pWall.Direct();
        Point3d ptPos = null;
        if (this.m_pParWall1 == pWall) {
            ptPos = this.m_ptStart.plus(Direct().scale(pWall.m_dWidth / 2.0d));
        } else if (this.m_pParWall2 == pWall) {
            ptPos = this.m_ptEnd.subtract(Direct().scale(pWall.m_dWidth / 2.0d));
        }
        pt1.set(ptPos.subtract(vDir.scale(this.m_dWidth / 2.0d)));
        pt2.set(ptPos.plus(vDir.scale(this.m_dWidth / 2.0d)));
    }

    /**
     * Returns five x,y pairs, ten doubles, in the order start+side, end+side, end-side,
     * start-side, repeating the first pair to close the ring. Z is dropped.
     */
    public double[] genPolyPt() {
        double[] pts = new double[10];
        Vector3d vDir = Direct();
        Vector3d vDir2 = vDir.perpVector();
        Point3d pt = this.m_ptStart.plus(vDir2.scale(this.m_dWidth / 2.0d));
        pts[0] = pt.x;
        pts[1] = pt.y;
        Point3d pt2 = this.m_ptEnd.plus(vDir2.scale(this.m_dWidth / 2.0d));
        pts[2] = pt2.x;
        pts[3] = pt2.y;
        Point3d pt3 = this.m_ptEnd.subtract(vDir2.scale(this.m_dWidth / 2.0d));
        pts[4] = pt3.x;
        pts[5] = pt3.y;
        Point3d pt4 = this.m_ptStart.subtract(vDir2.scale(this.m_dWidth / 2.0d));
        pts[6] = pt4.x;
        pts[7] = pt4.y;
        pts[8] = pts[0];
        pts[9] = pts[1];
        return pts;
    }
}
