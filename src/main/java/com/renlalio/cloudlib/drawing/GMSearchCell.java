/*
 * Splits crossing walls (lines or arcs) into pieces with BreakAll, joins endpoints that lie within
 * m_dEqualPoint into shared nodes, and traces every closed face (cell) the walls enclose.
 * Construct builds the nodes once; Search, SearchOutPoly and SearchPolys then walk each unassigned
 * wall side through SearchOneSideCell, SearchCell and SearchOneSide, which build the working cell
 * m_pCurCell and back off at dead ends. AppendCell stores each closed cell and marks it as the
 * left or right cell of its walls, so later walks skip sides already taken. DistillOutCell then
 * picks the outer contour from m_lstCell, and SearchPolys can also pick the face around a point
 * and its islands.
 */
package com.renlalio.cloudlib.drawing;

import java.util.ArrayList;

/**
 * 闭合面搜索
 * 
 */
public class GMSearchCell
{
	
	/**
	 * Segment objects taken in by the constructor, grown by BreakAllAndAppend pieces and shrunk by
	 * Construct(true) when dangling walls are pruned.
	 */
	ArrayList<GSPathSeg> m_lstSeg = new ArrayList<GSPathSeg>();// 参与计算的墙壁
	/**
	 * Every closed cell found; it is never cleared, so repeated searches on one instance add to
	 * it.
	 */
	ArrayList<GSCell> m_lstCell = new ArrayList<GSCell>();// 返回结果的实例
	ArrayList<GMSegOnPt> m_lstSort = new ArrayList<GMSegOnPt>(); // 按照端点排序，进行闭合面计算
	GSCell m_pExtCell = null;// 外围轮廓
	/**
	 * Working cell shared by the search methods; SearchOneSide may close it and replace it with a
	 * new one mid-walk.
	 */
	GSCell m_pCurCell = null;
	/**
	 * Distance below which two points count as one node; call SetTol before Construct, because
	 * nodes are built only once.
	 */
	double m_dEqualPoint = 1.0;	
	
    /**
     * RETNONE means a dead end (the caller tries the next wall), RETNORM a closed cell, RETERROR a
     * failed walk, and RETCAN means a sub-loop was split off and the walk goes on.
     */
    static final int RETNONE = 0;
    static final int RETNORM = 5000;
    static final int RETERROR = 5001;
    static final int RETCAN = 5002;
	GMSearchCell()
	{
	}
	
	GMSearchCell(ArrayList<GSPathSeg> lstSeg)
	{		
		// addAll stores the caller's segment references, so searching writes node and cell links
		// into those same objects.
		this.m_lstSeg.addAll(lstSeg);
	}	
	GSCell Search()
	{
		if (m_lstSeg.size()==0)
			return null;
		
		// Nodes are built only on the first call; Construct(false) keeps dangling walls, which the
		// walk steps back out of.
		if (m_lstSort.size()==0)
		Construct(false);
		
		int numSeg = m_lstSeg.size();
		if (numSeg == 0)
		{
			return null;
		}
		
		for (int i=0; i<numSeg; i++)
		{
			GSPathSeg pSeg = m_lstSeg.get(i);
			GMSegOnPt pInsAndSortSegs = pSeg.m_pStartNode;
			// Walls with no start node are skipped; each free side starts its own walk, and
			// AppendCell fills both side links along every cell it closes.
			if (pInsAndSortSegs!=null)
			{
				m_pCurCell = null;
				if (pSeg.m_pLCell == null)
					SearchOneSideCell(pSeg, pSeg.m_pStartNode, false);
				
				if (pSeg.m_pRCell==null)
					SearchOneSideCell(pSeg, pSeg.m_pStartNode, true);
				
			}
		}
		
		//获取有效外轮廓
		m_pExtCell =  DistillOutCell();
		
		return m_pExtCell;
	}
	
