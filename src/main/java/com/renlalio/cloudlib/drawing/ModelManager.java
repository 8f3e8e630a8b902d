/*
 * Holds one floor-plan model and edits, measures, hit-tests and draws it. Walls come in through
 * appendWall or createRoom. searchRoom then turns them into a room through GKocDef, collectSegOnPt
 * merges wall ends into type 1 nodes in m_lstSegOnPt, and BuildWWRelate ties openings to walls and
 * rebuilds inner segments. hitTest fills the shared selection fields (m_nHitType, m_ptHit and the
 * m_pCur references) through GHitSelect, and the move, delete and length methods act on those
 * fields, so hitTest has to run before them. Draw reads the same fields and m_nWorkMode to pick
 * colours and markers, and info points sit beside wall nodes as type 4 nodes.
 */
package com.renlalio.cloudlib.drawing;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;

import com.renlalio.cloudlib.R;

import java.util.ArrayList;

public class ModelManager {
    /**
     * Codes stored in m_nHitType. hitIsOther counts door, window, column, corner window, girder
     * and furniture, so HIT_FURN answers true there as well as in hitIsFurn. HIT_WALL, HIT_NODE,
     * HIT_INFO and HIT_NONE are not counted as other.
     */
    static final int HIT_NONE = 10;
    static final int HIT_WALL = 11;
    static final int HIT_DOOR = 12;
    static final int HIT_WIN = 13;
    static final int HIT_NODE = 14;
    static final int HIT_COLUMN = 15;
    static final int HIT_CORWIN = 16;
    static final int HIT_GIRDER = 17;
    static final int HIT_INFO = 18;
    static final int HIT_FURN = 19;

    /**
     * Wall list of the plan. init allocates it once, and reset and dealRoom only clear and refill
     * it, so the list object itself stays the same for the manager's whole life.
     */
    public ArrayList<GMWall> m_lstWall;
    /**
     * Model-wide list of doors and windows, including the entries that corner windows produce
     * through CreateCorwinProxy. BuildWWRelate also adds each entry to its wall's own m_lstDWin
     * and drops entries that find no wall, so deletes have to touch both lists, as deleteCurDWin
     * and removeCorWinProxy do.
     */
    public ArrayList<GMDWin> m_lstDWin;
    /**
     * Columns. Each may name a parent wall in m_pParWall, which hitColumn, insertColumn and
     * deleteCurWall use to tie the column to that wall.
     */
    ArrayList<GMColu> m_lstColumn;
    /**
     * Corner windows. Each one has proxy openings in m_lstDWin that must be removed with it
     * (removeCorWinProxy).
     */
    ArrayList<GMCorWin> m_lstCorWin;
    /**
     * Girders, each resting on up to two walls through m_pParWall1 and m_pParWall2.
     */
    public ArrayList<GMGirder> m_lstGirder;

    /**
     * Shared node list. Type 1 nodes stand for wall ends, each merging the ends that InsAndSortSeg
     * finds within 120 units. Type 4 nodes mark info points. Loops over the list filter on
     * m_nNodeType wherever the kind matters, so both kinds can live here together.
     */
    ArrayList<GMSegOnPt> m_lstSegOnPt;
    /**
     * Room found by the last successful searchRoom. Inner lengths, dimensions and girder limits
     * are measured against it. Null means no closed room has been found since the last reset.
     */
    public GMRoom m_pCurRoom;

    /**
     * Current node. hitInfo sets it for type 4 nodes, and Draw, getRefWall and moveWallNode read
     * it. resetHit clears it along with the other selection fields.
     */
    public GMSegOnPt m_pCurOn = null;
    public GMSegOnPt m_pBaseOn = null;
    /**
     * The selection fields here (wall, opening, column, corner window, girder, inner segment and
     * furniture) are written by hitTest and its helpers and cleared together by resetHit. The move
     * and delete methods read them instead of taking the element as an argument.
     */
    public GMWall m_pCurWall = null;
    public GMDWin m_pCurDWin = null;
    public GMColu m_pCurColumn = null;

    public GMCorWin m_pCurCorWin = null;
    public GMGirder m_pCurGirder = null;

    public GMWallInnerSeg m_pCurSeg = null;
    public GMFurn m_pCurFurn = null;
    /**
     * Furniture that was selected before the latest hitTest. hitFurn tests its handle first, so a
     * selected item's handle wins over any other furniture under the tap.
     */
    GMFurn m_pFurnBak = null;

    /**
     * Outer cell from the last room search. The vector GetToCellVec gives for this cell decides
     * which side of a wall dimensions, new columns and corner windows are placed on.
     */
    GMRoom m_pExtRoom = null;
    /**
     * Point size for node markers in Draw. The mode 3 hit marker uses half of it.
     */
    int m_nOsnapPre = 30;
    public TransformCoord m_Trans = null;
    IDrawer drawer = null;

    public int m_nHitType = HIT_NONE;
    /**
     * Model point of the last hit. Hit helpers write the exact point on the element. After a miss
     * in mode 3 it keeps the tapped point, and appendFurn places new furniture there.
     */
    public Point3d m_ptHit = new Point3d();
    /**
     * Room type that searchRoom copies onto the room and generateRoomFeature copies into the
     * feature's m_nType.
     */
    public int m_nRoomType = 0;
    /**
     * Info items owned by no element. Walls, openings, columns, corner windows, girders and
     * furniture keep their own m_lstInfo lists, and the info methods below visit all of them.
     */
    ArrayList<GInfo> m_lstInfo = new ArrayList<>();
    public ArrayList<GMFurn> m_lstFurn = new ArrayList<>();
    ArrayList<GMatchData> m_lstMatchData = new ArrayList<>();
    String m_sMatchZip = null;
    /**
     * Index of the entry that currentMatchData returns. reset sets it to -1 while emptying
     * m_lstMatchData.
     */
    int m_nCurIndex = 0;

    /**
     * Chooses the drawing style and some hit behaviour. The shown code tests the values 0 to 3,
     * and reset returns it to 0.
     */
    public int m_nWorkMode = 0;
    /**
     * Set by searchRoom, BuildWWRelate, appendWall, dealOtherWall, revokeLast and setModified.
     * Only reset clears it.
     */
    boolean m_bModified = false;
    /**
     * When true, dimensions are drawn on every wall, and in modes 1 and 3 the room area is printed
     * as well.
     */
    public boolean m_bShowDim;

    public double m_dRoomHeight = 0;
    public GInfo m_pCurInfo = null;
    /**
     * Collects candidate hits from the hit helpers. SelectHitResult(this) then receives the
     * manager, so the chosen candidate can become the selection fields that are read afterwards.
     */
    GHitSelect m_pHitSelect = new GHitSelect();

    public String lastImageFilePath = "";
    // 指南针方向（只有新版画房间界面使用）
    public Rotation rotation = null;

    /**
     * Leaves m_Trans and drawer null. reset, Draw and the hit methods use both, so an instance
     * made this way needs them assigned before those calls.
     */
    public ModelManager() {
        init();
    }

    /**
     * The transform converts between screen and model units (GetPixelLength, TransformPt,
     * GetCoord). The drawer supplies notices, strings, the search state and the path for
     * thumbnails.
     */
    public ModelManager(TransformCoord trans, IDrawer draw) {
        init();
        m_Trans = trans;
        drawer = draw;
    }

    public boolean isModified() {
        return m_bModified;
    }

    public void setModified() {
        m_bModified = true;
    }

    /**
     * Allocates the element lists and the node list. The info, furniture and match lists are
     * created at their declarations, so every list exists after either constructor.
     */
    void init() {
        m_lstWall = new ArrayList<>();
        m_lstDWin = new ArrayList<>();
        m_lstColumn = new ArrayList<>();
        m_lstCorWin = new ArrayList<>();
        m_lstGirder = new ArrayList<>();

        m_pCurRoom = null;
        m_lstSegOnPt = new ArrayList<>();
    }

    /**
     * Returns the manager to an empty plan: all lists, the selection, the room, the transform, the
     * height and the modified flag. resetHit runs after the node list has been emptied, so its
     * node loop has nothing to unmark.
     */
    public void reset() {
        m_lstWall.clear();
        m_lstDWin.clear();
        m_pCurRoom = null;
        m_lstSegOnPt.clear();
        m_lstColumn.clear();
        m_lstGirder.clear();
        m_lstCorWin.clear();
        m_pCurOn = null;
        m_pExtRoom = null;
        m_Trans.reset();
        m_lstFurn.clear();
        resetHit();
        m_lstInfo.clear();
        m_lstMatchData.clear();
        m_bModified = false;
        m_dRoomHeight = 0.0;
        m_nCurIndex = -1;
        m_nWorkMode = 0;
    }

    /**
     * Tries to get a closed room from the current walls. It first normalizes the walls with
     * GIPreDealWall at 120 units. If searchRoom fails, it breaks walls at their crossings and
     * finds loose ends, which are nodes holding one wall. It then pushes each loose wall toward
     * the other loose walls, across and along itself, searches once more and returns that result.
     */
    public boolean dealRoom() {
        // The cleaned walls arrive in lstWallOut and are copied into the existing list object
        // rather than replacing it.
        GIPreDealWall deal = new GIPreDealWall(m_lstWall, 120.0);
        ArrayList<GMWall> lstWallOut = new ArrayList<>();
        deal.PreDealWall(lstWallOut);
        m_lstWall.clear();
        m_lstWall.addAll(lstWallOut);

        if (!searchRoom()) { // 如果生成房间不成功，则再生成一次
            // A separate GMSearchCell works on the cleaned walls. BreakAll and Construct build its
            // node list m_lstSort, which the loop below reads.
            GMSearchCell search = new GMSearchCell();
            for (int i = 0; i < lstWallOut.size(); i++) {
                search.m_lstSeg.add(lstWallOut.get(i));
            }
            search.BreakAll();
            search.Construct(false);
            // 直接挑选所有的出头的节点，看能否自动延长直到出现一个封闭区域
            ArrayList<GMWall> lstAlone = new ArrayList<>();
            ArrayList<GMSegOnPt> lstSort = new ArrayList<>();
            for (int i = 0; i < search.m_lstSort.size(); i++) {
                GMSegOnPt pOn = search.m_lstSort.get(i);
                // A node that holds exactly one wall is a loose end. The wall and its node go to
                // the same index of lstAlone and lstSort.
                if (pOn.m_lstSeg.size() == 1) {
                    lstAlone.add((GMWall) pOn.m_lstSeg.get(0));
                    lstSort.add(pOn);
                }
            }
            // Tolerance in model units: the touch tolerance in pixels times the model length of
            // one pixel. For example, 20 pixels at 5 units per pixel gives 100.
            double dFuzz = (double) Preference.g_iTouchTolerence * m_Trans.GetPixelLength();
            for (int i = 0; i < lstSort.size(); i++) {
                GMSegOnPt pOn = lstSort.get(i);
                GMWall pWall = (GMWall) pOn.m_lstSeg.get(0);
                // First pass: a line across the wall through the loose end, which may add a
                // joining wall and split the target. Second pass: a line along the wall, which may
                // move the loose end onto the target.
                Vector3d vDir = pWall.Direct().perpVector();
                IntWall(pWall, pOn, vDir, lstAlone, dFuzz, false);
                IntWall(pWall, pOn, pWall.Direct(), lstAlone, dFuzz, true);
            }
            // There is no third attempt; the second search decides the result.
            return searchRoom();
        }
        return true;
    }

    /**
     * Builds a segment through the loose end that reaches 99999 units each way along vDir and
     * intersects it with every other loose wall. With bExt false, a usable hit adds a wall from
     * the end to the hit and splits the target there. With bExt true, it moves pWall's loose
     * endpoint onto the hit. Each later usable hit repeats the action.
     */
    void IntWall(GMWall pWall, GMSegOnPt pOn, Vector3d vDir, ArrayList<GMWall> lstAlone, double dFuzz, boolean bExt) {
        // 沿vDir方向两侧延长出一条很长的线，与其它孤立墙求交
        GSSeg seg = new GSSeg(pOn.m_pt.subtract(vDir.scale(99999.0)),
                pOn.m_pt.plus(vDir.scale(99999.0)));
        // pWall itself is skipped. Walls added to m_lstWall here never enter lstAlone, so they are
        // not targets in this call.
        for (int j = 0; j < lstAlone.size(); j++) {
            GMWall pW = lstAlone.get(j);
            if (pW != pWall) {
                Point3d ptInt1 = new Point3d();
                Point3d ptInt2 = new Point3d();
                int[] num = new int[3];
                if (seg.intersectWith(pW, ptInt1, ptInt2, num, 1)) {
                    // A hit is used only if it lies farther than dFuzz from the loose end and is
                    // not within dFuzz of both ends of the target wall.
                    if ((ptInt1.distanceTo(pOn.m_pt) > dFuzz) &&
                            (ptInt1.distanceTo(pW.m_ptStart) > dFuzz || ptInt1.distanceTo(pW.m_ptEnd) > dFuzz)) {
                        if (!bExt) {
                            // Cross case: a wall from the loose end to the hit, a wall from the
                            // hit to the target's end, and the target cut back so it ends at the
                            // hit. pW11 reads the target's end before that end is overwritten, so
                            // this order must stay.
                            GMWall pW1 = new GMWall(pOn.m_pt, ptInt1);
                            m_lstWall.add(pW1);
                            GMWall pW11 = new GMWall(ptInt1, pW.m_ptEnd);
                            m_lstWall.add(pW11);
                            pW.m_ptEnd = ptInt1;
                        } else {
                            // Along case: the end of pWall that owns this node moves to the hit,
                            // which lengthens or shortens the wall.
                            if (pWall.m_pStartNode == pOn)
                                pWall.m_ptStart = ptInt1;
                            else
                                pWall.m_ptEnd = ptInt1;
                        }
                    }
                }
            }
        }
    }

    /**
     * Drops each wall's links to cells and nodes, so no wall still points into a room or node
     * graph that is about to be rebuilt.
     */
    public void clearWallData() {
        for (int i = 0; i < m_lstWall.size(); i++) {
            GMWall pWall = m_lstWall.get(i);
            pWall.m_pLCell = null;
            pWall.m_pRCell = null;
            pWall.m_pEndNode = null;
            pWall.m_pStartNode = null;
        }
    }

    /**
     * Scales all geometry about ptPos by dScale in x and y and leaves z alone, then rebuilds the
     * room outline, inner segments, nodes and view fit. For example, dScale 2 about the origin
     * moves a wall end at (1000,500) to (2000,1000).
     */
    public void scaleRoom(double dScale, Point3d ptPos) {
        Matrix3d mat = new Matrix3d();
        mat.setToScaling(dScale, dScale, 1, ptPos);
        for (int i = 0; i < m_lstWall.size(); i++) {
            GMWall pWall = m_lstWall.get(i);
            pWall.transformBy(mat);
            // Openings are reached through each wall's own list rather than through m_lstDWin.
            for (int j = 0; j < pWall.m_lstDWin.size(); j++) {
                GMDWin pDWin = pWall.m_lstDWin.get(j);
                pDWin.m_ptPosition.transformBy(mat);
            }
        }
        for (int i = 0; i < m_lstCorWin.size(); i++) {
            GMCorWin pCor = m_lstCorWin.get(i);
            pCor.transformBy(mat);
        }
        for (int i = 0; i < m_lstColumn.size(); i++) {
            GMColu pCol = m_lstColumn.get(i);
            // The direction vector is scaled with everything else and then normalized again.
            // Scaling changes its length but not its direction.
            pCol.m_vecDir.transformBy(mat);
            pCol.m_vecDir = pCol.m_vecDir.normalize();
            pCol.m_ptPosition.transformBy(mat);
        }
        for (int i = 0; i < m_lstGirder.size(); i++) {
            GMGirder pGir = m_lstGirder.get(i);
            pGir.transformBy(mat);
        }
        // 如果已有相关的房间的话，则修改相关的多义线数据
        if (m_pCurRoom != null) {
            // An existing room keeps its wall links, and only its cached outline points are
            // cleared. Without a room, a new search is tried before the info points move.
            m_pCurRoom.m_lstShapePts.clear();
        } else {
            searchRoom();
        }

        for (int i = 0; i < m_lstInfo.size(); i++) {
            GInfo pInfo = m_lstInfo.get(i);
            pInfo.m_pt.transformBy(mat);
        }

        // Inner segments and nodes are rebuilt only after every point has moved, since both come
        // from wall ends.
        RegenWall();
        collectSegOnPt();
        zoomAll(null);
    }

    /**
     * Runs GKocDef's room search. On success it stores the room and the outer cell, keeps walls
     * that have a cell on each side, and turns stray walls near the room edge into columns or
     * deletes them. Any conversion reruns dealRoom; otherwise nodes, wall axes and opening links
     * are rebuilt and true is returned. On failure only the inner segments are regenerated, and
     * false is returned.
     */
    public boolean searchRoom() {
        // Marks the model modified whether or not a room is found.
        setModified();
        GKocDef def = new GKocDef(this);
        if (def.SearchRoom()) {
            m_pCurRoom = def.m_pRoom;
            m_pCurRoom.m_nRoomType = m_nRoomType;
            m_pExtRoom = def.m_pExtRoom;
            boolean bConvert = false;
            // Walks from the end because walls are removed inside the loop. A forward index would
            // skip the wall that follows each removal.
            for (int j = m_lstWall.size() - 1; j >= 0; j--) {
                GMWall pWall = m_lstWall.get(j);
                // A wall with a cell on both sides borders the room, so it stays and SureAxis is
                // evaluated on it.
                if ((pWall.m_pLCell != null) && (pWall.m_pRCell != null)) {
                    pWall.SureAxis();
                } else {
                    // 删除不在房间内的墙
                    if (m_pCurRoom.IsPointInCell(pWall.m_ptStart, 20.0) &&
                            m_pCurRoom.IsPointInCell(pWall.m_ptEnd, 20.0)) {
                        // 处理墙体可能变为柱子的情况
                        Point3d ptOn = new Point3d();
                        // A stray wall whose two ends both lie in the room (20-unit tolerance) and
                        // that has an end within 10 units of a room wall becomes a column. Every
                        // other stray wall is simply deleted.
                        GMWall pNearWall = m_pCurRoom.IsPointNearWall(pWall.m_ptStart, ptOn, 10.0, false);
                        if (pNearWall == null) {
                            pNearWall = m_pCurRoom.IsPointNearWall(pWall.m_ptEnd, ptOn, 10.0, false);
                        }
                        if (pNearWall != null) {
                            // 创建一个柱子
                            Point3d ptMid = GGeFunc.MidPoint(pWall.m_ptStart, pWall.m_ptEnd);
                            // The column takes its size from the removed wall: the wall width
                            // stays the width, the wall length becomes the column length, and the
                            // direction follows the nearby room wall. For example, a stub 240 wide
                            // and 600 long gives a 240 × 600 column at its midpoint.
                            GMColu pC = new GMColu(ptMid, pWall.m_dWidth, pWall.length(), pWall.m_dHeight, pNearWall.Direct());
                            pC.genPolyPt();
                            pC.m_pParWall = pNearWall;
                            m_lstColumn.add(pC);
                            m_lstWall.remove(pWall);
                            // A conversion changes the set of walls, so the room is rebuilt
                            // through dealRoom below.
                            bConvert = true;
                        } else {
                            m_lstWall.remove(pWall);
                        }
                    } else {
                        m_lstWall.remove(pWall);
                    }
                }
            }
            if (bConvert) {
                // Goes back through dealRoom, which preprocesses the remaining walls and calls
                // searchRoom again.
                return dealRoom();
            } else {
                // Nodes are collected from the surviving walls before the wall axes are corrected
                // and the openings are reattached.
                collectSegOnPt();
                GIPreDealWall.correctWallAxis(m_lstWall);
                BuildWWRelate();
                return true;
            }
        } else {
            // 这里把innersegs重新生成一下
            for (int i = 0; i < m_lstWall.size(); i++) {
                // On failure m_pCurRoom keeps whatever it held before, and only the inner segments
                // are regenerated.
                GMWall pWall = m_lstWall.get(i);
                pWall.GenInnerSeg(this);
            }

            return false;
        }
    }

    /**
     * Attaches each opening to the wall that DrawUtil.DWinPtFindWall finds at its position, snaps
     * its x and y onto that wall and adds it to the wall's list once. Openings with no wall are
     * removed from the model. Then every wall re-sorts its openings and rebuilds its inner
     * segments.
     */
    public void BuildWWRelate() {
        setModified();
        GMDWin pDWin;
        for (int i = 0; i < m_lstDWin.size(); i++) {
            pDWin = m_lstDWin.get(i);
            Point3d ptOn = new Point3d();
            GMWall pWall = null;
            // ptOn receives the point on the found wall.
            pWall = DrawUtil.DWinPtFindWall(m_lstWall, pDWin.m_ptPosition, ptOn);
            if (pWall != null) {
                // Only x and y move onto the wall; the opening's z is kept.
                pDWin.m_ptPosition.x = ptOn.x;
                pDWin.m_ptPosition.y = ptOn.y;
                // The contains check stops repeated calls from adding the same opening to a wall
                // twice.
                if (!pWall.m_lstDWin.contains(pDWin)) {
                    pWall.m_lstDWin.add(pDWin);
                }
                pDWin.m_pWall = pWall;
            } else {    // 没有找到相应的墙，将这个门窗删除
                // Steps back after a removal so the entry that slid into slot i is still checked.
                m_lstDWin.remove(i);
                i--;
            }
        }

        GMWall pWall;
        // Every wall re-sorts and regenerates, including walls whose openings did not change.
        for (int i = 0; i < m_lstWall.size(); i++) {
            pWall = m_lstWall.get(i);
            pWall.SortDWin();
            pWall.GenInnerSeg(this);
        }
    }

