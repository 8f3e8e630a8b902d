/*
 * Static geometry helpers for drawing code: polar points and angles, projection of a point onto a
 * line and its distance, point-on-segment and point-in-polygon tests, arc bounding boxes, arc/arc
 * and line/arc intersections, polygon area, bulge conversions, and reading or clearing scale and
 * rotation in a Matrix3d. Most results come back through caller-supplied Point3d objects or
 * single-element double arrays, with status given as int or short codes or bitmasks. Znormang is
 * the shared angle normalizer behind the arc extent, intersection and bulge code. Zptlndist backs
 * ProjectToLine, LineMinDist and Zlinexarc, and the PrjMapToLine parameter drives the segment
 * tests and fitSegToSeg. The only shared state is the constants and the two tolerances.
 */
package com.renlalio.cloudlib.drawing;

import java.util.ArrayList;

public class GGeFunc {
	
	final static double PI = 3.1415926535897932384626433832795;
	final static double TWOPI = PI*2.0;
	final static double g_dFuzzPoint = 1.0e-6;  // 点重合容差
	final static double g_dTolReal = 1.0e-8;   // 浮点比较精度;
	
	
	/**
	 * Writes into ptPoint the point dDistance away from the center at dAngle radians, measured
	 * counter-clockwise from +X, and keeps the center's z; e.g. center (1,1), angle PI/2, distance
	 * 2 gives about (1,3).
	 */
	public static void Zpolar(Point3d ptPolarCtr, double dAngle, double dDistance, Point3d ptPoint)
    {
        ptPoint.x = ptPolarCtr.x + Math.cos(dAngle) * dDistance;
        ptPoint.y = ptPolarCtr.y + Math.sin(dAngle) * dDistance;
        ptPoint.z = ptPolarCtr.z;
    }
	
	
	 // 判断是否是镜像变换
    static boolean IsMatrixMirror(Matrix3d mat)
    {
        // 构造X轴和Y轴
        Vector3d vec = new Vector3d(1, 0, 0);
        Vector3d vec2 = new Vector3d(0, 1, 0);

        // 获得变换后的X、Y轴
        vec.transformBy(mat);
        vec2.transformBy(mat);

        // X轴与Y轴的叉积为-Z轴时即为镜像
        Vector3d vec3 = vec.crossProduct(vec2);
        // The transformed X crossed with the transformed Y points along -Z only when the transform
        // flips handedness. The test asks for a dot product within 1e-5 of -1, so it matches
        // mirrors whose X and Y images stay unit length in the XY plane; a mirror that also scales
        // by 2 gives -4 and returns false.
        return Math.abs(1 + Vector3d.kZAxis.dotProduct(vec3)) < 1.0e-5;
    }
    

    /**
     * The sign of the z of the normalized (pt - ptBase) crossed with vDir decides the side in the
     * XY plane; e.g. base (0,0), direction (1,0), pt (0,1) gives z = -1, so a point
     * counter-clockwise of the direction counts as left.
     */
    public static boolean IsPointLeft(Point3d ptBase,Vector3d vDir,Point3d pt )
    {
    	Vector3d vec = pt.SubPoint(ptBase) ;
    	return vec.normalize().crossProduct(vDir).z < 0.0 ; 
    }
    
    /**
     * Returns the direction from ptStart to ptEnd in [0, 2PI); e.g. (0,0) to (0,-1) has atan2
     * -PI/2, which is lifted to 3PI/2.
     */
    public static double Zangle(Point3d ptStart,Point3d ptEnd)
    {
        double angle = 0. ;
        if( ptStart == null || ptEnd == null ) {
            return angle ;
        }
        double dx = ptEnd.x - ptStart.x ;
        double dy = ptEnd.y - ptStart.y ;
        // Points closer than g_dTolReal on both axes have no direction and return 0, the same
        // value a null argument gives.
        if( Math.abs(dx) < g_dTolReal && Math.abs(dy) < g_dTolReal ) {
            angle = 0. ;
        }
        else {
            angle = Math.atan2(dy,dx) ;
            if( angle < 0. ) {
                angle = angle + 2*PI ;
            }
        }
        return angle ;
    }
    
    
    /**
     * Same test for callers that do not need the projection; a scratch point receives it.
     */
    public static boolean  IsPointOnLineSeg(Point3d pt, Point3d lpt1, Point3d lpt2, double dFuzz)
    {
    	Point3d ptPrj = new Point3d() ;
        return IsPointOnLineSeg(pt,lpt1,lpt2,ptPrj,dFuzz) ;
    }
    // 判断点在线段上
    public static boolean  IsPointOnLineSeg(Point3d pt, Point3d lpt1, Point3d lpt2, Point3d ptPrj, double dFuzz)
    {
        // Returns true when pt lies within dFuzz of the segment. ptPrj receives the foot of the
        // perpendicular, except in the degenerate case, where it is written only on success.
        boolean bOn = false ;
        Vector3d vec = lpt2.SubPoint(lpt1) ;
        // A segment shorter than g_dFuzzPoint is treated as the point lpt1, so the test becomes a
        // plain distance check.
        if( vec.length() < g_dFuzzPoint ) {
            // 线是一个点
            if( pt.distanceTo(lpt1) < dFuzz ) {
                ptPrj.set(lpt1);
                bOn = true ;
            }
            else {
                bOn = false ;
            }
        }
        else
        {
            vec = vec.normalize();
            // ptt1 and ptt2 are the ends pushed outward along the unit direction, and their
            // parameters on the line bound the accepted range, so a point slightly past an end
            // still counts. For a length-10 segment pushed out by 0.5, the bounds are -0.05 and
            // 1.05.
            Point3d ptt1 = lpt1.subtract(vec.scale(dFuzz));
            Point3d ptt2 = lpt2.plus(vec.scale(dFuzz));
            double dVal1 = PrjMapToLine(ptt1, lpt1, lpt2);
            double dVal2 = PrjMapToLine(ptt2, lpt1, lpt2);

            // pt到直线投影的位置必须在线上
            double dVal = PrjMapToLine(pt, lpt1, lpt2, ptPrj);
            // The extra 1e-10 keeps a point that sits exactly on a bound from being lost to
            // rounding.
            bOn = dVal > dVal1 - 1.0e-10 && dVal <= 1.0e-10 + dVal2;

            // A foot inside the range is not enough: the perpendicular distance must also be at
            // most dFuzz, or a point far off to the side would pass.
            if (bOn)
            {

                // 位置是在线上，但是实际意义上，点是不在线上的，即点到axis上的距离大于dFuzz。
                if (!(ptPrj.distanceTo(pt) <= dFuzz))
                    bOn = false;
            }
        }

        return  bOn;
    }
    
