/*
 * Cleans up wall segments before later drawing steps. It snaps nearby wall ends into shared nodes,
 * squares nodes onto horizontal or vertical walls, and fuses overlapping collinear straight walls.
 * It then splits walls at crossings through GMSearchCell and drops short pieces. PreDealWall runs
 * these steps in order. During merging it uses each wall's m_pLCell and m_pRCell as handled and
 * keep flags, and it clears those flags and the node links before the second MergePoints call.
 * correctWallAxis is a separate static helper that needs node references already set on the walls.
 */
package com.renlalio.cloudlib.drawing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/*墙线预处理
 * */
public class GIPreDealWall{
	/**
	 * Only its identity matters: it is the non-null mark put in m_pLCell (wall handled) and
	 * m_pRCell (wall kept) while merging.
	 */
	static  GMRoom FlagRoom=new GMRoom();
	/**
	 * Holds the caller's own GMWall objects, so the endpoint edits below change the caller's walls
	 * too.
	 */
	ArrayList<GMWall> m_lstWall=new ArrayList<GMWall>(); 
	ArrayList<GMDWin> m_lstDWin=new ArrayList<GMDWin>(); 
	ArrayList<GMColu> m_lstColu=new ArrayList<GMColu>(); 
    
	 /**
	  * Tolerance for endpoint merging, collinearity and minimum wall length; 200 unless a
	  * constructor sets another value.
	  */
	 double m_dPrecision=200.0;
	 GIPreDealWall(ArrayList<GMWall> lstWall,double dPrecision){
		 m_lstWall.addAll(lstWall);
		 m_dPrecision=dPrecision;
	 }
	 
	 GIPreDealWall(ArrayList<GMWall> lstWall,ArrayList<GMDWin> lstDWin,ArrayList<GMColu> lstColu,double dPrecision){
		 m_lstWall.addAll(lstWall);
		 m_lstDWin.addAll(lstDWin);
		 m_lstColu.addAll(lstColu);
		 m_dPrecision=dPrecision;
	 }
	
	 //1、处理同一条直线上的断开墙线
    public void PreDealWall(ArrayList<GMWall> lstWallOut){
    	//处理端点
    	MergePoints(true);
    	//合并断开线
        for (int i=0;i<m_lstWall.size();i++){
        	GMWall pWall=m_lstWall.get(i);
            // A null left cell means no earlier MergeWall call has absorbed this wall. A wall
            // shorter than the precision is marked for deletion by a null right cell, so with 200
            // a 150 long wall is dropped.
            if (pWall.m_pLCell==null){
                pWall.m_pLCell = FlagRoom;
                if (pWall.length() < m_dPrecision){
                    pWall.m_pRCell=null;
                }
                else{
                    pWall.m_pRCell=FlagRoom;
                    //直线合并
                    if (pWall.m_bIsLine){
                        // Absorbs later collinear, overlapping walls into this one, moving its
                        // endpoints outward.
                        MergeWall(pWall,i);
                    }
                    else{
                        pWall.m_pRCell=FlagRoom;
                    }
                }
            }
        }
        //删除处理过的墙体
        for (int i=0;i<m_lstWall.size();i++){
        	GMWall pWall=m_lstWall.get(i);
            // After a removal, i steps back so the next wall is not skipped. Flags and node links
            // are cleared on every wall so the next MergePoints starts fresh.
            if (pWall.m_pRCell==null){
                m_lstWall.remove(i);
                i--;
            }
            pWall.m_pEndNode=null;
            pWall.m_pStartNode=null;
            pWall.m_pRCell=null;
            pWall.m_pLCell=null;
        }
    	// Rebuilds the nodes and this time moves wall ends onto node points, without axis
    	// correction; the node links stay set on the walls.
    	MergePoints(false);
        //处理T型、+型、X型墙体
        GMSearchCell search=new GMSearchCell();
        // The split tolerance is fixed at 70, whatever m_dPrecision is.
        search.SetTol(70.0);
        for (int i=0;i<m_lstWall.size();i++)
            search.m_lstSeg.add(m_lstWall.get(i));
        search.BreakAll();
        m_lstWall.clear();
        for (int i=0;i<search.m_lstSeg.size();i++){
        	GMWall pWall=(GMWall)search.m_lstSeg.get(i);
            // Split pieces are kept from 90% of the precision up, so with 200 a 185 piece stays
            // and a 170 piece goes.
            if (pWall.length() >= m_dPrecision * 0.9)
                m_lstWall.add(pWall);
        }
        lstWallOut.addAll(m_lstWall);
    }
    