	GSCell SearchOutPoly()
	{
        int numSeg = m_lstSeg.size();
        if (numSeg == 0)
        {
            return null;
        }
        if (m_lstSort.size() == 0)
        {
            // Construct(true) strips dangling chains first, so the walk from the corner node meets
            // only walls that lie on loops.
            Construct(true);	
        }
        
        if (m_lstSeg.size()==0 || m_lstSort.size()==0)
        	return null;
        
        // 查找左下角的点
        GMSegOnPt pOn = m_lstSort.get(0);
        // The node with the smallest x (ties within 1e-10 broken by smaller y) is an extreme
        // point, so the outer boundary passes through it and only its walls need walking.
        for (int ii=1; ii<m_lstSort.size();ii++)
        {
        	GMSegOnPt pUse = m_lstSort.get(ii);
        	if (pUse.m_pt.x < pOn.m_pt.x)
        		pOn = pUse;
        	else if (Math.abs(pUse.m_pt.x - pOn.m_pt.x) < 1.0e-10)
        	{
        		if (pUse.m_pt.y < pOn.m_pt.y)
        			pOn = pUse;
        	}
        }
        
        // 从左下角的点出发搜索闭合面
        for (int i = 0; i<pOn.m_lstSeg.size(); i++)
        {
		
			GSPathSeg pSeg = pOn.m_lstSeg.get(i);
			GMSegOnPt pInsAndSortSegs = pSeg.m_pStartNode;
			if (pInsAndSortSegs!=null)
			{
				m_pCurCell = null;
				if (pSeg.m_pLCell == null)
					SearchOneSideCell(pSeg, pSeg.m_pStartNode, false);
				
				if (pSeg.m_pRCell==null)
					SearchOneSideCell(pSeg, pSeg.m_pStartNode, true);
				
			}
        }
		
		m_pExtCell =  DistillOutCell();
        
        return m_pExtCell;
	}
	
	GSCell SearchPolys(Point3d ptInside, ArrayList<GSCell> lstIsland, boolean bNeedIsland)
	{
		if (Search()==null)
			return null;
		
		// 找到已ptInside所在的面
		double minArea = 2 * m_pExtCell.CellArea();
		GSCell PolyCell = null;
		double[] lstArea = new double[m_lstCell.size()];
		for (int i=0; i<m_lstCell.size(); i++)
		{
			GSCell pCell = m_lstCell.get(i);
			double area = pCell.CellArea();
			lstArea[i] = area;
			if (pCell == m_pExtCell)
				continue;
			if (pCell .IsPointInCell(ptInside, m_dEqualPoint))
			{
				if (lstArea[i] < minArea )
				{
					PolyCell = pCell;
					minArea = lstArea[i];
										
				}
			}
		}
		
		
		if (PolyCell==null || !bNeedIsland)
			return PolyCell;
		
		
		// Only cells with area strictly below the picked face can be islands; the picked face
		// itself is excluded because its area equals minArea.
		boolean[] lstFlag = new boolean[m_lstCell.size()];
		for (int i=0; i<m_lstCell.size(); i++)
		{
			if (lstArea[i] < minArea)
				lstFlag[i] = true;
			else
				lstFlag[i] = false;
		}
		
		// Each pass takes the largest flagged cell left; this caps the loop at one pass per cell
		// and stops early once no flag remains.
		for (int i=0; i<m_lstCell.size();i++)
		{
			
			boolean bFind = false;
			int nIndex = 0;
			double maxArea1 = 0.0;
			for (int ii=0;ii<m_lstCell.size(); ii++)
			{
				if (lstFlag[ii])
				{
					double area = lstArea[ii];
					if (area > maxArea1 && area < minArea)
					{
						maxArea1 = area;
						nIndex = ii;
						bFind = true;
					}
				}
			}
			
			if (!bFind)
				break;
			GSCell pCell = m_lstCell.get(nIndex);
			ArrayList<Point3d> lstPt = new ArrayList<Point3d>();
			// Sixteen split points stand in for the cell's outline; if any falls outside the
			// picked face, the cell is not an island, but the cells inside it are still dropped by
			// FindAndSet.
			pCell.GetCellSplitPoints(lstPt, 16);
			boolean bIs = true;
			for (int k=0; k<lstPt.size();k++)
			{
				if (!PolyCell.IsPointInCell(lstPt.get(k), m_dEqualPoint))
				{
					bIs = false;
					FindAndSet(pCell, lstPt, lstFlag);
					break;
				}
			}
			// An island's own nested cells are cleared too, so holes inside an island are not
			// reported as islands.
			if (bIs)
			{
				lstIsland.add(pCell);
				FindAndSet(pCell, lstPt, lstFlag);
			}
		}
		
		return PolyCell;
	}
	/**
	 * 构造搜索
	 * @param bClear 是否清除悬挂的墙
	 */
	void Construct( boolean bClear)
	{
		int numSeg = m_lstSeg.size();
		for (int i=0; i<numSeg; i++)
		{
			GSPathSeg pSeg = m_lstSeg.get(i);
			// Walls shorter than the tolerance are never put into nodes, as both their ends would
			// fall into the same node.
			if (pSeg.length() < m_dEqualPoint)
				continue;
			
			InsAndSortSeg(pSeg);
		}
		if (bClear)
		{
			ArrayList<GMSegOnPt> lstTemp = new ArrayList<GMSegOnPt>();
			lstTemp.addAll(m_lstSort);
			
			// lstTemp grows while it is read: when a wall is removed, its other node is appended
			// to be checked again. For a chain A-B-C hanging off node D, removing wall A-B leaves
			// B with one wall, so B-C goes next, and so on until D.
			for (int i=0; i<lstTemp.size(); i++)
			{
				GMSegOnPt pOn = lstTemp.get(i);
				if (pOn.m_lstSeg.size() == 1)
				{
					GSPathSeg pSeg = pOn.m_lstSeg.get(0);
					m_lstSeg.remove(pSeg);
					pOn.m_lstSeg.clear();
					GMSegOnPt m_pEndNode = null;
					if (pSeg.m_pStartNode == pOn)
						m_pEndNode = pSeg.m_pEndNode;
					else
						m_pEndNode = pSeg.m_pStartNode;
					m_pEndNode.m_lstSeg.remove(pSeg);
					
					pSeg.m_pEndNode = null;
					pSeg.m_pStartNode = null;
					lstTemp.add(m_pEndNode);
				}
			}
			lstTemp.clear();
			// Nodes left with no walls are dropped from m_lstSort; the remaining nodes keep their
			// order.
			for (int i=0; i<m_lstSort.size(); i++)
			{
				GMSegOnPt pOn = m_lstSort.get(i);
				if (pOn.m_lstSeg.size() > 0)
					lstTemp.add(pOn);
			}
			m_lstSort.clear();
			m_lstSort.addAll(lstTemp);
		}
	}
	