    //  计算弧的包络框
    public static void Zarcextent(Point3d cc,double rr,double sa,double ea,Point3d ll,Point3d ur)
    {
        // Fills ll with the minimum and ur with the maximum x and y of the counter-clockwise arc
        // from sa to ea, and does not write z. The box starts from the two endpoints and grows to
        // cc +- rr on each axis whose extreme angle (0, PI/2, PI, 3PI/2) the sweep passes. E.g.
        // sa=0, ea=PI gives x from cc.x-rr to cc.x+rr and y from cc.y to cc.y+rr. Equal angles
        // give a zero sweep, so the box collapses to one point.
        Point3d [] apa = { new Point3d() , new Point3d() } ;
        short bigx, bigy ;
        double ar1 ;
        double d, d1 ;

        if( rr < 0. ) {
            rr = -rr ;
        }
        //  归一化处理
        double [] res = Znormang(sa, ea) ;
        // After Znormang, d lies in [0, 2PI) and d1 in [d, d+2PI); every extreme test below
        // depends on this.
        d = res[0] ;
        d1 = res[1] ;
        //  确定起点和终点
        apa[0].x = cc.x + Math.cos(d) * rr ;
        apa[0].y = cc.y + Math.sin(d) * rr ;
        apa[1].x = cc.x + Math.cos(d1) * rr ;
        apa[1].y = cc.y + Math.sin(d1) * rr ;
        // bigx and bigy give the index of the endpoint with the larger x or y; the other index
        // gives the smaller one.
        bigx = (short) (apa[1].x > apa[0].x ? 1 : 0) ;
        bigy = (short) (apa[1].y > apa[0].y ? 1 : 0) ;
        //  确定下右点的坐标
        if( d1 > TWOPI ) {  //  确定下右点X坐标
            ur.x = cc.x + rr ;
        }
        else {
            ur.x = apa[bigx].x ;
        }
        // Each extreme angle below d is moved up by 2PI so it is compared inside the arc's window,
        // and if d1 goes past it the arc reaches that extreme. E.g. d=3PI/2, d1=5PI/2 shifts PI/2
        // to 5PI/2; d1 does not exceed that, so ur.y comes from an endpoint.
        ar1 = PI/2. ;  //  确定下右点Y坐标
        if( ar1 < d ) {
            ar1 += TWOPI ;
        }
        if( d1 > ar1 ) {
            ur.y = cc.y + rr ;
        }
        else {
            ur.y = apa[bigy].y ;
        }
        ar1 = PI ;  //  确定上左点X坐标
        if( ar1 < d ) {
            ar1 += TWOPI ;
        }
        if( d1 > ar1 ) {
            ll.x = cc.x - rr ;
        }
        else {
            ll.x = apa[bigx==1?0:1].x ;
        }
        ar1 = 3 * PI/2. ;  //  确定上左点Y坐标
        if( ar1 < d ) {
            ar1 += TWOPI ;
        }
        if( d1 > ar1 ) {
            ll.y = cc.y - rr ;
        }
        else {
            ll.y = apa[bigy==1?0:1].y ;
        }
    }
    
    /**
     * Returns the parameter of pt's foot on the line from lpt1 to lpt2: 0 at lpt1, 1 at lpt2, and
     * unbounded either way. E.g. pt (5,3) on (0,0)-(10,0) gives 0.5. Equal endpoints give 0/0,
     * which is NaN.
     */
    public static double PrjMapToLine(Point3d pt,Point3d lpt1,Point3d lpt2)
    {
        Vector3d AC = pt.SubPoint(lpt1);
        Vector3d AB = lpt2.SubPoint(lpt1);
        double r = AC.dotProduct(AB) / AB.sqrLength();
        return r ;
    }

    /**
     * Computes the same parameter and also sets ptPrj to lpt1 + r*(lpt2 - lpt1), the foot itself.
     */
    public static double PrjMapToLine(Point3d pt,Point3d lpt1,Point3d lpt2,Point3d ptPrj)
    {
        Vector3d AC = pt.SubPoint(lpt1);
        Vector3d AB = lpt2.SubPoint(lpt1);
        double r = AC.dotProduct(AB) / AB.sqrLength();
        ptPrj.set(lpt1.plus(AB.scale(r)));
        return r ;
    }

    /**
     * Returns the distance from pt to the infinite line and writes the foot into project; the
     * status from Zptlndist is dropped. A null input or a zero-length line leaves project
     * unchanged and returns 0, the array's initial value.
     */
    public static double ProjectToLine(Point3d pt, Point3d lpt1, Point3d lpt2, Point3d project)
    {
    	double[] dDist = new double[1] ;
        Zptlndist(pt, lpt1, lpt2, dDist, project) ;
        return dDist[0] ;
    }

    //      求最小点对宽
    static int  LineMinDist(GSSeg seg1, GSSeg seg2, Point3d ptInt1, Point3d ptInt2)
    {
        // 两条线段相交，则返回线段重叠点对。
        // 两条线段不相交，则返回端点与垂足构成的最近点对
        Point3d ptIntt1 = new Point3d() ;
        // Returns 0 when a nearest pair is found, 1 when intersectWith reports false (the outputs
        // are untouched), and 2 when neither chosen endpoint has a perpendicular foot inside the
        // other segment.
        Point3d ptIntt2 = new Point3d() ;
        Point3d ptTemp1 = new Point3d() ;
        Point3d ptTemp2 = new Point3d() ;
        int [] nNum = new int[2] ;
        if( seg1.intersectWith(seg2, ptIntt1, ptIntt2, nNum, 3 ) == false ) {
            return 1;
        }
        else {
            // 找不到重叠点，必有一条线延长线上有交点
            boolean bIs1 = false, bIs2 = false;
            // 线段相交
            if( seg1.IsPointOn(ptIntt1, ptInt1, 1) && seg2.IsPointOn(ptIntt1, ptInt2, 1) ) {
                return 0;
            }
            // 交点个数不可能大于1个
            assert( nNum[0] == 1 ) ;
            // 一条的延长线与复制线相交
            // 不可能2个端点都相交，除非幅宽为0
            if( seg1.m_ptStart.distanceTo(ptIntt1) < seg1.m_ptEnd.distanceTo(ptIntt1) ) {
                // For each segment, the endpoint nearer the intersection point becomes its
                // candidate, because for segments that do not cross, the closest approach involves
                // an end.
                ptInt1.set(seg1.m_ptStart);
            }
            else {
                ptInt1.set(seg1.m_ptEnd);
            }
            if( seg2.m_ptStart.distanceTo(ptIntt1) < seg2.m_ptEnd.distanceTo(ptIntt1) ) {
                ptInt2.set(seg2.m_ptStart);
            }
            else {
                ptInt2.set(seg2.m_ptEnd);
            }
            // Each candidate is dropped onto the other segment, and Zptlndist returns 1 only when
            // that foot lies between the other segment's ends. The shared dist slot is not read
            // afterwards.
            double []dist = new double[1] ;
            // 找到一端的垂足(必在线段上内)
            if( Zptlndist(ptInt1, seg2.m_ptStart, seg2.m_ptEnd, dist, ptTemp1) == 1 ) {
                bIs1 = true;
            }
            if( Zptlndist(ptInt2, seg1.m_ptStart, seg1.m_ptEnd, dist, ptTemp2) == 1 ){
                bIs2 = true;
            }
            // 只有1个垂足点
            if( bIs1 == true && bIs2 == false )  {
                ptInt2.set(ptTemp1);
            }
            else if( bIs1 == false && bIs2 == true ){
                ptInt1.set(ptTemp2);
            }
            else if( bIs1 == true&& bIs2 == true ){
                // 2个都在线段上
                if( ptTemp1.distanceTo(ptInt1) < ptTemp2.distanceTo(ptInt2) ) {
                    ptInt2.set(ptTemp1);
                }
                else {
                    ptInt1.set(ptTemp2);
                }
            }
            else {
                // 都为延长线上的点
                return 2;
            }
        }

        return 0;
    }

