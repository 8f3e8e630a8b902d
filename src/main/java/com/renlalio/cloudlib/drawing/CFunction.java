/*
 * Computes plane shape measures for a polygon given as a point list: area, perimeter, winding,
 * bounding-box size, rectangularity, regularity, elongation, circularity, concave-vertex count,
 * centroid and a second-moment sum, plus a near-right-angle test. Several functions read the list
 * as closed, with the last point repeating the first. CalcArea and CalcMedian both sum fan
 * triangles from TriangleArea. CalcRectanglity rotates a private copy and compares CalcArea with
 * the smallest box from getRange. counterclockwisation reorders the caller's list in place.
 */
package com.renlalio.cloudlib.drawing;

import java.util.ArrayList;
import java.util.Collections;

public class CFunction {

	
	/**
	 * Splits the polygon into a fan of triangles from the first point and sums their signed areas;
	 * the absolute value drops the winding. Example: the closed square
	 * (0,0),(1000,0),(1000,1000),(0,1000),(0,0) gives fans of 0, 500000, 500000 and 0, so 1000000,
	 * and 1.0 after the scaling below.
	 */
	public static double CalcArea(ArrayList<Point3d> Points)
	{
		double Area = 0.0;
		for (int i = 0; i < Points.size() - 1; i++)
		{
			Area += TriangleArea(Points.get(0), Points.get(i), Points.get(i + 1));
		}
		if (Area < 0.0)Area = -Area;
		return Area/1000000;
	}
	
	/**
	 * Shoelace formula: half the cross product, positive when p1, p2, p3 run counterclockwise with
	 * y up, negative when clockwise, and zero when the points are collinear or two of them
	 * coincide.
	 */
	public static double TriangleArea(Point3d p1, Point3d p2, Point3d p3)
	{
		double s = (p1.x * p2.y + p2.x * p3.y + p3.x * p1.y - (p1.x * p3.y + p2.x * p1.y + p3.x * p2.y)) / 2;
		return s;
	}
	
	/**
	 * The edge back to the start is counted only if the list repeats its first point at the end.
	 */
	public static double CalcGirth(ArrayList<Point3d> pts)
	{
	    double res = 0.0;
	    for(int i = 0; i < pts.size()-1; i++)
	    {
	        res += Math.sqrt(Math.pow(pts.get(i).x - pts.get(i+1).x,2) + Math.pow(pts.get(i).y - pts.get(i+1).y,2));
	    }
	    return res;
	}
	
	
	/****************************************************************
	* 函数：	counterclockwisation	
	* 功能：	多边形逆时针化			
	* 输入：	多边形顶点（lstPt）		
	* 输出：	逆时针化的多边形坐标列表
		        true: 逆时针化处理	    false: 原状
	*****************************************************************/

	public static boolean counterclockwisation(ArrayList<Point3d> lstPt)
	{
	    /*------ ClockWise 返回 1 表示多边形为顺时针    -------*/
	    if(ClockWise(lstPt) == 1)
	    {
	        Collections.reverse(lstPt);
	        return true;
	    }
	    return false;
	}

	
	/**
	 * Counts left turns (z > 0) against right turns (z < 0) at every vertex, wrapping indices
	 * modulo n; repeated or collinear points add nothing. More left turns returns -1, more right
	 * turns returns 1, and a tie or fewer than 3 points returns 0. For example, a counterclockwise
	 * square gives count 4 and -1.
	 */
	public static int ClockWise(ArrayList<Point3d> lstPt)
	{
	   int count = 0;
	   double z;
	   int j, k;
	   int n; 
	   int i; 

	   n = lstPt.size();
	   if(n < 3)	return 0;
	   for (i = 0; i < n; i++)
	   {
	      j = (i + 1) % n;
	      k = (i + 2) % n;
	      z  = (lstPt.get(j).x - lstPt.get(i).x) * (lstPt.get(k).y - lstPt.get(j).y);
	      z -= (lstPt.get(j).y - lstPt.get(i).y) * (lstPt.get(k).x - lstPt.get(j).x);
	      if  (z < 0)
	         count--;
	      else if  (z > 0)
	         count++;
	   }
	   if  (count > 0)
	      return -1;
	   else if (count < 0)
	      return 1;
	   else
	      return 0;
	}
	
	
	/*******************************************************************
	* 函数：                getRange    
	* 功能：            包围盒的范围
	* 输入：            点集
	* 输出：      三维范围向量                        				                                           
	*********************************************************************/

