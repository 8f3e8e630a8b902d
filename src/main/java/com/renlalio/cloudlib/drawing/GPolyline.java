/*
 * Stores a planar polyline as a vertex list plus a parallel bulge array, where bulge 0 makes the
 * segment to the next vertex straight and any other value makes it an arc whose center
 * GGeFunc.GetBulgeCenter derives. Most geometric queries (length, extents, self-intersection, hit
 * tests) build one GSSeg per vertex pair through getSegAt, which wraps to vertex 0 when the
 * polyline is closed. Area and containment instead flatten arcs into point lists through
 * getSplitPoints. Elevation and normal reach 3D only through GetTransMat, used by the Point3d
 * getPointAt and by intersectWith when bInPlane is false. The editing methods rebuild the bulge
 * array alongside the point list.
 */
package com.renlalio.cloudlib.drawing;

import java.util.ArrayList;

//多段线

public class GPolyline {
    /**
     * Values returned by segType: 0 for a straight segment, 1 for an arc.
     */
    public final int kLine = 0;
    public final int kArc = 1;

    /**
     * Vertices in plane coordinates; a closed polyline does not repeat its first vertex at the
     * end, as the list constructor shows by dropping it.
     */
    ArrayList<Point2d> m_lstPt;
    /**
     * m_lstBulge[i] belongs to the segment from vertex i to vertex i+1. After GPolyline(int size)
     * the array can be longer than the vertex list, and appendVertex fills those spare slots.
     */
    double[] m_lstBulge;
    double m_dElevation;//高程值，一般都是0
    /**
     * Defaults to +Z; any other direction makes GetTransMat add a rotation.
     */
    Vector3d m_vNormal;
    boolean m_bIsClosed;

    /**
     * Only the bulge array is presized; the point list starts empty, so for size 3 the first two
     * appendVertex calls write into existing slots.
     */
    public GPolyline(int size) {
        m_lstPt = new ArrayList<Point2d>();
        m_lstBulge = new double[size];
        m_dElevation = 0;
        m_vNormal = new Vector3d(0, 0, 1);
        m_bIsClosed = false;

    }

    /**
     * A last point equal to the first marks the polyline closed and is dropped, so 5 points with
     * last == first give 4 vertices, closed, all bulges 0. With an empty list none of the fields
     * are assigned, so the list, array and normal stay null.
     */
    public GPolyline(ArrayList<Point3d> lstPt) {
        int nNum = lstPt.size();
        if (nNum != 0) {
            m_bIsClosed = false;
            if (lstPt.get(nNum - 1).equals(lstPt.get(0))) {
                m_bIsClosed = true;
                nNum--;
            }
            m_lstPt = new ArrayList<Point2d>();
            m_lstBulge = new double[nNum];
            for (int i = 0; i < nNum; i++) {
                Point3d pt = lstPt.get(i);
                m_lstPt.add(new Point2d(pt.x, pt.y));
                m_lstBulge[i] = 0.0;
            }
            m_dElevation = 0.0;
            m_vNormal = new Vector3d(0, 0, 1);
        }
    }

    /**
     * Fills the caller's seg for segment index and reports success. It rejects indexes outside the
     * vertex range and the last index of an open polyline, and it also fails when no arc center
     * can be found. Points are built at z = 0, so elevation is not applied; for arcs the last Set
     * argument is true when the bulge is negative.
     */
    boolean getSegAt(int index, GSSeg seg) {
        int nNum = m_lstPt.size();
        if (index < 0 || index >= nNum
                || (index == nNum - 1 && !m_bIsClosed)) {
            return false;
        }

        double bulge = m_lstBulge[index];

        Point2d ptStart = m_lstPt.get(index);
        // The modulo links the last vertex of a closed polyline back to vertex 0.
        Point2d ptEnd = m_lstPt.get((index + 1) % nNum);

        if (bulge == 0.0) {
            seg.Set(new Point3d(ptStart.x, ptStart.y, 0.0),
                    new Point3d(ptEnd.x, ptEnd.y, 0.0));
            return true;
        } else {
            Point3d cc = new Point3d();
            if (GGeFunc.GetBulgeCenter(new Point3d(ptStart.x, ptStart.y, 0.0),
                    new Point3d(ptEnd.x, ptEnd.y, 0.0), bulge, cc)) {
                seg.Set(new Point3d(ptStart.x, ptStart.y, 0.0),
                        new Point3d(ptEnd.x, ptEnd.y, 0.0), new Point3d(cc.x,
                                cc.y, 0.0), bulge < 0.0);
                return true;
            }
            return false;
        }
    }