    /**
     * Paints in a fixed order: nodes first (mode 0 before the drawer reports a successful search,
     * and mode 1), then walls, openings, columns, corner windows, girders and furniture. Later
     * kinds therefore appear on top of walls. Modes 1 and 3 finish with info thumbnails, the
     * current node and, with m_bShowDim, the room area.
     */
    public void Draw(MemDrawDC view) {   // 在领域绘制视图中调用此函数

        int nColor;

        // Mode 0 before a successful search marks only loose wall ends, meaning type 1 nodes with
        // fewer than two walls, in white.
        if (m_nWorkMode == 0 && !drawer.isSearchOK()) {
            nColor = Color.rgb(255, 255, 255);   // 画节点，在墙体开始之前画
            for (int i = 0; i < m_lstSegOnPt.size(); i++) {
                GMSegOnPt pOn = m_lstSegOnPt.get(i);
                if (pOn.m_nNodeType == 1 && pOn.m_lstSeg.size() < 2) {
                    //如果这个棱只连接了一个墙
                    view.DrawPoint(pOn.m_pt.x, pOn.m_pt.y, m_nOsnapPre, nColor, 13);
                }
            }
        }

        // Mode 1 marks every wall node: black when m_bSure is set, white otherwise. The current
        // node is then drawn over in rgb(255,255,0) when not sure or rgb(96,255,255) when sure.
        if (m_nWorkMode == 1) {
            nColor = Color.rgb(255, 255, 255);
            int nSize = m_nOsnapPre;
            int nTemp;
            for (int i = 0; i < m_lstSegOnPt.size(); i++) {
                GMSegOnPt pOn = m_lstSegOnPt.get(i);
                if (pOn.m_nNodeType == 1) {
                    if (pOn.m_bSure) {
                        nTemp = Color.rgb(0, 0, 0);
                    } else {
                        nTemp = Color.rgb(255, 255, 255);
                    }
                    view.DrawPoint(pOn.m_pt.x, pOn.m_pt.y, nSize, nTemp, 13);
                }
            }

            if (m_pCurOn != null) {
                if (!m_pCurOn.m_bSure) {//虽然当前节点还没确定，但是也要标为不是绿色
                    view.DrawPoint(m_pCurOn.m_pt.x, m_pCurOn.m_pt.y, nSize, Color.rgb(255, 255, 0), 13);
                } else {
                    view.DrawPoint(m_pCurOn.m_pt.x, m_pCurOn.m_pt.y, nSize, Color.rgb(96, 255, 255), 13);
                }
            }
        }

        // Walls come before openings, columns, corner windows, girders and furniture, so those are
        // drawn over the walls.
        for (int i = 0; i < m_lstWall.size(); i++) {  //Draw All Wall;划制墙体
            DrawWall(m_lstWall.get(i), view);
        }

        for (int i = 0; i < m_lstDWin.size(); i++) {  //Draw All DWin; 划制门窗
            DrawDWin(m_lstDWin.get(i), view);
        }

        for (int i = 0; i < m_lstColumn.size(); i++) { // Draw All Column;戈制柱子
            DrawColumn(m_lstColumn.get(i), view);
        }

        for (int i = 0; i < m_lstCorWin.size(); i++) { // Draw All CorWin;  封窗
            drawCorWin(m_lstCorWin.get(i), view);
        }
        for (int i = 0; i < m_lstGirder.size(); i++) {  // Draw All Girder
            drawGirder(m_lstGirder.get(i), view);
        }
        for (int i = 0; i < m_lstFurn.size(); i++) {    // Draw Fruniture
            drawFurn(m_lstFurn.get(i), view);
        }
        // Mode 3 shows the last hit point as a red marker at half the node size.
        if (m_nWorkMode == 3) {
            view.DrawPoint(m_ptHit.x, m_ptHit.y, m_nOsnapPre / 2, Color.rgb(255, 0, 0), 13);
        }
        // Thumbnails go on top of everything. The current node then gets a red marker that covers
        // the mode 1 colours drawn earlier.
        if (m_nWorkMode == 1 || m_nWorkMode == 3) {
            //画出给墙体，柱子的照片信息
            DrawUtil.drawThumInfo(m_lstInfo, m_Trans, view, m_pCurInfo, drawer.getPath());
            if (m_pCurOn != null) {
                view.DrawPoint(m_pCurOn.m_pt.x, m_pCurOn.m_pt.y, m_nOsnapPre, Color.rgb(255, 0, 0), 13);
            }
            if (m_bShowDim) {
                drawRoom(view);
            }
        }
    }

    /**
     * Writes the room area at the screen position of the centre of the room's bounding box,
     * formatted to one decimal with " M2", so an area of 12.16 prints as 12.2 M2. It reads the
     * room through view.m_Man rather than through this manager's own field.
     */
    private void drawRoom(MemDrawDC view) {
        if (view.m_Man == null) {
            return;
        }
        if (view.m_Man.m_pCurRoom == null) {
            return;
        }
        GMRoom pRoom = view.m_Man.m_pCurRoom;
        double dArea = pRoom.GetArea(false);
        Point3d ptMin = new Point3d();
        Point3d ptMax = new Point3d();
        pRoom.GetExtents(ptMin, ptMax);
        Point3d ptMid = GGeFunc.MidPoint(ptMin, ptMax);
        Point ptPos = new Point();
        view.m_Trans.TransformPt(ptMid.x, ptMid.y, ptPos);
        view.mPaintText.setColor(Color.rgb(0, 0, 0));
        view.mCanvas.drawText(String.format("%.1f M2", dArea), ptPos.x, ptPos.y, view.mPaintText);
    }

    /**
     * The current furniture item is drawn in red and all others in rgb(10,10,10). In modes 1 and 3
     * its info thumbnails follow.
     */
    private void drawFurn(GMFurn pFurn, MemDrawDC view) {
        int nColor = Color.rgb(10, 10, 10);
        if (pFurn == m_pCurFurn) {
            nColor = Color.rgb(255, 0, 0);
        }
        pFurn.draw(view, nColor, pFurn == m_pCurFurn, drawer);
        // 画出给墙体，柱子的照片信息
        if (m_nWorkMode == 1 || m_nWorkMode == 3) {
            DrawUtil.drawThumInfo(pFurn.m_lstInfo, m_Trans, view, m_pCurInfo, drawer.getPath());
        }

    }

    /**
     * Fills the girder outline at alpha 150. The colour is grey, green in mode 2 when m_bSurePar
     * is clear, and red when the girder is current. A current girder also shows dimensions on its
     * supporting walls, and in mode 2 a girder without m_bSurePar gets a state marker at its
     * midpoint.
     */
    private void drawGirder(GMGirder pGirder, MemDrawDC view) {
        int nColor = Color.rgb(96, 96, 96);
        if (m_nWorkMode == 2) {
            if (!pGirder.m_bSurePar) {
                nColor = Color.rgb(0, 255, 0);
            }
        }
        if (pGirder == m_pCurGirder) {
            nColor = Color.rgb(255, 0, 0);
        }
        // genPolyPt returns flat x,y pairs, so the vertex count is half the array length.
        double pts[] = pGirder.genPolyPt();
        // The paint is copied aside and restored after the fill, so the fill style and alpha do
        // not carry into later drawing.
        view.mPaintBak.set(view.mPaint);
        view.mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        //画半透明状
        view.mPaint.setARGB(150, Color.red(nColor), Color.green(nColor), Color.blue(nColor));

        view.fillPolygon(pts, pts.length / 2, 0);
        view.mPaint.set(view.mPaintBak);
        //改了颜色，换回原来的画笔

        if (pGirder == m_pCurGirder) {
            // Each supporting wall that exists gets its dimensions.
            if (pGirder.m_pParWall1 != null) {
                DrawWallDimension(pGirder.m_pParWall1, view, true);
            }
            if (pGirder.m_pParWall2 != null) {
                DrawWallDimension(pGirder.m_pParWall2, view, true);
            }
        }
        // 画出给墙体，柱子的照片信息
        if (m_nWorkMode == 1 || m_nWorkMode == 3) {
            DrawUtil.drawThumInfo(pGirder.m_lstInfo, m_Trans, view, m_pCurInfo, drawer.getPath());
        }

        // Mode 2 marks girders without m_bSurePar at their midpoint.
        if (m_nWorkMode == 2) {
            Point3d pt = GGeFunc.MidPoint(pGirder.m_ptStart, pGirder.m_ptEnd);
            if (!pGirder.m_bSurePar) {
                DrawUtil.drawState(pt, pGirder.m_bSurePar, pGirder == m_pCurGirder, m_Trans, view, drawer);
            }
        }
    }

    /**
     * Draws a corner window in blue. In mode 2 it turns green when m_bSurePar is clear or cyan
     * when m_nSurePos is 0, and red overrides all of these when it is current. Type 0 is drawn as
     * centre and offset polylines; other types as a closed outline two screen pixels wide. A
     * current window also dimensions the walls it touches in modes 1 and 2.
     */
    private void drawCorWin(GMCorWin pCorWin, MemDrawDC view) {
        int nColor = Color.rgb(0, 0, 255);
        if (m_nWorkMode == 2) {
            if (!pCorWin.m_bSurePar) {
                nColor = Color.rgb(0, 255, 0);
            } else if (pCorWin.m_nSurePos == 0) {
                nColor = Color.rgb(0, 255, 255);
            }
        }
        if (pCorWin == m_pCurCorWin) {
            nColor = Color.rgb(255, 0, 0);
        }
        ArrayList<Point3d> plIn = new ArrayList<>();
        ArrayList<Point3d> plOut = new ArrayList<>();
        // Type 0: the centre polyline m_Pts and its inner and outer offsets from GetWinPoly are
        // drawn segment by segment at the same index.
        if (pCorWin.m_nType == 0) {
            pCorWin.GetWinPoly(120.0, plIn, plOut);

            for (int i = 0; i < pCorWin.m_Pts.size() - 1; i++) {
                Point3d pt1 = pCorWin.m_Pts.get(i);
                Point3d pt2 = pCorWin.m_Pts.get(i + 1);
                view.DrawLine(pt1.x, pt1.y, pt2.x, pt2.y, nColor, 0.0);
                Point3d pt11 = plIn.get(i);
                Point3d pt21 = plIn.get(i + 1);
                view.DrawLine(pt11.x, pt11.y, pt21.x, pt21.y, nColor, 0.0);

                Point3d pt12 = plOut.get(i);
                Point3d pt22 = plOut.get(i + 1);
                view.DrawLine(pt12.x, pt12.y, pt22.x, pt22.y, nColor, 0.0);
            }
        } else {
            // Two screen pixels expressed in model units, so the outline keeps the same screen
            // width at any zoom.
            double dWid = m_Trans.GetPixelLength() * 2.0;
            // Other types: the outer and inner outlines are drawn, then joined at both ends to
            // close the shape.
            pCorWin.GetOffsetOuterPoly(120.0, 5.0, plOut, plIn);

            for (int i = 0; i < plOut.size() - 1; i++) {
                Point3d pt1 = plOut.get(i);
                Point3d pt2 = plOut.get(i + 1);
                view.DrawLine(pt1.x, pt1.y, pt2.x, pt2.y, nColor, dWid);
            }
            for (int i = 0; i < plIn.size() - 1; i++) {
                Point3d pt1 = plIn.get(i);
                Point3d pt2 = plIn.get(i + 1);
                view.DrawLine(pt1.x, pt1.y, pt2.x, pt2.y, nColor, dWid);
            }
            view.DrawLine(plIn.get(0).x, plIn.get(0).y, plOut.get(0).x, plOut.get(0).y, nColor, dWid);
            view.DrawLine(plIn.get(plIn.size() - 1).x, plIn.get(plIn.size() - 1).y, plOut.get(plOut.size() - 1).x, plOut.get(plOut.size() - 1).y, nColor, dWid);
        }
        // A selected corner window in modes 1 and 2 shows dimensions on every wall that
        // CollectWall reports for it.
        if (pCorWin == m_pCurCorWin && (m_nWorkMode == 2 || m_nWorkMode == 1)) {
            ArrayList<GMWall> lstOnWall = new ArrayList<>();
            pCorWin.CollectWall(m_lstWall, lstOnWall);
            for (int i = 0; i < lstOnWall.size(); i++) {
                DrawWallDimension(lstOnWall.get(i), view, false);
            }
        }

        // 画出给墙体，柱子的照片信息
        if (m_nWorkMode == 1 || m_nWorkMode == 3) {
            DrawUtil.drawThumInfo(pCorWin.m_lstInfo, m_Trans, view, m_pCurInfo, drawer.getPath());
        }

        if (m_nWorkMode == 2) {
            // The marker sits at m_Pts[1], which appendCorWin sets to the corner shared by the two
            // walls.
            Point3d pt = new Point3d(pCorWin.m_Pts.get(1));
            if (!pCorWin.m_bSurePar) {
                DrawUtil.drawState(pt, false, pCorWin == m_pCurCorWin, m_Trans, view, drawer);
            }
        }
    }

    /**
     * At most one room is tracked, so the count is 0 or 1.
     */
    int GetRoomNum() {
        return (m_pCurRoom == null) ? 0 : 1;
    }

    GMRoom GetRoom() {
        return m_pCurRoom;
    }

    // 根据给定的点，查找节点(check点与节点的距离)
    public GMSegOnPt FindWPNode(Point3d pt, double dFuzz, int nType) {
        // Returns the first node of type nType within dFuzz of pt, not the nearest one. pt's z is
        // replaced by the node's z, so height never blocks a match, and null means no node is
        // close enough.
        for (int i = 0; i < m_lstSegOnPt.size(); i++) {
            GMSegOnPt pSort = m_lstSegOnPt.get(i);
            if (pSort.m_nNodeType != nType)
                continue;

            if (pSort.m_pt.distanceTo(new Point3d(pt.x, pt.y, pSort.m_pt.z)) <= dFuzz) {  // 只在同一个平面上比较
                return pSort;
            }
        }
        return null;
    }

    //清除所有类型为nType的节点
    public void clearSegOnPt(int nType) {
        // Rebuilds the list without nodes of type nType and keeps the others in their order.
        ArrayList<GMSegOnPt> lstPt = new ArrayList<>();
        for (int i = 0; i < m_lstSegOnPt.size(); i++) {
            GMSegOnPt pOn = m_lstSegOnPt.get(i);
            if (pOn.m_nNodeType != nType)
                lstPt.add(pOn);
        }
        m_lstSegOnPt.clear();
        m_lstSegOnPt.addAll(lstPt);
    }

    // 重新收集墙体的节点信息
    public void collectSegOnPt() {
        // Throws away all wall-end nodes and builds them again from the current wall ends. Info
        // nodes (type 4) survive.
        clearSegOnPt(1);
        GMWall pWall;
        for (int i = 0; i < m_lstWall.size(); i++) {
            pWall = m_lstWall.get(i);
            InsAndSortSeg(pWall);
        }
    }

    /**
     * Fills lstPts with the wall's points from GenWallPts, then sets its first and last points to
     * the wall's inner ends. For a wall that does not border the current room, the ends come from
     * intersecting with the neighbouring walls GetWallNear finds. Otherwise they come from
     * GetToCellSeg, and the middle points move half a wall width by GetToCellVec.
     */
    protected void GetInnerWallPts(GMWall pWall, ArrayList<Point3d> lstPts, boolean bGenDWin) {
        if (pWall == null)
            return;
        // Case one: there is no room, or the wall does not border the current room.
        if (m_pCurRoom == null || (!(pWall.m_pLCell == m_pCurRoom) && !(pWall.m_pRCell == m_pCurRoom))) {
            NearWallResult result = GetWallNear(pWall);

            Point3d ptIntS = new Point3d(pWall.m_ptStart);
            Point3d ptIntE = new Point3d(pWall.m_ptEnd);
            if (result != null) {
                if (result.pNS != null) {
                    pWall.InIntWith(result.pNS, result.pRoom, pWall.m_ptStart, ptIntS);
                }
                if (result.pNE != null) {
                    pWall.InIntWith(result.pNE, result.pRoom, pWall.m_ptEnd, ptIntE);
                }
            }
            pWall.GenWallPts(lstPts, bGenDWin, this);
            // The ends fall back to the wall's own end points when GetWallNear finds no neighbour.
            lstPts.get(0).set(ptIntS.x, ptIntS.y, ptIntS.z);
            lstPts.get(lstPts.size() - 1).set(ptIntE.x, ptIntE.y, ptIntE.z);

        } else {
            // Case two: the wall borders the room, so its room segment gives both ends, with z set
            // to 0.
            GSSeg seg = new GSSeg();
            pWall.GetToCellSeg(m_pCurRoom, seg);
            pWall.GenWallPts(lstPts, bGenDWin, this);
            lstPts.get(0).set(seg.m_ptStart.x, seg.m_ptStart.y, 0.0);
            lstPts.get(lstPts.size() - 1).set(seg.m_ptEnd.x, seg.m_ptEnd.y, 0.0);
            if (lstPts.size() > 2) {
                // The middle points, if any, move half a wall width; for example, a 240-wide wall
                // moves each one by 120.
                Vector3d vDir = pWall.GetToCellVec(m_pCurRoom);
                for (int i = 1; i < lstPts.size() - 1; i++) {
                    lstPts.get(i).plusSelf(vDir.scale(pWall.m_dWidth / 2.0));
                }
            }
        }

    }

    // 把搭在墙上的梁的两侧点按顺序插入到墙的点列中
    void collectGirderPts(GMWall pWall, ArrayList<Point3d> lstPts) {
        // Inserts the two side points of each girder resting on pWall into lstPts right after the
        // first point. lstPts must already hold that first point.
        ArrayList<GMGirder> lstG = new ArrayList<>();
        for (int i = 0; i < this.m_lstGirder.size(); i++) {
            GMGirder pGirder = this.m_lstGirder.get(i);
            if ((pGirder.m_pParWall1 == pWall) || (pGirder.m_pParWall2 == pWall)) {
                lstG.add(pGirder);
            }
        }
        // Sorting is needed only with two or more girders; it puts them in order along the wall.
        if (lstG.size() > 1) {
            pWall.SortGirder(lstG);
        }

        Point3d pt1 = new Point3d();
        Point3d pt2 = new Point3d();
        for (int i = 0; i < lstG.size(); i++) {
            GMGirder pG = lstG.get(i);
            pG.getSidePoint(pWall, pt1, pt2);
            // Girder k's points go to indexes 2k+1 and 2k+2. With two girders the list starts p0,
            // g1a, g1b, g2a, g2b.
            lstPts.add(i * 2 + 1, new Point3d(pt1));
            lstPts.add(i * 2 + 2, new Point3d(pt2));
        }
    }

    /**
     * Draws one dimension over the whole wall between the inner end points from GetInnerWallPts.
     * Both ends move half a wall width against the GetToCellVec vector for the outer cell.
     */
    void DrawWallDimension(GMWall pWall, MemDrawDC view, boolean bForColumn) {
        // A wall with a single inner segment gets no whole-wall dimension here.
        if (pWall.m_lstInnerSeg.size() == 1)
            return;

        ArrayList<Point3d> lstPts = new ArrayList<>();
        GetInnerWallPts(pWall, lstPts, false);// 这里只画尺寸标注线，不需要门窗信息

        Vector3d vDir = pWall.GetToCellVec(m_pExtRoom);
        Point3d ptS = lstPts.get(0);
        Point3d ptE = lstPts.get(lstPts.size() - 1);
        GDimension pDim = new GDimension(ptS.subtract(vDir.scale(pWall.m_dWidth / 2.0)),
                ptE.subtract(vDir.scale(pWall.m_dWidth / 2.0)), vDir);
        // Passes 2/15 of the view width and twice the wall width to setPixlen, which is double
        // what DrawWall passes for segment dimensions.
        pDim.setPixlen(view.m_Trans.m_rect.width() / 15 * 2, pWall.m_dWidth * 2);
        // The dimension is emphasized only for the current wall, and only outside mode 2.
        boolean bCurrent = ((view.m_Man.m_nWorkMode != 2) && (pWall == m_pCurWall));
        pDim.draw(view, view.m_Trans, bCurrent);
    }