	void SetTol(double dEqual)
	{
		m_dEqualPoint = dEqual;
	}
	
	/**
	 * 将相互交叉或相切的墙分离
	 */
	void BreakAll()
	{
		Point3d ptInt1 = new Point3d(); 
		Point3d ptInt2 = new Point3d();
		// The outer bound is re-read, so pieces added by BreakAppend are later cut themselves;
		// nNum1 is fixed per wall, so those pieces do not cut the current wall in this pass.
		for (int i = 0; i < m_lstSeg.size(); i++)//遍历所有的墙
		{
			GSPathSeg pSeg = m_lstSeg.get(i);//取当前墙
			int nNum1 = m_lstSeg.size();//边界墙的条数
			for (int j = 0; j < nNum1; j++)//遍历边界墙
			{
				if (j == i)
					continue;//遍历到当前墙，跳过
				int[] nNum = new int[1] ;//交点的个数
				GSPathSeg pSeg1 = m_lstSeg.get(j);//取边界墙
				
				if (!pSeg.intersectWith(pSeg1,ptInt1,ptInt2,nNum, 2 ))
					continue;//没有交点就跳过
				ArrayList<Point3d> pts = new ArrayList<Point3d>();
				Point3d ptTest = new Point3d();
				if (nNum[0]==2 && ptInt1==ptInt2)// 处理跟垂直防弯板同端与CELL相切的情况
					nNum[0] = 1;
				// A single crossing splits pSeg only if it lies on pSeg1 and is not within
				// tolerance of pSeg's own ends, so walls that merely meet end to end stay whole.
				if (nNum[0] == 1)
				{
					if (pSeg1.IsPointOn(ptInt1,ptTest,m_dEqualPoint) 
					&& !(ptInt1.distanceTo(pSeg.m_ptStart) < m_dEqualPoint ) 
					&& !(ptInt1.distanceTo(pSeg.m_ptEnd) < m_dEqualPoint))
					{
						pts.add(ptInt1);
						BreakAppend(pSeg, pts);
					}
				}
				else
				{
					// Each of two crossings is kept on its own test, so zero, one or two cut
					// points reach BreakAppend.
					if (pSeg1.IsPointOn(ptInt1,ptTest,m_dEqualPoint) && (ptInt1.distanceTo(pSeg.m_ptStart) > m_dEqualPoint && ptInt1.distanceTo(pSeg.m_ptEnd) > m_dEqualPoint))
						pts.add(ptInt1);
					
					if (pSeg1.IsPointOn(ptInt2,ptTest,m_dEqualPoint) && (ptInt2.distanceTo(pSeg.m_ptStart) > m_dEqualPoint && ptInt2.distanceTo(pSeg.m_ptEnd) > m_dEqualPoint))
						pts.add(ptInt2);
					
					if (pts.size() != 0)
						BreakAppend(pSeg, pts);
				}
			}
		}
	}
	