    // 点到直线的垂足

    /***************************************************************
     * Compute the perpendicular distance from a point to a line as
     * well as the point of intersection with that line & the status.
     * （计算点到直线的垂直距离及与直线的交点pp0点至p0p1的垂足）
     * *************************************************************/
    public static short Zptlndist(
    Point3d pp,      // point in question
    Point3d p0,      // 1st point on line
    Point3d p1,      // 2nd point on line
    double [] dist,  // optional ptr to the perpendicular distance
    Point3d ii       // optional - pointer to the point along
                     // the line intersected by the perpendicular
    )
    {
        Point3d p0p1u = new Point3d(),p0pp = new Point3d(),wii = new Point3d() ;
        Point3d ap1 = new Point3d() ;
        int   fi1, fi2, rc ;
        double   wdist, ar1 ;

        // Return codes are -2 for a null point, -1 for a zero-length line (ii and dist are left
        // unwritten), 0 when the foot lies on the line outside p0 to p1, and 1 when it lies
        // between them. E.g. with p0 (0,0) and p1 (10,0), pp (5,3) gives foot (5,0), distance 3
        // and code 1, while pp (12,3) gives foot (12,0) and code 0.
        rc = -2 ;

        if( pp==null || p0==null || p1==null ) {
            return((short)rc) ;
        }

        p0p1u.x = p1.x - p0.x ;
        p0p1u.y = p1.y - p0.y ;
        p0p1u.z = p1.z - p0.z ;

        p0pp.x = pp.x - p0.x ;
        p0pp.y = pp.y - p0.y ;
        p0pp.z = pp.z - p0.z ;

        fi1 = fi2 = 0 ;
        wdist = Math.sqrt(p0pp.x*p0pp.x + p0pp.y*p0pp.y +
            p0pp.z*p0pp.z) ;
        ar1 = Math.sqrt(p0p1u.x*p0p1u.x + p0p1u.y*p0p1u.y + p0p1u.z*p0p1u.z) ;
        // Only an exactly zero length takes the degenerate branch; a very short line is still
        // divided through.
        if( ar1 == 0. ) {
            wii.x = p0.x ;
            wii.y = p0.y ;
            wii.z = p0.z ;
            rc = -1 ;
        }
        else {
            p0p1u.x /= ar1 ;
            p0p1u.y /= ar1 ;
            p0p1u.z /= ar1 ;

            // ar1 now holds the signed length of p0pp along the unit direction, so wii is the foot
            // of the perpendicular.
            ar1 = p0pp.x * p0p1u.x + p0pp.y * p0p1u.y + p0pp.z * p0p1u.z ;
            wii.x = p0.x + p0p1u.x * ar1 ;
            wii.y = p0.y + p0p1u.y * ar1 ;
            wii.z = p0.z + p0p1u.z * ar1 ;

            ap1.x = pp.x - wii.x ;
            ap1.y = pp.y - wii.y ;
            ap1.z = pp.z - wii.z ;
            wdist = Math.sqrt(ap1.x*ap1.x + ap1.y*ap1.y + ap1.z*ap1.z) ;
            //  确定主轴
            fi1 = 0 ;
            // The dominant axis of the direction is picked so the between-ends test uses the
            // coordinate that actually changes along the line; on a vertical line every x offset
            // would be zero. The foot is between the ends when its offsets from p0 and p1 on that
            // axis have a product of at most 0.
            if( Math.abs(p0p1u.y) > Math.abs(p0p1u.x) ) {
                fi1 = 1 ;
            }
            if( fi1 == 0 ) {
                if( Math.abs(p0p1u.z) > Math.abs(p0p1u.x) ) {
                    fi1 = 2 ;
                }
            }
            else {
                if( Math.abs(p0p1u.z) > Math.abs(p0p1u.y) ) {
                        fi1 = 2 ;
                }
            }
            //  检查
            if( fi1 == 0 ) {
                fi2 = (short) ((wii.x - p0.x) * (wii.x - p1.x) <= 0.0 ? 1:0) ;
            }
            else if( fi1 == 1 ) {
                fi2 = (short) ((wii.y - p0.y) * (wii.y - p1.y) <= 0.0 ? 1:0) ;
            }
            else if( fi1 == 2 ) {
                fi2 = (short) ((wii.z - p0.z) * (wii.z - p1.z) <= 0.0 ? 1:0) ;
            }
            //  填写输出参数
            if( ii != null ) {
                ii.x = wii.x ;
                ii.y = wii.y ;
                ii.z = wii.z ;
            }
            if( dist != null ) {
                dist[0] = wdist ;
            }

            if(fi2 == 0) {
                rc = 0 ; // 点在直线上,但不在线段上
            }
            else {
                rc = 1 ; // 点在直线上,在线段上中“是”位
            }
        }

        return((short)rc) ;
    }
    

    /***************************************************************
     * Normalize two angles.
     * 角度标准化
     * *************************************************************/
    public static double [] Znormang(
    double a1,     // 1st angle
    double a2      // 2nd angle
    )
    {
        // Returns {a1, a2} with a1 in [0, 2PI) and a2 in [a1, a1+2PI), both within g_dTolReal, so
        // a2 - a1 is the counter-clockwise sweep. E.g. (3PI/2, PI/2) gives (3PI/2, 5PI/2), and
        // (-PI/2, 0) gives (3PI/2, 2PI).
        double ar1 ;
        //  消除掉周波数
        ar1 = 100000 * TWOPI ;
        while( a1 > ar1 ) a1 -= ar1 ; //  小于100000 * TWOPI
        while( a1 < -ar1 ) a1 += ar1 ;
        // The coarse steps of 100000 and then 1000 periods keep the single-period loops below
        // short for huge inputs.
        ar1 = 1000 * TWOPI ;
        while( a1 > ar1 ) a1 -= ar1 ; //  小于1000 * TWOPI
        while( a1 < -ar1 ) a1 += ar1 ;

        // Values within g_dTolReal of a bound are left alone, so -1e-9 stays -1e-9 and 2PI+1e-9 is
        // not wrapped to 1e-9.
        if( (a1+g_dTolReal) < 0 ) {  //  化到0到2PI之间
            do {
                a1 += TWOPI ;
            }
            while( (a1+g_dTolReal) < 0 ) ;
        }
        else if( (a1-g_dTolReal) >= TWOPI ) {
            do {
                a1 -= TWOPI ;
            }
            while( (a1-g_dTolReal) >= TWOPI ) ;
        }

        ar1 = 100000 * TWOPI ;
        while( a2 > ar1 ) a2 -= ar1 ;
        while( a2 < -ar1 ) a2 += ar1 ;
        ar1 = 1000 * TWOPI ;
        while( a2 > ar1 ) a2 -= ar1 ;
        while( a2 < -ar1 ) a2 += ar1 ;
        if( (a2+g_dTolReal) < 0 ) {
            do {
                a2 += TWOPI ;
            }
            while( (a2+g_dTolReal) < 0 ) ;
        }
        else if( (a2-g_dTolReal) >= TWOPI ) {
            do {
                a2 -= TWOPI ;
            }
            while( (a2-g_dTolReal) >= TWOPI ) ;
        }

        // a2 is lifted by one period only when it trails a1 by more than the tolerance, so equal
        // angles give a zero sweep rather than a full circle.
        if( a2 < a1 && Math.abs(a2-a1) > g_dTolReal ) {  //  使终止角不小于起始角
            a2 += TWOPI ;
        }

        double [] result = { a1, a2 } ;
        
        return result ;
    }


