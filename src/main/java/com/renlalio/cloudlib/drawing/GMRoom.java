/*
 * Models a room cell whose boundary segments in m_lstSeg are all treated as GMWall, plus a list of
 * free-standing walls and a cached list of shape points. getRoomInnerPoly walks the walls in
 * order, intersecting each with the next to build a closed inner polyline with arc bulges. GetArea
 * and the hit helpers rely on that polyline and the wall list. GetExtents fills the shape-point
 * cache lazily from the cell polygon.
 */
package com.renlalio.cloudlib.drawing;

import java.util.ArrayList;

public class GMRoom extends GSCell {
    public static final int R_DiningRoom = 3;
    public static final int R_GuestRoom = 6;
    public static final int R_KidRoom = 4;
    public static final int R_Kitchen = 7;
    public static final int R_LivingRoom = 2;
    public static final int R_MainBedRoom = 1;
    public static final int R_None = 0;
    public static final int R_Parlor = 10;
    public static final int R_Sanctum = 5;
    public static final int R_SavingRoom = 9;
    public static final int R_Toilet = 8;
    public int m_nRoomType;
    /**
     * GenShapePts fills this when GetExtents finds it empty; while it holds points, GetExtents
     * reuses them.
     */
    public ArrayList<Point3d> m_lstShapePts = new ArrayList<>();
    public ArrayList<GMWall> m_lstAloneWall = new ArrayList<>();

    GMRoom() {
    }

    public GMRoom(ArrayList<GSPathSeg> lstSeg) {
        super(lstSeg);
    }

    /**
     * Every entry of m_lstSeg must be a GMWall or the cast throws. Doors and windows are appended
     * to lstDWin without clearing it.
     */
    public void CollectDWin(ArrayList<GMDWin> lstDWin) {
        for (int i = 0; i < this.m_lstSeg.size(); i++) {
            GMWall pWall = (GMWall) this.m_lstSeg.get(i);
            lstDWin.addAll(pWall.m_lstDWin);
        }
    }

    /**
     * Orients the walls into a chain with a 10-unit snap tolerance. The first wall is reversed if
     * its start touches the next wall, and each next wall is reversed if its end meets the current
     * end. Each reversal swaps the left and right cells so the room stays on the same side.
     */
    public void SortWall() {
        Point3d ptSwap = new Point3d();
        for (int i = 0; i < this.m_lstSeg.size() - 1; i++) {
            GMWall pWall = (GMWall) this.m_lstSeg.get(i);
            GMWall pWall1 = (GMWall) this.m_lstSeg.get(i + 1);
            if (i == 0 && (pWall.m_ptStart.distanceTo(pWall1.m_ptStart) < 10.0d || pWall.m_ptStart.distanceTo(pWall1.m_ptEnd) < 10.0d)) {
                ptSwap.set(pWall.m_ptStart);
                pWall.m_ptStart.set(pWall.m_ptEnd);
                pWall.m_ptEnd.set(ptSwap);
                GSCell pCell = pWall.m_pLCell;
                pWall.m_pLCell = pWall.m_pRCell;
                pWall.m_pRCell = pCell;
            }
            if (pWall.m_ptEnd.distanceTo(pWall1.m_ptEnd) < 10.0d) {
                ptSwap = pWall1.m_ptStart;
                pWall1.m_ptStart = pWall1.m_ptEnd;
                pWall1.m_ptEnd = ptSwap;
                GSCell pCell2 = pWall1.m_pLCell;
                pWall1.m_pLCell = pWall1.m_pRCell;
                pWall1.m_pRCell = pCell2;
            } else if (pWall.m_ptEnd.distanceTo(pWall1.m_ptStart) < 10.0d) {
            }
        }
    }