    /**
     * Arcs are flattened into 16 pieces each before GGeFunc.Zllarea, so the area of an arc is
     * approximated by chords; a negative result from Zllarea is reported as 0.
     */
    double getArea() {
        ArrayList<Point3d> lstPt = new ArrayList<>();
        getSplitPoints(lstPt, 16);
        double areaTotal = GGeFunc.Zllarea(lstPt);
        if (areaTotal < 0) {
            areaTotal = 0.0;
        }
        return areaTotal;
    }

    /**
     * Appends to the caller's list without clearing it. A straight segment contributes only its
     * start vertex; an arc contributes its split points minus the last one, because that point is
     * the next vertex and is added on the next pass.
     */
    void getSplitPoints(ArrayList<Point3d> lstPt, int nDivide) {
        int nNum = m_lstPt.size();
        if (nNum == 0) {
            return;
        }
        // nNum1 equals nNum, so i % nNum1 is just i inside this loop.
        int nNum1 = nNum;

        for (int i = 0; i < nNum; i++) {
            if (m_lstBulge[i] == 0.0) {
                lstPt.add(new Point3d(m_lstPt.get(i % nNum1).x, m_lstPt.get(i
                        % nNum1).y, 0.0));

            } else {
                GSSeg seg = new GSSeg();
                getSegAt(i, seg);
                ArrayList<Point3d> lstTemp = new ArrayList<Point3d>();
                seg.GetSplitPoints(lstTemp, nDivide);
                // The bound size() - 1 drops the arc's end point to avoid a duplicate with the
                // next segment's start.
                for (int j = 0; j < lstTemp.size() - 1; j++) {
                    lstPt.add(new Point3d(lstTemp.get(j).x, lstTemp.get(j).y,
                            0.0));
                }
            }
        }
        Point3d pt0 = lstPt.get(lstPt.size() - 1);
        Point3d pt1 = lstPt.get(0);
        // For a closed polyline the ring is closed by repeating the first entry unless it already
        // ends within 1e-6 of it; isPointIn removes this closing entry again.
        if (m_bIsClosed && nNum > 0 && pt0.distanceTo(pt1) > 0.000001) {
            // Adds the same Point3d object that sits at index 0, not a new one.
            lstPt.add(lstPt.get(0));
        }
    }

