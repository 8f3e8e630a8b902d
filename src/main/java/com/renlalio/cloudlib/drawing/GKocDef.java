/*
 * Builds a version-6 description of a single room from a model manager's walls and doors/windows.
 * SearchRoom splits the walls into an interior and an exterior cell and orients the interior
 * walls. CollectDWins then re-attaches each opening to a wall. GenerateRoomFeatures picks a start
 * wall, walks every interior wall from it and encodes each as typed (type, length) pairs plus
 * turn-angle pairs, and fills m_feature with these pairs, their extents, the area and the counts.
 * The feature methods read m_pRoom without a null check, so SearchRoom must have returned true
 * first. Pair codes: -1 plain run, 0 to 10 an opening kind followed by codes 21 to 24, -2 wall
 * end, -3 and -4 corner angles in hundredths of a degree.
 */
package com.renlalio.cloudlib.drawing;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Holds the state for describing one room: the feature record being filled, the interior and
 * exterior rooms found by SearchRoom, and the manager whose wall and door/window lists it reads
 * and rewrites.
 */
public class GKocDef {
    /**
     * Assigned only in the constructor and then filled field by field by the generation methods.
     */
    GRoomFeature m_feature;
    /**
     * Centre of the interior room's bounding box; null until GenerateCommonFeatures runs.
     */
    Point3d m_median;
    double m_angle;
    String m_sKoc;
    String m_hx_name;
    /**
     * Interior room; set only when SearchRoom finds exactly two cells.
     */
    GMRoom m_pRoom;
    GMRoom m_pExtRoom;
    GExtents m_Extent;
    ModelManager m_Man;

    GKocDef(ModelManager man) {
        m_feature = null;
        m_median = null;
        m_pRoom = null;
        m_pExtRoom = null;
        m_Extent = null;
        m_Man = man;

        // The constructor's null assignment is overwritten here, so m_feature is never null after
        // construction.
        m_feature = new GRoomFeature();
    }