	public static void getRange(ArrayList<Point3d> pts, Point3d range)
	{
		GExtents ext = GExtents.getExtents(pts);
		range.x = (ext.m_ptMax.x - ext.m_ptMin.x);
		range.y = (ext.m_ptMax.y - ext.m_ptMin.y);
		range.z = (ext.m_ptMax.z - ext.m_ptMin.z);

	}
	
	
  /******************************************************************
*  函数：        CalcRectanglity
*  功能：       计算矩形度
*  输入：      点集
*  输出：     返回矩形度
*  说明：      每隔10度旋转一次，获取最优的外接矩形，面积

*********************************************************************/

	public static double CalcRectanglity(ArrayList<Point3d> pts)
	{
	    // The copy holds its own Point3d objects, so the rotations below leave the caller's points
	    // alone.
	    ArrayList<Point3d> tmpts = new ArrayList<Point3d>();	
		for (Point3d p : pts) tmpts.add(new Point3d(p));
	
	    double tmpArea = 0;                        //  最小面积
	    for(int i = 0; i < 9; i++)                     //  循环9次
	    {
	        Point3d range=new Point3d();
	        getRange(tmpts, range);

	        double thisArea = range.x*range.y;
	        // Boxes are measured at 0, 10, ... 80 degrees. tmpArea starts at 0, so the first
	        // sample seeds it; after that, a smaller box replaces it, and so does any sample taken
	        // while the best is under 0.001.
	        if(thisArea < tmpArea  ||  tmpArea < 0.001 )
	        {
	            tmpArea = thisArea;
	        }
	   
	        Matrix3d rotMt = new Matrix3d();
	        rotMt.setToRotation(0.17453292519943295, Point3d.kOrigin, Vector3d.kZAxis);    // 旋转10度（弧度）
	   
	        for(int C =0; C<tmpts.size(); C++)
	            tmpts.get(C).transformBy(rotMt);
		        
	    }

	    // Rotation leaves the area unchanged, and the * 1000000 undoes CalcArea's scaling.
	    // Example: an axis-aligned 1000 by 1000 square gives 1000000 / 1000000 = 1.0.
	    return CalcArea(tmpts) * 1000000/tmpArea;
	}
	
	
	/**************************************************************************
	*    函数：   CalcRegularity
	*    功能：    计算规则度
	*  输入：  点集
	*    输出：返回规则度
	***************************************************************************/