    /**
     * Draws each display segment of the wall in a colour chosen by mode, then the whole-wall
     * dimension and, in modes 1 and 3, the wall's thumbnails. Red marks the current element, black
     * a sure one, green one not yet sure, and in mode 1 grey a non-sure wall next to a sure node.
     */
    private void DrawWall(GMWall pWall, MemDrawDC view) {
        ArrayList<GMWallInnerSeg> lstDisplaySeg = new ArrayList<>();
        // With openings included, the wall supplies its display segments; without them
        // GenerateWallPts would give a single segment over the whole wall.
        GenerateWallPts(pWall, lstDisplaySeg, true);
        view.mPaint.setStrokeWidth(0.0f);

        int nColorSure = Color.rgb(0, 0, 0);
        int nColorNoSure = Color.rgb(0, 192, 0);
        int nColorCurrent = Color.rgb(255, 0, 0);
        int nColor;

        for (int i = 0; i < lstDisplaySeg.size(); i++) {
            GMWallInnerSeg seg = lstDisplaySeg.get(i);
            if (seg.m_pDim != null) {
                seg.m_pDim.setPixlen(view.m_Trans.m_rect.width() / 15, pWall.m_dWidth);
            }
            // Mode 2: the current segment is red only when its type is 0. An undivided wall
            // without openings uses the wall's m_bSure, and other segments use their own m_nSure.
            if (m_nWorkMode == 2) {
                if (seg == m_pCurSeg) {
                    if (seg.m_nType == 0) {
                        nColor = nColorCurrent;
                    } else {
                        nColor = nColorSure;
                    }
                } else if (pWall.m_lstInnerSeg.size() == 1 && pWall.m_lstDWin.size() == 0) {
                    if (pWall.m_bSure) {
                        nColor = nColorSure;
                    } else {
                        nColor = nColorNoSure;
                    }
                } else if (seg.m_nSure != 0) {
                    nColor = nColorSure;
                } else {
                    nColor = nColorNoSure;
                }
                // Dimensions appear when shown globally or when the segment's m_nSure is not 1.
                seg.draw(view, nColor, 1, (seg == m_pCurSeg) || (pWall.m_lstInnerSeg.size() == 1 && view.m_Man.m_pCurWall == pWall),
                        m_bShowDim || seg.m_nSure != 1);

                Point3d pt = GGeFunc.MidPoint(seg.m_ptStart, seg.m_ptEnd);
                // A segment that is not sure, on a divided wall, gets a state marker. The
                // exceptions are a type 2 segment whose column has m_nSurePos above 0 and a type 1
                // segment whose opening has m_bSurePar.
                if (seg.m_nSure == 0 && pWall.m_lstInnerSeg.size() > 1) {
                    if ((seg.m_nType != 2) || (!(seg.m_pRefColu.m_nSurePos > 0)))
                        if (seg.m_nType != 1 || (!seg.m_pRefDWin.m_bSurePar)) {
                            DrawUtil.drawState(pt, false, seg == m_pCurSeg, m_Trans, view, drawer);
                        }
                }
            } else if (m_nWorkMode == 1) {
                // Mode 1: while no node is sure, the wall's own m_bSure decides. Once a node is
                // sure, walls touching a sure node are black when sure and grey when not, and the
                // rest are green.
                if (pWall == m_pCurWall) {
                    nColor = nColorCurrent;
                } else {
                    if (sureNodeNum() == 0) {
                        if (pWall.m_bSure) {
                            nColor = nColorSure;
                        } else {
                            nColor = nColorNoSure;
                        }
                    } else {
                        if (pWall.m_pStartNode != null && pWall.m_pStartNode.m_bSure ||
                                pWall.m_pEndNode != null && pWall.m_pEndNode.m_bSure) {
                            if (pWall.m_bSure) {
                                nColor = nColorSure;
                            } else {
                                nColor = Color.rgb(96, 96, 96);
                            }
                        } else {
                            nColor = nColorNoSure;
                        }
                    }
                }
                // Segment dimensions appear only when shown globally and the wall is either
                // undivided or current.
                seg.draw(view, nColor, 1, (pWall == m_pCurWall) && (pWall.m_lstInnerSeg.size() == 1),
                        m_bShowDim && (pWall.m_lstInnerSeg.size() == 1 || pWall == m_pCurWall));

            } else {
                // Other modes: red when current, black when sure, green otherwise.
                if (pWall == m_pCurWall) {
                    nColor = nColorCurrent;
                } else if (pWall.m_bSure) {
                    nColor = nColorSure;
                } else {
                    nColor = nColorNoSure;
                }

                seg.draw(view, nColor, 1, (pWall == m_pCurWall) || (seg == m_pCurSeg),
                        m_bShowDim);
            }

        }

        // && binds tighter than ||, so dimensions are drawn when shown globally, when in mode 2 on
        // a sure wall, or when the wall is current.
        if (m_bShowDim || m_nWorkMode == 2 && pWall.m_bSure || pWall == m_pCurWall) {
            DrawWallDimension(pWall, view, false);
        }
        // 画出给墙体，柱子的照片信息
        if (m_nWorkMode == 1 || m_nWorkMode == 3) {
            DrawUtil.drawThumInfo(pWall.m_lstInfo, m_Trans, view, m_pCurInfo, drawer.getPath());
        }

    }

    /**
     * Draws one opening as a symbol built on a 900-unit template centred at the origin and mapped
     * onto the opening by one matrix, with a shape chosen by m_DwKind. In mode 1 a current opening
     * also gets its wall dimensioned. Thumbnails and mode 2 state markers follow.
     */
    private void DrawDWin(GMDWin pDWin, MemDrawDC view) {
        // Kind 8 entries are also skipped in hitDWin, allOtherOk and hasRightDwin.
        if (pDWin.m_DwKind == 8) {
            return;
        }
        // Angle about Z from the Y axis to the opening's direction. The symbol shapes below use +y
        // for that direction.
        double angle = Vector3d.kYAxis.angleTo(pDWin.m_Direction, Vector3d.kZAxis);

        Matrix3d mt0 = new Matrix3d();
        Matrix3d mt = new Matrix3d();
        Matrix3d mt1 = new Matrix3d();
        Matrix3d mt2 = new Matrix3d();
        mt0.setToRotation(angle, Vector3d.kZAxis);

        // x is scaled by width/900. For example, a 1200-wide opening scales by 1.333, so the ±450
        // template spans ±600.
        mt.setToScaling(pDWin.m_dWidth / 900.0, 1.0, 1.0, Point3d.kOrigin);
        mt1.setToTranslation(pDWin.m_ptPosition.asVector3d());
        // When m_nLeftOrRight is 1, a reflection in Y mirrors the symbol.
        if (pDWin.m_nLeftOrRight == 1) {
            mt2.setToReflection(Vector3d.kYAxis);
        }

        // Translation, rotation, scaling and the optional mirror are combined into one matrix that
        // carries every template point into the model.
        Matrix3d mat = mt1.postMultBy(mt0.postMultBy(mt.postMultBy(mt2)));
        int nColor = Color.rgb(0, 0, 255);
        if (m_nWorkMode == 2) {
            nColor = Color.rgb(128, 128, 128);
        }
        // The colour depends on state: rgb(105,0,255) when m_bSurePar is clear, rgb(0,105,255)
        // when m_nSurePos is 0, and blue otherwise. Red overrides these for the current opening.
        if (!pDWin.m_bSurePar) {
            nColor = Color.rgb(105, 0, 255);
        } else if (pDWin.m_nSurePos == 0) {
            nColor = Color.rgb(0, 105, 255);
        } else {
            nColor = Color.rgb(0, 0, 255);
        }
        if (pDWin == m_pCurDWin) {
            nColor = Color.rgb(255, 0, 0);
        }
        // Kind 0 draws four parallel lines through the wall thickness.
        if (pDWin.m_DwKind == 0 || pDWin.m_DwKind == 8) {
            Point3d pt[] = new Point3d[8];
            for (int i = 0; i < 4; i++) {
                // The lines sit at −w/2 + i·w/3 of the wall width w; a 240-wide wall gives y =
                // −120, −40, 40 and 120.
                pt[i * 2] = new Point3d(-450.0, -pDWin.m_pWall.m_dWidth / 2.0 + i * pDWin.m_pWall.m_dWidth / 3.0, 0.0);
                pt[i * 2 + 1] = new Point3d(450.0, -pDWin.m_pWall.m_dWidth / 2.0 + i * pDWin.m_pWall.m_dWidth / 3.0, 0.0);
            }
            for (int i = 0; i < 8; i++) {
                pt[i].transformBy(mat);
            }

            for (int i = 0; i < 8; i = i + 2) {
                // Outlines are drawn with width 4; the door leaves below use wider strokes of 80,
                // 60 and 50.
                view.DrawLine(pt[i].x, pt[i].y, pt[i + 1].x, pt[i + 1].y, nColor, 4);
            }
        } else if (pDWin.m_DwKind == 6) //圆拱
        {
            // Kind 6 builds a 12-point inner outline and a 10-point outer outline laid out along
            // +X around the opening's position, then rotates them and closes each by repeating the
            // first point. It does not go through mat: the width comes from m_dWidth directly, and
            // m_nLeftOrRight plays no part.
            Point3d ptInside[] = new Point3d[13];
            Point3d ptOutside[] = new Point3d[11];
            Vector3d vWallDir = new Vector3d(1, 0, 0);
            Vector3d vExt = new Vector3d(0, 1, 0);
            double dSpace = 20;
            double dThick = 60.0;
            double dAng = pDWin.m_dAngle;
            double dInLen = 0.0;
            // Start and end are half the opening width either side of the position, with z
            // dropped.
            Point3d ptStart = pDWin.m_ptPosition.subtract(vWallDir.scale(pDWin.m_dWidth / 2.0));
            Point3d ptEnd = pDWin.m_ptPosition.plus(vWallDir.scale(pDWin.m_dWidth / 2.0));
            ptEnd.z = 0.0;
            ptStart.z = 0.0;

            //内圈
            ptInside[0] = ptStart.subtract(vExt.scale(pDWin.m_pWall.m_dWidth / 2.0 + dInLen));
            ptInside[11] = ptEnd.subtract(vExt.scale(pDWin.m_pWall.m_dWidth / 2.0 + dInLen));

            ptInside[1] = ptStart.plus(vExt.scale(pDWin.m_pWall.m_dWidth / 2.0));
            ptInside[10] = ptEnd.plus(vExt.scale(pDWin.m_pWall.m_dWidth / 2.0));

            ptInside[2] = new Point3d();
            // Right-hand points use π − dAng where left-hand points use dAng, so the layout
            // mirrors about the opening's centre line.
            GGeFunc.Zpolar(ptInside[1], dAng, dSpace, ptInside[2]);
            ptInside[9] = new Point3d();
            GGeFunc.Zpolar(ptInside[10], 3.141592653589793 - dAng, dSpace, ptInside[9]);

            // dLenIn = m_dThick / sin(dAng). At the right angle newDWin sets, sin is 1, so with
            // m_dThick 600 it is 600.
            double dLenIn = pDWin.m_dThick / Math.sin(dAng);
            ptInside[3] = new Point3d();
            GGeFunc.Zpolar(ptInside[1], dAng, dLenIn - dSpace, ptInside[3]);
            ptInside[4] = new Point3d();
            GGeFunc.Zpolar(ptInside[1], dAng, dLenIn, ptInside[4]);
            ptInside[5] = ptInside[4].plus(vWallDir.scale(dSpace));
            ptInside[8] = new Point3d();
            GGeFunc.Zpolar(ptInside[10], 3.141592653589793 - dAng, dLenIn - dSpace, ptInside[8]);

            ptInside[7] = new Point3d();
            GGeFunc.Zpolar(ptInside[10], 3.141592653589793 - dAng, dLenIn, ptInside[7]);
            ptInside[6] = ptInside[7].subtract(vWallDir.scale(dSpace));

            //外圈点
            double dThick1 = dThick / Math.sin(dAng);
            ptOutside[0] = ptInside[1].subtract(vWallDir.scale(dThick1));
            ptOutside[9] = ptInside[10].plus(vWallDir.scale(dThick1));

            // dLenOut = 20 + cos(dAng)·dThick1. At a right angle cos is 0, so it is 20.
            double dLenOut = dSpace + Math.cos(dAng) * dThick1;
            ptOutside[1] = new Point3d();
            GGeFunc.Zpolar(ptOutside[0], dAng, dLenOut, ptOutside[1]);
            ptOutside[8] = new Point3d();
            GGeFunc.Zpolar(ptOutside[9], 3.141592653589793 - dAng, dLenOut, ptOutside[8]);

            ptOutside[2] = new Point3d();
            GGeFunc.Zpolar(ptOutside[0], dAng, dLenOut + dLenIn - 2 * dSpace, ptOutside[2]);
            ptOutside[7] = new Point3d();
            GGeFunc.Zpolar(ptOutside[9], 3.141592653589793 - dAng, dLenOut + dLenIn - 2.0 * dSpace, ptOutside[7]);

            ptOutside[4] = ptInside[5].plus(vExt.scale(dThick));
            ptOutside[5] = ptInside[6].plus(vExt.scale(dThick));

            // dLen = 60·tan(dAng/2), which is 60 at a right angle.
            double dLen = dThick * Math.tan(dAng / 2);
            ptOutside[3] = new Point3d();
            GGeFunc.Zpolar(ptOutside[0], dAng, dLenOut + dLenIn - dSpace + dLen, ptOutside[3]);
            ptOutside[6] = new Point3d();
            GGeFunc.Zpolar(ptOutside[9], 3.141592653589793 - dAng, dLenOut + dLenIn - dSpace + dLen, ptOutside[6]);

            Matrix3d mat1 = new Matrix3d();
            double dA = Vector3d.kYAxis.angleTo(pDWin.m_Direction, Vector3d.kZAxis);

            // Rotation is about the opening's position rather than the origin, because the points
            // already sit around that position.
            mat1.setToRotation(dA, new Point3d(pDWin.m_ptPosition.x, pDWin.m_ptPosition.y, 0.0), Vector3d.kZAxis);

            for (int i = 0; i < 12; i++) {
                ptInside[i].transformBy(mat1);
            }
            for (int i = 0; i < 10; i++) {
                ptOutside[i].transformBy(mat1);
            }

            // Repeating the first point lets the loops below close each outline with 12 inner and
            // 10 outer edges.
            ptInside[12] = ptInside[0];
            ptOutside[10] = ptOutside[0];

            for (int i = 0; i < 12; i++) {
                view.DrawLine(ptInside[i].x, ptInside[i].y, ptInside[i + 1].x, ptInside[i + 1].y, nColor, 4);
            }
            for (int i = 0; i < 10; i++) {
                view.DrawLine(ptOutside[i].x, ptOutside[i].y, ptOutside[i + 1].x, ptOutside[i + 1].y, nColor, 4);
            }
        } else if (pDWin.m_DwKind == 1) {
            // Kind 1 draws a leaf from (−410,0) to (−410,900) at width 80, plus an arc from
            // (450,0) to (−450,900) with (−450,0) as third point. Both arc ends lie 900 from that
            // point.
            Point3d pt[] = new Point3d[2];
            pt[0] = new Point3d(-410.000, 0.000, 0.000);
            pt[1] = new Point3d(-410.000, 900.000, 0.000);

            pt[0].transformBy(mat);
            pt[1].transformBy(mat);
            ArrayList<Point3d> lstPts = new ArrayList<>();

            GSSeg seg = new GSSeg(new Point3d(450.000, 0.000, 0.000),
                    new Point3d(-450.000, 900.000, 0.000),
                    new Point3d(-450.000, 0.000, 0.000),
                    false);
            // GetSplitPoints fills lstPts with points along the arc, which are then joined by
            // short lines.
            seg.GetSplitPoints(lstPts, 32);
            for (int i = 0; i < lstPts.size(); i++) {
                lstPts.get(i).transformBy(mat);
            }

            view.DrawLine(pt[0].x, pt[0].y, pt[1].x, pt[1].y, nColor, 80);

            for (int i = 0; i < lstPts.size() - 1; i++) {
                view.DrawLine(lstPts.get(i).x, lstPts.get(i).y, lstPts.get(i + 1).x, lstPts.get(i + 1).y, nColor, 4);
            }

        } else if (pDWin.m_DwKind == 2) {
            // Kind 2 draws two leaves at x = ±420, each 450 long at width 60. Each has an arc
            // whose ends both lie 450 from (−450,0) or (450,0).
            Point3d pt[] = new Point3d[4];
            pt[0] = new Point3d(-420.000, 0.000, 0.000);
            pt[1] = new Point3d(-420.000, 450.000, 0.000);

            pt[2] = new Point3d(420.000, 0.000, 0.000);
            pt[3] = new Point3d(420.000, 450.000, 0.000);

            for (int i = 0; i < 4; i++) {
                pt[i].transformBy(mat);
            }

            GSSeg seg = new GSSeg(
                    Point3d.kOrigin,
                    new Point3d(-450.000, 450.000, 0.000),
                    new Point3d(-450.000, 0.000, 0.000),
                    false);
            ArrayList<Point3d> lstPts = new ArrayList<>();
            ArrayList<Point3d> lstPts1 = new ArrayList<>();
            seg.GetSplitPoints(lstPts, 32);
            for (int i = 0; i < lstPts.size(); i++) {
                lstPts.get(i).transformBy(mat);
            }

            GSSeg seg1 = new GSSeg(
                    new Point3d(450.000, 450.000, 0.000),
                    Point3d.kOrigin,
                    new Point3d(450.000, 0.000, 0.000),
                    false);
            seg1.GetSplitPoints(lstPts1, 32);
            for (int i = 0; i < lstPts1.size(); i++) {
                lstPts1.get(i).transformBy(mat);
            }

            view.DrawLine(pt[0].x, pt[0].y, pt[1].x, pt[1].y, nColor, 60);
            view.DrawLine(pt[2].x, pt[2].y, pt[3].x, pt[3].y, nColor, 60);

            for (int i = 0; i < lstPts.size() - 1; i++) {
                view.DrawLine(lstPts.get(i).x, lstPts.get(i).y, lstPts.get(i + 1).x, lstPts.get(i + 1).y, nColor, 4);
            }
            for (int i = 0; i < lstPts1.size() - 1; i++) {
                view.DrawLine(lstPts1.get(i).x, lstPts1.get(i).y, lstPts1.get(i + 1).x, lstPts1.get(i + 1).y, nColor, 4);
            }
        } else if (pDWin.m_DwKind == 3) //拉门
        {
            // Kind 3 draws two 450-long strokes at width 50, at y = +25 and −25, meeting at x = 0.
            Point3d pt[] = new Point3d[4];
            pt[0] = new Point3d(-450.000, 25.000, 0.000);
            pt[1] = new Point3d(0.000, 25.000, 0.000);

            pt[2] = new Point3d(0.000, -25.000, 0.000);
            pt[3] = new Point3d(450.000, -25.000, 0.000);
            for (int i = 0; i < 4; i++) {

                pt[i].transformBy(mat);
            }

            view.DrawLine(pt[0].x, pt[0].y, pt[1].x, pt[1].y, nColor, 50);
            view.DrawLine(pt[2].x, pt[2].y, pt[3].x, pt[3].y, nColor, 50);
        } else if (pDWin.m_DwKind == 4) //田字窗
        {
            // Kind 4 draws a seven-point zigzag across the full width, alternating between y = 50
            // and −50 between flat ends at y = 0.
            Point3d pt[] = new Point3d[7];
            pt[0] = new Point3d(-450.000, 0.000, 0.000);
            pt[1] = new Point3d(-360.000, 50.000, 0.000);

            pt[2] = new Point3d(-180.000, -50.000, 0.000);
            pt[3] = new Point3d(0.000, 50.000, 0.000);
            pt[4] = new Point3d(180.000, -50.000, 0.000);
            pt[5] = new Point3d(360.000, 50.000, 0.000);
            pt[6] = new Point3d(450.000, 0.000, 0.000);

            for (int i = 0; i < 7; i++) {

                pt[i].transformBy(mat);
            }

            for (int i = 0; i < 6; i++) {
                view.DrawLine(pt[i].x, pt[i].y, pt[i + 1].x, pt[i + 1].y, nColor, 4);
            }
        } else if (pDWin.m_DwKind == 5) //子母门
        {
            // Kind 5 draws three strokes at width 50: the outer quarters at y = +25 and the middle
            // half at y = −25.
            Point3d pt[] = new Point3d[6];
            pt[0] = new Point3d(-450.000, 25.000, 0.000);
            pt[1] = new Point3d(-225.000, 25.000, 0.000);

            pt[2] = new Point3d(-225.000, -25.000, 0.000);
            pt[3] = new Point3d(225.000, -25.000, 0.000);
            pt[4] = new Point3d(225.000, 25.000, 0.000);
            pt[5] = new Point3d(450.000, 25.000, 0.000);
            for (int i = 0; i < 6; i++) {
                pt[i].transformBy(mat);
            }

            view.DrawLine(pt[0].x, pt[0].y, pt[1].x, pt[1].y, nColor, 50);
            view.DrawLine(pt[2].x, pt[2].y, pt[3].x, pt[3].y, nColor, 50);
            view.DrawLine(pt[4].x, pt[4].y, pt[5].x, pt[5].y, nColor, 50);
        } else if (pDWin.m_DwKind == 7) //子母窗
        {
            // Kind 7 draws two lines, at y = −w/2 and +w/2 of the wall width w.
            Point3d pt[] = new Point3d[4];

            for (int i = 0; i < 2; i++) {
                pt[i * 2] = new Point3d(-450.0, -pDWin.m_pWall.m_dWidth / 2.0 + i * pDWin.m_pWall.m_dWidth, 0.0);
                pt[i * 2 + 1] = new Point3d(450.0, -pDWin.m_pWall.m_dWidth / 2.0 + i * pDWin.m_pWall.m_dWidth, 0.0);
            }
            for (int i = 0; i < 4; i++) {
                pt[i].transformBy(mat);
            }

            for (int i = 0; i < 4; i = i + 2) {
                view.DrawLine(pt[i].x, pt[i].y, pt[i + 1].x, pt[i + 1].y, nColor, 4);
            }
        } else {
            // Unknown kinds print a message and draw nothing, but still go through the dimension,
            // thumbnail and state steps below.
            System.out.print("没有处理的门窗类型!");
        }
        // A selected opening shows its wall's dimensions only in mode 1.
        if (pDWin == m_pCurDWin && m_nWorkMode == 1) {
            DrawWallDimension(pDWin.m_pWall, view, false);
        }
        // 画出给墙体，柱子的照片信息
        if (m_nWorkMode == 1 || m_nWorkMode == 3) {
            DrawUtil.drawThumInfo(pDWin.m_lstInfo, m_Trans, view, m_pCurInfo, drawer.getPath());
        }
        // In mode 2, an opening without m_bSurePar gets a state marker at its position with z
        // dropped.
        if (m_nWorkMode == 2) {
            Point3d pt = new Point3d(pDWin.m_ptPosition);
            pt.z = 0.0;
            if (!pDWin.m_bSurePar) {
                DrawUtil.drawState(pt, false, pDWin == m_pCurDWin, m_Trans, view, drawer);
            }
        }
    }