    /**
     * The projections of pWall's own endpoints give its extent [dMinO, dMaxO] along its line.
     * Later unmarked straight walls are compared by the same projection if they are parallel
     * (angle gap within 0.1 of 0, π or 2π) and both their ends lie within the precision of pWall's
     * line.
     */
    private void  MergeWall (GMWall pWall,int nIndex){
        double dP1 = GGeFunc.PrjMapToLine(pWall.m_ptStart,pWall.m_ptStart, pWall.m_ptEnd);
        double dP2 = GGeFunc.PrjMapToLine(pWall.m_ptEnd, pWall.m_ptStart, pWall.m_ptEnd);
        double dMinO = Math.min(dP1 , dP2);
        double dMaxO = Math.max(dP2 , dP1) ;
        double dAngle = pWall.GetAngle(true);
        for (int k=nIndex+1;k<m_lstWall.size();k++){
        	GMWall pWall1=m_lstWall.get(k);
            if (pWall1.m_pLCell!=null||!pWall1.m_bIsLine)  continue;
            double dAngle1 =pWall1.GetAngle(true);
            if (  Math.abs(dAngle1 - dAngle) < 0.1 || Math.abs(Math.abs(dAngle1 - dAngle) - Math.PI) <0.1||
                  Math.abs(Math.abs(dAngle1 - dAngle) - Math.PI * 2)<0.1)
            {
                //判断墙的端点是否在线上
                boolean bIsOnLine = GGeFunc.IsPointOnLine(pWall1.m_ptStart, pWall.m_ptStart,
                            pWall.m_ptEnd, m_dPrecision);//端点在线上
                if (bIsOnLine == true)
                {
                	boolean bIsOnLine1 = GGeFunc.IsPointOnLine(pWall1.m_ptEnd, pWall.m_ptStart, 
                            pWall.m_ptEnd, m_dPrecision);//端点在线上
                	if (bIsOnLine1){
                        double dPar1 = GGeFunc.PrjMapToLine(pWall1.m_ptStart,pWall.m_ptStart, pWall.m_ptEnd);
                        double dPar2 = GGeFunc.PrjMapToLine(pWall1.m_ptEnd, pWall.m_ptStart, pWall.m_ptEnd);
                        double dMin = Math.min(dPar1 , dPar2);
                        double dMax = Math.max(dPar2, dPar1);
                        // Extents that do not touch, beyond a 0.0001 slack, are left alone.
                        if (dMin > 0.0001+dMaxO || dMax < dMinO - 0.0001) continue;
                        pWall1.m_pLCell =FlagRoom;//标记为合并
                        // Fully contained: the other wall is deleted and the scan goes on after k,
                        // since pWall did not change.
                        if (dMin >= dMinO - 0.0001 && dMax <= 0.0001+dMaxO){
                            pWall1.m_pRCell=null;//标记成删除
                            MergeWall(pWall, k);
                            return;
                        }
                        else{
                            // Partial overlap: pWall takes whichever endpoint of the other wall
                            // lies beyond its extent. For example, extent 0..1 against 0.8..1.5
                            // moves pWall's end to the point at 1.5.
                            pWall1.m_pRCell=null;//标记成删除
                            if (dMin < dMinO)
                                pWall.m_ptStart = dMin == dPar1 ? pWall1.m_ptStart : pWall1.m_ptEnd;
                            if (dMax > dMaxO)
                                pWall.m_ptEnd = dMax == dPar1 ? pWall1.m_ptStart : pWall1.m_ptEnd;
                            //新的墙体,重新判断以前处理过的
                            MergeWall(pWall, 0);
                            return;
                        }
                	}
                }
            }
        }
   }
    
