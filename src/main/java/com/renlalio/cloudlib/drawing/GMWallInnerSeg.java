/*
 * Represents one piece of a wall, typed as a plain wall span (0), a door or window (1) or a column
 * (2), which keeps a reference to its owning wall and to the element it stands for. The typed
 * constructors set m_nSure to 2 when the referenced element already has a positive m_nSurePos.
 * offset moves one or both ends and carries the change into the referenced door, window or column,
 * while checkOffset can be asked first whether such a move would flip the piece's direction.
 */
package com.renlalio.cloudlib.drawing;

public class GMWallInnerSeg extends GSSeg {
    public GMDWin m_pRefDWin = null;
    public GMColu m_pRefColu = null;
    public GMWall m_pWall = null;//所父集的墙
    GPolyline m_plShape = null;
    GDimension m_pDim = null;
    public int m_nType;  //0----墙段 1----门窗 2-----柱子
    public int m_nSure;
    /**
     * Copies field values only, so the copy shares the same referenced elements, shape and
     * dimension objects with the source.
     */
    public GMWallInnerSeg(GMWallInnerSeg pSeg) {
        super(pSeg);
        m_pRefColu = pSeg.m_pRefColu;
        m_nType = pSeg.m_nType;
        m_nSure = pSeg.m_nSure;
        m_pWall = pSeg.m_pWall;
        m_pRefDWin = pSeg.m_pRefDWin;
        m_plShape = pSeg.m_plShape;
        m_pDim = pSeg.m_pDim;
    }

    GMWallInnerSeg(Point3d ptS, Point3d ptE, GMColu pColu, GMWall pWall) {
        super(ptS, ptE);
        m_pRefColu = pColu;
        m_nType = 2;
        if (pColu != null && pColu.m_nSurePos > 0) {
            m_nSure = 2;
        } else {
            m_nSure = 0;
        }
        m_pWall = pWall;
    }
    GMWallInnerSeg(Point3d ptS, Point3d ptE, GMDWin pDWin, GMWall pWall) {
        super(ptS, ptE);
        m_pRefDWin = pDWin;
        m_nType = 1;
        if (pDWin != null && pDWin.m_nSurePos > 0) {
            m_nSure = 2;
        } else {
            m_nSure = 0;
        }
        m_pWall = pWall;
    }
    GMWallInnerSeg(Point3d ptS, Point3d ptE, GMWall pWall) {
        super(ptS, ptE);
        m_nType = 0;
        m_nSure = 0;
        m_pWall = pWall;
    }

    public boolean equal( GMWallInnerSeg seg)
    {
        // Equal pieces share type and line flag and match end to end within 1.0 in either
        // direction, so (0,0)-(10,0) equals (10,0.5)-(0,0).
        if( seg == null || seg.m_nType != m_nType || seg.m_bIsLine != m_bIsLine)
            return false;

    if( (seg.m_ptStart.distanceTo( m_ptStart) < 1.0 && seg.m_ptEnd.distanceTo( m_ptEnd) < 1.0)
        || seg.m_ptStart.distanceTo( m_ptEnd) < 1.0 && seg.m_ptEnd.distanceTo( m_ptStart) < 1.0)
            return true;

        return false;
    }


    /**
     * 实际上是否确定
     *
     * @return true-- 确定
     */
    public boolean isRealSure() {
        // Pieces tied to a column or door/window count as sure only when that element's m_nSurePos
        // is 3 and m_bSurePar is set; a plain piece needs bit 2 of m_nSure.
        boolean bResult=false;
        if (m_nSure == 0) {
            bResult = false;
        } else {
            if (m_pRefColu != null) {
                if (m_pRefColu.m_nSurePos == 3) {
                    if (m_pRefColu.m_bSurePar) {
                        bResult = true;
                    } else {
                        bResult = false;
                    }
                } else {
                    bResult = false;
                }
            } else if (m_pRefDWin != null) {
                if (m_pRefDWin.m_nSurePos == 3)
                {
                    if (m_pRefDWin.m_bSurePar)
                    {
                        bResult = true;
                    } else {
                        bResult = false;
                    }
                } else {
                    bResult = false;
                }
            } else {
                if ((m_nSure & 2) == 2) {
                    bResult = true;
                } else {
                    bResult = false;
                }
            }
        }
        return bResult;
    }