	void BreakAppend(GSPathSeg pWall, ArrayList<Point3d> pts)
	{
		// pWall keeps its start and ends at the first cut; the pieces added to m_lstSeg cover the
		// rest in order toward the old end.
		if (pWall.m_bIsLine)
		{
			if (pts.size() == 1)
			{
				GSPathSeg pSegNew = pWall.clone();
				pWall.m_ptEnd.set(pts.get(0));
				pSegNew.m_ptStart.set(pts.get(0));
				m_lstSeg.add(pSegNew);
			}
			else
            {
                Point3d pt1 = pts.get(0);
                Point3d pt2 = pts.get(1);
                // The cut nearer the start becomes pt1, giving pieces start-pt1 (pWall), pt1-pt2
                // and pt2-end.
                if (pWall.m_ptStart.distanceTo(pt1) > pWall.m_ptStart.distanceTo(pt2))
                {
                    pt1 = pts.get(1);
                    pt2 = pts.get(0);
                }

               GSPathSeg pSegNew = pWall.clone();
                pSegNew.m_ptEnd.set(pWall.m_ptEnd);
                pWall.m_ptEnd.set(pt1);
                pSegNew.m_ptStart.set(pt2);
                m_lstSeg.add(pSegNew);
                pSegNew = pWall.clone();
                pSegNew.m_ptEnd.set(pt2);
                pSegNew.m_ptStart.set(pt1);
                m_lstSeg.add(pSegNew);
            }
		}
		else
		{
			if (pts.size() == 1)
            {
                GSPathSeg pSegNew = pWall.clone();
                pSegNew.m_ptEnd.set(pWall.m_ptEnd);
                pSegNew.m_ptStart.set(pts.get(0));
                pWall.m_ptEnd.set(pts.get(0));
                m_lstSeg.add(pSegNew);
            }
            else
            {
                Point3d pt1 = pts.get(0);
                Point3d pt2 = pts.get(1);
                double angS = GGeFunc.Zangle(pWall.m_ptCen, pWall.m_ptStart);
                double angE = GGeFunc.Zangle(pWall.m_ptCen, pWall.m_ptEnd);
                double ang1 = GGeFunc.Zangle(pWall.m_ptCen, pt1);
                double ang2 = GGeFunc.Zangle(pWall.m_ptCen, pt2);
                // Angles above the end angle drop by 2π, putting all of them on one turn that ends
                // at angE, so the smaller angle is nearer the start. Example: start 6.11, end
                // 0.52, cuts at 0.17 and 6.20; start becomes -0.17 and the 6.20 cut becomes -0.09,
                // so that cut is pt1.
                if (angS > angE)
                    angS -= 2 * Math.PI;
                if (ang1 > angE)
                    ang1 -= 2 * Math.PI;
                if (ang2 > angE)
                    ang2 -= 2 * Math.PI;

                if(ang1 > ang2)
                {
                    pt1 = pts.get(1);
                    pt2 = pts.get(0);
                }

                GSPathSeg pSegNew = pWall.clone();
                pSegNew.m_ptEnd.set(pWall.m_ptEnd);
                pWall.m_ptEnd.set(pt1);
                pSegNew.m_ptStart.set(pt2);
                m_lstSeg.add(pSegNew);
                pSegNew = pWall.clone();
                pSegNew.m_ptEnd.set(pt2);
                pSegNew.m_ptStart.set(pt1);
                m_lstSeg.add(pSegNew);
            }
		}
		
	}	
	
	
	int SearchCell(GMSegOnPt pNode, GSPathSeg pSeg, boolean bIsRight)
	{
        int retFlag = RETNORM;
        if (m_pCurCell == null)
        {
            return RETERROR;
        }

        GMSegOnPt pNextNode = null;
        // The side of the wall being traced depends on travel direction: from the start node,
        // right is side 1; entering from the end node flips it. Example: travelling end to start
        // with bIsRight gives side 0.
        int nCurLr = 0;
        if (pNode == pSeg.m_pStartNode)
        {
            pNextNode = pSeg.m_pEndNode;
            if (bIsRight)
                nCurLr = 1;
            else
                nCurLr = 0;
        }
        else
        {
            pNextNode = pSeg.m_pStartNode;
            if (bIsRight)
                nCurLr = 0;
            else
                nCurLr = 1;
        }

        // A side that already belongs to a cell must not be traced again, or the same cell would
        // be found twice.
        if ((pSeg.m_pRCell != null && nCurLr != 0) || (pSeg.m_pLCell != null && nCurLr == 0))
        {

            return RETERROR;
        }
        // The side is stored on the wall so AppendCell knows which cell link to fill; a later walk
        // over the same wall overwrites it.
        pSeg.m_nCurSide = nCurLr;

        if (pNextNode != null)
        {
            int len = pNextNode.m_lstSeg.size();
            int i = 0;
            for ( i = 0; i < len; i++)
            {
                GSPathSeg pSeg1 = pNextNode.m_lstSeg.get(i);
                if (pSeg == pSeg1)
                    break;
            }
            // nPos is where the incoming wall sits in the next node's list; the candidates are its
            // neighbours in turn.
            int nPos = i;

            int nIndex;
            GSPathSeg nextWall;

            if (bIsRight)
            {
                // Right walks try nPos+1, nPos+2, and so on, wrapping around. Example: len 4, nPos
                // 3 tries indexes 0, 1, 2.
                for (int i10 = 1; i10 < len; i10++)
                {
                    nIndex = i10 + nPos;
                    if (nIndex >= len)
                        nIndex -= len;
                    nextWall = pNextNode.m_lstSeg.get(nIndex);

                    if (nextWall.m_pLCell != null && nextWall.m_pRCell != null)
                        continue;

                    retFlag = SearchOneSide(pNextNode, nextWall, bIsRight);

                    // A dead end moves on to the next neighbour, as does a split whose new working
                    // cell ends with the incoming wall; any other result goes straight back up.
                    if (retFlag != RETNONE && !(retFlag == RETCAN && m_pCurCell.m_lstSeg.get(m_pCurCell.m_lstSeg.size() - 1) == pSeg))
                    {
                        return retFlag;
                    }
                }
            }
            else
            {
                // Left walks try the neighbours the other way: nPos-1, nPos-2, and so on, wrapping
                // below 0 to the end of the list.
                for (int i10 = 1; i10 < len; i10++)
                {
                    nIndex = nPos - i10;
                    if (nIndex < 0)
                        nIndex += len;
                    nextWall = pNextNode.m_lstSeg.get(nIndex);

                    if (nextWall.m_pLCell != null && nextWall.m_pRCell != null)
                        continue;

                    retFlag = SearchOneSide(pNextNode, nextWall, bIsRight);
                    if (retFlag != RETNONE && !(retFlag == RETCAN && m_pCurCell.m_lstSeg.get(m_pCurCell.m_lstSeg.size() - 1) == pSeg))
                    {
                        return retFlag;
                    }
                }
            }
        }
        else
        {
            return RETERROR;
        }
        // Running out of neighbours reports failure, which makes SearchOneSide pop this wall and
        // backtrack.
        return RETERROR;
	}
	