    /**
     * Returns the existing node nearest to pt that is closer than 1.01 times dPrecision. If there
     * is none and bAdd is non-zero, it appends and returns a new node at pt; otherwise it returns
     * null.
     */
    private GMSegOnPt FindAndAddPoint( ArrayList<GMSegOnPt> lstPts, Point3d pt,double dPrecision,int bAdd) {
        GMSegOnPt pOn = null;
        double dMin = dPrecision * 1.01;
        for (int j=0;j<lstPts.size();j++)   {
        	GMSegOnPt pOnT=lstPts.get(j);
            double dDist = pOnT.m_pt.distanceTo(pt);
            if (dDist < dMin)
            {
                pOn = pOnT;
                dMin = dDist;
            }
        }
        if (pOn == null && bAdd!=0){
            pOn = new GMSegOnPt(pt,1);
            lstPts.add(pOn);
        }
        return pOn;
    }
    
    /**
     * With bAll true, ends are grouped into nodes without being moved, nodes are squared to axes,
     * and all node and cell links are then cleared. With false, ends are moved onto node points
     * and the links are kept.
     */
    private void  MergePoints (boolean bAll) {
    	ArrayList<GMSegOnPt> lstPts=new ArrayList<GMSegOnPt>();
    	ArrayList<GMSegOnPt> lstAlone=new ArrayList<GMSegOnPt>();
        //收集节点
        CollectNode(lstPts, !bAll);
        for (int i = m_lstWall.size() - 1; i >= 0; i--)        {
        	GMWall pWall=m_lstWall.get(i);
            // Walls whose two ends landed on one node are dropped. Walking backwards keeps a
            // removal from skipping the next entry.
            if (pWall.m_pStartNode == pWall.m_pEndNode) {
                m_lstWall.remove(i);
            }
        }

        if (bAll){
            //修正节点
            CorrectAxisPoints(lstPts);
            for (int i=0;i<lstPts.size();i++)
            {
                // A node holding a single wall is a dead end.
                if (lstPts.get(i).m_lstSeg.size() == 1)
                    lstAlone.add(lstPts.get(i));
            }
            //处理单个的节点
            if (lstAlone.size() != 0)
                ConsideAloneWall(lstAlone, lstPts);

            //清除墙体的节点和单元引用
            for (int i=0;i<m_lstWall.size();i++){
            	GMWall pWall=m_lstWall.get(i);
                pWall.m_pEndNode=null;
                pWall.m_pStartNode=null;
                pWall.m_pRCell=null;
                pWall.m_pLCell=null;
            }
            return;
        }
    }

