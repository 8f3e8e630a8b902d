/*
 * Keeps a graph node: a point where path segments meet, with the segments stored in ascending
 * order of their angle around the point. InsertSeg snaps a segment's nearer end onto the node and
 * links the segment back to it, so later calls can find neighbours by index and move shared
 * endpoints together. When a node's coordinate is corrected, correctNodeCoord and correctOtherSeg
 * push the new point into every attached wall and, for constrained walls, into the node at the far
 * end. Stored segments are read as GMWall, so only GMWall instances should be inserted.
 */
package com.renlalio.cloudlib.drawing;

import android.graphics.Color;

import java.util.ArrayList;

public class GMSegOnPt {

    /**
     * Node type codes held in m_nNodeType; the public constructor always sets NONE.
     */
    public static final int NONE = 0;
    public static final int WALL = 1;
    public static final int DWIN = 2;
    public static final int COLU = 3;
    public static final int INFO = 4;
    public static final int DRAW = 5;

    Point3d m_pt;

    ArrayList<GSPathSeg> m_lstSeg;

    int m_nNodeType;

    public boolean m_bSure = false;

    public GMSegOnPt(Point3d pt) {
        m_pt = new Point3d(pt);

        m_lstSeg = new ArrayList<GSPathSeg>();

        m_nNodeType = GMSegOnPt.NONE;
        m_bSure = false;
    }


    GMSegOnPt(Point3d pt, int nNodeType) {
        m_pt = new Point3d(pt);
        m_lstSeg = new ArrayList<GSPathSeg>();
        m_nNodeType = nNodeType;
        m_bSure = false;
    }


    /**
     * Attaches as the start when the start lies within dPrecision of the node, otherwise as the
     * end without checking the end's distance, then inserts before the first stored segment with a
     * larger angle; with stored angles 0.5 and 2.0 a new 1.0 lands at index 1, and an equal angle
     * goes after its match.
     */
    void InsertSeg(GSPathSeg pSeg, double dPrecision) {
        boolean bIsStart = false;

        if (pSeg.m_ptStart.distanceTo(m_pt) < dPrecision) {
            bIsStart = true;
        }

        if (bIsStart) {
            pSeg.m_pStartNode = this;
            pSeg.m_ptStart.set(m_pt);
        } else {
            pSeg.m_pEndNode = this;
            pSeg.m_ptEnd.set(m_pt);
        }

        // 按角度从小到大插入
        double ang = pSeg.GetAngle(bIsStart);

        for (int i = 0; i < m_lstSeg.size(); i++) {
            GMWall pSeg1 = (GMWall) m_lstSeg.get(i);
            double ang1 = pSeg1.GetAngle(m_pt, dPrecision);

            if (ang < ang1) {
                m_lstSeg.add(i, pSeg);
                return;
            } else if (Math.abs(ang - ang1) < 1e-10) {
            }

        }

        m_lstSeg.add(pSeg);
    }


    void GetNearSeg(GSPathSeg pSeg, GSPathSeg pSegLeft, GSPathSeg pSegRight) {
        int nLen = m_lstSeg.size();
        GSPathSeg pS = null;
        int i = 0;

        for (i = 0; i < nLen; i++) {
            pS = m_lstSeg.get(i);
            if (pSeg == pS) {
                break;
            }
        }

        if (nLen <= 0 || i == nLen) {
            return;
        }

        if (i + 1 >= nLen) {
            pS = m_lstSeg.get(i + 1 - nLen);
        } else {
            pS = m_lstSeg.get(i + 1);
        }

        if (i - 1 < 0) {
            pS = m_lstSeg.get(i - 1 + nLen);
        } else {
            pS = m_lstSeg.get(i - 1);
        }

    }


    /**
     * Looks at the cyclic neighbours of pWall in angle order, next first then previous (with three
     * segments and pWall at index 0: index 1, then 2), and returns the first one bordering
     * pRefCell on either side; null if pWall is not stored here.
     */
    public GSPathSeg GetNearWall(GSPathSeg pWall, GMRoom pRefCell)