    /**
     * 判断是否还有连接关系
     *
     * @return true--正常
     */
    public boolean checkOffset(Vector3d vOffset, int nOffsetType) {
        // Pieces shorter than 1 always pass. Bit 1 is tested before bit 2, so with both bits set
        // only the moved start is checked: for (0,0)-(10,0), shifting the start by (12,0) leaves
        // the end behind it, the dot product with Direct() is negative, and the result is false.
        boolean bResult = true;
        if (length() < 1) {
            return true;
        }
        Vector3d vDir = Direct();
        if ((nOffsetType & 1) == 1) {
            Point3d pt = m_ptStart.plus(vOffset);
            Vector3d vDir1 = m_ptEnd.SubPoint(pt);//往反方向移动量
            if (vDir1.dotProduct(vDir) > 0.1) {
                bResult = true;
            } else {
                bResult = false;
            }
        } else if ((nOffsetType & 2) == 2) {
            Point3d pt = m_ptEnd.plus(vOffset);
            Vector3d v1 = pt.SubPoint(m_ptStart);
            if (v1.dotProduct(vDir) > 0.1) {
                bResult = true;
            } else {
                bResult = false;
            }
        }
        return bResult;
    }

    public boolean offset(Vector3d vOffset, int nOffsetType) {
        if ((nOffsetType & 1) == 1) {
            m_ptStart = m_ptStart.plus(vOffset);
        }
        if ((nOffsetType & 2) == 2) {
            m_ptEnd = m_ptEnd.plus(vOffset);
        }
        // Moving both ends (3) shifts the door or window by the full offset; moving one end shifts
        // its position by half, since its centre follows the midpoint, and resets its width to the
        // new length.
        if (m_nType == 1) {
            if (nOffsetType == 3) {
                m_pRefDWin.m_ptPosition = m_pRefDWin.m_ptPosition.plus(vOffset);
                DrawUtil.transformInfo(m_pRefDWin.m_lstInfo,vOffset );
            } else {
                m_pRefDWin.m_ptPosition = m_pRefDWin.m_ptPosition.plus(vOffset.scale(0.5));
                DrawUtil.transformInfo(m_pRefDWin.m_lstInfo,vOffset.scale(0.5) );
                m_pRefDWin.m_dWidth = length();
                // For kind 8 the linked GMCorWin keeps its own point on this wall, which is set to
                // the moved start when nOffsetType is 1 and to the end otherwise.
                if (m_pRefDWin.m_DwKind == 8) {
                    GMCorWin pCor = m_pRefDWin.m_pRef;
                    if (nOffsetType == 1) {
                        Point3d pt = pCor.getPointAtWall(m_pRefDWin.m_pWall);
                        if (pt != null) pt.set(m_ptStart);
                    } else {
                        Point3d pt = pCor.getPointAtWall(m_pRefDWin.m_pWall);
                        if (pt != null) pt.set(m_ptEnd);
                    }
                }
            }
        } else if (m_nType == 2) {
            if (nOffsetType == 3) {
                m_pRefColu.m_ptPosition = m_pRefColu.m_ptPosition.plus(vOffset);
                DrawUtil.transformInfo(m_pRefColu.m_lstInfo,vOffset );
            } else {
                m_pRefColu.m_ptPosition = m_pRefColu.m_ptPosition.plus(vOffset.scale(0.5));
                DrawUtil.transformInfo(m_pRefColu.m_lstInfo,vOffset.scale(0.5) );
                m_pRefColu.m_dLength = length();
            }
            // Regenerates the column outline after its position or length changed.
            m_pRefColu.genPolyPt();

        }

        return true;
    }


    public Point3d midPoint() {
        return GGeFunc.MidPoint( m_ptStart, m_ptEnd);
    }

    /**
     * The dimension is drawn only when requested and present, using the view's own transform.
     */
    public void draw(MemDrawDC view, int nColor, int nFill, boolean bCurrent, boolean bDrawDim) {
        if (m_plShape != null) {
            view.DrawPolyline(m_plShape, nColor, 0, nFill);
        }
        if (bDrawDim && m_pDim != null) {
            m_pDim.draw(view, view.m_Trans, bCurrent);
        }
    }

}