    /**
     * Draws the column outline as a polyline from its m_lstPts points. The colour is yellow, green
     * when m_bSurePar is clear, cyan when m_nSurePos is 0, and red when current. Thumbnails follow
     * in modes 1 and 3, and a state marker in mode 2.
     */
    private void DrawColumn(GMColu pColu, MemDrawDC view) {
        int nLen = pColu.m_lstPts.size();
        if (nLen == 0)
            pColu.genPolyPt();
        double[] pts = new double[nLen * 2];
        for (int i = 0; i < nLen; i++) {
            pts[i * 2] = pColu.m_lstPts.get(i).x;
            pts[i * 2 + 1] = pColu.m_lstPts.get(i).y;
        }

        // Columns start yellow, unlike walls and openings.
        int nColor = Color.rgb(255, 255, 0);
        if (!pColu.m_bSurePar) {
            nColor = Color.rgb(0, 255, 0);
        } else if (pColu.m_nSurePos == 0) {
            nColor = Color.rgb(0, 255, 255);
        }
        if (pColu == m_pCurColumn) {
            nColor = Color.rgb(255, 0, 0);
            // In modes 1 and 2, the wall found at the current column's position shows its
            // dimensions.
            if (m_nWorkMode == 2 || m_nWorkMode == 1) {
                Point3d ptOn = new Point3d();
                GMWall pWall = DrawUtil.DWinPtFindWall(m_lstWall, pColu.m_ptPosition, ptOn);
                if (pWall != null) {
                    DrawWallDimension(pWall, view, false);
                }
            }
        }
        view.DrawPolyline(pts, nLen, nColor, 1);
        // 画出给墙体，柱子的照片信息
        if (m_nWorkMode == 1 || m_nWorkMode == 3) {
            DrawUtil.drawThumInfo(pColu.m_lstInfo, m_Trans, view, m_pCurInfo, drawer.getPath());
        }

        if (m_nWorkMode == 2) {
            Point3d pt = new Point3d(pColu.m_ptPosition);
            if (!pColu.m_bSurePar) {
                DrawUtil.drawState(pt, pColu.m_bSurePar, pColu == m_pCurColumn, m_Trans, view, drawer);
            }
        }
    }

    /**
     * Grows ext by each room wall's segment from GetToCellSeg. It needs m_pCurRoom to be set.
     */
    void getInnerExtents(GExtents ext) {
        for (int i = 0; i < m_pCurRoom.m_lstSeg.size(); i++) {
            GMWall pWall = (GMWall) m_pCurRoom.m_lstSeg.get(i);
            GSSeg seg = new GSSeg();
            pWall.GetToCellSeg(m_pCurRoom, seg);
            seg.getExtents(ext);
        }
    }

    /**
     * Adds every wall-end node to ext. With fewer than four such nodes it adds the wall extents
     * instead and skips the rest. Otherwise openings, corner windows and furniture boxes are added
     * only when bCalDWin is set.
     */
    public boolean GetExtents(GExtents ext, boolean bCalDWin) {
        int nCal = 0;
        for (int i = 0; i < m_lstSegOnPt.size(); i++) {
            GMSegOnPt pOn = m_lstSegOnPt.get(i);

            if (pOn.m_nNodeType == 1) {
                ext.addPoint(pOn.m_pt);
                nCal++;
            }
        }
        if (nCal < 4) {   // 如果有孤立的点，这里用所有的点来计算包络框
            // With fewer than four wall nodes, the walls' own extents are used and openings and
            // furniture are left out.
            for (int i = 0; i < m_lstWall.size(); i++) {
                GMWall pWall = m_lstWall.get(i);
                pWall.getExtents(ext);
            }
            return true;
        }
        // Furniture without a computed box is skipped.
        if (bCalDWin) {
            for (int i = 0; i < m_lstDWin.size(); i++) {
                GMDWin pDWin = m_lstDWin.get(i);
                pDWin.getExtents(ext);
            }
            for (int i = 0; i < m_lstCorWin.size(); i++) {
                GMCorWin pC = m_lstCorWin.get(i);
                pC.getExtents(ext);
            }
            for (int i = 0; i < m_lstFurn.size(); i++) {
                GMFurn pFurn = m_lstFurn.get(i);
                if (pFurn.m_ext != null) {
                    ext.addPoint(pFurn.m_ext.m_ptMin);
                    ext.addPoint(pFurn.m_ext.m_ptMax);
                }
            }
            return true;
        }
        // Every path returns true.
        return true;
    }

    /**
     * For each wall end, reuses the first type 1 node within 120 units or creates a new node at
     * that end, and hands the wall to the node's InsertSeg. Ends closer than 120 therefore share a
     * node.
     */
    private void InsAndSortSeg(GMWall pSeg) {
        Point3d pt;
        for (int i = 0; i < 2; i++) {
            pt = ((i == 0) ? pSeg.m_ptStart : pSeg.m_ptEnd);
            GMSegOnPt pSort = FindWPNode(pt, 120.0, 1);
            if (pSort != null) {
                pSort.InsertSeg(pSeg, 120.0);
            } else {
                pSort = new GMSegOnPt((i == 0) ? pSeg.m_ptStart : pSeg.m_ptEnd, 1);
                pSort.InsertSeg(pSeg, 120.0);
                m_lstSegOnPt.add(pSort);
            }
            if (pSeg.m_bSure)   // 如果墙体已经确定了，其端点也确定
                pSort.m_bSure = true;
        }
    }

    // 填充墙的内部填充点
    private void GenerateWallPts(GMWall pWall, ArrayList<GMWallInnerSeg> lstDisplayPt, boolean bGenDWin) {
        // Without openings, a single segment spans the whole wall, with m_nSure set to 2 when the
        // wall is sure. Otherwise the wall supplies its inner segments.
        if (!bGenDWin) {
            GMWallInnerSeg seg = new GMWallInnerSeg(pWall.m_ptStart, pWall.m_ptEnd, pWall);

            if (pWall.m_bSure)
                seg.m_nSure = 2;
            lstDisplayPt.add(seg);
        } else {
            pWall.getInnerSegs(lstDisplayPt, this);
        }
    }

    /**
     * Only for walls whose two cells are both rooms: picks the cell that is not the outer room,
     * then takes the first other wall at each end that also touches that room. Otherwise it
     * returns null. pNS and pNE stay null when no match exists, and both node links must be set.
     */
    private NearWallResult GetWallNear(GMWall pWall) {
        NearWallResult result = null;
        if (pWall.m_pRCell != null && pWall.m_pLCell != null &&
                (pWall.m_pRCell instanceof GMRoom) &&
                (pWall.m_pLCell instanceof GMRoom)) {
            result = new NearWallResult();
            // The neighbouring room is whichever of the two cells is not the outer room.
            if (pWall.m_pLCell == m_pExtRoom) {
                result.pRoom = (GMRoom) pWall.m_pRCell;
            } else {
                result.pRoom = (GMRoom) pWall.m_pLCell;
            }

            GMSegOnPt pOn = pWall.m_pStartNode;
            // The first match at the start node wins; the end node is searched the same way below.
            for (int i = 0; i < pOn.m_lstSeg.size(); i++) {
                GMWall pW = (GMWall) pOn.m_lstSeg.get(i);
                if (pW != pWall && (pW.m_pLCell == result.pRoom || pW.m_pRCell == result.pRoom)) {
                    result.pNS = pW;
                    break;
                }
            }
            pOn = pWall.m_pEndNode;
            for (int i = 0; i < pOn.m_lstSeg.size(); i++) {
                GMWall pW = (GMWall) pOn.m_lstSeg.get(i);
                if (pW != pWall && (pW.m_pLCell == result.pRoom || pW.m_pRCell == result.pRoom)) {
                    result.pNE = pW;
                    break;
                }
            }
        }
        return result;
    }

    public boolean hitIsNode() {
        return m_nHitType == HIT_NODE;
    }

    public boolean hitIsFurn() {
        return m_nHitType == HIT_FURN;
    }

    public boolean hitIsOther() {
        return (m_nHitType == HIT_DOOR || m_nHitType == HIT_WIN ||
                m_nHitType == HIT_COLUMN || m_nHitType == HIT_CORWIN ||
                m_nHitType == HIT_GIRDER || m_nHitType == HIT_FURN);
    }

    boolean hitIsInfo() {
        return m_nHitType == HIT_INFO;
    }

    boolean hitIsNone() {
        return m_nHitType == HIT_NONE;
    }

    //判断是否点中了门窗等
    //nHitType用来判断需要作哪些
    public int hitTest(Point3d pt, double dTol, int nHitType) {

        // Remembers the selected furniture before resetHit clears it, so hitFurn can test that
        // item's handle first.
        m_pFurnBak = m_pCurFurn;
        // Every hit test starts from an empty selection. resetHit also unmarks nodes that were
        // held sure only by a selection.
        resetHit();
        m_pHitSelect.InitHit(pt);
        // Mode 1 tests everything except furniture and info nodes, and also records a nearby wall
        // node as a candidate.
        if (nHitType == 1) {   //判断是否点中了除节点外的所有元素
            // The node search radius is 1.5 times the touch tolerance in model units.
            m_pHitSelect.m_pNode = FindWPNode(pt, Preference.g_iTouchTolerence * m_Trans.GetPixelLength() * 1.5, 1);
            hitColumn(pt, dTol);
            hitDWin(pt, dTol);
            hitCorWin(pt, dTol);
            // Walls are tried only when no column, opening or corner window was hit, so items on a
            // wall win over the wall itself.
            if (!m_pHitSelect.hasHitResult())
                hitWall(pt, dTol);
            hitGirder(pt, dTol);
            m_pHitSelect.SelectHitResult(this);
            // A selected wall goes through checkWallHit, except while the drawer has a drag insert
            // in progress.
            if ((m_pCurWall != null) && drawer.getDragInsert() == null) {
                checkWallHit();
            }
            return m_nHitType;
        } else if (nHitType == 2) { //判断是否点在节点上
            if (findHitNode(pt))
                return m_nHitType;

            //判断周边的墙体，门窗，柱子以及梁
            hitColumn(pt, dTol);
            hitWall(pt, dTol);
            hitDWin(pt, dTol);
            hitCorWin(pt, dTol);
            hitGirder(pt, dTol);
            m_pHitSelect.SelectHitResult(this);
            // A wall hit survives only when it lands on an inner segment of type 0. Any other
            // segment clears the selection, and the method falls through to return HIT_NONE.
            if (m_pCurWall != null) {
                m_pCurSeg = m_pCurWall.getHitSeg(m_ptHit);
                if (m_pCurSeg == null || m_pCurSeg.m_nType != 0) {
                    resetHit();
                } else {
                    return m_nHitType;
                }
            }
        } else if (nHitType == 0) { //判断是否点中墙体
            // Mode 0 tests walls only.
            hitWall(pt, dTol);
            m_pHitSelect.SelectHitResult(this);
            return m_nHitType;
        } else if (nHitType == 3) {

            // Mode 3 adds info nodes and furniture, and again tries walls only when nothing else
            // was hit.
            hitColumn(pt, dTol);
            hitDWin(pt, dTol);
            hitCorWin(pt, dTol);
            hitInfo(pt);
            hitFurn(pt, dTol);
            if (!m_pHitSelect.hasHitResult())
                hitWall(pt, dTol);
            hitGirder(pt, dTol);
            m_pHitSelect.SelectHitResult(this);
        }
        // On a miss in mode 3, the tapped point is kept as m_ptHit.
        if (m_nHitType == HIT_NONE && nHitType == 3) {
            m_ptHit.set(pt);
        }
        return m_nHitType;
    }

    /**
     * Writes m_pCurOn directly with the first type 4 node within the touch tolerance, so a miss
     * leaves it null.
     */
    private boolean hitInfo(Point3d pt) {

        m_pCurOn = FindWPNode(pt, Preference.g_iTouchTolerence * m_Trans.GetPixelLength(), 4);
        if (m_pCurOn != null) {
            m_pHitSelect.m_pInfoNode = m_pCurOn;
            m_pHitSelect.m_ptInfoNode.set(m_pCurOn.m_pt);
            return true;
        }
        return false;
    }

    /**
     * Sets the furniture candidate and returns whether there is one.
     */
    boolean hitFurn(Point3d pt, double dTol) {
        Point3d ptOn = new Point3d();

        //check 手柄首先
        if (m_pFurnBak != null) {
            // The handle of the previously selected item is checked first, within twice dTol.
            if (m_pFurnBak.m_ptHand.distanceTo(pt) <= 2 * dTol) {
                m_pHitSelect.m_pHitFurn = m_pFurnBak;
                m_pHitSelect.m_ptFurn.set(m_pFurnBak.m_ptHand);
                return true;
            }
        }
        // Among furniture that is hit, the item whose box centre is nearest the tap wins; with
        // centres 300 and 500 away, the first is chosen.
        double dDistMin = 1e10;
        for (int i = 0; i < m_lstFurn.size(); i++) {
            GMFurn pFurn = m_lstFurn.get(i);
            if (pFurn.hitTest(pt, ptOn, dTol)) {
                double dDist = pt.distanceTo(pFurn.m_ext.centerPoint());
                if (dDist < dDistMin) {
                    m_pHitSelect.m_pHitFurn = pFurn;
                    m_pHitSelect.m_ptFurn.set(ptOn);
                    dDistMin = dDist;
                }
            }
        }
        return !(m_pHitSelect.m_pHitFurn == null);
    }

    /**
     * Makes sure the current wall has a sure end to measure from. It returns 0 when there is no
     * usable hit, 1 when the wall is not sure and its length cannot change, and 2 otherwise.
     */
    public int checkWallHit() {
        int nNum = sureNodeNum();
        if (m_pCurWall == null || m_pCurWall.m_pStartNode == null || m_pCurWall.m_pEndNode == null) {
            resetHit();
            return 0;
        }
        // If neither end is sure: with no sure node anywhere, the start node becomes sure. With
        // exactly one sure node elsewhere, that node is released and the start node takes its
        // place. With more, the user is notified and the hit is dropped.
        if (!m_pCurWall.m_pStartNode.m_bSure && !m_pCurWall.m_pEndNode.m_bSure) {
            if (nNum == 0) {
                m_pCurWall.m_pStartNode.m_bSure = true;
            } else if (nNum == 1) {
                for (int k = 0; k < m_lstSegOnPt.size(); k++) {
                    GMSegOnPt pOn = m_lstSegOnPt.get(k);
                    if (pOn.m_bSure && pOn.m_nNodeType == 1) {
                        pOn.m_bSure = false;    //把之前的点设置为false
                        break;
                    }
                }
                m_pCurWall.m_pStartNode.m_bSure = true;
            } else {
                drawer.doNotify(drawer.getString(R.string.ModelManager_0), true);
                resetHit();
                return 0;
            }
        }
        // Only a wall that is not sure needs checkWallChange to confirm its length can change from
        // the sure end.
        if (!m_pCurWall.m_bSure) {
            if (!checkWallChange(m_pCurWall, ((m_pCurWall.m_pStartNode.m_bSure) ? m_pCurWall.m_pStartNode : m_pCurWall.m_pEndNode))) {
                drawer.doNotify(drawer.getString(R.string.ModelManager_1), true);
                return 1;
            }

        }
        return 2;
    }

    /**
     * Collects room walls with exactly one sure end and returns 1 only when there are exactly two
     * of them. Each wall's node links must be set.
     */
    public int collectAvalibleWall(ArrayList<GMWall> lstWall) {
        if (m_pCurRoom == null) {
            return 0;
        }
        for (int k = 0; k < m_pCurRoom.m_lstSeg.size(); k++) {
            GMWall pWall = (GMWall) m_pCurRoom.m_lstSeg.get(k);
            if (!pWall.m_pStartNode.m_bSure && pWall.m_pEndNode.m_bSure ||
                    (pWall.m_pStartNode.m_bSure && !pWall.m_pEndNode.m_bSure)) {
                lstWall.add(pWall);
            }
        }
        if (lstWall.size() == 2) {
            return 1;
        }
        return 0;
    }

    /**
     * Picks the nearest of the segment and girder hit nodes, starting from a limit of 10000 units.
     * setHitResult then writes the selection.
     */
    private boolean findHitNode(Point3d pt) {
        ArrayList<GMHitNode> lstNode = new ArrayList<>();
        collectHitNode(lstNode);
        GMHitNode pMin = null;
        double dMinDist = 10000.0;
        for (int i = 0; i < lstNode.size(); i++) {
            double dDist = lstNode.get(i).m_pt.distanceTo(pt);
            if (dDist < dMinDist) {
                dMinDist = dDist;
                pMin = lstNode.get(i);
            }
        }

        // The nearest node must also lie within the touch tolerance; for example, 20 pixels at 5
        // units per pixel allows 100.
        if (dMinDist < Preference.g_iTouchTolerence * m_Trans.GetPixelLength() && pMin != null) {
            pMin.setHitResult(this);
            return true;
        }
        return false;
    }

    /**
     * Walls with one inner segment add nothing, so only divided walls offer segment nodes. Every
     * girder adds one.
     */
    private void collectHitNode(ArrayList<GMHitNode> lstNode) {
        for (int i = 0; i < m_lstWall.size(); i++) {
            GMWall pWall = m_lstWall.get(i);
            if (pWall.m_lstInnerSeg.size() <= 1) {
                continue;
            }
            for (int ii = 0; ii < pWall.m_lstInnerSeg.size(); ii++) {
                GMWallInnerSeg seg = pWall.m_lstInnerSeg.get(ii);
                lstNode.add(new GMHitNode(seg));
            }
        }
        for (int i = 0; i < m_lstGirder.size(); i++) {
            lstNode.add(new GMHitNode(m_lstGirder.get(i)));
        }
    }

    // 判断是否点击到梁
    private boolean hitGirder(Point3d pt, double dTol) {
        // The first girder whose hitTest accepts the tap wins, so list order decides between
        // overlapping girders.
        Point3d ptOn = new Point3d();
        for (int i = 0; i < m_lstGirder.size(); i++) {
            GMGirder pGirder = m_lstGirder.get(i);
            if (pGirder.hitTest(pt, ptOn, dTol)) {
                m_pHitSelect.m_pHitGirder = pGirder;
                m_pHitSelect.m_ptGirder.set(ptOn);
                return true;
            }
        }
        return false;
    }

    /**
     * The first corner window whose hitTest yields a wall is used. The hit point must also fall on
     * an opening segment of that wall.
     */
    private boolean hitCorWin(Point3d pt, double dTol) {
        for (int i = 0; i < m_lstCorWin.size(); i++) {
            GMCorWin pCor = m_lstCorWin.get(i);
            GMWall pWall = pCor.hitTest(pt, m_ptHit, dTol, m_lstWall);
            if (pWall != null) {
                m_pCurSeg = pWall.getDWinHitSeg(m_ptHit);
                // A missing segment ends the search immediately, without trying later corner
                // windows.
                if (m_pCurSeg == null) {
                    return false;
                }
                m_pHitSelect.m_pHitSeg = m_pCurSeg;
                m_pHitSelect.m_pHitCorWin = pCor;
                m_pHitSelect.m_ptCorWin.set(m_ptHit);
                return true;
            }
        }
        return false;
    }

    /**
     * Skips kind 8 entries and requires the hit to fall on an inner segment of the opening's wall.
     */
    private boolean hitDWin(Point3d pt, double dTol) {
        for (int i = 0; i < m_lstDWin.size(); i++) {
            GMDWin pDWin = m_lstDWin.get(i);
            if (pDWin.m_DwKind == 8) {
                continue;
            }

            if (pDWin.hitTest(pt, m_ptHit, dTol)) {
                m_pCurSeg = pDWin.m_pWall.getHitSeg(m_ptHit);
                // As with corner windows, a missing segment ends the whole search.
                if (m_pCurSeg == null) {
                    return false;
                }
                // Any wall candidate is cleared so the opening, not its wall, is chosen.
                m_pHitSelect.m_pHitWall = null;
                m_pHitSelect.m_pHitDWin = pDWin;
                m_pHitSelect.m_ptDWin.set(m_ptHit);
                return true;
            }
        }
        return false;
    }

    /**
     * Columns without a parent wall, or whose hit misses a column segment, are passed over and the
     * search goes on.
     */
    private boolean hitColumn(Point3d pt, double dTol) {
        for (int i = 0; i < m_lstColumn.size(); i++) {
            GMColu pColu = m_lstColumn.get(i);
            if (pColu.hitTest(pt, m_ptHit, dTol)) {
                if (pColu.m_pParWall == null)
                    continue;
                m_pCurSeg = pColu.m_pParWall.getColumnHitSeg(m_ptHit);
                if (m_pCurSeg == null)
                    continue;
                m_pHitSelect.m_pHitColu = pColu;
                m_pHitSelect.m_ptColu.set(m_ptHit);
                return true;
            }
        }
        return false;
    }

