/*
 * Wraps either a girder (type 2) or a wall inner segment (type 1) as a hit candidate placed at its
 * midpoint, and copies the chosen element into a ModelManager's current-selection fields.
 */
package com.renlalio.cloudlib.drawing;

public class GMHitNode {
    GMGirder m_pGirder = null;
    GMWallInnerSeg m_pSeg = null;
    Point3d m_pt = null;
    int m_nType = 0;

    GMHitNode(GMGirder gir) {
        this.m_pGirder = gir;
        this.m_nType = 2;
        this.m_pt = GGeFunc.MidPoint(gir.m_ptStart, this.m_pGirder.m_ptEnd);
    }

    GMHitNode(GMWallInnerSeg seg) {
        this.m_pSeg = seg;
        this.m_nType = 1;
        this.m_pt = GGeFunc.MidPoint(seg.m_ptStart, this.m_pSeg.m_ptEnd);
    }

    /**
     * Segment types map as follows: 0 selects a wall, 1 selects a door or window, unless DwKind is
     * 8, in which case the referenced corner window is selected instead, and 2 selects a column.
     * Any other type sets only the hit point and m_pCurSeg, leaving m_nHitType as it was.
     */
    void setHitResult(ModelManager man) {
        man.m_ptHit.set(this.m_pt);
        if (this.m_nType == 2) {
            man.m_pCurGirder = this.m_pGirder;
            man.m_nHitType = ModelManager.HIT_GIRDER;
            return;
        }
        man.m_pCurSeg = this.m_pSeg;
        if (man.m_pCurSeg.m_nType == 0) {
            man.m_pCurWall = man.m_pCurSeg.m_pWall;
            man.m_nHitType = ModelManager.HIT_WALL;
        } else if (man.m_pCurSeg.m_nType == 1) {
            if (this.m_pSeg.m_pRefDWin.m_DwKind == 8) {
                man.m_pCurCorWin = this.m_pSeg.m_pRefDWin.m_pRef;
                man.m_nHitType = ModelManager.HIT_CORWIN;
                return;
            }
            man.m_pCurDWin = this.m_pSeg.m_pRefDWin;
            man.m_nHitType = man.m_pCurDWin.isDoor() ? ModelManager.HIT_DOOR : ModelManager.HIT_WIN;
        } else if (man.m_pCurSeg.m_nType == 2) {
            man.m_pCurColumn = man.m_pCurSeg.m_pRefColu;
            man.m_nHitType = ModelManager.HIT_COLUMN;
        }
    }
}