	// 封装InsAndSortSeg
	void InsAndSortSeg(GSPathSeg pSeg)
	{
		// The start point is placed first, then the end; each joins the first node within
		// tolerance or gets a new node appended to m_lstSort.
		for (int i=0; i<2; i++)
		{
			GMSegOnPt pSort = FindWPNode(m_lstSort, i==1?pSeg.m_ptEnd : pSeg.m_ptStart);
			if (pSort != null)
				pSort.InsertSeg(pSeg, m_dEqualPoint);
			else
			{
				GMSegOnPt pSort1 = new GMSegOnPt(i==1 ? pSeg.m_ptEnd : pSeg.m_ptStart);
				pSort1.InsertSeg(pSeg, m_dEqualPoint);
				m_lstSort.add(pSort1);
			}
		}
	}
	
	GMSegOnPt FindWPNode(ArrayList<GMSegOnPt> lstSort,Point3d pt)
	{
		GMSegOnPt pSort = null;
		// Linear scan; the first node closer than the tolerance wins. Example: with tolerance 1.0,
		// (0,0) and (0.6,0.6) are 0.85 apart and share a node.
		for (int i=0; i<lstSort.size(); i++)
		{
			pSort = lstSort.get(i);
			if (pSort.m_pt.distanceTo(pt) < m_dEqualPoint)
			{
				return pSort;
			}
		}
		return null;
	}
	