    /**
     * Needs at least two walls. ptCur starts at wall 0's end that is shared exactly with wall 1.
     */
    GPolyline getRoomInnerPoly(double dFuzz) {
        double bulge;
        double bulge2;
        int nNum = this.m_lstSeg.size();
        GMWall pWall0 = (GMWall) this.m_lstSeg.get(0);
        Point3d ptS1 = pWall0.m_ptStart;
        Point3d ptE1 = pWall0.m_ptEnd;
        GMWall pWall1 = (GMWall) this.m_lstSeg.get(1);
        Point3d ptS2 = pWall1.m_ptStart;
        Point3d ptE2 = pWall1.m_ptEnd;
        Point3d ptCur = (ptS1.distanceTo(ptS2) < 1.0E-6d || ptS1.distanceTo(ptE2) < 1.0E-6d) ? ptS1 : ptE1;
        ArrayList<Point3d> lstPt = new ArrayList<>();
        Point3d ptInt = new Point3d();
        for (int i = 0; i < nNum; i++) {
            GMWall pWall01 = (GMWall) this.m_lstSeg.get(i);
            GMWall pWall11 = (GMWall) this.m_lstSeg.get(i + 1 == nNum ? 0 : i + 1);
            ptS2 = pWall11.m_ptStart;
            ptE2 = pWall11.m_ptEnd;
            // Each corner must lie within 100*dFuzz of the expected end, 1000 for dFuzz 10,
            // otherwise the whole polygon fails with null.
            if (!pWall01.InIntWith(pWall11, this, ptCur, ptInt) || ptInt.distanceTo(ptCur) > 100.0d * dFuzz) {
                return null;
            }
            // The last corner, wall n-1 with wall 0, goes to index 0, so lstPt[i] is the corner
            // where wall i begins.
            if (i + 1 == nNum) {
                lstPt.add(0, new Point3d(ptInt));
            } else {
                lstPt.add(new Point3d(ptInt));
            }
            // ptCur moves to the next wall's far end: the end opposite the one within dFuzz of the
            // current end.
            if (ptS2.distanceTo(ptCur) < dFuzz) {
                ptCur = ptE2;
            } else {
                ptCur = ptS2;
            }
        }
        GPolyline pl = new GPolyline(nNum);
        for (int i2 = 0; i2 < nNum; i2++) {
            GMWall pWall02 = (GMWall) this.m_lstSeg.get(i2);
            if (pWall02.m_bIsLine) {
                pl.addVertexAt(i2, new Point2d(lstPt.get(i2).x, lstPt.get(i2).y), 0.0d);
            } else {
                // For an arc wall, the bulge runs from corner i to corner i+1 around the wall's
                // centre. It is computed in the wall's own direction and negated when the corner
                // is nearer the wall's end, then negated again for clockwise arcs.
                if (lstPt.get(i2).distanceTo(pWall02.m_ptStart) < lstPt.get(i2).distanceTo(pWall02.m_ptEnd)) {
                    bulge2 = GGeFunc.PtsToBulge(lstPt.get(i2), i2 + 1 == nNum ? lstPt.get(0) : lstPt.get(i2 + 1), pWall02.m_ptCen);
                } else {
                    if (i2 + 1 == nNum) {
                        ptCur = lstPt.get(0);
                    } else {
                        ptCur = lstPt.get(i2 + 1);
                    }
                    bulge2 = GGeFunc.PtsToBulge(ptCur, lstPt.get(i2), pWall02.m_ptCen);
                }
                if (lstPt.get(i2).distanceTo(pWall02.m_ptStart) > lstPt.get(i2).distanceTo(pWall02.m_ptEnd)) {
                    bulge = -bulge2;
                } else {
                    bulge = bulge2;
                }
                if (pWall02.m_bIsCW) {
                    bulge = -bulge;
                }
                pl.addVertexAt(i2, new Point2d(lstPt.get(i2).x, lstPt.get(i2).y), bulge);
            }
        }
        pl.setClosed(true);
        // After optimization, a polyline with fewer than 2 vertices counts as failure.
        pl.Optmize();
        if (pl.numVerts() < 2) {
            return null;
        }
        return pl;
    }