    {
        for (int i = 0; i < m_lstSeg.size(); i++) {
            if (pWall == m_lstSeg.get(i)) {
                GSPathSeg pWallN = m_lstSeg.get((i + 1) % m_lstSeg.size());

                if (pWallN.m_pLCell == pRefCell || pWallN.m_pRCell == pRefCell) {
                    return pWallN;
                } else {
                    pWallN = m_lstSeg.get((i - 1 + m_lstSeg.size()) % m_lstSeg.size());
                    if (pWallN.m_pLCell == pRefCell || pWallN.m_pRCell == pRefCell) {
                        return pWallN;
                    }

                }

            }
        }

        return null;
    }

    //当原来是水平的，根据水平的点来设置相应垂直的点
    public void correctNodeCoord(GMSegOnPt pRef, int surex) {
        if (surex == 2) {
            m_pt.x = pRef.m_pt.x;
        } else if (surex == 1) {
            m_pt.y = pRef.m_pt.y;
        }

        for (int k = 0; k < m_lstSeg.size(); k++) {
            GMWall pW = (GMWall) m_lstSeg.get(k);
            boolean bStart = true;
            if (pW.m_pStartNode == this) {
                pW.m_ptStart.set(m_pt);
                bStart = false;
            } else {
                pW.m_ptEnd.set(m_pt);
            }
            pW.autoMoveWallDWin(bStart);

        }
    }

    public GMWall getOtherWall(GMWall pRefWall) {
        GMWall pWallOther;
        for (int i = 0; i < m_lstSeg.size(); i++) {
            pWallOther = (GMWall) m_lstSeg.get(i);
            if (pWallOther == pRefWall) {
                continue;
            }
            if (pWallOther.m_pLCell != pWallOther.m_pRCell) {

                return pWallOther;
            }
        }

        return null;
    }

    public void correctOtherSeg(GMWall pWall) {
        for (int i = 0; i < m_lstSeg.size(); i++) {
            GMWall pWallOther = (GMWall) m_lstSeg.get(i);
            if (pWallOther == pWall) {
                continue;
            }
            int nCon = pWallOther.m_nConstraints;

            boolean bStart = true;
            if (pWallOther.m_pStartNode == this) {
                pWallOther.m_ptStart.set(m_pt);
                bStart = false;
            } else {
                pWallOther.m_ptEnd.set(m_pt);
            }
            pWallOther.autoMoveWallDWin(bStart);

            // nCon is read before the endpoint update; a wall with constraint 1 whose ends now
            // differ in y, or 2 whose ends differ in x, has its far node corrected to this node's
            // coordinate.
            if (nCon == 1 && Math.abs(pWallOther.m_ptStart.y - pWallOther.m_ptEnd.y) > 1e-06) {
                GMSegOnPt pOn1 = pWallOther.getOtherNode(this);
                pOn1.correctNodeCoord(this, nCon);
            }
            if (nCon == 2 && Math.abs(pWallOther.m_ptStart.x - pWallOther.m_ptEnd.x) > 1e-06) {
                GMSegOnPt pOn1 = pWallOther.getOtherNode(this);
                pOn1.correctNodeCoord(this, nCon);
            }

        }

    }


    /**
     * 绘制墙线环节的节点
     *
     * @param trans 转换参数
     * @param view  DC
     **/
    void drawWallSateNode(TransformCoord trans, MemDrawDC view) {
        view.DrawPoint(this.m_pt.x, this.m_pt.y,
                Preference.g_iTouchTolerence,
                Color.rgb(255, 255, 0), 4);
    }


    public boolean hasSureWall() {
        for (int i = 0; i < m_lstSeg.size(); i++) {
            GMWall pWall = (GMWall) m_lstSeg.get(i);
            if (pWall.m_bSure) {
                return true;
            }
        }
        return false;
    }
}