    /**
     * 识别内部房间，并为其设定所有墙体的拓扑关系
     *
     * @return 是否找到内部房间
     */
    boolean SearchRoom() {
        final double M_TOL = 120;
        GSCell pCell, pExtCell;

        GMSearchCell search = new GMSearchCell();

        m_Man.clearWallData();

        int i;
        for (i = 0; i < m_Man.m_lstWall.size(); i++) {
            search.m_lstSeg.add(m_Man.m_lstWall.get(i));
        }

        search.SetTol(M_TOL);              //设置搜索的参数
        pExtCell = search.Search();                    //执行搜索
        // Accepts only a search that yields exactly two cells, one of them the outer cell returned
        // by Search. Any other result, such as three cells, returns false and leaves the manager's
        // wall list as the search left it.
        if ((pExtCell != null) && (search.m_lstCell.size() == 2)) {

            for (i = 0; i < search.m_lstCell.size(); i++)
            {
                pCell = search.m_lstCell.get(i);

                // Reference comparison: the outer cell is the very object that Search returned.
                if (pCell == pExtCell)
                // 外部房间
                {
                    m_pExtRoom = new GMRoom(pCell.m_lstSeg);
                    m_pExtRoom.Remap(pCell);
                } else {
                    m_pRoom = new GMRoom(pCell.m_lstSeg);
                    m_pRoom.Remap(pCell);
                }
            }

            // Fills m_lstShapePts, which the orientation test here and RecogniseShape both read.
            // When those points run counterclockwise, the wall list is reversed before SortWall,
            // which fixes the walking direction used later.
            m_pRoom.GetCellSplitPoints(m_pRoom.m_lstShapePts, 16);
            if (CFunction.counterclockwisation(m_pRoom.m_lstShapePts))
                Collections.reverse(m_pRoom.m_lstSeg);

            m_pRoom.SortWall();

            // update wall segments
            m_Man.m_lstWall.clear();

            // The manager's wall list is rebuilt from the search's segment list. Each entry is
            // cast to GMWall, so that list must hold only walls; it was seeded from the manager's
            // walls above.
            for (i = 0; i < search.m_lstSeg.size(); i++) {
                GMWall pWall = (GMWall) search.m_lstSeg.get(i);
                m_Man.m_lstWall.add(pWall);
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Rebinds every door/window in the manager to the wall found at its position, starting from
     * empty lists on both sides so no earlier links remain. An opening for which DWinPtFindWall
     * finds no wall is dropped from the manager's list. Returns true on both paths.
     */
    boolean CollectDWins() {

        Point3d ptPos = new Point3d();

        GMWall pWall = null;
        ArrayList<GMDWin> lstDWin = new ArrayList<GMDWin>();
        // A copy is needed because the manager list is cleared and refilled in the same pass.
        lstDWin.addAll(m_Man.m_lstDWin);
        m_Man.m_lstDWin.clear();
        int i;
        for (i = 0; i < m_Man.m_lstWall.size(); i++) {
            pWall = m_Man.m_lstWall.get(i);
            pWall.m_lstDWin.clear();
        }

        for (i = 0; i < lstDWin.size(); i++) {
            GMDWin pDWin = lstDWin.get(i);

            if ((pWall = DrawUtil.DWinPtFindWall(m_Man.m_lstWall, pDWin.m_ptPosition, ptPos)) != null) {
                pDWin.m_pWall = pWall;
                pWall.m_lstDWin.add(pDWin);

                m_Man.m_lstDWin.add(pDWin);
            }
        }

        // Only interior-room walls get their openings sorted. GetWallSegs walks openings in list
        // order and reverses them for nScale -1, so it expects this order.
        if (m_pRoom != null) {

            for (i = 0; i < m_pRoom.m_lstSeg.size(); i++) {
                GMWall pRoomWall = (GMWall) (m_pRoom.m_lstSeg.get(i));
                pRoomWall.SortDWin();
            }

            return true;
        }

        return true;
    }

    /**
     * 生成户型描述v6
     *
     * @return 是否生成成功
     */
    boolean GenerateRoomFeatures() {
        // The version is stamped even when generation fails. Common features run only after the
        // step succeeds, so on failure the area and extents keep their earlier values.
        m_feature.m_nVersion = 6;
        boolean bRet = GenInnerDWinTotalStep6();
        if (bRet)
            GenerateCommonFeatures();
        return bRet;
    }


    /**
     * Builds the pair sequence and step counters from the start wall chosen by
     * FindRoomStartDWinWall. Returns false when no start wall is found, leaving those m_feature
     * fields untouched.
     */
    boolean GenInnerDWinTotalStep6() {
        FindResult pResult = new FindResult();

        int nStart = FindRoomStartDWinWall(m_pRoom, pResult);
        int nNum;
        double dMaxLen = 0;
        int ii;
        GMWall pWall = null, pWall1 = null;
        if (nStart >= 0) {
            nNum = m_pRoom.m_lstSeg.size();
            short nSpace;
            short nSpace1;
            nSpace = nSpace1 = 0;

            // Longest wall that has no openings, stored as m_fMaxIdleLen; it is 0 if every wall
            // has an opening.
            for (ii = 0; ii < nNum; ii++) {
                pWall = (GMWall) (m_pRoom.m_lstSeg.get(ii));
                if (pWall.m_lstDWin.size() == 0)    // 不包括洞口
                {
                    if (dMaxLen < pWall.length())
                        dMaxLen = pWall.length();
                }

            }

            int i;
            // nSpace counts the walls from the start wall up to the next wall with an opening,
            // walking forward with wraparound. Example: with 6 walls, start 0 and openings on
            // walls 0, 2 and 4, the walk stops at wall 2 with nSpace = 2.
            for (i = nStart + 1; i < nNum + nStart; i++) {
                nSpace++;
                pWall = (GMWall) (m_pRoom.m_lstSeg.get(i % nNum));
                if (pWall.m_lstDWin.size() > 0)
                    break;
            }
            // If no other wall has an opening, or only the wall just before the start has one,
            // nSpace ends at nNum - 1 and the scale is 0.
            if (nSpace < nNum - 1)        //不是进深
            {
                // nSpace1 counts on from that wall to the following wall with an opening and may
                // wrap back to the start wall. Continuing the example, walls 3 and 4 give nSpace1
                // = 2, and since 2 + 2 < 6 the scale is 2. With four walls and openings only on
                // walls 0 and 2, the walk returns to wall 0, 2 + 2 is not below 4, and the scale
                // is 0.
                for (i = nStart + nSpace + 1; i <= nNum + nStart; i++) {
                    nSpace1++;
                    pWall = (GMWall) (m_pRoom.m_lstSeg.get(i % nNum));
                    if (pWall.m_lstDWin.size() > 0)
                        break;
                }

                if (nSpace + nSpace1 < nNum)
                    m_feature.m_nDWinStepScale = nSpace1;
                else
                    m_feature.m_nDWinStepScale = 0;
            } else
                m_feature.m_nDWinStepScale = 0;

            m_feature.m_fMaxIdleLen = (float) dMaxLen;

            ArrayList<SegPair> lstIdleSegsV2 = new ArrayList<SegPair>();
            // The start wall's start point and angle anchor the feature; every pair is measured
            // relative to this wall.
            pWall = (GMWall) (m_pRoom.m_lstSeg.get(nStart));

            m_feature.m_ptStart[0] = (float) (pWall.m_ptStart.x);
            m_feature.m_ptStart[1] = (float) (pWall.m_ptStart.y);
            m_feature.m_fAngleStart = (float) pWall.GetAngle(true);
            m_feature.m_nNumDWinStep = nSpace;

            // Visits each wall once in room order from nStart. After each wall's pairs come two
            // angle pairs for the corner to the following wall, and the last corner joins back to
            // the start wall.
            for (i = nStart; i < nNum + nStart; i++) {
                pWall = (GMWall) (m_pRoom.m_lstSeg.get(i % nNum));

                ArrayList<SegPair> lstIdleSegsTemp = GetWallInnerSegs(pWall, 1);

                lstIdleSegsV2.addAll(lstIdleSegsTemp);

                pWall1 = (GMWall) (m_pRoom.m_lstSeg.get((i + 1) % nNum));

                double nv;
                int nv2;
                Vector3d vDir, vDir1;

                vDir = pWall.Direct();
                vDir1 = pWall1.Direct();
                // The -3 pair holds the angle about Z from this wall's direction to the next
                // wall's direction. The -4 pair holds the angle from the next direction to this
                // direction reversed. GetFeatureExt turns its path only by -3.
                nv = vDir.angleTo(vDir1, Vector3d.kZAxis);
                // Converts the radian angle to hundredths of a degree, rounded to the nearest
                // unit, as an integer: a right angle of PI/2 becomes 9000 and a half turn
                // becomes 18000.
                nv2 = (int) (nv * 18000 / Math.PI + 0.5);
                lstIdleSegsV2.add(new SegPair(-3, nv2));

                nv = (vDir1.angleTo(vDir.negate(), Vector3d.kZAxis));
                nv2 = (int) (nv * 18000 / Math.PI + 0.5);
                lstIdleSegsV2.add(new SegPair(-4, nv2));

            }

            // Traces the pairs into a bounding box in a frame where the start wall runs along +X.
            // The relative width and height therefore do not depend on the room's rotation in the
            // plan.
            GExtents ext = new GExtents();
            GetFeatureExt(lstIdleSegsV2, ext);
            m_feature.MakeIdleString(lstIdleSegsV2);
            m_feature.CollectFeature(lstIdleSegsV2);

            m_feature.m_fRelateWidth = (float) ext.XLen();
            m_feature.m_fRelateHeight = (float) ext.YLen();

            return true;
        }

        return false;
    }

    /**
     * Replays the pair list as a path from the origin heading along +X. Each -1 run and each
     * opening width moves the path forward and adds a point, and each -3 pair turns the heading;
     * -2, -4 and other codes are skipped. An empty list returns false and leaves ext untouched.
     */
    boolean GetFeatureExt(ArrayList<SegPair> lstId, GExtents ext) {
        if (lstId.size() == 0)
            return false;

        SegPair pair = lstId.get(0);

        int i;

        int nTotal = lstId.size();
        Point3d ptStart = new Point3d(), ptEnd = new Point3d();
        Vector3d vDir = new Vector3d(1, 0, 0);

        ext.addPoint(ptStart);

        double dAngle;
        ArrayList<Point3d> lstPts = new ArrayList<Point3d>();

        for (i = 0; i < nTotal; i++) {
            SegPair id = lstId.get(i);
            if (id.type == -1) {
                ptEnd = ptStart.plusSelf(vDir.scale(id.length));
                ptStart.set(ptEnd);
                ext.addPoint(ptStart);
            } else if (id.type == -3) // angle between the wall and the next one
            {
                // Converts hundredths of a degree back to radians: 9000 becomes PI/2.
                dAngle = (id.length) * Math.PI / 18000;
                Matrix3d mat = new Matrix3d();
                mat.setToRotation(dAngle, Vector3d.kZAxis);

                vDir.transformBy(mat);

            } else if ((id.type >= 0) && (id.type <= 10))    //DWin
            {

                // An opening pair's length is its width, so the path crosses the opening as a
                // straight run.
                ptStart.plusSelf(vDir.scale(id.length));

                // skip the four dwin attribute pairs
                i += 4;

                ext.addPoint(ptStart);
            }
        }

        return true;
    }

    /**
     * Encodes one wall's inner segments in order, reversed when nScale is negative, and closes
     * with a -2 pair holding the wall width truncated to an integer.
     */
    ArrayList<SegPair> GetWallInnerSegs(GMWall pWall, int nScale) {
        ArrayList<SegPair> lstSegs = new ArrayList<SegPair>();
        ArrayList<GMWallInnerSeg> lstInnerSeg = new ArrayList<GMWallInnerSeg>();
        GMWallInnerSeg pInnerSeg;
        GMDWin pDWin;

        pWall.getInnerSegs(lstInnerSeg, m_Man);

        int i;
        if (nScale < 0) {
            ArrayList<GMWallInnerSeg> lstInnerSeg1 = new ArrayList<GMWallInnerSeg>();
            lstInnerSeg1.addAll(lstInnerSeg);

            lstInnerSeg.clear();

            for (i = lstInnerSeg1.size() - 1; i >= 0; i--) {
                lstInnerSeg.add(lstInnerSeg1.get(i));
            }
        }

        for (i = 0; i < lstInnerSeg.size(); i++) {
            pInnerSeg = lstInnerSeg.get(i);
            // A plain stretch (type 0) extends a preceding -1 pair instead of adding a new one, so
            // stretches of 1200 and 800 in a row become a single run.
            if (pInnerSeg.m_nType == 0) {
                if (lstSegs.size() > 0) {
                    SegPair pi = lstSegs.get(lstSegs.size() - 1);
                    if (pi.type == -1) {
                        pi.length += pInnerSeg.length() + 0.1;
                        continue;
                    }
                }
                lstSegs.add(new SegPair(-1, (int) (pInnerSeg.length() + 0.5)));
            } else if (pInnerSeg.m_nType == 1) {
                // Each opening becomes five consecutive pairs: its kind with its rounded width,
                // then codes 21 to 24. GetFeatureExt relies on exactly four attribute pairs
                // following the kind.
                pDWin = pInnerSeg.m_pRefDWin;

                //add dwin type
                lstSegs.add(new SegPair(pDWin.m_DwKind, (int) (pDWin.m_dWidth + 0.5)));

                //add dwin high
                lstSegs.add(new SegPair(21, (int) (pDWin.m_ptPosition.z + 0.5)));
                // Thickness is reported only for kind 6, or for kind 8 with a positive thickness,
                // and is truncated rather than rounded; every other opening gets 0.
                double bBay = 0;
                if ((pDWin.m_DwKind == 6) || (pDWin.m_DwKind == 8 && pDWin.m_dThick > 0))
                    bBay = pDWin.m_dThick;

                //add dwin thick
                lstSegs.add(new SegPair(22, (int) bBay));

                //add dwin height
                lstSegs.add(new SegPair(23, (int) (pDWin.m_dHeight + 0.5)));

                lstSegs.add(new SegPair(24, (int) (pDWin.GetDWCoverWidth() + 0.5)));

            } else if (pInnerSeg.m_nType == 2) // 内退
            {
                // A recess (type 2) joins a preceding -1 run if there is one. Otherwise, when the
                // next segment is a plain stretch, that stretch's start point is moved back along
                // its own direction by the recess length so the recess is counted in it. This
                // changes the object in lstInnerSeg that the next iteration reads. If neither
                // applies, the recess becomes its own -1 run.
                if (lstSegs.size() > 0) {
                    SegPair pi = lstSegs.get(lstSegs.size() - 1);
                    if (pi.type == -1)
                        pi.length += pInnerSeg.length() + 0.5;
                    else {
                        if (lstInnerSeg.size() > i + 1) {
                            GMWallInnerSeg pNextSeg = lstInnerSeg.get(i + 1);
                            if (pNextSeg.m_nType == 0) {
                                Vector3d vDir = pNextSeg.Direct();
                                pNextSeg.m_ptStart.subtractSelf(vDir.scale(pInnerSeg.length()));
                            } else {
                                lstSegs.add(new SegPair(-1, (int) (pInnerSeg.length() + 0.5)));

                            }
                        } else {
                            lstSegs.add(new SegPair(-1, (int) (pInnerSeg.length() + 0.5)));
                        }
                    }
                } else {
                    // Handles a recess that is the wall's first segment in the same way, except
                    // there is no earlier pair to merge into.
                    if (lstInnerSeg.size() > i + 1) {
                        GMWallInnerSeg pNextSeg = lstInnerSeg.get(i + 1);
                        if (pNextSeg.m_nType == 0) {
                            Vector3d vDir = pNextSeg.Direct();
                            pNextSeg.m_ptStart.subtractSelf(vDir.scale(pInnerSeg.length()));
                        } else {
                            lstSegs.add(new SegPair(-1, (int) (pInnerSeg.length() + 0.5)));

                        }
                    } else {
                        lstSegs.add(new SegPair(-1, (int) (pInnerSeg.length() + 0.5)));
                    }
                }
            }
        }

        lstSegs.add(new SegPair(-2, (int) pWall.m_dWidth));

        return lstSegs;
    }

    /**
     * Fills area, counts and bounding-box size from the interior room. Corner windows are counted
     * across the whole manager, not only this room. Width and height use plan axes, unlike
     * m_fRelateWidth and m_fRelateHeight.
     */
    void GenerateCommonFeatures() {
        m_feature.m_fArea = m_pRoom.GetArea(false);
        m_feature.m_fRelateArea = m_pRoom.GetArea(true);

        m_feature.m_nNumCorWin = (short) m_Man.m_lstCorWin.size();
        m_feature.m_nNumWall = (short) m_pRoom.m_lstSeg.size();

        Point3d ptMin = new Point3d(), ptMax = new Point3d();
        m_pRoom.GetExtents(ptMin, ptMax);

        m_feature.m_fWidth = (float) (ptMax.x - ptMin.x);
        m_feature.m_fHeight = (float) (ptMax.y - ptMin.y);

        m_median = GGeFunc.MidPoint(ptMin, ptMax);
    }

    /**
     * @param pRoom 设定房间 寻找开始的内枨
     * @param result receives the start dwin and its wall index
     * @return the index of the start wall, or -1
     */
    int FindRoomStartDWinWall(GMRoom pRoom, FindResult result) {
        // Picks the start wall by priority: the only door, else the only window, else the sole
        // opening of the first kind from 1 to 5 that occurs exactly once, else the first opening
        // whose direction equals its wall's GetToCellVec. Kind 8 is skipped in every test, and the
        // method returns -1 when nothing matches.
        int numDoor = 0;
        int numWin = 0;
        int i;
        int jj;

        ArrayList<GMDWin> lstDWin = new ArrayList<GMDWin>();
        pRoom.CollectDWin(lstDWin);

        // A room with exactly one door takes the door branch even if it also has exactly one
        // window.
        for (i = 0; i < lstDWin.size(); i++) {
            GMDWin pDWin = lstDWin.get(i);
            if (pDWin.m_DwKind == 8)
                continue;

            if (pDWin.isDoor())
                ++numDoor;
            else
                ++numWin;
        }

        // 有且仅有一个门的房间
        if (numDoor == 1) {
            for (i = 0; i < pRoom.m_lstSeg.size(); i++) {
                GMWall pWall = (GMWall) pRoom.m_lstSeg.get(i);
                for (jj = 0; jj < pWall.m_lstDWin.size(); jj++) {
                    GMDWin pDWin = pWall.m_lstDWin.get(jj);
                    if (pDWin.m_DwKind == 8)
                        continue;

                    if (pDWin.isDoor()) {
                        result.pStartDWin = pDWin;
                        result.nIndex = i;
                        return i;
                    }
                }
            }
        }
        // 有且仅有一个窗的房间
        else if (numWin == 1) {
            for (i = 0; i < pRoom.m_lstSeg.size(); i++) {
                GMWall pWall = (GMWall) pRoom.m_lstSeg.get(i);
                for (jj = 0; jj < pWall.m_lstDWin.size(); jj++) {
                    GMDWin pDWin = pWall.m_lstDWin.get(jj);
                    if (pDWin.m_DwKind == 8)
                        continue;

                    if (!pDWin.isDoor()) {
                        result.pStartDWin = pDWin;
                        result.nIndex = i;
                        return i;
                    }
                }
            }

            return -1;
        } else {
            // 按门类型统计数量
            int[] DoorNums = new int[6];

            // Kinds 1 to 5 are tallied at their own index whether or not isDoor holds, so slot 0
            // stays 0. Example: kinds 2, 2 and 3 give DoorNums[2] = 2 and DoorNums[3] = 1, so the
            // kind-3 opening is chosen.
            for (i = 0; i < pRoom.m_lstSeg.size(); i++) {
                GMWall pWall = (GMWall) pRoom.m_lstSeg.get(i);
                for (jj = 0; jj < pWall.m_lstDWin.size(); jj++) {
                    GMDWin pDWin = pWall.m_lstDWin.get(jj);
                    if (pDWin.m_DwKind >= 1 && pDWin.m_DwKind <= 5)
                        ++DoorNums[pDWin.m_DwKind];
                }
            }
            int ii;
            // 按类型次序查找该类型唯一的门
            for (ii = 1; ii < 6; ii++) {
                if (DoorNums[ii] == 1) {
                    for (i = 0; i < pRoom.m_lstSeg.size(); i++) {
                        GMWall pWall = (GMWall) pRoom.m_lstSeg.get(i);
                        for (jj = 0; jj < pWall.m_lstDWin.size(); jj++) {
                            GMDWin pDWin = pWall.m_lstDWin.get(jj);
                            if (pDWin.m_DwKind == 8)
                                continue;

                            if (pDWin.m_DwKind == ii) {
                                result.pStartDWin = pDWin;
                                result.nIndex = i;
                                return i;
                            }
                        }
                    }
                }
            }

            // have many dwin. select the dwin whose direction matches the
            // wall's direction towards the room
            for (i = 0; i < pRoom.m_lstSeg.size(); i++) {
                GMWall pWall = (GMWall) pRoom.m_lstSeg.get(i);
                for (jj = 0; jj < pWall.m_lstDWin.size(); jj++) {
                    GMDWin pDWin = pWall.m_lstDWin.get(jj);
                    if (pDWin.m_DwKind == 8)
                        continue;

                    if (pDWin.m_Direction.equals(pWall.GetToCellVec(pRoom))) {
                        result.pStartDWin = pDWin;
                        result.nIndex = i;
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Maps m_pRoom.m_nRoomType to a fixed output code. Types 2, 3 and 10 keep the initial 69, and
     * any type outside 0 to 10 gives 73.
     */
    int GetType() {
        int i = 69;
        switch (m_pRoom.m_nRoomType) {
            case 0:
                i = 0;
                break;
            case 1:
                i = 65;
                break;
            case 2:
            case 3:
            case 10:
                break;
            case 4:
                i = 67;
                break;
            case 5:
                i = 68;
                break;
            case 6:
                i = 66;
                break;
            case 7:
                i = 71;
                break;
            case 8:
                i = 72;
                break;
            case 9:
                i = 76;
                break;
            default:
                i = 73;
                break;
        }
        return i;
    }

    /**
     * Starts from a wall-count guess (4 walls give 0, 6 walls give 1, any other count gives 7). It
     * falls back to 7 if any corner along m_lstShapePts is not a right angle.
     */
    int RecogniseShape() {
        int nLen;
        int shape = 7;
        switch (m_pRoom.m_lstSeg.size()) {
            case 4:
                shape = 0;
                break;
            case 6:
                shape = 1;
                break;
            default:
                break;
        }
        nLen = m_pRoom.m_lstShapePts.size();
        // Tests each consecutive triple of shape points, but the last triple takes point 1 as its
        // third point instead of point 0. With five points the triples are (0,1,2), (1,2,3),
        // (2,3,4) and (3,4,1); with one point or none, nothing is tested.
        for (int i = 0; i < nLen - 1; i++) {
            if (i < nLen - 2) {
                if (!CFunction.isRightAngle(m_pRoom.m_lstShapePts.get(i), m_pRoom.m_lstShapePts.get((i + 1) % nLen),
                        m_pRoom.m_lstShapePts.get((i + 2) % nLen))) {
                    shape = 7;
                }
            } else if (!CFunction.isRightAngle(m_pRoom.m_lstShapePts.get(i), m_pRoom.m_lstShapePts.get((i + 1) % nLen),
                    m_pRoom.m_lstShapePts.get(1))) {
                shape = 7;
            }
        }
        return shape;
    }

    void setType(int type) {
        m_feature.m_nType = (short) type;
    }

    /**
     * Encodes a wall as alternating -1 gaps and opening pairs (kind and truncated width), then the
     * remaining gap and a -2 pair holding 0. It walks from the start point, or from the end with
     * the openings reversed when nScale is -1. A wall with no openings gives its whole length
     * followed by -2.
     */
    void GetWallSegs(GMWall pWall, ArrayList<SegPair> lstIdleSegs, int nScale) {
        if (pWall.m_lstDWin.size() == 0) {
            lstIdleSegs.add(new SegPair(-1, (int) pWall.length()));

            lstIdleSegs.add(new SegPair(-2, 0));
            return;
        }

        Point3d ptS = new Point3d(pWall.m_ptStart);
        Point3d ptE = new Point3d(pWall.m_ptEnd);

        Vector3d vec = pWall.Direct();
        GMDWin pDWin;

        ArrayList<GMDWin> lstDWin = new ArrayList<GMDWin>();
        lstDWin.addAll(pWall.m_lstDWin);

        if (nScale == -1) {
            ptS = new Point3d(pWall.m_ptEnd);
            ptE = new Point3d(pWall.m_ptStart);
            vec = vec.negate();

            if (lstDWin.size() > 1)
                Collections.reverse(lstDWin);
        }

        int i;
        double dLen;
        Point3d pt;
        for (i = 0; i < lstDWin.size(); i++) {
            pDWin = lstDWin.get(i);
            pt = new Point3d(pDWin.m_ptPosition.x, pDWin.m_ptPosition.y, 0);
            // Steps back from the opening's centre by half its width along the walk direction to
            // reach its near edge. Example: on a wall from x 0 to 5000, a 1000-wide opening
            // centred at 2000 gives a 1500 gap and the 1000 opening. The cursor then moves to
            // 2500, leaving a final 2500 gap.
            pt.set(pt.subtract(vec.scale(pDWin.m_dWidth / 2)));
            dLen = ptS.distanceTo(pt);
            lstIdleSegs.add(new SegPair(-1, (int) dLen));
            lstIdleSegs.add(new SegPair(pDWin.m_DwKind, (int) pDWin.m_dWidth));
            ptS.set(ptS.plus(vec.scale(pDWin.m_dWidth + dLen)));
        }

        // the end seg
        lstIdleSegs.add(new SegPair(-1, (int) ptS.distanceTo(ptE)));

        // Add the wall seg last
        lstIdleSegs.add(new SegPair(-2, 0));
    }


}