	public static double CalcRegularity(ArrayList<Point3d> pts)
	{	    
	    /*************计算多边形各边的方差************/
	    double dis =0.0;
	    double DXdis = 0.0;
	                   
	    for(int i = 0; i<pts.size()-1;i++)
	    {
	        dis += pts.get(i).distanceTo(pts.get(i+1));
	    }
	    dis /= pts.size()-1;
	    for(int j = 0; j<pts.size()-1;j++)
	    {
	        DXdis +=Math.pow(pts.get(j).distanceTo(pts.get(j+1))-dis,2);	
	    }
	    DXdis /= pts.size()-1;

	    /**************计算各扇形角的角度**************/
	    ArrayList<Double> angleArray = new ArrayList<Double>();
	    double angle = 0.0;
	    double DXangle = 0.0;
	    int num = 0;
	    
	    for(int i = 0; i< pts.size()-1; i++)
	    {
	        Point3d[] tmp3 = new Point3d[3];
	       
	        tmp3[0] = pts.get(i);
	        tmp3[1] = pts.get(i+1);
	        
	        if(i == pts.size()-2)  tmp3[2] = pts.get(1);
	        else                                  tmp3[2] = pts.get(i+2);
	        
	        // Interior angle at tmp3[1] in radians, by the law of cosines. For the last edge
	        // tmp3[2] is pts.get(1), because index n-1 repeats index 0.
	        double tmpA = Math.acos(((tmp3[0]).sqrdistanceTo(tmp3[1])+(tmp3[1]).sqrdistanceTo(tmp3[2]) - (tmp3[2]).sqrdistanceTo(tmp3[0]))/2/(tmp3[0]).distanceTo(tmp3[1])/(tmp3[1]).distanceTo(tmp3[2]));

	        Point3d tmp = new Point3d((tmp3[0].x+tmp3[1].x+tmp3[2].x)/3, (tmp3[0].y+tmp3[1].y+tmp3[2].y)/3, 0.0);
	        ArrayList<Point3d> tmpCir = new ArrayList<Point3d>();
	        
	        tmpCir.addAll(pts);
	        // Drops the closing duplicate, removes the middle vertex (index 0 on the wrap-around
	        // pass) and closes the list again. The angle counts only if GGeFunc.IsPointIn returns
	        // 1 for the triangle's centroid against this reduced polygon.
	        tmpCir.remove(tmpCir.size()-1);
	              
	        if(i == pts.size()-2)  tmpCir.remove(0);
	        else                                   tmpCir.remove(i+1);
	        
	        tmpCir.add(tmpCir.get(0));
	        if(GGeFunc.IsPointIn(tmpCir, tmp, 1e-6) == 1)
	        {    
	        	angleArray.add(tmpA);
	        	num++;
                angle += tmpA;
	        }
	    }

	    // With no angle kept this is 0.0 / 0, which is NaN, but angleArray is then empty, so
	    // DXangle stays 0.
	    angle /= num;
	   	    
	    for(int k = 0; k < angleArray.size(); k++)
	    {
	    	DXangle +=Math.pow((angleArray.get(k))-angle,2);	
	    }

	    return(Math.sqrt(DXdis*DXdis + DXangle*DXangle));

	}
	
	/**************************************************************************
	*    函数：       CalcStrip
	*   功能：        计算长宽比
	*  输入：	点集
	*  输出：        返回长宽比
	***************************************************************************/

	public static double CalcStrip(ArrayList<Point3d> pts)
	{

	    GExtents ext = GExtents.getExtents(pts);
        
	    // Longer box side over shorter: 4 wide and 2 high gives max(2, 0.5) = 2.
	    return Math.max((ext.m_ptMax.x-ext.m_ptMin.x)/(ext.m_ptMax.y-ext.m_ptMin.y), (ext.m_ptMax.y-ext.m_ptMin.y)/(ext.m_ptMax.x-ext.m_ptMin.x));
	}
	
	/**************************************************************************
	*    函数：      CalcCircularity
	*   功能：       计算圆度
	*  输入：  面积、周长、长宽比
	*  输出： 返回圆度 
	***************************************************************************/

	public static double CalcCircularity(double dArea, double dGirth, double dStrip)
	{
	    return (4*Math.PI*dArea)/(dGirth*dStrip);
	}
	
	/**************************************************************************
	*    函数：     CalcConcave 
	*   功能：     计算凹点数量
	*  输入：点集
	*  输出：返回凹点数量
	***************************************************************************/