    /**
     * Copies the raw plane coordinates, with no elevation or normal applied.
     */
    boolean getPointAt(int index, Point2d pt) {
        if (index >= 0 && index < m_lstPt.size()) {
            Point2d p = m_lstPt.get(index);
            pt.set(p.x, p.y);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Unlike the Point2d overload, the vertex is mapped into 3D through GetTransMat, so elevation
     * and a tilted normal are included.
     */
    boolean getPointAt(int index, Point3d pt) {
        if (index >= 0 && index < m_lstPt.size()) {
            Point2d p = m_lstPt.get(index);
            pt.set(p.x, p.y, 0);
            Matrix3d mat = new Matrix3d();
            GetTransMat(mat);
            pt.transformBy(mat);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds a translation by the elevation along Z and, when the normal differs from +Z by more
     * than 1e-6, a rotation about normal × Z through the first vertex at that elevation. With no
     * vertices mat is left as the caller passed it.
     */
    void GetTransMat(Matrix3d mat) {
        if (m_lstPt.size() == 0) {
            return;
        }
        Matrix3d matTrans = new Matrix3d();
        mat.setToTranslation(new Vector3d(0, 0, m_dElevation));
        if (!m_vNormal.Equal(Vector3d.kZAxis, 1e-6)) {
            Point3d ptS = new Point3d(m_lstPt.get(0).x, m_lstPt.get(0).y, m_dElevation);
            Vector3d vecRef = m_vNormal.crossProduct(Vector3d.kZAxis);
            vecRef.normalize();
            // The cross product vanishes when the normal is parallel to Z; the X axis is then used
            // as the rotation axis.
            if (vecRef.length() == 0) {
                vecRef.set(Vector3d.kXAxis);
            }
            double angle = m_vNormal.angleTo(Vector3d.kZAxis, vecRef);
            matTrans.setToRotation(angle, ptS, vecRef);
            // Combines the rotation with the translation already in mat, so one matrix both lifts
            // and rotates.
            mat.set(matTrans.postMultBy(mat));
        }
    }

    // methods

    boolean isClosed() {
        return m_bIsClosed;
    }

    boolean isOnlyLines() {
        // Scans the whole array, including any spare slots past the vertex count and the unused
        // last slot of an open polyline.
        for (int i = 0; i < m_lstBulge.length; i++) {
            if (m_lstBulge[i] != 0.0) {
                return false;
            }
        }
        return true;
    }

    int numVerts() {
        return m_lstPt.size();
    }

    int numSegs() {
        // An open polyline with n vertices has n - 1 segments; a closed one adds the segment back
        // to vertex 0. An empty open polyline gives -1.
        return m_bIsClosed ? m_lstPt.size() : m_lstPt.size() - 1;
    }

    int segType(int index) {
        // No range check beyond the array's own bounds.
        return (m_lstBulge[index] == 0.0) ? kLine : kArc;
    }

    double elevation() {
        return m_dElevation;
    }

    Vector3d normal() {
        // Returns the stored vector itself, so changes by the caller change this polyline's
        // normal.
        return m_vNormal;
    }

    Point3d startPoint() {
        return new Point3d(m_lstPt.get(0).x, m_lstPt.get(0).y, m_dElevation);
    }

    /**
     * For a closed polyline the end is vertex 0, at the elevation height like startPoint. Both
     * throw on an empty polyline.
     */
    Point3d endPoint() {
        int i = m_lstPt.size() - 1;
        if (m_bIsClosed) {
            i = 0;
        }
        return new Point3d(m_lstPt.get(i).x, m_lstPt.get(i).y, m_dElevation);
    }

    /**
     * Tests every pair of segments that are not neighbours: j starts at i + 2 because consecutive
     * segments always share a vertex. For a closed polyline, segment 0 and the last segment also
     * meet at vertex 0, so that pair is skipped; any other hit with a positive count returns true
     * at once.
     */
    boolean IsSelfInt() {
        boolean result = false;
        Point3d ptInt1 = new Point3d();
        Point3d ptInt2 = new Point3d();
        int numSeg = numSegs();
        int[] nNum = new int[1];
        for (int i = 0; i < numSeg - 1; i++) {
            GSSeg seg = new GSSeg();
            GSSeg seg1 = new GSSeg();
            getSegAt(i, seg);
            for (int j = i + 2; j < numSeg; j++) {
                getSegAt(j, seg1);
                if (seg.intersectWith(seg1, ptInt1, ptInt2, nNum, 0)) {
                    if (nNum[0] > 0) {
                        // 闭合时首尾两段相接不算自交
                        if (m_bIsClosed && i == 0 && j == numSeg - 1) {
                        } else {
                            return true;
                        }
                    }
                }
            }
        }
        return result;

    }

    // edit
    void appendVertex(Point2d pt, double bulge) {
        // The new bulge belongs to the segment starting at the new vertex.
        m_lstPt.add(new Point2d(pt));
        int nSize = m_lstPt.size();
        // A spare slot is used only while the array is strictly longer than the new count;
        // otherwise the array is regrown to exactly nSize and the earlier bulges copied. Example:
        // size 3, the third append reallocates to length 3 and copies two values.
        if (m_lstBulge.length > nSize) {
            m_lstBulge[nSize - 1] = bulge;
        } else {
            double[] dBak = m_lstBulge;
            m_lstBulge = new double[nSize];
            if (nSize > 1) {
                System.arraycopy(dBak, 0, m_lstBulge, 0, nSize - 1);
            }
            m_lstBulge[nSize - 1] = bulge;
        }
    }

    /**
     * An index at or past the end appends. Otherwise the vertex is inserted and the bulges shift
     * right, with the new one at index; the previous vertex keeps its bulge. Example with bulges
     * [b0, b1, b2], insert at 1: [b0, bulge, b1, b2].
     */
    boolean addVertexAt(int index, Point2d pt, double bulge) {
        if (index >= m_lstPt.size()) {
            appendVertex(pt, bulge);
        } else {
            m_lstPt.add(index, new Point2d(pt));
            double[] dBak = m_lstBulge;
            m_lstBulge = new double[m_lstPt.size()];
            if (index > 0) {
                System.arraycopy(dBak, 0, m_lstBulge, 0, index);
            }
            m_lstBulge[index] = bulge;
            // Copies the count - index - 1 bulges that follow, shifted by one; spare slots are not
            // carried over.
            System.arraycopy(dBak, index, m_lstBulge, index + 1, m_lstPt.size()
                    - index - 1);
        }
        return true;
    }

    /**
     * Drops the removed vertex's bulge along with it, so with [b0, b1, b2, b3] removing index 1
     * leaves [b0, b2, b3]. The bulge array is cut to the new vertex count before the point is
     * removed, because the sizes below read the old count.
     */
    boolean removeVertexAt(int index) {
        double[] dBak = m_lstBulge;
        m_lstBulge = new double[m_lstPt.size() - 1];
        if (index == 0) {
            System.arraycopy(dBak, 1, m_lstBulge, 0, m_lstPt.size() - 1);
        } else {
            System.arraycopy(dBak, 0, m_lstBulge, 0, index);
            System.arraycopy(dBak, index + 1, m_lstBulge, index, m_lstPt.size()
                    - index - 1);
        }
        m_lstPt.remove(index);
        return true;
    }

    boolean setBulgeAt(int index, double bulge) {
        m_lstBulge[index] = bulge;
        return true;
    }

    void setClosed(boolean bClosed) {
        m_bIsClosed = bClosed;
    }

    void setPointAt(int index, Point2d pt) {
        // Copies pt's coordinates into the stored vertex instead of storing pt.
        m_lstPt.get(index).set(pt);
    }

    void setElevation(double elev) {
        m_dElevation = elev;
    }

    void setNormal(Vector3d vec) {
        // Copies into the existing vector, so references obtained from normal() see the change.
        m_vNormal.set(vec);
    }

    // other
    @Override
    protected GPolyline clone() {
        // The new object's bulge array has exactly the vertex count, and only that many bulges are
        // copied, so spare slots are not kept.
        GPolyline pl = new GPolyline(m_lstPt.size());
        for (int i = 0; i < m_lstPt.size(); i++) {
            pl.m_lstPt.add(new Point2d(m_lstPt.get(i)));
        }
        System.arraycopy(m_lstBulge, 0, pl.m_lstBulge, 0, m_lstPt.size());
        pl.m_dElevation = m_dElevation;
        pl.m_bIsClosed = m_bIsClosed;
        pl.m_vNormal.set(m_vNormal);
        return pl;
    }

    /**
     * Each vertex is transformed at z = 0 and only x and y are kept; elevation and normal are left
     * unchanged. A mirroring matrix reverses orientation, so every bulge is negated to keep each
     * arc bending the same way on the mirrored figure.
     */
    void transformBy(Matrix3d mat) {
        boolean bIsMirror = GGeFunc.IsMatrixMirror(mat);
        for (int i = 0; i < m_lstPt.size(); i++) {
            Point3d pt = new Point3d(m_lstPt.get(i).x, m_lstPt.get(i).y, 0.0);

            pt.transformBy(mat);

            m_lstPt.get(i).set(pt.x, pt.y);
            if (bIsMirror) {
                m_lstBulge[i] = -m_lstBulge[i];
            }
        }
    }

    double length() {
        // One GSSeg is reused and refilled by getSegAt on each pass.
        int nNum = numSegs();
        GSSeg seg = new GSSeg();
        double dLen = 0.0;
        for (int i = 0; i < nNum; i++) {
            getSegAt(i, seg);
            dLen += seg.length();
        }
        return dLen;
    }

    /***
     * 根据轮廓线生成一个点。
     * @param pt 生成的点
     * @param bIsLeft 生成的点是否在所取线段的左侧
     * @param bIn false表示在路心线外边，true在路心线内部
     */
    public boolean getInOutPoint(Point2d pt, boolean[] bIsLeft, boolean bIn) {

        // Exactly two vertices are handled by the else branch: the polyline is flattened, and the
        // search recurses only if flattening added vertices, which happens when the single segment
        // is an arc.
        if (m_lstPt.size() < 2) {
            return false;
        }

        if (m_lstPt.size() != 2) {
            GSSeg seg = new GSSeg();
            GSSeg seg1 = new GSSeg();
            int nIndex = 0;
            double dMaxLen = 0.0;
            // Starts the search at the longest straight segment among all but the last; nIndex
            // stays 0 if none is straight.
            for (int jj = 0; jj < numSegs() - 1; jj++) {
                getSegAt(jj, seg);
                getSegAt(jj + 1, seg1);
                if (seg.m_bIsLine) {
                    if (seg.length() > dMaxLen) {
                        dMaxLen = seg.length();
                        nIndex = jj;
                    }
                }
            }
            Point3d ptMid1 = new Point3d();
            Point3d ptMid2 = new Point3d();
            Point3d ptMid = new Point3d();
            int i = nIndex;

            // Only pairs of consecutive straight segments are tried. After a failure that began at
            // nIndex > 0, both are reset to 0, so the loop's increment resumes at segment 1; once
            // nIndex is 0 no further reset happens.
            for (i = nIndex; i < numSegs() - 1; i++) {
                getSegAt(i, seg);
                getSegAt(i + 1, seg1);

                if (seg.m_bIsLine && seg1.m_bIsLine) {
                    if (bIn == false) {
                        Vector3d vec = seg.Direct();
                        vec = vec.perpVector();

                        ptMid = GGeFunc.MidPoint(seg.m_ptStart, seg.m_ptEnd);
                        double dLen = seg.m_ptStart.distanceTo(seg.m_ptEnd);
                        // The first step length is the segment length, limited so that over 5000
                        // becomes 1000 and under 1 becomes 100; it is halved before each try.
                        if (dLen > 5000) {
                            dLen = 1000;
                        }
                        if (dLen < 1) {
                            dLen = 100;
                        }

                        Point3d ptTest;
                        int nTry = 0;
                        while (true) {
                            dLen /= 2.0;
                            ptTest = ptMid.plus(vec.scale(dLen));

                            GSSeg segTest = new GSSeg(ptMid, ptTest);

                            ArrayList<Point3d> pts = new ArrayList<Point3d>();
                            boolean bClosedB = m_bIsClosed;
                            // The polyline is treated as closed for this test so the closing
                            // segment is checked too, then the flag is restored.
                            m_bIsClosed = true;
                            intersectWith(segTest, pts, true);
                            m_bIsClosed = bClosedB;
                            assert (pts.size() > 0);
                            // A single hit is taken to mean the probe from the midpoint crosses
                            // nothing but its own segment.
                            if (pts.size() == 1) {
                                break;
                            }

                            // nTry is compared before it increments, so at most 12 halvings run.
                            if (nTry++ >= 11) {
                                break;
                            }

                        }

                        // Any nTry of 10 or more counts as a failed probe here, including a
                        // single-hit break that happened that late.
                        if (nTry >= 10) {

                            if (nIndex > 0) {
                                nIndex = 0;
                                i = 0;
                            }
                            continue;
                        }

                        ptTest = ptMid.plus(vec.scale(dLen));
                        // The tolerance scales with the probe length, e.g. dLen 50 gives 0.5. For
                        // a result of 1 or 2 the mirror point on the other side is tried, and a 1
                        // there rejects this segment.
                        int nRet = isPointIn(new Point2d(ptTest.x, ptTest.y), dLen / 50.0);
                        if (nRet == 1 || nRet == 2) {
                            ptTest = ptMid.subtract(vec.scale(dLen));
                            nRet = isPointIn(new Point2d(ptTest.x, ptTest.y), dLen / 50.0);
                            if (nRet == 1) {
                                if (nIndex > 0) {
                                    nIndex = 0;
                                    i = 0;
                                }
                                continue;
                            }
                        }

                        pt.x = ptTest.x;
                        pt.y = ptTest.y;

                        // bIsLeft reports whether the chosen point lies left of the segment it
                        // came from, as IsPointLeft returns 1.
                        if (seg.IsPointLeft(ptTest) == 1) {
                            bIsLeft[0] = true;
                        } else {
                            bIsLeft[0] = false;
                        }
                        return true;
                    } else {
                        // The inside candidate is the midpoint between the two segment midpoints,
                        // accepted when isPointIn returns anything but 0 with a tolerance of 1e-6.
                        ptMid1 = GGeFunc.MidPoint(seg.m_ptStart, seg.m_ptEnd);
                        ptMid2 = GGeFunc.MidPoint(seg1.m_ptStart, seg1.m_ptEnd);
                        ptMid = GGeFunc.MidPoint(ptMid1, ptMid2);
                        double dis = 1e-6;
                        if (isPointIn(new Point2d(ptMid.x, ptMid.y), dis) != 0) {
                            pt.x = ptMid.x;
                            pt.y = ptMid.y;
                            if (seg.IsPointLeft(ptMid) == 1) {
                                bIsLeft[0] = true;
                            } else {
                                bIsLeft[0] = false;
                            }
                            return true;
                        } else {
                            if (nIndex > 0) {
                                nIndex = 0;
                                i = 0;
                                continue;
                            }
                        }
                    }
                }
            }

            // When no segment pair gives a point, the bounding box is used: its min corner when
            // bIn is false, its center when bIn is true; the side is measured against the last
            // segment fetched.
            Point3d ptMin = new Point3d();
            Point3d ptMax = new Point3d();
            GetExtents(ptMin, ptMax);
            if (bIn == false) {
                pt.set(ptMin.x, ptMin.y);
            } else {
                pt.set((ptMin.x + ptMax.x) / 2, (ptMin.y + ptMax.y) / 2);
            }
            if (seg.IsPointLeft(new Point3d(pt.x, pt.y, 0)) == 1) {
                bIsLeft[0] = true;
            } else {
                bIsLeft[0] = false;
            }
            return true;

        } else {
            GPolyline pl = GetSplitPolyline();
            if (pl == null) {
                return false;
            }
            if (pl.numVerts() <= 2) {
                return false;
            }
            return pl.getInOutPoint(pt, bIsLeft, bIn);
        }
    }

    private boolean GetExtents(Point3d ptMin, Point3d ptMax) {
        // Needs at least two vertices; the box is the union of every segment's own extents, so
        // arcs count with their curved extent.
        if (m_lstPt.size() > 1) {
            int nNum = numSegs();
            GExtents ext = new GExtents();
            GExtents ext1 = new GExtents();
            GSSeg seg = new GSSeg();
            for (int i = 0; i < nNum; i++) {
                getSegAt(i, seg);
                seg.getExtents(ext1);
                ext.Union(ext1);
            }

            ptMin.set(ext.m_ptMin.x, ext.m_ptMin.y, ext.m_ptMin.z);
            ptMax.set(ext.m_ptMax.x, ext.m_ptMax.y, ext.m_ptMax.z);
            return true;
        } else {
            return false;
        }
    }

    boolean intersectWith(GSSeg pSeg, ArrayList<Point3d> pts, boolean bInPlane) {
        // Loops over one index per vertex; getSegAt refuses the last one on an open polyline. With
        // bInPlane false each segment is first moved into 3D by GetTransMat.
        int nNum = numVerts();
        GSSeg seg = new GSSeg();
        Matrix3d mat = new Matrix3d();
        if (!bInPlane) {
            GetTransMat(mat);
        }

        for (int i = 0; i < nNum; i++) {
            getSegAt(i, seg);
            if (!bInPlane) {
                seg.transformBy(mat);
            }

            Point3d ptInt1 = new Point3d();
            Point3d ptInt2 = new Point3d();
            int[] nNums = new int[2];
            if (seg.intersectWith(pSeg, ptInt1, ptInt2, nNums, 0)) {
                if (nNums[0] >= 1) {
                    // Only points not already in the list are appended, so shared endpoints of
                    // neighbouring segments are reported once. The method returns true whether or
                    // not anything was found.
                    if (!pts.contains(ptInt1)) {
                        pts.add(ptInt1);
                    }
                }
                if (nNums[0] >= 2) {
                    if (!pts.contains(ptInt2)) {
                        pts.add(ptInt2);
                    }
                }
            }
        }
        return true;
    }

    int isPointIn(Point2d ptTest, double dFuzz) {
        ArrayList<Point3d> lstPt = new ArrayList<Point3d>();
        getSplitPoints(lstPt, 16);
        // Drops the repeated closing point getSplitPoints adds, so IsPointIn sees each ring vertex
        // once; an open polyline's list is passed unchanged.
        if (m_bIsClosed) {
            lstPt.remove(lstPt.size() - 1);
        }
        int iRet = GGeFunc.IsPointIn(lstPt, new Point3d(ptTest.x, ptTest.y, 0.0), dFuzz);
        return iRet;
    }

    GPolyline GetSplitPolyline() {
        ArrayList<Point3d> lstPt = new ArrayList<Point3d>();
        getSplitPoints(lstPt, 16);

        // The flattened list ends with its first point when the source is closed, so the list
        // constructor marks the result closed and drops that point; all bulges are 0 and arcs
        // become 16 chords each.
        GPolyline pl = new GPolyline(lstPt);
        pl.setElevation(m_dElevation);
        pl.setNormal(m_vNormal);
        return pl;
    }

    /**
     * A new GSSeg is made per segment so the caller's list holds separate objects.
     */
    public void CollectSegs(ArrayList<GSSeg> lstSeg) {
        int nNum = numSegs();
        for (int i = 0; i < nNum; i++) {
            GSSeg seg = new GSSeg();
            getSegAt(i, seg);
            lstSeg.add(seg);
        }
    }

    public int findAtNode(Point2d ptTest, double dPrecision) {
        // Returns the nearest vertex strictly closer than dPrecision, or -1; on equal distances
        // the lower index wins.
        int nIndex = -1;
        double dMin = 99999999.0;

        for (int i = 0; i < m_lstPt.size(); i++) {
            double dist = ptTest.distanceTo(m_lstPt.get(i));
            if (dist < dPrecision) {
                if (dist < dMin) {
                    dMin = dist;
                    nIndex = i;
                }
            }
        }

        return nIndex;
    }

    /**
     * Returns the first segment the point lies on and moves ptTest onto it. A hit within
     * dPrecision of the segment's end is credited to the next segment: on a closed polyline with 4
     * segments, a hit at the end of segment 3 returns 0; on an open one, the last segment keeps
     * it.
     */
    public int findAtSeg(Point2d ptTest, double dPrecision) {
        int nNum = numSegs();
        GSSeg seg = new GSSeg();
        Point3d pt = new Point3d();
        for (int i = 0; i < nNum; i++) {
            getSegAt(i, seg);
            if (seg.IsPointOn(new Point3d(ptTest.x, ptTest.y, 0.0), pt, dPrecision)) {
                ptTest.set(pt.x, pt.y);
                if (ptTest.distanceTo(new Point2d(seg.m_ptEnd.x, seg.m_ptEnd.y)) < dPrecision) {
                    if (m_bIsClosed) {
                        i = (i + 1) % nNum;
                    } else if (i < nNum - 1) {
                        i++;
                    }
                }

                return i;
            }
        }

        return -1;
    }

    /**
     * Removes a following vertex that repeats the current one, or that continues a straight line
     * in the same direction. i-- runs the check again on the same vertex after each removal.
     * Indexes wrap only when the polyline is closed.
     */
    public void Optmize() {
        // The bound is re-read each pass because removals shrink the list.
        for (int i = 0; i < (m_bIsClosed ? m_lstPt.size() : m_lstPt.size() - 1); i++) {
            Point3d pt0 = new Point3d(m_lstPt.get(i).x, m_lstPt.get(i).y, 0.0);
            Point3d pt1 = new Point3d(m_lstPt.get((i + 1) % m_lstPt.size()).x, m_lstPt.get((i + 1) % m_lstPt.size()).y, 0.0);
            Point3d pt2 = new Point3d(m_lstPt.get((i + 2) % m_lstPt.size()).x, m_lstPt.get((i + 2) % m_lstPt.size()).y, 0.0);
            if (pt0.distanceTo(pt1) < 1e-6) {
                // The surviving vertex takes over the removed one's bulge, so the segment that
                // followed the duplicate keeps its shape.
                m_lstBulge[i] = m_lstBulge[(i + 1) % m_lstPt.size()];
                removeVertexAt((i + 1) % m_lstPt.size());
                i--;
            } else if (m_lstBulge[i] == 0) {
                Vector3d vDir = pt1.SubPoint(pt0);
                vDir = vDir.normalize();
                // On an open polyline, i + 2 must still be a real vertex, and the next segment
                // must be straight too.
                if ((m_bIsClosed || i + 2 < m_lstPt.size()) && m_lstBulge[(i + 1) % m_lstPt.size()] == 0) {
                    Vector3d vDir1 = pt2.SubPoint(pt1);
                    vDir1 = vDir1.normalize();
                    // Unit directions must match within 1e-6 per component, so a segment that
                    // turns back on itself is not merged.
                    if (Math.abs(vDir1.x - vDir.x) < 1e-6 && Math.abs(vDir1.y - vDir.y) < 1e-6) {
                        removeVertexAt((i + 1) % m_lstPt.size());
                        i--;
                    }
                }

            }
        }

    }

    /**
     * Deep-copies the points and copies the source's full bulge array, spare slots included; the
     * normal is copied into this object's existing vector.
     */
    public void copyFrom(GPolyline pl) {
        m_lstPt.clear();
        m_lstBulge = new double[pl.m_lstBulge.length];
        for (int i = 0; i < pl.m_lstPt.size(); i++) {
            m_lstPt.add(new Point2d(pl.m_lstPt.get(i)));
        }

        System.arraycopy(pl.m_lstBulge, 0, m_lstBulge, 0, pl.m_lstBulge.length);
        m_bIsClosed = pl.m_bIsClosed;
        m_dElevation = pl.m_dElevation;
        m_vNormal.set(pl.m_vNormal);
    }

    /**
     * The bulge is returned in bulge[0]; the return tells whether the index is in range.
     */
    public boolean getBulgeAt(int index, double[] bulge) {
        if (index < 0 || index >= m_lstPt.size()) {
            return false;
        }
        bulge[0] = m_lstBulge[index];
        return true;
    }

    public boolean getExtents(GExtents ext) {
        // Unions into the caller's ext without resetting it first, so any extents already in it
        // are kept.
        if (m_lstPt.size() > 1) {
            int nNum = numSegs();
            GExtents ext1 = new GExtents();
            GSSeg seg = new GSSeg();
            for (int i = 0; i < nNum; i++) {
                getSegAt(i, seg);
                seg.getExtents(ext1);
                ext.Union(ext1);
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * ptHit is compared against segments at z = 0, in plane coordinates; elevation and normal are
     * not applied.
     */
    public boolean isPointOn(Point3d ptHit, double dPrecision) {

        GSSeg seg = new GSSeg();
        Point3d ptOn = new Point3d();
        for (int i = 0; i < this.numSegs(); i++) {
            if (this.getSegAt(i, seg)) {
                if (seg.IsPointOn(ptHit, ptOn, dPrecision)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Moves each stored vertex in place by the x and y of vDir; its z component is ignored.
     */
    public void offset(Vector3d vDir) {
        for (int i = 0; i < m_lstPt.size(); i++) {
            Point2d pt = m_lstPt.get(i);
            pt.x += vDir.x;
            pt.y += vDir.y;
        }
    }
}