	void SearchOneSideCell(GSPathSeg pSeg, GMSegOnPt pOn,  boolean bIsRight )
	{
		// Each walk starts a new working cell holding only the start wall; the cell is stored only
		// if the walk closes normally.
		m_pCurCell = new GSCell();
		m_pCurCell.m_lstSeg.add(pSeg);
		
		// 循环遍历
        if (SearchCell(pSeg.m_pStartNode, pSeg, bIsRight) == RETNORM)
        {
            AppendCell();
        }
	}
	
	int SearchOneSide(GMSegOnPt pNextNode, GSPathSeg nextWall, boolean bIsRight )
	{
		int retFlag = 0;
		if (nextWall == null)
			return 0;
		
        // Coming back to the first wall closes the cell; if the walk arrived at that wall's end
        // node rather than its start node, the first wall is not part of the loop and is dropped.
        if (nextWall == m_pCurCell.m_lstSeg.get(0))//是否回到起点形成墙块
        {
            if (pNextNode == m_pCurCell.m_lstSeg.get(0).m_pStartNode)
            {
                return RETNORM;
            }
            else
                m_pCurCell.m_lstSeg.remove(0);
            return RETNORM;
        }
		
        // nextWall is already in the cell but is not its first wall, so a sub-loop has formed;
        // nIndex is at least 1 and nIndex-1 is valid.
        if (m_pCurCell.m_lstSeg.contains(nextWall) )//是否遇到重复墙，对于存在共线墙的情况
        {
        	int nIndex = 0;
        	for (int ii=0; ii<m_pCurCell.m_lstSeg.size();ii++)
        	{
        		if (m_pCurCell.m_lstSeg.get(ii) == nextWall)
        		{
        			nIndex = ii;
        			break;
        		}
        	}
            //标记本次遍历时起始的墙距离
            ArrayList<GSPathSeg> lstTemp =new ArrayList<GSPathSeg>();

            GSPathSeg pPreSeg = m_pCurCell.m_lstSeg.get(nIndex - 1);

            GMSegOnPt pTestPt = null;
            // pTestPt is the node pPreSeg shares with nextWall: its start node if that touches
            // nextWall, else its end node.
            if (pPreSeg.m_pStartNode != nextWall.m_pStartNode && pPreSeg.m_pStartNode != nextWall.m_pEndNode)
                pTestPt = pPreSeg.m_pEndNode;
            else
                pTestPt = pPreSeg.m_pStartNode;

            // Walls before the repeat move to lstTemp, and nextWall goes with them unless the walk
            // stands at the joint; the rest is stored as a cell and the walk goes on with the
            // moved walls as the new working cell.
            while (m_pCurCell.m_lstSeg.get(0) != nextWall)
            {
                lstTemp.add(m_pCurCell.m_lstSeg.get(0));
                m_pCurCell.m_lstSeg.remove(0);
            }
            if (pNextNode != pTestPt)
            {
                lstTemp.add(m_pCurCell.m_lstSeg.get(0));
                m_pCurCell.m_lstSeg.remove(0);
            }
            AppendCell();

            m_pCurCell = new GSCell();
            m_pCurCell.m_lstSeg.addAll(lstTemp);

            return RETCAN;
        }

        m_pCurCell.m_lstSeg.add(nextWall);
        retFlag = SearchCell(pNextNode, nextWall, bIsRight);
        // A failed step is undone by popping the wall and reported as a dead end, so the caller
        // tries another neighbour.
        if (retFlag != RETNORM && retFlag != RETNONE && retFlag != RETCAN)
        {
            m_pCurCell.m_lstSeg.remove(m_pCurCell.m_lstSeg.size() - 1);
            return RETNONE;
        }
        
        return retFlag;
	}
	