	public static int CalcConcave(ArrayList<Point3d> pts)
	{
	    int num = 0;
	      
	    // Counts the vertices that pass the same centroid-in-reduced-polygon test as
	    // CalcRegularity.
	    for(int i=0; i<pts.size()-1; i++)
	    {
	        double d1,d2,d3;
	        ArrayList<Point3d> tmp3 = new ArrayList<Point3d>();
	        tmp3.add(pts.get(i));
	        tmp3.add(pts.get(i+1));	        
	        if(i == pts.size()-2)   tmp3.add(pts.get(1));
	        else                         tmp3.add(pts.get(i+2));
	        d1 = tmp3.get(0).x + tmp3.get(1).x;
	        d1 = d1 + tmp3.get(2).x;
	        d1 = d1/3;
	        d2 = tmp3.get(0).y + tmp3.get(1).y;
	        d2 = d2 + tmp3.get(2).y;
	        d2 = d2/3;
	        d3 = 0;
	        Point3d tmp = new Point3d(d1,d2,d3);
	        ArrayList<Point3d> tmpCir = new ArrayList<Point3d>();

	        tmpCir.addAll(pts);
	        tmpCir.remove(tmpCir.size()-1);
	          
	        if(i == pts.size()-2)     tmpCir.remove(0);
	        else	                                       tmpCir.remove(i+1);
	       
	        tmpCir.add(tmpCir.get(0));
	        if(GGeFunc.IsPointIn(tmpCir, tmp, 1e-6) == 1)	
	            num++;
	    }

	    return(num);
	}

	
	/**************************************************************************
	*    函数：     CalcMedian
	*   功能：     求多边形的中心点
	*  输入：  点集
	*  输出： 返回中心点
	***************************************************************************/

	public static Point3d CalcMedian(ArrayList<Point3d> points)
	{
	 Point3d medianPtn = new Point3d(Point3d.kOrigin);
	                   
	    // Signed area in the input units, so the centroid comes out right for either winding.
	    double s = 0.0;
	    for (int i = 0; i < points.size() - 1; i++)
	    	s += TriangleArea(points.get(0), points.get(i), points.get(i + 1));

	    // Each edge adds (x_i + x_{i+1}) or (y_i + y_{i+1}) times its cross term x_i·y_{i+1} -
	    // x_{i+1}·y_i; the closing edge is included only when the list is closed.
	    for (int i = 0; i < points.size() - 1; i++)
	    {
	    	medianPtn.x += (points.get(i).x + points.get(i + 1).x) * (points.get(i).x * points.get(i+1).y - points.get(i+1).x * points.get(i).y);   //x
	    	medianPtn.y += (points.get(i).y + points.get(i + 1).y) * (points.get(i).x * points.get(i+1).y - points.get(i+1).x * points.get(i).y);   //y
	    }
	    
	    // Example: the closed square (0,0),(2,0),(2,2),(0,2),(0,0) has s = 4 and an x sum of 16 +
	    // 8 = 24, so x = 24 / 24 = 1. A clockwise list flips the signs of both sums and of s
	    // alike.
	    medianPtn.x /= 6*s;
	    medianPtn.y /= 6*s;

	    return medianPtn;	
	}
	
	
	
	/**************************************************************************
	*    函数：    CalcM1
	*   功能：    求不变矩M1
	*  输入：点集
	*  输出：返回不变矩
	***************************************************************************/

	public static double CalcM1(ArrayList<Point3d> pts)
	{
	    double mu20, mu02;

	    Point3d tmp_m=CalcMedian(pts);
	    mu02 = 0;

	    // mu02 is the sum of squared y offsets and mu20 below the sum of squared x offsets, over
	    // the n-1 distinct points of the closed list.
	    for(int i=0; i<pts.size()-1; i++)
	    {
	        mu02 += Math.pow(pts.get(i).y-tmp_m.y, 2);
	    }
	    mu20 = 0;

	    for(int i=0; i<pts.size()-1; i++)
	    {
	        mu20 += Math.pow(pts.get(i).x-tmp_m.x, 2);
	    }

	    return(mu20+mu02);
	}
		
	public static boolean isRightAngle(Point3d a, Point3d b, Point3d c)
	{
		double A, B, C, cosbb;

		B = a.distanceTo(c);
		C = a.distanceTo(b);
		A = c.distanceTo(b);
	    // Angle at b, with B the side opposite it. A cosine under 0.087 in magnitude keeps the
	    // angle within about 5 degrees of 90; for example, sides 3, 4 and 5 give cos 0 and true.
	    cosbb = (A*A+C*C-B*B)/(2*A*C);
    	if(cosbb<0.087 && cosbb>-0.087)
		{
			return true;
		}
    	return false;

	}
	
}