    /**
     * Casts a ray of 900000 times vVec from ptTest and keeps the nearest hit in mode 1 on any wall
     * other than pFilletWall. It returns null, with ptOn untouched, when nothing is hit.
     */
    public GMWall GetOppWall(Point3d ptTest, Vector3d vVec, GMWall pFilletWall, Point3d ptOn) {
        double dDistMin = 1.0E20d;
        GSPathSeg seg = new GSPathSeg(ptTest, ptTest.plus(vVec.scale(900000.0d)));
        Point3d ptInt1 = new Point3d();
        Point3d ptInt2 = new Point3d();
        new Point3d();
        int[] nNum = new int[2];
        GMWall pWallOther = null;
        for (int i = 0; i < this.m_lstSeg.size(); i++) {
            GMWall pWallTemp = (GMWall) this.m_lstSeg.get(i);
            if (pWallTemp != pFilletWall && seg.intersectWith(pWallTemp, ptInt1, ptInt2, nNum, 1)) {
                new GSPathSeg(ptTest, ptInt1);
                double dist = ptTest.distanceTo(ptInt1);
                if (dist < dDistMin) {
                    pWallOther = pWallTemp;
                    ptOn.set(ptInt1.x, ptInt1.y, ptInt1.z);
                    dDistMin = dist;
                }
            }
        }
        return pWallOther;
    }

    /**
     * The caller's ptTest has its z set to 0. distMin is a strict upper bound, and free-standing
     * walls are checked only when bUseAloneWall is set, replacing a boundary wall only if strictly
     * nearer.
     */
    GMWall IsPointNearWall(Point3d ptTest, Point3d ptOn, double distMin, boolean bUseAloneWall) {
        double[] dist = new double[2];
        ptTest.z = 0.0d;
        GMWall pWallRet = null;
        Point3d ptPrj = new Point3d();
        for (int i = 0; i < this.m_lstSeg.size(); i++) {
            GMWall pWall = (GMWall) this.m_lstSeg.get(i);
            if (pWall.distanceTo(ptTest, ptPrj, dist) && dist[0] < distMin) {
                pWallRet = pWall;
                distMin = dist[0];
                ptOn.set(ptPrj);
            }
        }
        if (bUseAloneWall) {
            for (int i2 = 0; i2 < this.m_lstAloneWall.size(); i2++) {
                if (this.m_lstAloneWall.get(i2).distanceTo(ptTest, ptPrj, dist) && dist[0] < distMin) {
                    pWallRet = this.m_lstAloneWall.get(i2);
                    distMin = dist[0];
                    ptOn.set(ptPrj);
                }
            }
        }
        if (pWallRet != null) {
            // Move the projected point to the wall face nearer to the test point.
            Vector3d vDir = pWallRet.Direct().perpVector();
            Point3d pt1 = ptOn.plus(vDir.scale(pWallRet.m_dWidth / 2.0d));
            Point3d pt2 = ptOn.subtract(vDir.scale(pWallRet.m_dWidth / 2.0d));
            if (ptTest.distanceTo(pt1) < ptTest.distanceTo(pt2)) {
                ptOn.set(pt1);
            } else {
                ptOn.set(pt2);
            }
        }
        return pWallRet;
    }

    /**
     * bIn selects the cell area. Otherwise it uses the inner polyline area at fuzz 10 divided by
     * 1e6, so 12,000,000 becomes 12.0, or 0 if the polyline fails.
     */
    public float GetArea(boolean bIn) {
        if (bIn) {
            return (float) CellArea();
        }
        GPolyline pl = getRoomInnerPoly(10.0d);
        if (pl != null) {
            return (float) (pl.getArea() / 1000000.0d);
        }
        return 0.0f;
    }

    /**
     * ptMin and ptMax are left unchanged when no shape points can be generated.
     */
    public void GetExtents(Point3d ptMin, Point3d ptMax) {
        if (this.m_lstShapePts.size() == 0 && !GenShapePts()) {
            return;
        }
        ptMin.set(this.m_lstShapePts.get(0));
        ptMax.set(this.m_lstShapePts.get(0));
        for (int c = 1; c < this.m_lstShapePts.size(); c++) {
            ptMin.ptmin(this.m_lstShapePts.get(c));
            ptMax.ptmax(this.m_lstShapePts.get(c));
        }
    }

    /**
     * Clears and refills the cache from GetCellPoly at fuzz 10, returning false without touching
     * it when that polygon is null.
     */
    private boolean GenShapePts() {
        GPolyline pl = GetCellPoly(10.0d);
        if (pl != null) {
            this.m_lstShapePts.clear();
            pl.getSplitPoints(this.m_lstShapePts, 16);
            return true;
        }
        return false;
    }
}