    /***************************************************************
     * Calculate the intersection of two arcs.
     * 计算两圆弧的交点
     * *************************************************************/
    public static int  Zarcxarc(
    Point3d c0,          //  1st arc center
    double r0,          //  1st arc radius
    double start0,       //  1st arc start angle
    double end0,         //  1st arc end angle
    Point3d c1,         //  2nd arc center
    double r1,          //  2nd arc radius
    double start1,       //  2nd arc start angle
    double end1,         //  2nd arc end angle
    Point3d i0,         //  first intersection pt
    Point3d i1          //  second intersection pt
    )
    {
        // Returns -1 when the circles do not meet. Otherwise it returns a bitmask: 1 when i0 lies
        // on the first arc, 2 when i0 lies on the second, and 4 and 8 the same for i1. Both points
        // are written even if neither lies on an arc, and tangent circles give i0 equal to i1.
        // Arcs run counter-clockwise from start to end, in radians.
        double  ar1, ar2, i0ang, i1ang, sep ;
        double  cs, dx, dy;
        double  a0_0, a0_1, i00ang, w0 ;
        double d2, d3 ;
        int  rc, i0ona0, i1ona0, i0ona1, i1ona1 ;

        // Only x and y are solved; both outputs take the second center's z.
        i1.z = c1.z ;
        i0.z = c1.z ;
        //  确定两圆弧之间的距离
        if( r0 < 0. ) {
            r0 = -r0 ;
        }
        if( r1 < 0. ) {
            r1 = -r1 ;
        }
        dx = c1.x - c0.x ;
        dy = c1.y - c0.y ;
        // The circles count as missing when either radius is near zero, the centers are farther
        // apart than r0+r1, one circle lies inside the other, or the centers coincide, each judged
        // within g_dTolReal.
        sep = Math.sqrt(dx*dx + dy*dy) ;
        //  检查是否有解
        if( r0 < g_dTolReal || r1 < g_dTolReal || r0+r1 < sep-g_dTolReal ||
            Math.abs(r0-r1) > sep+g_dTolReal ||
            sep < g_dTolReal ) {
            // 无解
            rc = -1 ;
        }
        else {
            //  计算交点
            ar1 = r0 + sep ;
            // cs is the cosine of the angle at c0 between the center line and an intersection,
            // from the law of cosines: ((r0+sep)^2 - r1^2)/(2 sep r0) - 1 equals (r0^2 + sep^2 -
            // r1^2)/(2 sep r0).
            cs = (ar1+r1)*(ar1-r1)/(2.*sep*r0) - 1. ;
            // The slack above 1 absorbs rounding for tangent circles.
            if( Math.abs(cs) > 1.00000001 ) {
                // 无交点
                rc = -1 ;
            }
            else {
                // After scaling, cs is the distance from c0 to the chord midpoint along the center
                // line and ar2 is the half chord, both divided by sep so they can multiply (dx,
                // dy) directly. E.g. c0 (0,0), r0 5, c1 (8,0), r1 5 gives cs 0.8 then 4, ar1 0.5
                // and ar2 3/8, so i0 is (4,3) and i1 is (4,-3). i0 is the one to the left of the
                // direction from c0 to c1.
                cs *= r0 ;
                ar1 = cs/sep ;
                ar2 = r0*r0 - cs*cs ;
                // A negative value here is a near-tangent case rounded below zero; clamping puts
                // both points on the chord midpoint.
                if( ar2 < 0. ) {
                    ar2 = 0. ;
                }
                else {
                    ar2 = Math.sqrt(ar2) ;
                }
                ar2 /= sep ;
                i0.x = c0.x + ar1 * dx - ar2 * dy ;
                i1.x = c0.x + ar1 * dx + ar2 * dy ;
                i0.y = c0.y + ar1 * dy + ar2 * dx ;
                i1.y = c0.y + ar1 * dy - ar2 * dx ;
                //  检查交点是否在两圆弧上
                double [] result = Znormang(start0, end0) ;
                // For each arc, start and end are normalized, and then each intersection angle is
                // re-based with Znormang so it lies in [start, start+2PI). A point is on the arc
                // when that angle does not pass the normalized end; w0 and d3 are the start passed
                // through Znormang again. With the circles above and arcs 0..PI/2 and PI/2..PI, i0
                // lies at 0.64 rad from c0 and 2.50 rad from c1, and i1 lies on neither arc, so
                // the result is 3.
                a0_0 = result[0] ;
                a0_1 = result[1] ;
                ar1 = i0.y - c0.y ;  //  1st intersection point
                ar2 = i0.x - c0.x ;
                i0ang = Zatan2(ar1,ar2) ;
                result = Znormang(a0_0, i0ang) ;
                i00ang = result[0] ;
                i0ang = result[1] ;
                ar1 = i1.y - c0.y ;  //  2nd intersection point
                ar2 = i1.x - c0.x ;
                i1ang = Zatan2(ar1,ar2) ;
                result = Znormang(i00ang, i1ang) ;
                w0 = result[0] ;
                i1ang = result[1] ;
                if( i0ang >= w0-g_dTolReal && i0ang <= a0_1+g_dTolReal ) {
                    i0ona0 = 1 ;
                }
                else {
                    i0ona0 = 0 ;
                }
                if( i1ang >= w0-g_dTolReal && i1ang <= a0_1+g_dTolReal ) {
                    i1ona0 = 1 ;
                }
                else {
                    i1ona0 = 0 ;
                }

                result = Znormang(start1, end1) ;
                a0_0 = result[0] ;
                a0_1 = result[1] ;
                ar1 = i0.y - c1.y ;
                ar2 = i0.x - c1.x ;
                i0ang = Zatan2(ar1,ar2) ;
                result = Znormang(a0_0, i0ang) ;
                d2 = result[0] ;
                i0ang = result[1] ;
                ar1 = i1.y - c1.y ;
                ar2 = i1.x - c1.x ;
                i1ang = Zatan2(ar1,ar2) ;
                result = Znormang( d2, i1ang) ;
                d3 = result[0] ;
                i1ang = result[1] ;
                if( i0ang >= d3-g_dTolReal && i0ang <= a0_1+g_dTolReal ) {
                    i0ona1 = 1 ;
                }
                else {
                    i0ona1 = 0 ;
                }
                if( i1ang >= d3-g_dTolReal && i1ang <= a0_1+g_dTolReal ) {
                    i1ona1 = 1 ;
                }
                else {
                    i1ona1 = 0 ;
                }
                rc = i0ona0 ;
                if( i0ona1 == 1 ) {
                    rc |= 2 ;
                }
                if( i1ona0 == 1 ) {
                    rc |= 4 ;
                }
                if( i1ona1 == 1 ) {
                    rc |= 8 ;
                }
            }  //  end else
        }  //  end else

        return( rc ) ;
    }