	void AppendCell()
	{
        m_lstCell.add(m_pCurCell);
        for (int n = 0; n < m_pCurCell.m_lstSeg.size(); n++)
        {
            GSPathSeg pSeg1 = m_pCurCell.m_lstSeg.get(n);
            // Side 0 maps to the left link and any other value to the right link.
            if (pSeg1.m_nCurSide != 0)
                pSeg1.m_pRCell = m_pCurCell;
            else
                pSeg1.m_pLCell = m_pCurCell;
        }
	}
	
	/**
	 * 提取有效外轮廓
	 * @return 外轮廓
	 */
	GSCell DistillOutCell()
	{
		GSCell pExtCell = null;

		int nNum = m_lstCell.size();

        // With exactly two cells, a point is set beside the middle of cell 0's first wall, offset
        // by 1/100 of its length (0.5 for a 50-long wall) along the perpendicular; a test result
        // of 0 picks the left cell, a positive one the right cell, and a negative one leaves null.
        if (nNum == 2) // 找到两个面，按照左右轮廓去判断
        {
        	GSCell pCell = m_lstCell.get(0);
            GSPathSeg pWall = pCell.m_lstSeg.get(0);
            Point3d pt = GGeFunc.MidPoint(pWall.m_ptStart, pWall.m_ptEnd);
            Vector3d vec = pWall.Direct();
            vec = vec.perpVector();

            pt.set( pt.plus(vec.scale(pWall.length()/ 100.0)));
            GPolyline pl = pCell.GetCellPoly(0.2);
            int nRet = pl.isPointIn(new Point2d(pt.x, pt.y), 0.2);
            if (nRet == 0)
            {
                pExtCell = pWall.m_pLCell;
                m_pExtCell = pExtCell;
            }
            else if (nRet > 0)
            {
                pExtCell = pWall.m_pRCell;
                m_pExtCell = pExtCell;
            }
        }
        else // 按照轮廓大小进行判断
        {
        	double areaMax = 0.0;
        	for (int k = 0; k < nNum; k++)
            {
        		GSCell pCell = m_lstCell.get(k);
                double curArea = pCell.CellArea();
                // Otherwise the largest absolute area wins; on a tie, a point 1/1000 of the wall
                // length off the cell's own side of its first wall is tested, and a cell that does
                // not contain it replaces the current pick.
                if ( Math.abs(curArea) > areaMax)
                {
                    pExtCell = pCell;
                    areaMax = Math.abs(curArea);
                }
                else if (Math.abs(curArea) == areaMax)
                {
                	GSPathSeg pWall = pCell.m_lstSeg.get(0);
                    Point3d pt = GGeFunc.MidPoint(pWall.m_ptStart, pWall.m_ptEnd);
                    Vector3d vec = pWall.Direct();
                    vec = vec.perpVector();
                    if(pCell == pWall.m_pRCell)
                        vec = vec.negate();

                    pt.set( pt.plus(vec.scale(pWall.length() / 1000.0)));
                    boolean nRet = pCell.IsPointInCell(pt, 1.0);
                    if(!nRet)
                        pExtCell = pCell;
                }
            }
        }
		
		return pExtCell;
	}
	
	void FindAndSet(GSCell pCell, ArrayList<Point3d> lstPt, boolean[] lstFlag)
	{
		
		// Each flagged cell other than pCell is cleared when all of its 16 split points fall
		// within pCell's points; a 0 result from IsPointIn for any point keeps the flag.
		for (int i=0; i<lstFlag.length; i++)
		{
			if (lstFlag[i])
			{
				GSCell pCell1 = m_lstCell.get(i);
				if (pCell1 !=pCell)
				{
					ArrayList<Point3d> lstPt1 = new ArrayList<Point3d>();
					pCell1.GetCellSplitPoints(lstPt1, 16);
					boolean bIn = true;
					for (int j=0; j<lstPt1.size(); j++)
					{
						Point3d pt = lstPt1.get(j);
						if (GGeFunc.IsPointIn(lstPt, pt, 0.000001)==0)
						{
							bIn = false;
							break;
						}
					}
					if (bIn)
						lstFlag[i] = false;
				}
			}
		}
		// pCell's own flag is cleared as well, so the caller's loop never picks it again.
		for (int i=0; i<m_lstCell.size(); i++)
		{
			if (m_lstCell.get(i) == pCell)
			{
				lstFlag[i] = false;
				break;
			}
		}
	}
}