    /**
     * Counts sure wall nodes; checkWallHit and DrawWall use the count.
     */
    private int sureNodeNum() {

        int nNum = 0;
        for (int i = 0; i < m_lstSegOnPt.size(); i++) {
            GMSegOnPt pOn = m_lstSegOnPt.get(i);
            if (pOn.m_bSure && pOn.m_nNodeType == 1) {
                nNum++;
            }
        }
        return nNum;
    }

    /**
     * Chooses the nearest wall whose IsPointOn accepts pt within dTol. Distances are compared from
     * a starting limit of twice dTol.
     */
    private boolean hitWall(Point3d pt, double dTol) {
        double dMinDist = dTol * 2;
        Point3d pttOn = new Point3d();
        for (int i = 0; i < m_lstWall.size(); i++) {
            GMWall pWall = m_lstWall.get(i);
            if (pWall.IsPointOn(pt, pttOn, dTol)) {
                double dD = pt.distanceTo(pttOn);
                if (dD < dMinDist) {
                    m_pCurWall = pWall;
                    dMinDist = dD;
                    m_ptHit.set(pttOn);
                }
            }
        }
        // resetHit at the start of hitTest cleared m_pCurWall, so a non-null value here comes from
        // this loop.
        if (m_pCurWall != null) {
            m_pHitSelect.m_pHitWall = m_pCurWall;
            m_pHitSelect.m_ptWall.set(m_ptHit);
            return true;
        }
        return false;
    }

    //pOn应该为墙体和内线点的交点
    public GMWall getHitWall(Point3d ptOn) {
        // Returns the wall only when the last hit was a wall, copying the hit point into ptOn;
        // otherwise null.
        if (m_nHitType == HIT_WALL) {
            ptOn.set(m_ptHit);
            return m_pCurWall;
        }
        return null;
    }

    GMDWin getHitDWin(Point3d ptOn) {
        if (m_nHitType == HIT_DOOR || m_nHitType == HIT_WIN) {
            ptOn.set(m_ptHit);
            return m_pCurDWin;
        }
        return null;
    }

    GMColu getHitColu(Point3d ptOn) {
        if (m_nHitType == HIT_COLUMN) {
            ptOn.set(m_ptHit);
            return m_pCurColumn;
        }
        return null;
    }

    /**
     * Returns 1 when there are no walls, openings, columns, corner windows or girders, and 0
     * otherwise. Furniture and info items are not counted.
     */
    public int isEmpty() {
        return (m_lstWall.size() == 0 && m_lstDWin.size() == 0 && m_lstColumn.size() == 0 &&
                m_lstCorWin.size() == 0 && m_lstGirder.size() == 0) ? 1 : 0;
    }

    public void appendWall(Point3d ptStart, Point3d ptEnd) {
        // 检查ptStart和ptEnd是否离墙线的某个点比较近，此函数只添加直线墙体
        double dFuzz = m_Trans.GetPixelLength() * Preference.g_iTouchTolerence * 2;
        double dMinS = dFuzz;
        double dMinE = dFuzz;
        Point3d ptS = null;
        Point3d ptE = null;
        // Finds the nearest existing wall end to each new end within the radius. ptS and ptE then
        // refer to point objects of existing walls.
        for (int i = 0; i < this.m_lstWall.size(); i++) {
            GMWall pWall = this.m_lstWall.get(i);
            double dD = ptStart.distanceTo(pWall.m_ptEnd);
            if (dD < dMinS) {
                ptS = pWall.m_ptEnd;
                dMinS = dD;
            }
            dD = ptStart.distanceTo(pWall.m_ptStart);
            if (dD < dMinS) {
                ptS = pWall.m_ptStart;
                dMinS = dD;
            }

            dD = ptEnd.distanceTo(pWall.m_ptEnd);
            if (dD < dMinE) {
                ptE = pWall.m_ptEnd;
                dMinE = dD;
            }
            dD = ptEnd.distanceTo(pWall.m_ptStart);
            if (dD < dMinE) {
                ptE = pWall.m_ptStart;
                dMinE = dD;
            }
        }
        // 如果只有首端点或者尾端点有自动吸附端点的，按x或者y向规整
        double dx, dy;
        // If only one end snapped, the free end (the caller's point object) is squared to it. It
        // becomes horizontal when dx exceeds twice dy, vertical when dy exceeds twice dx, and
        // stays unchanged in between. For example, (0,50) against a snapped (1000,0): 1000 > 100,
        // so y becomes 0.
        if (ptS == null && ptE != null) {
            ptS = ptStart;
            dx = Math.abs(ptS.x - ptE.x);
            dy = Math.abs(ptS.y - ptE.y);
            if (dx > dy * 2.0)
                ptS.y = ptE.y;
            else if (dy > dx * 2)
                ptS.x = ptE.x;
        } else if (ptS != null && ptE == null) {
            ptE = ptEnd;
            dx = Math.abs(ptS.x - ptE.x);
            dy = Math.abs(ptS.y - ptE.y);
            if (dx > dy * 2.0)
                ptE.y = ptS.y;
            else if (dy > dx * 2)
                ptE.x = ptS.x;
        } else if (ptS != null && ptE != null) { // 如果首端点和尾端点都有可吸附端点的，按x或者y向规整
            // With both ends snapped, the squaring writes into ptE, which is a point of an
            // existing wall.
            dx = Math.abs(ptS.x - ptE.x);
            dy = Math.abs(ptS.y - ptE.y);
            if (dx > dy * 2.0)
                ptE.y = ptS.y;
            else if (dy > dx * 2)
                ptE.x = ptS.x;
        }
        // Ends that did not snap use the caller's points.
        GMWall wall = new GMWall((ptS != null) ? ptS : ptStart, (ptE != null) ? ptE : ptEnd);
        this.m_lstWall.add(wall);
        m_bModified = true;
    }

    // 如果有节点是未知的，则按此节点与墙线的另一个节点处于x、y轴向判断能否确定
    public void dealOtherWall() {
        // Pins down nodes that are not sure from sure neighbours, repeating until a pass changes
        // nothing. Each such node with two or more walls takes y from a sure neighbour reached by
        // a horizontal wall and x from one reached by a vertical wall. The node and its walls'
        // ends move there, openings follow, and the node becomes sure. Finally, walls whose two
        // nodes are both sure are marked sure.
        boolean bFind;
        do {
            bFind = false;
            for (int i = 0; i < this.m_lstSegOnPt.size(); i++) {
                GMSegOnPt pOn = m_lstSegOnPt.get(i);
                // Sure nodes and loose ends are skipped.
                if (pOn.m_bSure || pOn.m_lstSeg.size() == 1) {
                    continue;
                }
                // 这个节点判断，之与其相邻的其它点的关系
                int[] Constaints = new int[pOn.m_lstSeg.size()];
                ArrayList<Point3d> pts = new ArrayList<>();
                for (int j = 0; j < pOn.m_lstSeg.size(); j++) {
                    GMWall pWall = (GMWall) pOn.m_lstSeg.get(j);
                    GMSegOnPt pOther = pWall.getOtherNode(pOn);
                    pts.add(pOther.m_pt);
                    if (pOther.m_bSure) {
                        // Constraints come only from walls whose far node is sure: SureAxis 1
                        // locks y to that node, and 2 locks x.
                        Constaints[j] = pWall.SureAxis();
                    } else {
                        Constaints[j] = 0;
                    }
                }
                // 读取X及Y向的约束，确定节点的位置
                boolean bSureHor = false, bSureVer = false;
                Point3d ptTrue = new Point3d(pOn.m_pt);
                for (int j = 0; j < Constaints.length; j++) {
                    int nCon = Constaints[j];
                    if (nCon == 1) {
                        ptTrue.y = pts.get(j).y; //如果墙体是水平墙线，则Y向约束
                        bSureHor = true;
                    }
                    if (nCon == 2) { //如果墙体是竖线约束则X向约束
                        ptTrue.x = pts.get(j).x;
                        bSureVer = true;
                    }
                }
                // One axis is enough to make the node sure; the other coordinate keeps its current
                // value.
                if (bSureHor || bSureVer) {
                    // 连接该节点的墙全部都改变
                    for (int j = 0; j < pOn.m_lstSeg.size(); j++) {
                        GMWall pWall = (GMWall) pOn.m_lstSeg.get(j);
                        // 在点变化之后，墙上的门窗随着点的变化而变化

                        if (pWall.m_pStartNode == pOn) {
                            pWall.m_ptStart.set(ptTrue);
                            pWall.autoMoveWallDWin(false);
                        } else {
                            pWall.m_ptEnd.set(ptTrue);
                            pWall.autoMoveWallDWin(true);
                        }
                    }
                    // Setting bFind runs another pass, because this node may now constrain its own
                    // neighbours.
                    pOn.m_pt.set(ptTrue);
                    pOn.m_bSure = true;
                    bFind = true;
                }
            }
        } while (bFind);
        // 检查墙体是否都已确定
        for (int i = 0; i < m_lstWall.size(); i++) {
            // Walls lacking a node link are left as they are.
            GMWall pWall = m_lstWall.get(i);
            if (pWall.m_pStartNode != null && pWall.m_pEndNode != null)
                if (pWall.m_pStartNode.m_bSure && pWall.m_pEndNode.m_bSure) {
                    pWall.m_bSure = true;
                }
        }
        m_bModified = true;
    }

    // 所有未确定的墙节点都能由相邻的已确定节点在X、Y两向约束住，且仍有未确定的墙时，返回true
    public boolean wallCanOk() {
        // Every wall node that is not sure needs sure neighbours covering both axes; a single
        // failure returns false.
        for (int i = 0; i < m_lstSegOnPt.size(); i++) {
            GMSegOnPt pOn = m_lstSegOnPt.get(i);

            if (pOn.m_nNodeType != 1) {
                continue;
            }
            if (!pOn.m_bSure) {
                boolean bSureX = false, bSureY = false;
                for (int j = 0; j < pOn.m_lstSeg.size(); j++) {
                    GMWall pWall = (GMWall) pOn.m_lstSeg.get(j);
                    GMSegOnPt pOn1 = pWall.getOtherNode(pOn);
                    if (pOn1 != null && pOn1.m_bSure) {
                        int n = pWall.SureAxis();
                        if (n == 1)
                            bSureX = true;
                        else if (n == 2)
                            bSureY = true;
                    }
                }
                if (!bSureX || !bSureY)
                    return false;
            }
        }
        // Returns true only when every node can be constrained but some wall is still not sure.
        if (!wallOk()) {
            return true;
        }
        return false;
    }

    /**
     * True when every wall is sure, which includes having no walls at all.
     */
    public boolean wallOk() {
        for (int i = 0; i < m_lstWall.size(); i++) {
            if (!m_lstWall.get(i).m_bSure) {
                return false;
            }
        }
        return true;
    }

    public boolean curwallOk() {
        return ((m_pCurWall != null) && m_pCurWall.m_bSure);
    }

    /**
     * isDoor separates doors from windows in curdoorOk and curwinOk.
     */
    public boolean curdoorOk() {
        return ((m_pCurDWin != null) && (m_pCurDWin.isDoor()) && (m_pCurDWin.m_bSurePar));
    }

    public boolean curwinOk() {
        return ((m_pCurDWin != null) && !(m_pCurDWin.isDoor()) && (m_pCurDWin.m_bSurePar));
    }

    public boolean curcolumnOk() {
        return ((m_pCurColumn != null) && (m_pCurColumn.m_bSurePar));
    }

    public boolean curcorwinOk() {
        return ((m_pCurCorWin != null) && (m_pCurCorWin.m_bSurePar));
    }