    /***************************************************************
     * An atan2 function that returns a sensible value and
     * doesn't complain.
     * *************************************************************/
    public static double Zatan2(
    double yy,    // in: value to be top of ratio
    double xx     // in: value to be bottom of ratio
    )
    {
        // Returns atan2(yy, xx) lifted into [0, 2PI). Inputs both below 1e-300 in magnitude give
        // 0, and a tiny xx or a |yy|/|xx| ratio above 1e300 gives PI/2 or -PI/2 by the sign of yy.
        // The callers in this class pass the result through Znormang, which turns -PI/2 into
        // 3PI/2.
        short inf ;
        double fd1, fd2, dmin ;
        short dexp = 300 ;  // maximum order of exponent acceptable

        // don't even try if yy and xx are < about 1.e-300
        dmin = 1.e-300 ;
        if( (Math.abs(xx) )  < dmin )
        {
            if(  (Math.abs(yy)   ) < dmin ) {
            	return( 0.0) ; //  return 0
            }
            else {
                inf = 1 ;
            }
        }
        else
        {
            inf = 0 ;
            if( dexp != 0 )
            {
                if(  (Math.abs(yy) ) >= dmin )
                {
                    fd1 = Math.log10(Math.abs(yy)) ;
                    fd2 = Math.log10(Math.abs(xx)) ;
                    // Comparing log10 values tests the ratio against 10^300 without forming the
                    // ratio itself.
                    if( fd1 - fd2 > dexp )
                    {
                        inf = 1 ;
                    }
                }
            }
        }

        if( inf == 1 )
        {
            fd1 = (yy > 0.0) ? PI/2. : -PI/2. ;
        }
        else
        {
            fd1 = Math.atan2(yy,xx) ;
            if( fd1 < 0. ) {
                fd1 += 2*PI ;  //  0-2PI
            }
        }

        return(fd1) ;
    }

    /***************************************************************
     * Calculate the intersection of a line and an arc.
     * 直线与圆弧的交点
     * *************************************************************/
    public static int Zlinexarc(
    Point3d p0,          //  line start point
    Point3d p1,          //  line end point
    Point3d cc,          //  arc center
    double rr,          //  arc radius
    double start,        //  arc start angle
    double end,          //  arc end angle
    Point3d i0,          //  1st intersection point
    Point3d i1           //  2nd intersection point
    )
    {
        // Returns -1 for a near-zero radius, a null or zero-length line, or a line farther from cc
        // than rr. Otherwise it returns a bitmask like Zarcxarc's: 1 when i0 lies on segment
        // p0-p1, 2 when i0 lies on the arc, and 4 and 8 the same for i1. The line is treated as
        // infinite while solving, and the segment is checked only afterwards.
        Point3d ap1 = new Point3d();
        double []ss = new double[1] ;
        double  a0, a1, dx, dy, dxl, dyl, ar1, ar2 ;
        double  eps, dd, e0, e1 ;
        int  rc = 0 ;
        int  i0onl, i1onl, i0ona, i1ona ;

        // The outputs are solved in x and y only and get z 0.
        i1.z = i0.z = 0. ;
        //  确定最小垂足点
        if( rr < 0. ) {
            rr = -rr ;
        }
        if( rr < g_dTolReal ) {
            return -1 ;
        }
        if( Zptlndist(cc, p0, p1, ss, ap1) < 0) {
            return -1 ;
        }
        // dd is the squared half chord, and eps accepts a miss of up to g_dTolReal*rr^2 as a
        // tangent touch. E.g. rr 5 at distance 3 gives dd 16, so the half chord is 4.
        dd = rr*rr - ss[0]*ss[0] ;  //  确定两个交点
        eps = -g_dTolReal*rr*rr ;
        if( dd < eps ) {
            return -1 ;
        }
        if( dd >= 0. ) {
            dd = Math.sqrt(dd) ;
        }
        else {
            dd = 0. ;  //  弧与线恰好相切
        }
        dxl = p1.x - p0.x ;
        dyl = p1.y - p0.y ;
        // When the center is off the line, the vector from cc to the foot (length ss) is turned 90
        // degrees and scaled by halfchord/ss. E.g. cc (0,0), rr 5 and the line (-10,3)-(10,3) give
        // foot (0,3) and scale 4/3, so i0 is (-4,3) and i1 is (4,3). A line through the center
        // instead steps rr along its own direction both ways.
        if( ss[0]/rr > g_dTolReal ) {
            dd = dd / ss[0] ;  //  ss是直线到弧心的距离
            dx = ap1.x - cc.x ;
            dy = ap1.y - cc.y ;
            ar1 = dd * dy ;
            i0.x = ap1.x - ar1 ;
            i1.x = ap1.x + ar1 ;
            ar1 = dd * dx ;
            i0.y = ap1.y + ar1 ;
            i1.y = ap1.y - ar1 ;
        }
        else {
            ar1 = Math.sqrt(dxl*dxl + dyl*dyl ) ;
            ar1 = rr / ar1 ;  //  ar1代回到单位矢量的系数
            ar2 = dxl * ar1 ;
            i0.x = cc.x + ar2 ;
            i1.x = cc.x - ar2 ;
            ar2 = dyl * ar1 ;
            i0.y = cc.y + ar2 ;
            i1.y = cc.y - ar2 ;
        }
        //  确定交点是否在线段上
        if( Math.abs(dxl) > Math.abs(dyl) ) {  //  以较大的方向为基准进行判断
            // Segment membership uses the axis on which the line changes most. An intersection is
            // on the segment when its offsets from p0 and p1 on that axis have a product of at
            // most g_dFuzzPoint, a tolerance in squared units; in the example, i0 gives
            // (-4+10)(-4-10) = -84, so it is on.
            if( (i0.x-p0.x) * (i0.x-p1.x) <= g_dFuzzPoint ) {
                i0onl = 1 ;
            }
            else {
                i0onl = 0 ;
            }
            if( (i1.x-p0.x) * (i1.x-p1.x) <= g_dFuzzPoint ) {
                i1onl = 1 ;
            }
            else {
                i1onl = 0 ;
            }
        }
        else {
            if( (i0.y-p0.y) * (i0.y-p1.y) <= g_dFuzzPoint ) {
                i0onl = 1 ;
            }
            else {
                i0onl = 0 ;
            }
            if( (i1.y-p0.y) * (i1.y-p1.y) <= g_dFuzzPoint ) {
                i1onl = 1 ;
            }
            else {
                i1onl = 0 ;
            }
        }
        //  确定交点是否在圆弧上 ，首先对角度进行处理
        double [] result = Znormang(start, end) ;
        // The arc's start and end are normalized, and each intersection angle is re-based to
        // [start, start+2PI), so comparing it with the end alone decides membership. In the
        // example with an arc 0..PI, i0 at 2.50 rad and i1 at 0.64 rad both pass; with both also
        // on the segment, the result is 15.
        a0 = result[0] ;
        a1 = result[1] ;
        ar1 = i0.y - cc.y ;  //  确定交点0
        ar2 = i0.x - cc.x ;
        e0 = Zatan2(ar1,ar2) ;  //  算出交点0的角度
        result = Znormang(a0, e0) ;
        a0 = result[0] ;
        e0 = result[1] ;
        ar1 = i1.y - cc.y ;
        ar2 = i1.x - cc.x ;
        e1 = Zatan2(ar1,ar2) ;  //  算出交点1的角度
        result = Znormang(a0,e1) ;
        a0 = result[0] ;
        e1 = result[1] ;
        //  确定交点是否在范围内
        if( e0 <= a1+g_dTolReal ) {
            i0ona = 1 ;
        }
        else {
            i0ona = 0 ;
        }
        if( e1 <= a1+g_dTolReal ) {
            i1ona = 1 ;
        }
        else {
            i1ona = 0 ;
        }
        rc = i0onl ;  //  确定返回值
        if( i0ona == 1 ) {
            rc |= 2 ;
        }
        if( i1onl == 1 ) {
            rc |= 4 ;
        }
        if( i1ona == 1 ) {
            rc |= 8 ;
        }

        return( rc ) ;
    }
    