    //建立轴网上的墙体位置
     void CorrectAxisPoints(ArrayList<GMSegOnPt> lstPts)
    {
        ArrayList<GMSegOnPt> lstAlone = new ArrayList<GMSegOnPt>();
        // For each node joining two or more walls, SureAxis gives each wall a constraint. The
        // longest wall with 1 fixes the node's y from its endpoint and the longest with 2 fixes x,
        // each only if that wall is over 300 long. For example, node (1000, 2003) with a 2000 long
        // wall of 1 ending at y 2000 and a 500 long wall of 2 ending at x 998 becomes (998, 2000).
        for (int i = 0; i < lstPts.size(); i++)
        {
        	GMSegOnPt pOn = lstPts.get(i);
            ArrayList<Point3d> pts=new ArrayList<Point3d>();
            int[] Constaints = new int[pOn.m_lstSeg.size()];
            double[] lens = new double[pOn.m_lstSeg.size()];
            if (pOn.m_lstSeg.size() == 1)
            {
                lstAlone.add(pOn);
                continue;
            }

            //1.获取连接在该点的墙体线
            for (int j = 0; j < pOn.m_lstSeg.size(); j++){
                GMWall pWall = (GMWall)pOn.m_lstSeg.get(j);
                // Uses the wall end attached to this node, not the node point itself.
                pts.add(pWall.m_pStartNode == pOn ? pWall.m_ptStart : pWall.m_ptEnd);
                //2.判断线在轴线上的性质
                Constaints[j] = pWall.SureAxis();
                lens[j] = pWall.m_ptStart.distanceTo( pWall.m_ptEnd);
            }

            //3.按最长的轴向墙体确定坐标
            Point3d ptTrue = new Point3d(pOn.m_pt) ;
            double maxLenX = 300.0;
            double maxLenY = 300.0;
            boolean bSureX = false, bSureY = false;
            for (int j = 0; j < Constaints.length; j++)
            {
                int nCon = Constaints[j];
                if (nCon == 1 && lens[j] > maxLenX)
                {
                    ptTrue.y = pts.get(j).y;//X轴不变
                    maxLenX = lens[j];
                    bSureX = true;
                }
                if (nCon == 2 && lens[j] > maxLenY)
                {
                    ptTrue.x = pts.get(j).x;
                    maxLenY = lens[j];
                    bSureY = true;
                }
            }

            //4.对该点的坐标进行修正
            if (bSureX == true || bSureY == true){
                // Every wall at the node gets the same corrected point, so they stay joined.
                for (int j = 0; j < pOn.m_lstSeg.size(); j++)                {
                	GMWall pWall = (GMWall)pOn.m_lstSeg.get(j);
                    if (pWall.m_pStartNode == pOn)
                        pWall.m_ptStart.set(ptTrue);
                    else
                        pWall.m_ptEnd.set(ptTrue);
                }
                pOn.m_pt.set(ptTrue);
            }
        }
    }

     private void ConsideAloneWall( ArrayList<GMSegOnPt> lstAlone, ArrayList<GMSegOnPt> lstPts)         {
    }

     private void ConsideAloneTWall( ArrayList<GMSegOnPt> lstAlone, ArrayList<GMSegOnPt> lstPts){
    }
    
     private void ConsideAloneDWWall( ArrayList<GMSegOnPt> lstAlone, ArrayList<GMSegOnPt> lstPts){
    }

     private void ConsideAloneColuWall( ArrayList<GMSegOnPt> lstAlone, ArrayList<GMSegOnPt> lstPts)         {
    }