    /**
     * Openings other than kind 8, columns and corner windows need both m_bSurePar and a nonzero
     * m_nSurePos. Girders need only m_bSurePar.
     */
    public boolean allOtherOk() {
        for (int i = 0; i < m_lstDWin.size(); i++) {
            GMDWin pDWin = m_lstDWin.get(i);
            if (pDWin.m_DwKind == 8) {
                continue;
            }
            if (!m_lstDWin.get(i).m_bSurePar || m_lstDWin.get(i).m_nSurePos == 0) {
                return false;
            }
        }
        for (int i = 0; i < m_lstColumn.size(); i++) {
            if (!m_lstColumn.get(i).m_bSurePar || m_lstColumn.get(i).m_nSurePos == 0) {
                return false;
            }
        }
        for (int i = 0; i < m_lstCorWin.size(); i++) {
            if (!m_lstCorWin.get(i).m_bSurePar || m_lstCorWin.get(i).m_nSurePos == 0) {
                return false;
            }
        }
        for (int i = 0; i < m_lstGirder.size(); i++) {
            if (!m_lstGirder.get(i).m_bSurePar) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the wall's inner length: the length of its room segment when there is a room,
     * otherwise the distance between its intersections with the neighbouring walls at each end.
     * Returns 0 for a null wall or missing links.
     */
    public double getWallInnerLen(GMWall pWall) {
        double d = 0.0;
        if (pWall == null)
            return 0.0;
        // With a room, the length of GetToCellSeg's segment is used directly.
        if (m_pCurRoom != null) {
            GSSeg seg = new GSSeg();
            pWall.GetToCellSeg(m_pCurRoom, seg);
            d = seg.length();
        } else {
            // Without a room, the wall needs both node links and a neighbour at each end, or the
            // result is 0.
            if (pWall.m_pStartNode == null || pWall.m_pEndNode == null)
                return 0.0;

            GMWall pSW = (GMWall) pWall.m_pStartNode.GetNearWall(pWall, m_pCurRoom);
            GMWall pEW = (GMWall) pWall.m_pEndNode.GetNearWall(pWall, m_pCurRoom);
            if (pSW != null && pEW != null) {
                Point3d ptIntS = new Point3d();
                Point3d ptIntE = new Point3d();
                pWall.InIntWith(pSW, m_pCurRoom, pWall.m_ptStart, ptIntS);
                pWall.InIntWith(pEW, m_pCurRoom, pWall.m_ptEnd, ptIntE);
                d = ptIntS.distanceTo(ptIntE);
            }
        }
        return d;
    }

    public GMWallInnerSeg getWallHitSeg(GMWall pWall, Point3d ptHit) {
        pWall.assertInnerSeg(this);
        return pWall.getHitSeg(ptHit);
    }

    // dNewLen为新建的长度
    public boolean setWallInnerLen(GMWall pWall, GMSegOnPt pRef, double dNewLen, boolean bNoSure) {
        // Sets the wall's inner length by moving nodes from a reference node. It checks first that
        // the change can spread, then applies it and regenerates the wall's segments. bNoSure true
        // leaves the sure flags alone. Returns false when the links are missing or the change
        // cannot spread.
        if (pWall == null || pWall.m_pStartNode == null || pWall.m_pEndNode == null)
            return false;
        // The reference is the given node if any; otherwise a sure start, then a sure end, then
        // the start.
        if (pRef == null) {
            if (pWall.m_pStartNode.m_bSure)
                pRef = pWall.m_pStartNode;
            else if (pWall.m_pEndNode.m_bSure)
                pRef = pWall.m_pEndNode;
            else
                pRef = pWall.m_pStartNode;
        }
        if (checkWallChange(pWall, pRef)) {
            makeWallChange(pWall, pRef, dNewLen, bNoSure);
            pWall.GenInnerSeg(this);
            return true;
        }
        return false;
    }

    // 挑选一个参考点，将穿过此点的墙体都按某个方向移动一个距离
    private void makeWallChange(GMWall pWallOrg, GMSegOnPt pRefOrg, double dNewLen,
                                boolean bNoSure)
    {// 根据选中的墙参考点，以及它对应墙体的长度，重新生成它和它相关联的其它墙位置
        // Moves the far node by the difference between the new and old inner length, along the
        // direction from the reference to the far node. It then walks on through the next walls,
        // moving each next node by the same vector until a stopping wall takes up the change.
        // Every moved node drags its walls' ends, corner windows, openings and columns or girders,
        // and each touched wall regenerates.
        int nSure = pWallOrg.SureAxis();

        GMWall pWall = pWallOrg;
        pWall.m_bSure = false;
        GMSegOnPt pRef = pRefOrg;
        GMSegOnPt pOther = pWall.getOtherNode(pRef);
        double oldLen = getWallInnerLen(pWall);
        // For example, old length 3000 and new 3200 give a 200-unit shift away from the reference.
        Vector3d vOffset = pOther.m_pt.SubPoint(pRef.m_pt).normalize().scale(dNewLen - oldLen);
        ArrayList<ChangeNode> lstNode = new ArrayList<>();
        ChangeNode pNode;
        pNode = new ChangeNode(pOther, vOffset);
        lstNode.add(pNode);
        // From the far node, the chain continues through the other wall at that node.
        pWall = pOther.getOtherWall(pWall);
        pRef = pOther;
        do {
            pOther = pWall.getOtherNode(pRef);
            int nSure1 = pWall.SureAxis();
            // The walk stops at a wall that is not sure and has the same axis as the original, or
            // no axis. That wall stretches and its far node stays where it is.
            if (!pWall.m_bSure && (nSure1 == nSure || nSure1 == 0)) {
                break;
            }
            pNode = new ChangeNode(pOther, vOffset);
            lstNode.add(pNode);
            pWall = pOther.getOtherWall(pWall);
            pRef = pOther;
            // It also stops on reaching the starting wall or node again, so a closed ring of walls
            // ends the walk.
            if (pWall == pWallOrg || pRef == pRefOrg) {
                break;
            }
        } while (true);
        ArrayList<GMWall> lstWall = new ArrayList<>();
        for (int i = 0; i < lstNode.size(); i++) {
            pNode = lstNode.get(i);
            GMSegOnPt pOn = pNode.m_pRefNode;
            pOn.m_pt.plusSelf(pNode.m_vOffset);
            for (int ii = 0; ii < pOn.m_lstSeg.size(); ii++) {
                GMWall pWall1 = (GMWall) pOn.m_lstSeg.get(ii);
                if (pWall1.m_pStartNode == pOn) {
                    // autoMoveWallCorWin gets the wall's old end before the set below overwrites
                    // it, together with the node's new point.
                    autoMoveWallCorWin(pWall1, pWall1.m_ptStart, pWall1.m_pStartNode.m_pt);
                    pWall1.m_ptStart.set(pOn.m_pt);
                    pWall1.autoMoveWallDWin(false);
                    pWall1.autoMoveCG(this, false);
                    if (lstWall.indexOf(pWall1) == -1) {
                        lstWall.add(pWall1);
                    }
                } else if (pWall1.m_pEndNode == pOn) {
                    autoMoveWallCorWin(pWall1, pWall1.m_ptEnd, pWall1.m_pEndNode.m_pt);
                    pWall1.m_ptEnd.set(pWall1.m_pEndNode.m_pt);
                    pWall1.autoMoveWallDWin(true);
                    pWall1.autoMoveCG(this, true);
                    if (lstWall.indexOf(pWall1) == -1) {
                        lstWall.add(pWall1);
                    }
                }
            }
        }

        // Each moved wall was listed once, so it regenerates once after every node has moved.
        GMWall pMWall;
        for (int i = 0; i < lstWall.size(); i++) {
            pMWall = lstWall.get(i);
            pMWall.GenInnerSeg(this);   // 将内部分段进行重新生成
        }
        // Unless bNoSure is set, the wall and both of its nodes end up sure.
        if (!bNoSure) {
            pWallOrg.m_bSure = true;
            pOther = pWallOrg.getOtherNode(pRefOrg);
            pOther.m_bSure = true;
            pRefOrg.m_bSure = true;
        }
    }

    // 根据用户选择的墙和内线点，判断这个墙的对应另外一端的墙，如果对面的墙也不约束墙长，则可以在对面位置生成墙
    private boolean checkWallChange(GMWall pWallOrg, GMSegOnPt pRefOrg) {
        // Walks the same chain as makeWallChange without changing anything. Returns true on
        // reaching a wall that is not sure and has the same axis or none. Returns false if the
        // chain breaks, has no next wall or loops back.
        int nSure = pWallOrg.SureAxis();

        GMWall pWall = pWallOrg;
        GMSegOnPt pRef = pRefOrg;
        do {
            GMSegOnPt pOther = pWall.getOtherNode(pRef);
            if (pOther == null) {
                return false;
            }

            GMWall pOtherWall = pOther.getOtherWall(pWall);
            if (pOtherWall == pWallOrg || pOtherWall == null)
                return false;

            int nSure1 = pOtherWall.SureAxis();
            if (!pOtherWall.m_bSure && (nSure1 == nSure || nSure1 == 0))
            {
                return true;
            }
            pWall = pOtherWall;
            pRef = pOther;
            if (pWall == pWallOrg || pRef == pRefOrg) {
                return false;
            }
        } while (true);
    }

    // 墙发生改变时，移动墙上的转角窗
    private void autoMoveWallCorWin(GMWall pWall, Point3d ptOld, Point3d ptNew)
    {
        // Moves each corner window that is linked to this wall through a kind 8 opening whose
        // m_pRef is that window, from ptOld to ptNew. It runs once for every matching opening on
        // the wall.
        for (int i = 0; i < this.m_lstCorWin.size(); i++) {
            GMCorWin pCor = this.m_lstCorWin.get(i);
            for (int j = 0; j < pWall.m_lstDWin.size(); j++) {
                GMDWin pDWin = pWall.m_lstDWin.get(j);
                if (pDWin.m_DwKind == 8 && (pDWin.m_pRef == pCor)) {
                    pCor.movePt(pWall, ptOld, ptNew);
                }
            }
        }
    }

    /**
     * Turns a clear bSureIdle into flag bit 8 and passes nDirect's bits through, acting on the
     * segment under ptHit.
     */
    public boolean setWallSegInnerLen(GMWall pWall, Point3d ptHit, double dLen, boolean bSureIdle, int nDirect) {
        if (pWall == null) {
            return false;
        }
        GMWallInnerSeg curSeg = pWall.getHitSeg(ptHit);
        if (curSeg != null) {
            int nFlag = nDirect;
            if (!bSureIdle) {
                nFlag |= 8;
            }
            return setWallSegInnerLen(curSeg, dLen, nFlag);
        }
        return false;
    }

    /**
     * Changes one inner segment. It either sets its length (the difference goes to neighbours) or
     * shifts it along the wall by dLen (bit 4, with bit 1 forward or bit 2 backward). Bit 8 stops
     * idle segments from becoming sure. Changes apply only when matching segments are found, then
     * the wall places and redisplays its segments.
     */
    public boolean setWallSegInnerLen(GMWallInnerSeg curSeg, double dLen, int nFlag) {
        GMWall pWall = curSeg.m_pWall;
        if (pWall == null) {
            return false;
        }
        Vector3d vDir = pWall.Direct();
        ArrayList<GMWallInnerSeg> lstSeg = new ArrayList<>();
        pWall.getInnerSegs(lstSeg, this);
        // For example, nFlag 5 shifts forward by dLen, and nFlag 0 sets the length with idle
        // segments marked.
        boolean bSureIdle = (nFlag & 8) == 8 ? false : true;
        boolean bOffset = (nFlag & 4) == 4;
        boolean bForward = (nFlag & 1) == 1;
        boolean bBackward = (nFlag & 2) == 2;
        Vector3d vOffset = null;
        double dDist = 0;
        if (bOffset) {
            if (bForward) {
                vOffset = vDir.scale(dLen);
            } else if (bBackward) {
                vOffset = vDir.scale(dLen).negate();
            } else {
                return false;
            }
        } else {
            // Length mode: the change is the new length minus the current one; 900 requested on a
            // 700 segment gives 200.
            double dOldLen = curSeg.length();
            dDist = dLen - dOldLen;
        }
        int nIndex = lstSeg.indexOf(curSeg);
        ArrayList<SegChangeNode> lstChange = new ArrayList<>();
        if (bOffset) {
            if (!findOffsetChangeSeg(lstSeg, bSureIdle, nIndex, bForward, vOffset, lstChange)) {
                return false;
            }
        } else if (!findLenChangeSeg(lstSeg, bSureIdle, nIndex, dDist, lstChange)) {
            return false;
        }
        // Nothing is applied unless a matching segment was found, so a failed search leaves the
        // wall untouched.
        for (int i = 0; i < lstChange.size(); i++) {
            lstChange.get(i).applyModify();
        }
        pWall.DecideSegPos(lstChange);
        pWall.genSegDisplay(this);
        return true;
    }

    // 当修改了当前段的长度以后，寻找适合这个段改动的其他段，	如果这个段不能在此改动，则返回false
    private boolean findLenChangeSeg(ArrayList<GMWallInnerSeg> lstSeg, boolean bSureIdle, int nIndex, double dDist,
                                     ArrayList<SegChangeNode> lstChange) {
        // Finds segments to absorb a length change of dDist. A single free neighbour long enough
        // is preferred, searching the start side first. If neither side has one, the change is
        // split between the nearest free neighbours on both sides. Segments in between are moved
        // with code 3.
        GMWallInnerSeg seg = lstSeg.get(nIndex);
        Vector3d vDir = seg.m_pWall.Direct();
        int nIndexS = getAvalibleSeg(lstSeg, nIndex, -1, dDist, true);
        int nIndexE = getAvalibleSeg(lstSeg, nIndex, 1, dDist, true);
        if (nIndexS == -1 && nIndexE == -1) {
            //当保持墙的长度的时候，没有找到可以一起延长或缩短的段
            nIndexS = getAvalibleSeg(lstSeg, nIndex, -1, dDist, false);
            nIndexE = getAvalibleSeg(lstSeg, nIndex, 1, dDist, false);
            if (nIndexS == -1 || nIndexE == -1) {
                return false;
            }
            GMWallInnerSeg seg1 = lstSeg.get(nIndexS);
            GMWallInnerSeg seg2 = lstSeg.get(nIndexE);
            // Both neighbours must keep at least 1 unit each, so their lengths must exceed dDist +
            // 2.
            if (seg1.length() + seg2.length() <= 2 + dDist) {
                return false;
            }
            // The start side gives all but 1 unit and the end side the rest; with dDist 500 and a
            // 300 start neighbour, that is 299 and 201.
            double dSDist = seg1.length() - 1.0;
            double dEDist = dDist - dSDist;
            Vector3d vOffset = vDir.scale(dSDist).negate();
            lstChange.add(new SegChangeNode(seg, 1, vOffset,
                    bSureIdle ? 2 : 0));
            for (int i = nIndex - 1; i > nIndexS; i--) {
                lstChange.add(new SegChangeNode(lstSeg.get(i), 3, vOffset,
                        0));
            }
            lstChange.add(new SegChangeNode(lstSeg.get(nIndexS), 2, vOffset,
                    bSureIdle ? 1 : 0));

            vOffset = vDir.scale(dEDist);
            lstChange.add(new SegChangeNode(seg, 2, vOffset,
                    bSureIdle ? 2 : 0));
            for (int i = nIndex + 1; i < nIndexE; i++) {
                lstChange.add(new SegChangeNode(lstSeg.get(i), 3, vOffset,
                        0));
            }
            lstChange.add(new SegChangeNode(lstSeg.get(nIndexE), 1, vOffset,
                    bSureIdle ? 1 : 0));
            return true;
        } else {
            Vector3d vOffset;
            // The start side wins when both sides qualify.
            if (nIndexS != -1) {
                vOffset = vDir.scale(dDist).negate();
                lstChange.add(new SegChangeNode(seg, 1, vOffset,
                        bSureIdle ? 2 : 0));
                for (int i = nIndex - 1; i > nIndexS; i--) {
                    lstChange.add(new SegChangeNode(lstSeg.get(i), 3, vOffset,
                            0));
                }
                lstChange.add(new SegChangeNode(lstSeg.get(nIndexS), 2, vOffset,
                        bSureIdle ? 1 : 0));
                return true;
            } else {
                vOffset = vDir.scale(dDist);
                lstChange.add(new SegChangeNode(seg, 2, vOffset,
                        bSureIdle ? 2 : 0));
                for (int i = nIndex + 1; i < nIndexE; i++) {
                    lstChange.add(new SegChangeNode(lstSeg.get(i), 3, vOffset,
                            0));
                }
                lstChange.add(new SegChangeNode(lstSeg.get(nIndexE), 1, vOffset,
                        bSureIdle ? 1 : 0));
                return true;
            }
        }
    }

    // 当修改了当前段的偏移以后，寻找适合这个段改动的其他段，两个方向都找到可以配合的段时返回true
    private boolean findOffsetChangeSeg(ArrayList<GMWallInnerSeg> lstSeg, boolean bSureIdle, int nIndex, boolean bForward,
                                        Vector3d vOffset, ArrayList<SegChangeNode> lstChange) {
        // Ahead of the move it finds a free segment at least as long as the shift to shrink. If
        // one is shorter and bSureIdle is clear, it scales the shift down to that length. Behind,
        // it takes the first free segment of any length to stretch. Segments in between and the
        // current one move with code 3. Success needs both sides.
        int nForward = 1;
        if (!bForward) {
            nForward = -1;
        }
        int i;
        boolean bF = false, bB = false;
        double dDist = vOffset.length();
        for (i = nIndex + nForward; i >= 0 && i < lstSeg.size(); i += nForward) {
            GMWallInnerSeg seg = lstSeg.get(i);

            // A segment counts as free when bit 2 of m_nSure is clear, or when it is a kind 8
            // opening segment and bSureIdle is set.
            if ((seg.m_nSure & 2) != 2 //段的偏移没有被约束住
                    || (seg.m_nType == 1 && seg.m_pRefDWin.m_DwKind == 8 && bSureIdle))
            {
                if (seg.length() >= dDist) {
                    for (int k = nIndex + nForward; k != i; k += nForward) {
                        lstChange.add(new SegChangeNode(lstSeg.get(k), 3, vOffset,
                                0));
                    }
                    lstChange.add(new SegChangeNode(seg, (bForward) ? 1 : 2,
                            vOffset,
                            bSureIdle ? 1 : 0));
                    bF = true;
                    break;
                }
                if (!bSureIdle) //给自动寻找另一段约束设定的
                {
                    // For example, a 300 shift against a 200 free segment becomes 200. The reduced
                    // vector is also used behind and for the current segment.
                    vOffset = vOffset.scale(seg.length() / dDist);
                    for (int k = nIndex + nForward; k != i; k += nForward) {
                        lstChange.add(new SegChangeNode(lstSeg.get(k), 3, vOffset,
                                0));
                    }
                    lstChange.add(new SegChangeNode(seg, (bForward) ? 1 : 2,
                            vOffset,
                            bSureIdle ? 1 : 0));
                    bF = true;
                    break;
                }
            }
        }
        nForward = -nForward;
        // Behind, length is not checked.
        for (i = nIndex + nForward; i >= 0 && i < lstSeg.size(); i += nForward) {
            GMWallInnerSeg seg = lstSeg.get(i);

            if ((seg.m_nSure & 2) == 2
                    && (seg.m_nType != 1 || seg.m_pRefDWin.m_DwKind != 8 || !bSureIdle)) {
                continue;
            }
            for (int k = nIndex + nForward; k != i; k += nForward) {
                lstChange.add(new SegChangeNode(lstSeg.get(k), 3, vOffset,
                        0));
            }

            lstChange.add(new SegChangeNode(seg, (bForward) ? 2 : 1, vOffset,
                    bSureIdle ? 1 : 0));
            bB = true;
            break;
        }

        // The current segment itself moves whole by the shift, which may have been reduced.
        GMWallInnerSeg seg = lstSeg.get(nIndex);
        lstChange.add(new SegChangeNode(seg, 3, vOffset,
                bSureIdle ? 2 : 0));

        return bF && bB;

    }

    //判断墙线中的点，其前后的可用于修改线段长度的点，参数如下：
    //nIndex:当前可以修改的线段的序号
    //dDist：主动移动的距离(必须大于零)
    //nForward:向起点方向找为-1,向终点方向为1
    //bCheckDist：是否要求找到的线段长度不小于dDist
    static int getAvalibleSeg(ArrayList<GMWallInnerSeg> lstSeg, int nIndex, int nForward, double dDist, boolean bCheckDist) {
        // Returns the index of the first segment from nIndex in direction nForward that is not
        // constrained, or -1. With bCheckDist it must also be at least dDist long.
        int nIndexS = -1;
        int i;
        for (i = nIndex + nForward; i >= 0 && i < lstSeg.size(); i += nForward) {
            GMWallInnerSeg seg = lstSeg.get(i);
            if ((seg.m_nSure & 2) != 2) {    //段的长度未被约束住
                // For example, with dDist 300 and bCheckDist, a free 200 segment is passed over
                // and a free 400 one taken; without bCheckDist the 200 one is taken.
                if (seg.length() >= dDist) { //如果这段的长度大于从动距离，则可以用来做为从动段
                    nIndexS = i;
                    break;
                } else if (!bCheckDist) {
                    nIndexS = i;
                    break;
                }
            }
        }
        return nIndexS;
    }

    /**
     * Removes the current wall along with its openings, corner windows, columns and girders. Nodes
     * and room are not rebuilt here.
     */
    public void deleteCurWall() {
        if (m_pCurWall == null) {
            return;
        }
        m_lstWall.remove(m_pCurWall);
        int i = 0;
        // Reverse loops because entries are removed while looping.
        for (i = m_lstDWin.size() - 1; i >= 0; i--) {
            GMDWin pDWin = m_lstDWin.get(i);
            if (pDWin.m_pWall == m_pCurWall) {
                m_lstDWin.remove(i);
            }
        }
        for (i = m_lstCorWin.size() - 1; i >= 0; i--) {
            GMCorWin pCor = m_lstCorWin.get(i);
            Point3d pt1 = new Point3d();
            Point3d pt2 = new Point3d();
            // The delete helpers act on the m_pCur fields, so each item is made current first.
            // Those fields end up pointing at the last item removed.
            if (pCor.IsCorWinOnWall(m_pCurWall, pt1, pt2)) {
                m_pCurCorWin = pCor;
                deleteCurCorWin();
            }
        }
        for (i = m_lstColumn.size() - 1; i >= 0; i--) {
            GMColu pColu = m_lstColumn.get(i);
            if (pColu.m_pParWall == m_pCurWall) {
                m_pCurColumn = pColu;
                deleteCurColu();
            }
        }
        for (i = m_lstGirder.size() - 1; i >= 0; i--) {
            GMGirder pGirder = m_lstGirder.get(i);
            if ((pGirder.m_pParWall1 == m_pCurWall) || (pGirder.m_pParWall2 == m_pCurWall)) {
                m_pCurGirder = pGirder;
                deleteCurGirder();
            }
        }
    }

    /**
     * Removes the girder from the list only; its walls are left unchanged.
     */
    public void deleteCurGirder() {
        m_lstGirder.remove(m_pCurGirder);
    }

    /*
     * 在墙上插入柱子；如果已有柱子在插入点附近，则只移动该柱子并返回null
     */
    /**
     * Takes back the wall drawn last, with whatever stands on it.
     */
    public void revokeLast() {
        if (m_lstWall.size() > 0) {
            m_pCurWall = m_lstWall.get(m_lstWall.size() - 1);
            deleteCurWall();
            // The selection still refers to the removed wall, so it is cleared.
            resetHit();
            m_bModified = true;
        }
    }

    /**
     * A wall that meets another one at a node, and that wall's length when it was asked for.
     */
    public static class QueryResult {
        public GMWall wall;
        public double length;
    }

    /**
     * The other walls that meet pWall at pOn, each with its present length.
     */
    public ArrayList<QueryResult> queryLinked(GMWall pWall, GMSegOnPt pOn) {
        // A null node gives an empty list. Segments that are not walls, and pWall itself, are
        // skipped.
        ArrayList<QueryResult> lstResult = new ArrayList<>();
        if (pOn == null) {
            return lstResult;
        }
        for (int i = 0; i < pOn.m_lstSeg.size(); i++) {
            GSPathSeg pSeg = pOn.m_lstSeg.get(i);
            if (pSeg != pWall && pSeg instanceof GMWall) {
                QueryResult qr = new QueryResult();
                qr.wall = (GMWall) pSeg;
                qr.length = qr.wall.length();
                lstResult.add(qr);
            }
        }
        return lstResult;
    }

    /**
     * If any existing column has a side point within half its length plus 201 of ptOn, that column
     * is moved to ptOn and null is returned. Otherwise a new column is set on the wall, aligned to
     * its inner segment, added and returned. Null also comes back when no inner segment is found.
     */
    public GMColu insertColumn(Point3d ptOn, GMWall pWall) {
        GMColu pColu = null;
        for (int i = 0; i < m_lstColumn.size(); i++) { //如果柱子在范围内了，值则修改
            pColu = m_lstColumn.get(i);
            Point3d pt1 = new Point3d();
            Point3d pt2 = new Point3d();
            if (pColu == null || pColu.m_pParWall == null) {
                continue;
            }

            pColu.GetSidePoint(pColu.m_pParWall, pt1, pt2);

            // For a 400-long column the threshold is 401.
            if (pt1.distanceTo(ptOn) < ((pColu.m_dLength / 2.0) + (201)) ||
                    pt2.distanceTo(ptOn) < ((pColu.m_dLength / 2.0) + (201))) {
                pColu.m_ptPosition = ptOn;
                return null;    // 如果修改柱子，当前要选中的不能是柱子
            }
        }

        // To find the inner segment, the point is pushed 100 plus half the wall width along the
        // outer-cell vector; a 240 wall gives 220.
        Vector3d vDir = pWall.GetToCellVec(m_pExtRoom);
        Point3d ptOnWall = ptOn.plus(vDir.scale(100 + (pWall.m_dWidth) / 2.0));
        GMWallInnerSeg pSeg = pWall.getWallHitSeg(ptOnWall);
        if (pSeg == null) {
            return null;
        }
        Vector3d vDirWall = pWall.Direct();
        Vector3d vOffset = new Vector3d();


        // A 400-long probe along the wall, offset 100, is fitted against a copy of the segment
        // moved half a wall width back. fitSegToSeg says whether ptOn must shift and by how much
        // (vOffset).
        GSSeg segOn = new GSSeg(ptOn.plus(vDirWall.scale(200)), ptOn.subtract(vDirWall.scale(200)));
        segOn.offset(vDir.scale(100));
        GMWallInnerSeg segInner = new GMWallInnerSeg(pSeg);
        segInner.offset(vDir.scale(-pWall.m_dWidth / 2.0));

        ArrayList<GMWallInnerSeg> lstSeg = new ArrayList<>();
        lstSeg.add(segInner);
        boolean bNeedAdjust = GGeFunc.fitSegToSeg(segOn, segInner, lstSeg, vOffset);
        if (bNeedAdjust) {
            ptOn.plusSelf(vOffset);
        }

        // The new column is 200 wide and 400 long, set along the wall with type 0.
        pColu = new GMColu();
        pColu.m_ptPosition.set(ptOn);
        pColu.m_dWidth = 200;
        pColu.m_dLength = 400;
        pColu.m_nType = 0;
        pColu.m_vecDir.set(vDirWall);
        pColu.m_pParWall = pWall;
        pColu.genPolyPt();

        // Adding a column clears the position flags of the wall's openings.
        pWall.clearDWinPosFlag();
        m_lstColumn.add(pColu);
        return pColu;
    }

    /**
     * Switches m_nLeftOrRight between 0 and 1, which mirrors the drawn symbol.
     */
    public void modifyLeftOrRight() {
        if (m_pCurDWin != null) {
            m_pCurDWin.m_nLeftOrRight = (m_pCurDWin.m_nLeftOrRight == 1) ? 0 : 1;
        }
    }

    /**
     * Reverses the opening's direction and switches its side flag in the same step.
     */
    public void modifyInOut() {
        if (m_pCurDWin != null) {
            m_pCurDWin.m_Direction.set(m_pCurDWin.m_Direction.negate());
            m_pCurDWin.m_nLeftOrRight = (m_pCurDWin.m_nLeftOrRight == 1) ? 0 : 1;
        }
    }

    /**
     * Removes the current opening from the model, then from the first wall that holds it.
     */
    public void deleteCurDWin() {
        if (m_pCurDWin == null) {
            return;
        }
        m_lstDWin.remove(m_pCurDWin);
        for (int i = 0; i < m_lstWall.size(); i++) {
            GMWall pWall = m_lstWall.get(i);
            // That wall clears its opening flags, re-sorts and rebuilds its segments, and the
            // search stops.
            if (pWall.m_lstDWin.remove(m_pCurDWin)) {
                pWall.clearDWinPosFlag();
                pWall.SortDWin();
                pWall.GenInnerSeg(this);
                return;
            }
        }
    }

    /**
     * Removes the current furniture and clears the selection.
     */
    public void deleteCurFurn() {
        if (m_pCurFurn != null) {
            m_lstFurn.remove(m_pCurFurn);
            resetHit();
        }

    }

    /**
     * Removes the current column, and if it has a parent wall, rebuilds that wall's segments with
     * its opening flags cleared.
     */
    public void deleteCurColu() {
        if (m_pCurColumn == null) {
            return;
        }
        m_lstColumn.remove(m_pCurColumn);
        if (m_pCurColumn.m_pParWall != null) {
            m_pCurColumn.m_pParWall.clearDWinPosFlag();
            m_pCurColumn.m_pParWall.GenInnerSeg(this);
        }
    }

    /**
     * Clears the whole selection and the hit point.
     */
    public void resetHit() {
        m_nHitType = HIT_NONE;
        m_pCurDWin = null;
        m_pCurColumn = null;
        m_pCurWall = null;
        m_pCurCorWin = null;
        m_pCurGirder = null;
        m_pCurOn = null;
        m_pCurSeg = null;
        m_pCurFurn = null;
        m_pCurInfo = null;
        m_ptHit.set(0, 0, 0);
        // Wall nodes that are sure without any sure wall behind them are released, which undoes
        // the temporary marking checkWallHit makes for a selection.
        for (int i = 0; i < m_lstSegOnPt.size(); i++) {
            GMSegOnPt pOn = m_lstSegOnPt.get(i);
            if (pOn.m_nNodeType == 1 && pOn.m_bSure && (!pOn.hasSureWall())) {
                pOn.m_bSure = false;
            }
        }
    }

    /**
     * Adds a model-level info item without creating a node for it; addInfoNode does that.
     */
    public GInfo addHitInfo(String s, int nType, Point3d pt) {
        GInfo pInfo = new GInfo(nType, s, pt);
        m_lstInfo.add(pInfo);
        return pInfo;
    }


    /**
     * Adds a type 4 node for every info point in the model without setting each info's m_pRef.
     * collectInfoNodes does the same and links them. Calling either twice adds duplicates.
     */
    public void collectOtherNode() {
        for (int i = 0; i < m_lstWall.size(); i++) {
            GMWall pWall = m_lstWall.get(i);
            for (int k = 0; k < pWall.m_lstInfo.size(); k++) {
                GInfo info = pWall.m_lstInfo.get(k);
                GMSegOnPt pOn = new GMSegOnPt(info.m_pt, 4);
                m_lstSegOnPt.add(pOn);
            }
        }
        for (int i = 0; i < m_lstDWin.size(); i++) {
            GMDWin pDWin = m_lstDWin.get(i);
            for (int k = 0; k < pDWin.m_lstInfo.size(); k++) {
                GInfo info = pDWin.m_lstInfo.get(k);
                GMSegOnPt pOn = new GMSegOnPt(info.m_pt, 4);
                m_lstSegOnPt.add(pOn);
            }
        }
        for (int i = 0; i < m_lstColumn.size(); i++) {
            GMColu pColu = m_lstColumn.get(i);
            for (int k = 0; k < pColu.m_lstInfo.size(); k++) {
                GInfo info = pColu.m_lstInfo.get(k);
                GMSegOnPt pOn = new GMSegOnPt(info.m_pt, 4);
                m_lstSegOnPt.add(pOn);
            }
        }
        for (int i = 0; i < m_lstCorWin.size(); i++) {
            GMCorWin pCorWin = m_lstCorWin.get(i);
            for (int k = 0; k < pCorWin.m_lstInfo.size(); k++) {
                GInfo info = pCorWin.m_lstInfo.get(k);
                GMSegOnPt pOn = new GMSegOnPt(info.m_pt, 4);
                m_lstSegOnPt.add(pOn);
            }

        }
        for (int i = 0; i < m_lstGirder.size(); i++) {
            GMGirder pGirder = m_lstGirder.get(i);
            for (int k = 0; k < pGirder.m_lstInfo.size(); k++) {
                GInfo info = pGirder.m_lstInfo.get(k);
                GMSegOnPt pOn = new GMSegOnPt(info.m_pt, 4);
                m_lstSegOnPt.add(pOn);
            }
        }
        for (int i = 0; i < m_lstFurn.size(); i++) {
            GMFurn pFurn = m_lstFurn.get(i);
            for (int k = 0; k < pFurn.m_lstInfo.size(); k++) {
                GInfo info = pFurn.m_lstInfo.get(k);
                GMSegOnPt pOn = new GMSegOnPt(info.m_pt, 4);
                m_lstSegOnPt.add(pOn);
            }
        }
        for (int k = 0; k < m_lstInfo.size(); k++) {
            GInfo info = m_lstInfo.get(k);
            GMSegOnPt pOn = new GMSegOnPt(info.m_pt, 4);
            m_lstSegOnPt.add(pOn);
        }

    }

    /**
     * Adds a node only if the info's m_pRef is not already in the node list.
     */
    public void addInfoNode(GInfo pInfo) {
        for (int i = 0; i < m_lstSegOnPt.size(); i++) {
            GMSegOnPt pOn = m_lstSegOnPt.get(i);
            if (pInfo.m_pRef == pOn) {
                return;
            }
        }
        addOneInfo(pInfo);

    }

    /**
     * Removes type 1 infos named photoName from lstInfo, each together with its node, and reports
     * whether any went.
     */
    private boolean removeInfo(String photoName, ArrayList<GInfo> lstInfo) {
        int i = 0;
        boolean isPhotoDelete = false;
        for (i = 0; i < lstInfo.size(); i++) {
            GInfo pInfo = lstInfo.get(i);
            // compareTo returning 0 means the strings are equal.
            if ((pInfo.m_nType == 1) && pInfo.m_sInfo.compareTo(photoName) == 0) {

                // An info is removed only when a type 4 node lies within 10 units of it; that node
                // goes too, and i steps back to stay in line.
                GMSegOnPt pNode = FindWPNode(pInfo.m_pt, 10, 4);
                if (pNode != null) {
                    m_lstSegOnPt.remove(pNode);
                    lstInfo.remove(pInfo);
                    i--;
                    isPhotoDelete = true;
                }
            }
        }

        return isPhotoDelete;
    }

    /**
     * Removes the photo info from every owner and the model list, returning true if anything was
     * removed.
     */
    public boolean removeImageInfo(String sFile) {
        int i = 0;
        boolean isPhotoDelete = false;
        // Every owner is searched without stopping, so all infos named sFile go.
        for (i = 0; i < m_lstWall.size(); i++) {
            GMWall pWall = m_lstWall.get(i);
            if (removeInfo(sFile, pWall.m_lstInfo))
                isPhotoDelete = true;
        }
        for (i = 0; i < m_lstDWin.size(); i++) {
            GMDWin pDWin = m_lstDWin.get(i);
            if (removeInfo(sFile, pDWin.m_lstInfo))
                isPhotoDelete = true;
        }
        for (i = 0; i < m_lstColumn.size(); i++) {
            GMColu pColu = m_lstColumn.get(i);
            if (removeInfo(sFile, pColu.m_lstInfo))
                isPhotoDelete = true;
        }
        for (i = 0; i < m_lstCorWin.size(); i++) {
            GMCorWin pCorWin = m_lstCorWin.get(i);
            if (removeInfo(sFile, pCorWin.m_lstInfo))
                isPhotoDelete = true;
        }
        for (i = 0; i < m_lstGirder.size(); i++) {
            GMGirder pGirder = m_lstGirder.get(i);
            if (removeInfo(sFile, pGirder.m_lstInfo))
                isPhotoDelete = true;
        }
        for (i = 0; i < m_lstFurn.size(); i++) {
            GMFurn pFurn = m_lstFurn.get(i);
            if (removeInfo(sFile, pFurn.m_lstInfo))
                isPhotoDelete = true;
        }
        if (removeInfo(sFile, m_lstInfo))
            isPhotoDelete = true;

        return isPhotoDelete;
    }

    /**
     * Creates a type 4 node at the info point, links it through m_pRef and adds it to the node
     * list.
     */
    private void addOneInfo(GInfo pInfo) {
        GMSegOnPt pOn = new GMSegOnPt(pInfo.m_pt, 4);
        pInfo.m_pRef = pOn;
        m_lstSegOnPt.add(pOn);
    }

    /**
     * Creates and links a node for every info in the model, owner by owner, then the model list.
     */
    void collectInfoNodes() {
        for (int i = 0; i < m_lstWall.size(); i++) {
            GMWall pWall = m_lstWall.get(i);
            for (int j = 0; j < pWall.m_lstInfo.size(); j++) {
                addOneInfo(pWall.m_lstInfo.get(j));
            }
        }
        for (int i = 0; i < m_lstDWin.size(); i++) {
            GMDWin pDWin = m_lstDWin.get(i);
            for (int j = 0; j < pDWin.m_lstInfo.size(); j++) {
                addOneInfo(pDWin.m_lstInfo.get(j));
            }
        }
        for (int i = 0; i < m_lstColumn.size(); i++) {
            GMColu pColu = m_lstColumn.get(i);
            for (int j = 0; j < pColu.m_lstInfo.size(); j++) {
                addOneInfo(pColu.m_lstInfo.get(j));
            }
        }
        for (int i = 0; i < m_lstCorWin.size(); i++) {
            GMCorWin pWin = m_lstCorWin.get(i);
            for (int j = 0; j < pWin.m_lstInfo.size(); j++) {
                addOneInfo(pWin.m_lstInfo.get(j));
            }

        }
        for (int i = 0; i < m_lstGirder.size(); i++) {
            GMGirder pGirder = m_lstGirder.get(i);
            for (int j = 0; j < pGirder.m_lstInfo.size(); j++) {
                addOneInfo(pGirder.m_lstInfo.get(j));
            }

        }
        for (int i = 0; i < m_lstFurn.size(); i++) {
            GMFurn pFurn = m_lstFurn.get(i);
            for (int j = 0; j < pFurn.m_lstInfo.size(); j++) {
                addOneInfo(pFurn.m_lstInfo.get(j));
            }
        }

        for (int j = 0; j < m_lstInfo.size(); j++) {
            addOneInfo(m_lstInfo.get(j));
        }

    }

    // 判断门窗放在pt处时是否在墙上，且不与墙端及其它门窗重叠
    boolean isDwinOnWall(GMDWin pDWin, Point3d pt) {
        // Picks the nearer wall end for the clearance test below.
        double dDist1 = pt.distanceTo(pDWin.m_pWall.m_ptStart);
        double dDist2 = pt.distanceTo(pDWin.m_pWall.m_ptEnd);
        double dDist;
        if (dDist1 < dDist2) {
            dDist = dDist1;
        } else {
            dDist = dDist2;
        }
        // Required clearance: half the opening, half the wall, 5, and the cover width. A 900
        // opening on a 240 wall with cover 0 needs 575 from the nearer end.
        double dNeed = pDWin.m_dWidth / 2.0 + pDWin.m_pWall.m_dWidth / 2.0 + 5 + pDWin.GetDWCoverWidth();
        Point3d ptOn = new Point3d();
        // The point must lie within 60 units of the wall line.
        if (!pDWin.m_pWall.IsPointOn(pt, ptOn, 60.0)) {
            return false;
        }
        if (dNeed <= dDist) {
            // Only walls holding other openings need the overlap test.
            if (pDWin.m_pWall.m_lstDWin.size() > 1) {
                Point3d pt1 = new Point3d(), pt2 = new Point3d();
                Vector3d vec = pDWin.m_pWall.Direct();
                Point3d pt3 = pt.subtract(vec.scale(dNeed));
                Point3d pt4 = pt.plus(vec.scale(dNeed));
                for (int i = 0; i < pDWin.m_pWall.m_lstDWin.size(); i++) {
                    GMDWin pDW1 = pDWin.m_pWall.m_lstDWin.get(i);
                    if (pDW1 != pDWin) {
                        // Each other opening's span is widened by its cover width plus 10. The new
                        // centre and both points dNeed away must all stay off that span.
                        pDW1.GetSidePoint(pDW1.GetDWCoverWidth() + 10, pt1, pt2);
                        GSSeg seg = new GSSeg(pt1, pt2);
                        if (seg.IsPointOn(pt3, ptOn, 60.0) ||
                                seg.IsPointOn(pt4, ptOn, 60.0) ||
                                seg.IsPointOn(pt, ptOn, 60.0)) {
                            return false;
                        }
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Removes the node, then the info in the first owner that claims it, falling back to the model
     * list.
     */
    public void removeInfoNode(GMSegOnPt pOn) {
        m_lstSegOnPt.remove(pOn);
        int i = 0;
        for (i = 0; i < m_lstColumn.size(); i++) {
            GMColu pColu = m_lstColumn.get(i);
            if (pColu.removeInfo(pOn)) {
                return;
            }
        }
        for (i = 0; i < m_lstDWin.size(); i++) {
            GMDWin pDWin = m_lstDWin.get(i);
            if (pDWin.removeInfo(pOn)) {
                return;
            }
        }
        for (i = 0; i < m_lstCorWin.size(); i++) {
            GMCorWin pCorWin = m_lstCorWin.get(i);
            if (pCorWin.removeInfo(pOn)) {
                return;
            }
        }
        for (i = 0; i < m_lstWall.size(); i++) {
            GMWall pWall = m_lstWall.get(i);
            if (pWall.removeInfo(pOn)) {
                return;
            }
        }
        for (i = 0; i < m_lstGirder.size(); i++) {
            GMGirder pGirder = m_lstGirder.get(i);
            if (pGirder.removeInfo(pOn)) {
                return;
            }
        }
        for (i = 0; i < m_lstFurn.size(); i++) {
            GMFurn pFurn = m_lstFurn.get(i);
            if (pFurn.removeInfo(pOn)) {
                return;
            }
        }
        removeInfo(pOn);
    }

    /**
     * Searches the model list, then columns, openings, corner windows, walls, girders and
     * furniture, and returns the first info whose node is pOn, or null.
     */
    GInfo findInfoByNode(GMSegOnPt pOn) {
        int i = 0;
        for (i = 0; i < m_lstInfo.size(); i++) {
            GInfo pInfo = m_lstInfo.get(i);
            if (pInfo.m_pRef == pOn) {
                return pInfo;
            }
        }
        for (i = 0; i < m_lstColumn.size(); i++) {
            GMColu pColu = m_lstColumn.get(i);
            GInfo info = pColu.findInfo(pOn);
            if (info != null) {

                return info;
            }
        }
        for (i = 0; i < m_lstDWin.size(); i++) {
            GMDWin pDWin = m_lstDWin.get(i);
            GInfo info = pDWin.findInfo(pOn);
            if (info != null) {
                return info;
            }
        }
        for (i = 0; i < m_lstCorWin.size(); i++) {
            GMCorWin pCorWin = m_lstCorWin.get(i);
            GInfo info = pCorWin.findInfo(pOn);
            if (info != null) {
                return info;
            }
        }
        for (i = 0; i < m_lstWall.size(); i++) {
            GMWall pWall = m_lstWall.get(i);
            GInfo info = pWall.findInfo(pOn);
            if (info != null) {
                return info;
            }
        }
        for (i = 0; i < m_lstGirder.size(); i++) {
            GMGirder pGirder = m_lstGirder.get(i);
            GInfo info = pGirder.findInfo(pOn);
            if (info != null) {
                return info;
            }
        }
        for (i = 0; i < m_lstFurn.size(); i++) {
            GMFurn pFurn = m_lstFurn.get(i);
            GInfo info = pFurn.findInfo(pOn);
            if (info != null) {
                return info;
            }
        }
        return findInfo(pOn);

    }

    /**
     * Looks only in the model-level list.
     */
    private GInfo findInfo(GMSegOnPt pOn) {
        for (int i = 0; i < m_lstInfo.size(); i++) {
            GInfo pInfo = m_lstInfo.get(i);
            if (pInfo.m_pRef == pOn) {
                return pInfo;
            }
        }
        return null;
    }

    public boolean removeInfo(GMSegOnPt pOn) {
        GInfo pInfo = findInfo(pOn);
        if (pInfo != null) {
            m_lstInfo.remove(pInfo);
            return true;
        }
        return false;
    }

    /**
     * Fits the view to the full extents, openings and furniture included, at factor 0.7, then pans
     * by 3% of the view height. An empty model leaves the view as it is.
     */
    public void zoomAll(View v) {
        GExtents ext = new GExtents();
        GetExtents(ext, true);
        if (!ext.IsEmpty()) {
            m_Trans.SetDrawArea(ext.m_ptMin.x, ext.m_ptMin.y, ext.m_ptMax.x, ext.m_ptMax.y, 0.7);
            m_Trans.pan(0.0f, (float) (m_Trans.m_rect.height() * 0.03));
            if (v != null)
                v.invalidate();
        }
    }

    /**
     * Builds the room's feature through a fresh GKocDef that shares the current room and outer
     * cell. Returns null without a room or when feature generation fails.
     */
    public GRoomFeature generateRoomFeature() {
        if (m_pCurRoom == null)
            return null;
        GKocDef koc = new GKocDef(this);
        koc.m_pRoom = m_pCurRoom;
        koc.m_pExtRoom = m_pExtRoom;
        koc.CollectDWins();
        if (koc.GenerateRoomFeatures()) {
            koc.m_feature.m_nType = (short)m_nRoomType;
        } else {
            return null;
        }
        return koc.m_feature;
    }

    /**
     * Finds the first wall at the current node with axis 1 when bNeedX is set, or axis 2
     * otherwise. As a side effect it clears that node's m_bSure. m_pCurOn must be set.
     */
    public GMWall getRefWall(boolean bNeedX) {
        int nSure;
        GMWall pRefWall = null;

        for (int i = 0; i < m_pCurOn.m_lstSeg.size(); i++) {
            GMWall pWall = (GMWall) m_pCurOn.m_lstSeg.get(i);
            nSure = pWall.SureAxis();
            if ((nSure == 1 && bNeedX) || (nSure == 2 && !bNeedX)) {
                pRefWall = pWall;
                m_pCurOn.m_bSure = false;
                break;
            }
        }
        return pRefWall;
    }

    /**
     * Makes an opening of the given kind, position and width. Kind 0 gets height 1200 at z 800.
     * Kind 6 gets height 1800 at z 400, a right angle, thickness 600 and m_nHasDoorStone 1.
     */
    GMDWin newDWin(int nType, Point3d pt, int width) {
        GMDWin pDWin = new GMDWin();
        pDWin.m_ptPosition.set(pt);
        pDWin.m_DwKind = nType;
        pDWin.m_dWidth = width;
        if (nType == 0) {
            pDWin.m_dHeight = 1200;
            pDWin.m_ptPosition.z = 800;
        }
        else if (nType == 6)	//圆拱
        {
            pDWin.m_dHeight =1800;
            pDWin.m_ptPosition.z =400;
            pDWin.m_dAngle =1.5707963267948966;
            pDWin.m_dThick =600.0;
            pDWin.m_nHasDoorStone =1;
        }
        return pDWin;
    }

    /**
     * Replaces the model with a preset. Type 0 is a 3200 × 3800 rectangle. Type 1 is six walls
     * spanning 3500 × 5400 with a 2300 × 1000 notch. It then searches the room and fits the view.
     */
    public void createRoom(int nRoomType) {
        reset();
        if (nRoomType == 0)    //矩形房间
        {
            appendWall(new Point3d(0.0, 0.0, 0.0), new Point3d(3200.0, 0.0, 0.0));
            appendWall(new Point3d(3200.0, 0.0, 0.0), new Point3d(3200.0, 3800.0, 0.0));
            appendWall(new Point3d(3200.0, 3800.0, 0.0), new Point3d(0.0, 3800.0, 0.0));
            appendWall(new Point3d(0.0, 3800.0, 0.0), new Point3d(0.0, 0.0, 0.0));
        } else if (nRoomType == 1) // L型房间
        {
            appendWall(new Point3d(2300.0, 0.0, 0.0), new Point3d(3500.0, 0.0, 0.0));
            appendWall(new Point3d(3500.0, 0.0, 0.0), new Point3d(3500.0, 5400.0, 0.0));
            appendWall(new Point3d(3500.0, 5400.0, 0.0), new Point3d(0.0, 5400.0, 0.0));
            appendWall(new Point3d(0.0, 5400.0, 0.0), new Point3d(0.0, 1000.0, 0.0));
            appendWall(new Point3d(0.0, 1000.0, 0.0), new Point3d(2300.0, 1000.0, 0.0));
            appendWall(new Point3d(2300.0, 1000.0, 0.0), new Point3d(2300.0, 0.0, 0.0));
        }
        searchRoom();
        zoomAll(null);
    }

    /**
     * Builds a three-point corner window: ptS, the corner the two walls share (ends within 10),
     * and ptEnd. Returns null if they share no end. m_bLeft records whether the first leg's
     * perpendicular equals the start wall's outer-cell vector. Proxy openings are added and
     * linked.
     */
    public GMCorWin appendCorWin(int nType, GMWall pSWall, Point3d ptS, GMWall pEWall, Point3d ptEnd) {
        ArrayList<Point3d> lstPt = new ArrayList<>();
        lstPt.add(new Point3d(ptS));
        if ((pSWall.m_ptStart.distanceTo(pEWall.m_ptStart) < 10.0) ||
                (pSWall.m_ptStart.distanceTo(pEWall.m_ptEnd) < 10.0)) {
            lstPt.add(new Point3d(pSWall.m_ptStart));
        } else if ((pSWall.m_ptEnd.distanceTo(pEWall.m_ptStart) < 10.0) ||
                (pSWall.m_ptEnd.distanceTo(pEWall.m_ptEnd) < 10.0)) {
            lstPt.add(new Point3d(pSWall.m_ptEnd));
        } else
            return null;
        lstPt.add(new Point3d(ptEnd));

        GMCorWin pC = new GMCorWin();
        pC.m_Pts.addAll(lstPt);
        pC.m_nType = nType;
        if (nType == 0) {
            pC.m_dOffset = 0.0;
        }

        Vector3d vDir = lstPt.get(1).SubPoint(lstPt.get(0));
        vDir = vDir.normalize().perpVector();
        if (vDir.Equal(pSWall.GetToCellVec(m_pExtRoom), 0.001))
            pC.m_bLeft = true;
        else
            pC.m_bLeft = false;


        ArrayList<GMDWin> lstDWin = new ArrayList<>();

        pC.CreateCorwinProxy(lstDWin);
        m_lstCorWin.add(pC);
        m_lstDWin.addAll(lstDWin);
        BuildWWRelate();
        for (int i = 0; i < m_lstWall.size(); i++) {
            GMWall pWall = m_lstWall.get(i);
            if (pWall.getCorWinProxy(pC) != null) {
                pWall.clearDWinPosFlag();
            }
        }
        return pC;
    }

    /**
     * Removes the current corner window and the proxy openings it left on walls.
     */
    public void deleteCurCorWin() {
        m_lstCorWin.remove(m_pCurCorWin);
        removeCorWinProxy(m_pCurCorWin);
    }

    /**
     * Every wall holding a proxy of pCor loses it from both lists, re-sorts and rebuilds.
     */
    public void removeCorWinProxy(GMCorWin pCor) {
        for (int i = 0; i < m_lstWall.size(); i++) {
            GMWall pWall = m_lstWall.get(i);
            GMDWin pDWin = pWall.getCorWinProxy(pCor);
            if (pDWin != null) {
                pWall.m_lstDWin.remove(pDWin);
                pWall.clearDWinPosFlag();
                pWall.SortDWin();
                m_lstDWin.remove(pDWin);
                pWall.GenInnerSeg(this);
            }
        }
    }

    /**
     * Moves the current opening along its wall by the drag, with both drag points projected onto
     * the wall line. Drags under 0.1 units return false. If the segment cannot take the move, the
     * opening may shrink to the segment length minus 2, is pushed to the nearer wall end, and
     * false is returned.
     */
    public boolean moveDWin(Point3d po, Point3d pn) {
        GMWall pWall = m_pCurDWin.m_pWall;
        if (pWall == null)
            return false;
        Point3d po1 = new Point3d(), pn1 = new Point3d();
        GGeFunc.ProjectToLine(po, pWall.m_ptStart, pWall.m_ptEnd, po1);
        GGeFunc.ProjectToLine(pn, pWall.m_ptStart, pWall.m_ptEnd, pn1);
        Vector3d vDir = pn1.SubPoint(po1);
        if (vDir.length() < 0.1)
            return false;
        GMWallInnerSeg seg = pWall.getHitSeg(new Point3d(m_pCurDWin.m_ptPosition.x, m_pCurDWin.m_ptPosition.y, 0));
        if (seg == null || (seg.length() + vDir.length() < m_pCurDWin.m_dWidth)) {
            Vector3d vWallDir = pWall.Direct();
            if (seg != null && seg.length() < m_pCurDWin.m_dWidth) {
                m_pCurDWin.m_dWidth = seg.length() - 2;
            }
            if (m_pCurDWin.m_ptPosition.distanceTo(pWall.m_ptStart) < m_pCurDWin.m_ptPosition.distanceTo(pWall.m_ptEnd))
                m_pCurDWin.m_ptPosition = pWall.m_ptStart.plus(vWallDir.scale(m_pCurDWin.m_dWidth / 2.0));
            else
                m_pCurDWin.m_ptPosition = pWall.m_ptEnd.subtract(vWallDir.scale(m_pCurDWin.m_dWidth / 2.0));
            pWall.genSegDisplay(this);
            return false;
        } else {
            Vector3d vWDir = pWall.Direct();
            int nIndex = pWall.m_lstInnerSeg.indexOf(seg);
            ArrayList<SegChangeNode> lstNode = new ArrayList<>();
            if (vDir.dotProduct(vWDir) > 0.0) {
                if (!findOffsetChangeSeg(pWall.m_lstInnerSeg, false, nIndex, true, vDir, lstNode))
                    return false;
            } else {
                if (!findOffsetChangeSeg(pWall.m_lstInnerSeg, false, nIndex, false, vDir, lstNode))
                    return false;
            }
            for (int i = 0; i < lstNode.size(); i++) {
                lstNode.get(i).applyModify();
            }
            // 不更新wall
            pWall.genSegDisplay(this);
            return true;
        }
    }

    /**
     * Moves the current column along its wall like moveDWin. A column that would not fit is pushed
     * to the nearer wall end, offset to the wall face. A column without a parent wall moves freely
     * by the raw drag.
     */
    public boolean moveColumn(Point3d po, Point3d pn) {
        GMWall pWall;
        Point3d po1 = new Point3d(), pn1 = new Point3d();
        Vector3d vDir;
        pWall = m_pCurColumn.m_pParWall;
        if (pWall != null) {
            GGeFunc.ProjectToLine(po, pWall.m_ptStart, pWall.m_ptEnd, po1);
            GGeFunc.ProjectToLine(pn, pWall.m_ptStart, pWall.m_ptEnd, pn1);
            vDir = pn1.SubPoint(po1);
            Vector3d vExtDir = pWall.GetToCellVec(m_pExtRoom);

            Point3d ptPos = m_pCurColumn.m_ptPosition.plus(vExtDir.scale(m_pCurColumn.m_dWidth / 2.0 +
                    pWall.m_dWidth / 2.0));
            GMWallInnerSeg seg = pWall.getColumnHitSeg(ptPos);
            if (seg == null || (seg.length() + vDir.length() < m_pCurColumn.m_dLength)) {
                Vector3d vWallDir = pWall.Direct();

                if (ptPos.distanceTo(pWall.m_ptStart) < ptPos.distanceTo(pWall.m_ptEnd)) {
                    m_pCurColumn.m_ptPosition = pWall.m_ptStart.plus(vWallDir.scale(m_pCurColumn.m_dLength / 2.0));
                    m_pCurColumn.m_ptPosition.subtractSelf(vExtDir.scale(m_pCurColumn.m_dWidth / 2.0 +
                            pWall.m_dWidth / 2.0));
                } else {
                    m_pCurColumn.m_ptPosition = pWall.m_ptEnd.subtract(vWallDir.scale(m_pCurColumn.m_dLength / 2.0));
                    m_pCurColumn.m_ptPosition.subtractSelf(vExtDir.scale(m_pCurColumn.m_dWidth / 2.0 +
                            pWall.m_dWidth / 2.0));
                }
                m_pCurColumn.genPolyPt();
                pWall.genSegDisplay(this);
                return false;
            } else {
                Vector3d vWDir = pWall.Direct();
                int nIndex = pWall.m_lstInnerSeg.indexOf(seg);
                ArrayList<SegChangeNode> lstNode = new ArrayList<>();
                if (vDir.dotProduct(vWDir) > 0.0) {
                    if (!findOffsetChangeSeg(pWall.m_lstInnerSeg, false, nIndex, true, vDir, lstNode))
                        return false;
                } else {
                    if (!findOffsetChangeSeg(pWall.m_lstInnerSeg, false, nIndex, false, vDir, lstNode))
                        return false;
                }
                for (int i = 0; i < lstNode.size(); i++) {
                    lstNode.get(i).applyModify();
                }
                // 不更新wall
                pWall.genSegDisplay(this);
                return true;
            }
        } else {
            vDir = pn.SubPoint(po);
            m_pCurColumn.m_ptPosition.plusSelf(vDir);
            m_pCurColumn.genPolyPt();
            return true;
        }
    }

    /**
     * Turns the drag into a new length for the hit segment of the current corner window. The
     * length grows when the drag points away from the corner along the leg; a 800 segment dragged
     * 100 outward becomes 900. Flag 8 plus the direction bit goes to setWallSegInnerLen.
     */
    public boolean moveCorWin(Point3d po, Point3d pn) {
        Point3d po1 = new Point3d(), pn1 = new Point3d();
        if (m_pCurSeg == null)
            return false;
        GMWall pWall = m_pCurSeg.m_pWall;
        GGeFunc.ProjectToLine(po, pWall.m_ptStart, pWall.m_ptEnd, po1);
        GGeFunc.ProjectToLine(pn, pWall.m_ptStart, pWall.m_ptEnd, pn1);

        GMWallInnerSeg pSeg = pWall.getDWinHitSeg(po1);
        if (pSeg == null)
            return false;

        Vector3d vDir = pn1.SubPoint(po1);
        Point3d ptPos = m_pCurCorWin.getPointAtWall(pWall);
        if (ptPos != null) {
            Point3d ptC = m_pCurCorWin.getCornerPointAtWall(pWall);
            double dLen = pSeg.length();
            int nFlag = 0;
            nFlag = 8;
            Vector3d vWDir = ptPos.SubPoint(ptC).normalize();
            if (vDir.dotProduct(vWDir) > 0) {
                dLen += vDir.length();
            } else {
                dLen -= vDir.length();
            }
            if (vWDir.dotProduct(pWall.Direct()) > 0) {
                nFlag |= 1;
            } else {
                nFlag |= 2;
            }
            return setWallSegInnerLen(m_pCurSeg, dLen, nFlag);
        }
        return false;
    }

    /**
     * Drags the current node. The drag direction from the first press chooses x or y, getRefWall
     * picks the wall on that axis, and its far end becomes the reference. The length change is the
     * drag component, signed by the wall's direction. A horizontal wall pointing +X, dragged +150
     * in x, grows by 150. NeedRegen[0] reports a flipped wall.
     */
    public boolean moveWallNode(Point3d po, Point3d pn, Point ptOld, boolean[] NeedRegen) {


        Vector3d vDir = pn.SubPoint(po);
        Vector3d vDirRef = pn.SubPoint(m_Trans.GetCoord(ptOld)); // 用第一次拖动起始点的相反方向判断拖动的是X向还是Y向，如果vDirRef的y较大，则说明是竖向拖动
        boolean bNeedX = true;
        if (Math.abs(vDirRef.y) > Math.abs(vDirRef.x)) {
            bNeedX = false;
        }
        GMWall pRefWall = getRefWall(bNeedX);
        if (pRefWall == null || m_pCurOn == null)
            return false;
        Vector3d vODir = pRefWall.Direct();
        GMSegOnPt pRef = pRefWall.getOtherNode(m_pCurOn);
        if (pRef == null) {
            return false;
        }
        int nSureX = pRefWall.SureAxis();
        double dLen = getWallInnerLen(pRefWall);
        double dDist = 0.0;

        Vector3d vWallDir = m_pCurOn.m_pt.SubPoint(pRef.m_pt);
        vWallDir = vWallDir.normalize();

        if (nSureX == 1) //如果墙体是平行X轴，比较参考点的X轴
        {
            if (vWallDir.Equal(Vector3d.kXAxis, 0.1)) {
                dDist = vDir.x;
            } else {
                dDist = -vDir.x;
            }
        } else if (nSureX == 2) //如果墙体是垂直X轴，比较参考点的Y轴
        {
            if (vWallDir.Equal(Vector3d.kYAxis, 0.1)) {
                dDist = vDir.y;
            } else {
                dDist = -vDir.y;
            }
        }
        // The sure flag is saved and restored around the call, so dragging never changes whether
        // the wall is sure.
        boolean bBak = pRefWall.m_bSure;
        setWallInnerLen(pRefWall, pRef, dLen + dDist, true);
        pRefWall.m_bSure = bBak;
        Vector3d vNDir = pRefWall.Direct();
        boolean bNeedRegen = false;
        if (nSureX == 1 && vODir.x < 0 && vNDir.x > 0 || vODir.x > 0 && vNDir.x < 0) //墙的方向已经发生了变化,X向墙
        {
            bNeedRegen = true;
        } else if (nSureX == 2 && vODir.y < 0 && vNDir.y > 0 || vODir.y > 0 && vNDir.y < 0)
        { //墙的方向已经发生了变化,Y向墙
            bNeedRegen = true;
        }
        // Reports through the array because the return value signals success.
        NeedRegen[0] = bNeedRegen;
        RegenWall();
        // 如果已有相关的房间的话，则修改相关的多义线数据
        if (m_pCurRoom != null) {
            m_pCurRoom.m_lstShapePts.clear();
        }
        return true;
    }

    /**
     * Regenerates inner segments for every wall.
     */
    void RegenWall() {
        for (int i = 0; i < m_lstWall.size(); i++) {
            GMWall pWall = m_lstWall.get(i);
            pWall.GenInnerSeg(this);
        }
    }

    /**
     * Rebuilds a corner window's proxy openings and relinks all openings to walls.
     */
    void recalCorWinProxy(GMCorWin pCorWin) {
        removeCorWinProxy(pCorWin);
        ArrayList<GMDWin> lstDWin = new ArrayList<>();
        pCorWin.CreateCorwinProxy(lstDWin);
        m_lstDWin.addAll(lstDWin);
        BuildWWRelate();
    }

    /**
     * True when any wall node is sure.
     */
    public boolean hasBasePoint() {
        for (int i = 0; i < m_lstSegOnPt.size(); i++) {
            GMSegOnPt pOn = m_lstSegOnPt.get(i);
            if (pOn.m_nNodeType == 1 && pOn.m_bSure) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the nearest wall end point object itself, or null when none lies within 100000
     * units.
     */
    public Point3d FindNearWallPoint(Point3d pO) {
        Point3d pNear = null;
        double dDist = 100000;
        for (int i = 0; i < m_lstWall.size(); i++) {
            GMWall pWall = m_lstWall.get(i);
            double d;
            d = pWall.m_ptStart.distanceTo(pO);
            if (d < dDist) {
                dDist = d;
                pNear = pWall.m_ptStart;
            }

            d = pWall.m_ptEnd.distanceTo(pO);
            if (d < dDist) {
                dDist = d;
                pNear = pWall.m_ptEnd;
            }
        }
        return pNear;
    }

    /**
     * True when any opening other than kind 8 is a door.
     */
    public boolean hasRightDwin() {
        if (m_lstDWin.size() == 0)
            return false;
        boolean bResult = false;
        for (int i = 0; i < m_lstDWin.size(); i++) {
            GMDWin pDWin = m_lstDWin.get(i);
            if (pDWin.m_DwKind == 8)
                continue;
            if (pDWin.isDoor()) {
                bResult = true;
                break;
            }
        }
        return bResult;
    }

    /**
     * True when any wall is sure.
     */
    public boolean hasSureWall()   //是否有已确定的墙
    {
        for (int i = 0; i < m_lstWall.size(); i++) {
            if (m_lstWall.get(i).m_bSure) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when a room exists, every wall borders it, and every room wall is in the model.
     */
    public boolean hasOnlyRoom()   //只有一个房间
    {
        if (m_pCurRoom == null)
            return false;
        int i = 0;
        for (i = 0; i < m_lstWall.size(); i++) {
            GMWall pWall = m_lstWall.get(i);
            if (pWall.m_pLCell != m_pCurRoom && pWall.m_pRCell != m_pCurRoom) {
                return false;
            }
        }
        for (i = 0; i < m_pCurRoom.m_lstSeg.size(); i++) {
            GMWall pWall = (GMWall) m_pCurRoom.m_lstSeg.get(i);
            if (m_lstWall.indexOf(pWall) < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Moves the current girder by the drag projected onto its first wall. If all four side points
     * stay on both walls' room segments (1-unit tolerance), it moves freely. Otherwise it moves
     * only enough to bring an end back onto a segment; the second wall's correction, when present,
     * replaces the first. Returns false without two walls.
     */
    public boolean moveGirder(Point3d po, Point3d pn) {
        GMWall pWall1, pWall2;
        Point3d po1 = new Point3d(), pn1 = new Point3d();
        Vector3d vDir;
        Point3d ptr11 = new Point3d(), ptr12 = new Point3d(), ptr21 = new Point3d(), ptr22 = new Point3d();
        Point3d pt11 = new Point3d(), pt12 = new Point3d(), pt21 = new Point3d(), pt22 = new Point3d();
        pWall1 = m_pCurGirder.m_pParWall1;
        pWall2 = m_pCurGirder.m_pParWall2;
        if (pWall1 == null || pWall2 == null) {
            return false;
        } else {
            GGeFunc.ProjectToLine(po, pWall1.m_ptStart, pWall1.m_ptEnd, po1);
            GGeFunc.ProjectToLine(pn, pWall1.m_ptStart, pWall1.m_ptEnd, pn1);
            vDir = pn1.SubPoint(po1);
            m_pCurGirder.getSidePoint(pWall1, pt11, pt12);
            m_pCurGirder.getSidePoint(pWall2, pt21, pt22);

            ptr11 = pt11.plus(vDir);
            ptr12 = pt12.plus(vDir);
            ptr21 = pt21.plus(vDir);
            ptr22 = pt22.plus(vDir);
            GSSeg seg = new GSSeg(), seg2 = new GSSeg();
            pWall1.GetToCellSeg(m_pCurRoom, seg);
            pWall2.GetToCellSeg(m_pCurRoom, seg2);
            boolean bOn11 = seg.IsPointOn(ptr11, po1, 1);
            boolean bOn12 = seg.IsPointOn(ptr12, po1, 1);
            boolean bOn21 = seg2.IsPointOn(ptr21, pn1, 1);
            boolean bOn22 = seg2.IsPointOn(ptr22, pn1, 1);
            if (bOn11 && bOn12 && bOn21 && bOn22) {  //如果两点都在墙线范围内，则可以随意移动
                m_pCurGirder.m_ptStart.plusSelf(vDir);
                m_pCurGirder.m_ptEnd.plusSelf(vDir);
            } else  //如果没在墙范围内，则应该约束在范围内
            {
                vDir.set(0, 0, 0);
                if (pt11.distanceTo(seg.m_ptStart) < pt12.distanceTo(seg.m_ptEnd)) {    //判断第一梁是靠起点还终点，判断梁是否在可移动的范围内
                    if (!bOn11)
                        vDir = seg.m_ptStart.SubPoint(pt11);
                } else {
                    if (!bOn12) {
                        vDir = seg.m_ptEnd.SubPoint(pt12);
                    }
                }

                if (pt21.distanceTo(seg2.m_ptStart) < pt22.distanceTo(seg2.m_ptEnd))    //判断第二梁是靠起点还终点，判断梁是否在可移动的范围内
                {
                    if (!bOn21)
                        vDir = seg2.m_ptStart.SubPoint(pt21);
                } else {
                    if (!bOn22)
                        vDir = seg2.m_ptEnd.SubPoint(pt22);
                }
                m_pCurGirder.m_ptStart.plusSelf(vDir);
                m_pCurGirder.m_ptEnd.plusSelf(vDir);
            }

            return true;
        }
    }

    /**
     * Moves the current furniture. With no wall within 200 units, or with auto snapping off, it
     * translates. If a stored angle is present, the matrix is rebuilt with rotation and scale
     * removed, the stored angle and the scale applied again, and the display regenerated.
     * Otherwise it snaps to the wall.
     */
    public boolean moveFurn(Point3d po, Point3d pn) {
        if (m_pCurFurn == null)
            return false;
        Vector3d vDir = pn.SubPoint(po);
        Point3d ptOn1 = new Point3d();
        double dTol = 200.0;    //自动吸附范围
        GMWall pNewWall = m_pCurFurn.findNearWall(m_pCurRoom, vDir, ptOn1, dTol);
        if (pNewWall == null || m_pCurFurn.m_nAutoNear == 0)  //如果不自动吸附
        {
            Matrix3d mat = new Matrix3d();
            mat.setToTranslation(vDir);
            m_pCurFurn.transformBy(mat);
            //如果有角度，就要转正了
            if (Math.abs(m_pCurFurn.m_dAngleBak) > 0.00001) {
                Matrix3d mat1 = new Matrix3d();

                mat1.setToRotation(m_pCurFurn.m_dAngleBak, Vector3d.kZAxis);
                GGeFunc.clearMatrixAngle(m_pCurFurn.m_matTrans);
                Point3d scale = new Point3d();
                GGeFunc.GetMatrixScale(m_pCurFurn.m_matTrans, scale);
                GGeFunc.ClearMatrixScale(m_pCurFurn.m_matTrans);
                m_pCurFurn.m_matTrans.postMultBy(mat1);
                mat1.setToScaling(scale.x, scale.y, scale.z, Point3d.kOrigin);
                m_pCurFurn.m_matTrans.postMultBy(mat1);
                m_pCurFurn.genDisplayData(false, m_Trans);
            } else {
                m_pCurFurn.offsetDisplayData(vDir);
            }
            return true;
        }

        m_pCurFurn.closeToWall(pNewWall, ptOn1, this);
        return true;
    }

    /**
     * Places new furniture at m_ptHit when that point lies inside the wall-based extents,
     * otherwise at the extents' centre truncated to whole units. Snapping uses 120 plus half the
     * touch tolerance. The item then becomes the selection.
     */
    public void appendFurn(GMFurn pFurn) {
        Point pt = new Point();
        GExtents ext = new GExtents();
        GetExtents(ext, false);
        if (!ext.isPointIn(m_ptHit)) {
            pt.x = (int) ext.centerPoint().x;
            pt.y = (int) ext.centerPoint().y;
            m_ptHit.set(pt.x, pt.y, 0.0);
        }
        pFurn.setPos(m_ptHit, 0);
        pFurn.genDisplayData(false, m_Trans);

        if (pFurn.m_nAutoNear != 0)
        {
            double dTol = 120.0 + Preference.g_iTouchTolerence * m_Trans.GetPixelLength() / 2.0;
            pFurn.closeWall(this, dTol);  //吸附时,家具相对墙边的靠齐范围
        }
        m_lstFurn.add(pFurn);
        resetHit();
        m_pCurFurn = pFurn;
        m_ptHit.set(pFurn.m_ptPos);
        m_nHitType = HIT_FURN;
        drawer.setBtnState();
    }

    /**
     * True when two wall nodes lie closer than 120 units, the same distance InsAndSortSeg merges
     * ends at.
     */
    public boolean hasNearWallNode()  //如果有节点太接近，判定导入的数据不对
    {
        for (int i = 0; i < m_lstSegOnPt.size(); i++) {
            GMSegOnPt pOn = m_lstSegOnPt.get(i);
            if (pOn.m_nNodeType == 1) {

                for (int j = i + 1; j < m_lstSegOnPt.size(); j++) {
                    GMSegOnPt pOn1 = m_lstSegOnPt.get(j);
                    if (pOn1.m_nNodeType == 1 &&
                            pOn.m_pt.distanceTo(pOn1.m_pt) < 120.0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the match entry at m_nCurIndex.
     */
    public GMatchData currentMatchData() {
        return m_lstMatchData.get(m_nCurIndex);
    }

}