    /**
     * Distance test against the infinite line through lpt1 and lpt2, so, unlike IsPointOnLineSeg,
     * points beyond the ends also pass.
     */
    static boolean  IsPointOnLine(Point3d pt, Point3d lpt1, Point3d lpt2, double dFuzz)
    {
    	Point3d ii = new Point3d();
        PrjMapToLine(pt,lpt1,lpt2,ii) ;
        return ii.distanceTo(pt) <= dFuzz ;
    }
    
    /**
     * Same test, keeping the foot in ptPrj for the caller.
     */
    static boolean  IsPointOnLine(Point3d pt, Point3d lpt1, Point3d lpt2, Point3d ptPrj, double dFuzz)
    {
        PrjMapToLine(pt,lpt1,lpt2,ptPrj) ;
        return ptPrj.distanceTo(pt) <= dFuzz ;
    }
    
    
    /**
     * Sums the trapezoid under each edge, including the closing edge from the last point to the
     * first, and returns the absolute value so either winding gives a positive area. Fewer than
     * three points return -1, and only x and y are used. E.g. for (0,0),(1,0),(1,1),(0,1), the
     * edge from (1,1) to (0,1) adds -1 and the others add 0, giving 1.
     */
    public static double Zllarea(ArrayList<Point3d> ptsll)
    {
        int n = ptsll.size() ;
        if(n>=3) {
            double dArea = 0;
            for(int i=0;i<n;i++)
            {
                double d = (ptsll.get((i + 1) % n).x - ptsll.get(i).x);
                double y = ptsll.get(i).y;
                dArea += (ptsll.get((i + 1) % n).y + y) * d / 2.0;
            }
            if (dArea < 0) dArea = -dArea;
            return dArea;
        }
        return -1 ;
    }
    
    /// <summary>
    /// 判断一个点是否在区域中.(返回2代表在边界)
    /// （不要求区域闭合）
    /// </summary>
    public static int IsPointIn(ArrayList<Point3d> poly, Point3d point, double dFuzz)
    {
    	// Copies the list into an array and delegates; the result is 1 inside, 0 outside and 2 on
    	// the boundary.
    	Point3d[] array = new Point3d[poly.size()] ;
    	poly.toArray(array) ;

        return IsPointIn(array, poly.size(), point,dFuzz) ;
    }
    /**
     * 判断一个点是否在区域中（不要求区域闭合）
     * 可以设置边界判定误差
     * @param poly 判定的多边形
     * @param n 多边形顶点数
     * @param point 待判定的点
     * @param dFuzz 边界误差
     * @return 1在多边形内，0在多边形外，2在边界上
     */
    public static int IsPointIn(Point3d[] poly, int n, Point3d point, double dFuzz)
    {
        int i, j, c = 0;
        // Boundary edges are checked first, so a point on an edge returns 2 before the ray test
        // runs. Edges shorter than g_dFuzzPoint are skipped, which also drops the zero-length
        // closing edge of a polygon whose last point repeats the first.
        for (i = 0; i < n; i++)
        {
            if( poly[i].distanceTo(poly[(i+1)%n]) < g_dFuzzPoint ) {
                continue ;
            }
            if(IsPointOnLineSeg(point,poly[i],poly[(i+1)%n],dFuzz)){
                return 2;
            }
        }
        // 射线法判断点是否在多边形内
        for (i = 0, j = n - 1; i < n; j = i++)
        {
            // Even-odd ray casting toward +x: each edge whose half-open y range contains point.y
            // and whose crossing lies right of the point flips c. The half-open test counts a
            // shared vertex once and excludes horizontal edges, so the division never sees equal
            // y. E.g. for the square (0,0),(10,0),(10,10),(0,10) and point (5,5), only the edge at
            // x = 10 is crossed to the right, so c ends at 1.
            if ((((poly[i].y <= point.y) && (point.y < poly[j].y))
                    || ((poly[j].y <= point.y) && (point.y < poly[i].y)))
                    && (point.x < ((poly[j].x - poly[i].x) * (point.y - poly[i].y) / (poly[j].y - poly[i].y) + poly[i].x)))
                c = 1 - c;
        }
        return c;
    }
    
    public static Point3d MidPoint(Point3d pt1,Point3d pt2)
    {
        return new Point3d((pt1.x+pt2.x)/2,(pt1.y+pt2.y)/2,(pt1.z+pt2.z)/2) ;
    }
    