    //连接各条线上的独立点
    private void CollectNode(ArrayList<GMSegOnPt> lstPts,boolean bSetPt)         {
        //1.首先设置所有线段的连接节点
        for (int i = 0; i < m_lstWall.size(); i++)        {
        	GMWall pWall = m_lstWall.get(i);
            // The 1.0 tolerance only joins ends that practically coincide; the wider m_dPrecision
            // merge comes after sorting.
            GMSegOnPt pOn = FindAndAddPoint(lstPts, pWall.m_ptStart,1.0,1);
            GMSegOnPt pOn1 = FindAndAddPoint(lstPts, pWall.m_ptEnd,1.0,1);
            pWall.m_pStartNode = pOn;
            pWall.m_pEndNode = pOn1;
            // A wall whose two ends hit one node is not listed on it; MergePoints removes such
            // walls afterwards.
            if (pOn !=pOn1){
                pOn.m_lstSeg.add(pWall);
                if (bSetPt)
                    pWall.m_ptStart.set(pOn.m_pt);
                pOn1.m_lstSeg.add(pWall);
                if (bSetPt)
                    pWall.m_ptEnd.set(pOn1.m_pt);
            }
        }

        //按连接直线的数量进行排序,少的靠前
        Collections.sort(lstPts,new Comparator<GMSegOnPt>(){
			@Override
			public int compare(GMSegOnPt pNode1, GMSegOnPt pNode2) {
				// Orders nodes by rising wall count; Collections.sort is stable, so equal counts
				// keep their order.
				if (pNode1.m_lstSeg.size() != pNode2.m_lstSeg.size())
	            {
	                if (pNode1.m_lstSeg.size() > pNode2.m_lstSeg.size())
	                    return 1;
	                else
	                    return -1;
	            }
	            else
	                return 0;
			}
        });

        // Each node absorbs every later node, which has at least as many walls, that lies closer
        // than m_dPrecision: the walls of that node are moved onto this one.
        for (int i = 0; i < lstPts.size(); i++)         {
        	GMSegOnPt pNode = lstPts.get(i);
            for (int j = lstPts.size() - 1; j > i; j--)         {
            	GMSegOnPt pNode1 = lstPts.get(j);
                if (pNode1.m_pt.distanceTo(pNode.m_pt) < m_dPrecision)             {
                    for (int k = 0; k < pNode1.m_lstSeg.size(); k++)    {
                    	GMWall pWall = (GMWall)pNode1.m_lstSeg.get(k);
                        if (pWall.m_pStartNode == pNode1)
                        {
                            pWall.m_pStartNode = pNode;
                            // The wall now points at the node's own point object, so a later set
                            // on m_pt moves this end as well.
                            pWall.m_ptStart = pNode.m_pt;
                        }
                        if (pWall.m_pEndNode == pNode1)
                        {
                            pWall.m_pEndNode = pNode;
                            pWall.m_ptEnd = pNode.m_pt;
                        }
                        // A wall that now starts and ends on this node is not listed again.
                        if (pWall.m_pStartNode != pWall.m_pEndNode)
                            pNode.m_lstSeg.add(pWall);
                    }
                    // Only indexes above j shift, so the downward scan and i stay valid.
                    lstPts.remove(j);
                }
            }
        }

        return;
    }
    
    //1、修正墙体轴线
    public static void correctWallAxis(ArrayList<GMWall> lstWall){        
        // For each wall with both node links, a near-vertical wall calls correctNodeCoord with 2
        // and a near-horizontal one with 1. The call goes on the node with fewer walls (the start
        // node on ties), passing the other node.
        for (int i=0;i<lstWall.size();i++){
        	GMWall pWall=lstWall.get(i);
        	double dx=Math.abs(pWall.m_ptStart.x-pWall.m_ptEnd.x);
        	double dy=Math.abs(pWall.m_ptStart.y-pWall.m_ptEnd.y);
        	if(pWall.m_pStartNode==null ||pWall.m_pEndNode==null) {
        		continue;
        	}
        	int nNum1=pWall.m_pStartNode.m_lstSeg.size();
        	int nNum2=pWall.m_pEndNode.m_lstSeg.size();
        	
        	// For example, dx 10 and dy 100 takes this branch; an exactly vertical wall (dx 0)
        	// takes neither branch.
        	if(dy>4.0*dx && dx>1e-6) {
        		if(nNum1>nNum2) {
        			pWall.m_pEndNode.correctNodeCoord(pWall.m_pStartNode, 2);
        		}
        		else {
        			pWall.m_pStartNode.correctNodeCoord(pWall.m_pEndNode, 2);
        		}
        	}
        	if(dx>4.0*dy && dy>1e-6) {
        		if(nNum1>nNum2) {
        			pWall.m_pEndNode.correctNodeCoord(pWall.m_pStartNode,1);
        		}
        		else {
        			pWall.m_pStartNode.correctNodeCoord(pWall.m_pEndNode,1);
        		}
        	}
             
       }
    	
    }
}