    /**
     * 计算将指定线段对齐到参考线段所需的偏移量
     * @param segOn  指定线段
     * @param segInner 参考线段
     * @param lstSegAll 全部参考线段
     * @param vOffset 输出的偏移量
     * @return 是否需要调整
     */
    public static boolean fitSegToSeg(GSSeg segOn, GMWallInnerSeg segInner,
                                      ArrayList<GMWallInnerSeg> lstSegAll, Vector3d vOffset)
    {
        // Computes in vOffset the move that snaps segOn onto an endpoint of segInner or of a
        // segment in lstSegAll. When no snap applies, it returns false and leaves vOffset
        // untouched. The thresholds are fixed at 150 for endpoint snaps and 500 for the fallback
        // search, in drawing units. Both ends of segOn are first projected onto segInner's line,
        // giving parameters and feet.
        Vector3d vDir = new Vector3d() ;
        boolean bNeedAdjust = true ;
        Point3d ptPos1 = new Point3d(), ptPos2 = new Point3d() ;
        double dVal1 = PrjMapToLine(segOn.m_ptStart, segInner.m_ptStart, segInner.m_ptEnd, ptPos1) ;
        double dVal2 = PrjMapToLine(segOn.m_ptEnd, segInner.m_ptStart, segInner.m_ptEnd, ptPos2) ;

        // 两个点都正投影在参考墙上
        double dS = 10e9, dE = 10e9 ;
        // When both feet lie on segInner, each end measures from its foot to the nearer inner
        // endpoint, and the end with the smaller distance, if under 150, moves onto that endpoint.
        // A foot exactly at 0.5 matches neither branch and keeps 10e9. E.g. inner (0,0)-(1000,0)
        // and segOn (100,50)-(600,50) give parameters 0.1 and 0.6, dS 100 and dE 400, so the
        // offset is (-100,-50).
        if( dVal1 >= 0 && dVal1 <= 1 && dVal2 >= 0 && dVal2 <= 1 ) {

            if( Math.abs(dVal1) < Math.abs(1 - dVal1) ) {
                dS = ptPos1.distanceTo(segInner.m_ptStart) ;
            }
            else if( Math.abs(dVal1) > Math.abs(1 - dVal1) ){
                dS = ptPos1.distanceTo(segInner.m_ptEnd) ;
            }

            if( Math.abs(dVal2) < Math.abs(1 - dVal2) ) {
                dE = ptPos2.distanceTo(segInner.m_ptStart) ;
            }
            else if( Math.abs(dVal2) > Math.abs(1 - dVal2) ) {
                dE = ptPos2.distanceTo(segInner.m_ptEnd) ;
            }




            if( Math.min(dS, dE) < 150 ) {

                if( dS < dE ) {
                    if( Math.abs(dVal1) < Math.abs(1 - dVal1) ) {
                        vDir = segInner.m_ptStart.SubPoint(segOn.m_ptStart) ;
                    }
                    else {
                        vDir = segInner.m_ptEnd.SubPoint(segOn.m_ptStart) ;
                    }
                }
                else {
                    if( Math.abs(dVal2) < Math.abs(1 - dVal2) ) {

                        vDir = segInner.m_ptStart.SubPoint(segOn.m_ptEnd) ;
                    }
                    else {
                        vDir = segInner.m_ptEnd.SubPoint(segOn.m_ptEnd) ;
                    }
                }
            }
            else {
                bNeedAdjust = false ;
            }
        }
        else {
            // 只有一个点投影在参考墙上
            if( dVal1 < 0 && (dVal2 > 0 && dVal2 < 1) ) {
                // When one foot is outside, this keeps the distance from that foot to the inner
                // endpoint it overshot, and the other of dS or dE stays 10e9. If neither case
                // applies, for instance both feet outside, bNeedAdjust is cleared and the search
                // below decides.
                dS = ptPos1.distanceTo(segInner.m_ptStart);
            }
            else if( dVal1 > 1 && (dVal2 > 0 && dVal2 < 1) ) {
                dS = ptPos1.distanceTo(segInner.m_ptEnd);
            }
            else if( dVal2 < 0 && dVal1 > 0 && dVal1 < 1) {
                dE = ptPos2.distanceTo(segInner.m_ptStart);
            }
            else if( dVal2 > 1 && dVal1 > 0 && dVal1 < 1 ) {
                dE = ptPos2.distanceTo(segInner.m_ptEnd);
            }
            else {
                bNeedAdjust = false ;
            }

            // The fallback search runs when no overshoot case applied, or when several reference
            // segments exist and the overshoot is 150 or more. It compares both feet with every
            // endpoint in lstSegAll, and if the nearest is under 500, the offset moves that foot,
            // not segOn's own end, onto it. An empty list finds no endpoint.
            if( !bNeedAdjust || ( !(lstSegAll.size() == 1) && !(lstSegAll.size() > 1 && Math.min(dS, dE) < 150) ) ) {

                // 在全部参考线段的端点中找最近点
                double dMin = 10e9 ;
                Point3d ptRef = new Point3d(), ptRefSelf = new Point3d() ;
                for( int i = 0; i < lstSegAll.size(); i++ ) {

                    GMWallInnerSeg seg = lstSegAll.get(i) ;
                    dMin = checkDist(ptPos1, dMin, seg.m_ptStart, ptRef, ptRefSelf) ;
                    dMin = checkDist(ptPos1, dMin, seg.m_ptEnd, ptRef, ptRefSelf) ;
                    dMin = checkDist(ptPos2, dMin, seg.m_ptStart, ptRef, ptRefSelf) ;
                    dMin = checkDist(ptPos2, dMin, seg.m_ptEnd, ptRef, ptRefSelf) ;
                }

                if( dMin < 500 ) {
                    vDir = ptRef.SubPoint(ptRefSelf) ;
                    bNeedAdjust = true ;

                }
            }
            else if( lstSegAll.size() == 1 || (lstSegAll.size() > 1 && Math.min(dS, dE) < 150) ) {

                // With one reference segment, or an overshoot under 150, the overshooting end of
                // segOn itself moves onto the inner endpoint it passed: a parameter below 0 picks
                // the start, otherwise the end. With a single reference segment this happens at
                // any distance.
                if( dS <= dE ) {
                    if( dVal1 < 0 ) {
                        vDir = segInner.m_ptStart.SubPoint(segOn.m_ptStart) ;
                    }
                    else {
                        vDir = segInner.m_ptEnd.SubPoint(segOn.m_ptStart) ;
                    }
                }
                else if( dS > dE ){
                    if( dVal2 < 0 ) {
                        vDir = segInner.m_ptStart.SubPoint(segOn.m_ptEnd) ;
                    }
                    else {
                        vDir = segInner.m_ptEnd.SubPoint(segOn.m_ptEnd) ;
                    }
                }
            }
        }

        if( bNeedAdjust ) {
            vOffset.set(vDir) ;
        }

        return bNeedAdjust ;
    }

    
    
    /**
     * @param ptPos1 point position 1
     * @param dMin min distance
     * @param ptCal input calculate
     * @param ptRef  return reference
     * @param ptRefSelf return reference self
     * @return 更新后的最小距离
     */
    private static double checkDist(Point3d ptPos1, double dMin, Point3d ptCal,
                                    Point3d ptRef, Point3d ptRefSelf)
    {

        // Keeps the running minimum across calls: when ptCal is closer to ptPos1 than dMin, it
        // records ptCal as the reference and ptPos1 as the point to move, so after the loop ptRef
        // minus ptRefSelf is the snap offset.
        double dS = ptPos1.distanceTo(ptCal) ;
        if( dS < dMin ) {
            dMin = dS ;
            ptRef.set(ptCal) ;
            ptRefSelf.set(ptPos1);
        }
        return dMin;
    }

    /** 根据起点、端点及bulge值计算圆弧圆心点
     * @param p0	起点
     * @param p1	终点
     * @param bulge	弦高值
     * @param cc	输出的圆心点
     * @return boolean
     */
    public static boolean GetBulgeCenter(Point3d p0,Point3d p1,double bulge,Point3d cc)
    {
        // Bulge is the tangent of a quarter of the sweep, so the radius is sep*(1/bulge + bulge)/4
        // and the center lies on the chord's perpendicular bisector, sqrt(r^2 - sep^2/4) from the
        // midpoint. Coincident points return false with cc untouched.
        double [] ara = new double[2] ;
        double dx=0.0, dy=0.0, sep=0.0, rr=0.0, ss=0.0;
        boolean bOk = false ;

        dx = p1.x - p0.x ;
        dy = p1.y - p0.y ;
        sep = Math.sqrt(dx*dx + dy*dy) ;
        if( sep == 0 ) {	//两点重复
            bOk = false ;
        }
        else {
            ara[0] = Math.abs((1/bulge+bulge)*sep/4); //半径
            rr = ara[0] ;
            ss = rr * rr - sep * sep / 4 ;
            // Rounding for a half circle (bulge +-1) can make this slightly negative; clamping
            // puts the center on the chord midpoint.
            if( ss < 0 ) {
                ss = 0 ;
            }
            ara[0] = Math.sqrt(ss);
            // ara[0] becomes that offset divided by sep, so multiplying the rotated chord (dx, dy)
            // by it gives the offset vector.
            ara[0] = ara [0] / sep ;
            // A bulge in (0,1) or below -1 puts the center to the left of the direction from p0 to
            // p1; other values put it to the right. E.g. p0 (0,0), p1 (2,0) and bulge 0.5 give
            // radius 1.25, offset 0.75 and center (1,0.75), while bulge 1 gives radius 1 and
            // center (1,0).
            if( bulge < -1 || (bulge > 0 && bulge<1) ) {
                cc.x = (p0.x + p1.x)/2 - ara[0] * dy ;
                cc.y = (p0.y + p1.y)/2 + ara[0] * dx ;
            }
            else {
                cc.x = (p0.x + p1.x)/2 + ara[0] * dy ;
                cc.y = (p0.y + p1.y)/2 - ara[0] * dx ;
            }
            bOk = true ;
        }
        return bOk ;
    }

    /** 根据起点坐标、终点坐标、圆心坐标反算弧的bulge值
     * @param ptS	起点
     * @param ptE	终点
     * @param ptC	圆心
     * @return Double
     */
    public static double PtsToBulge(Point3d ptS, Point3d ptE, Point3d ptC)
    {
        // Measures the counter-clockwise sweep from ptS to ptE about ptC with Zangle and Znormang
        // and returns tan(sweep/4). E.g. center (0,0), S (1,0) and E (0,1) give sweep PI/2 and
        // bulge tan(PI/8), about 0.414. Equal start and end directions give a zero sweep and bulge
        // 0, not a full circle.
        double dBulge = 0.0;
        // 起终点与圆心点分别连线，计算与x轴夹角值
        double angE = Zangle(ptC, ptE) ;
        double angS = Zangle(ptC, ptS) ;
        // 转成正数(由起点转到终点)
        double[] ret = Znormang(angS, angE) ;
        dBulge = Math.tan((ret[1] - ret[0])/4);

        return dBulge;
    }

    /** 将list转换为数组
     * @param lstPt point3dList
     * @return double[]
     */
    public static double[] convertArray(ArrayList<Point3d> lstPt)
    {
        // Interleaves the coordinates as x0, y0, x1, y1 and drops z; e.g. (1,2),(3,4) become
        // {1,2,3,4}, and an empty list gives an empty array.
        double[] pts = new double[lstPt.size() * 2] ;
        for( int i = 0; i < lstPt.size(); i++ ){
            pts[i * 2] = lstPt.get(i).x ;
            pts[i * 2 + 1] = lstPt.get(i).y ;
        }
        return pts;
    }

    /** 设置增量变换
     * @param mat base matrix
     * @param scaleX scaleX
     * @param scaleY scaleY
     * @param scaleZ scaleZ
     * @param basePt base point
     */
    public static void SetMatrixScale(Matrix3d mat,double scaleX, double scaleY, double scaleZ, Point3d basePt)
    {
        // 按点进行变换
        Matrix3d mat1 = new Matrix3d() ;

        // 按照基点进行缩放
        mat1.entry[0][0] = scaleX;
        // mat1 scales by scaleX, scaleY and scaleZ about basePt. The translation (1 - s) * base
        // maps base to itself, since s*b + (1-s)*b = b; e.g. with s 2 and base x 5, x 5 stays 5
        // and x 6 goes to 7.
        mat1.entry[1][1] = scaleY;
        mat1.entry[2][2] = scaleZ;

        // 设置平移
        mat1.entry[0][3] = (1-scaleX) * basePt.x;
        mat1.entry[1][3] = (1-scaleY) * basePt.y;
        mat1.entry[2][3] = (1-scaleZ) * basePt.z;

        // 先清除原有比例
        ClearMatrixScale(mat) ;
        // The existing scale is divided out first, so the new factors replace it instead of
        // compounding with it.
        mat.postMultBy(mat1);
    }

    /** 获取矩阵变换中的增量比例
     * @param mat base matrix
     * @param scale return scale value
     */
    public static void GetMatrixScale(Matrix3d mat, Point3d scale)
    {
        // 分别计算坐标轴的变换系数
        Vector3d vecx = new Vector3d(Vector3d.kXAxis).transformBy(mat);
        Vector3d vecy = new Vector3d(Vector3d.kYAxis).transformBy(mat);
        Vector3d vecz = new Vector3d(Vector3d.kZAxis).transformBy(mat);
        // The scale factors are the lengths of the transformed unit axes, so they are never
        // negative, and a mirror reads the same as the same scale without the mirror.
        scale.x = vecx.length();
        scale.y = vecy.length();
        scale.z = vecz.length();
    }

    /** 清除矩阵变换中的旋转角度
     * @param mat base matrix
     */
    public static void clearMatrixAngle(Matrix3d mat)
    {
        Vector3d vec = new Vector3d( Vector3d.kXAxis ).transformBy(mat);
        // The angle of the transformed X axis about Z is undone by post-multiplying a rotation by
        // its negative; rotation about other axes is not considered.
        double dAngle = new Vector3d( Vector3d.kXAxis ).angleTo(vec,Vector3d.kZAxis);
        Matrix3d mat1 = new Matrix3d() ;
        mat1.setToRotation(-dAngle, Vector3d.kZAxis);
        mat.postMultBy(mat1) ;
    }

    /** 清除矩阵变换中的增量比例
     * @param mat base matrix
     */
    public static void ClearMatrixScale(Matrix3d mat)
    {
        // 分别计算坐标轴的变换系数
        Vector3d vecx = new Vector3d( Vector3d.kXAxis ).transformBy(mat);
        Vector3d vecy = new Vector3d( Vector3d.kYAxis ).transformBy(mat);
        Vector3d vecz = new Vector3d( Vector3d.kZAxis ).transformBy(mat);

        Matrix3d matTemp = new Matrix3d() ;
        // A diagonal matrix of the current axis lengths is inverted and post-multiplied to divide
        // those lengths out; SetMatrixScale relies on this before it applies new factors.
        matTemp.entry[0][0] = vecx.length();
        matTemp.entry[1][1] = vecy.length();
        matTemp.entry[2][2] = vecz.length();

        // 乘以比例矩阵的逆矩阵
        mat.postMultBy(matTemp.inverse() ) ;
    }

    /** 获取矩阵变换的旋转角度
     * @param mat base matrix
     * @return double
     */
    public static double GetMatrixAngle(Matrix3d mat)
    {
        // 取3D中的X轴
        Vector3d vec = new Vector3d( Vector3d.kXAxis ).transformBy(mat);

        // 计算X轴与变换后的X轴的夹角
        return Vector3d.kXAxis.angleTo(vec,Vector3d.kZAxis) ; // X轴在Z轴的法线的逆时针方向
    }

}
