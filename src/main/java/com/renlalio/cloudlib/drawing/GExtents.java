/*
 * Axis-aligned box kept as a minimum and a maximum corner, which grows point by point and can be
 * shifted, padded and tested against points and other boxes. A new box starts inverted (min 1E20,
 * max -1E20), so the first added point sets both corners. IsEmpty reports the box empty until two
 * points differ in x or y. Intersect, Union, IsRectIn, IsIntersect and isPointIn use x and y only,
 * while the constructors, addPoint, expandBy, offset and enlarge also track z.
 */
package com.renlalio.cloudlib.drawing;

import android.graphics.Point;

import java.util.ArrayList;

public class GExtents
{
	public Point3d  m_ptMin;
	public Point3d  m_ptMax;
	
	public GExtents()
	{
		m_ptMin = new Point3d(1E20, 1E20, 1E20);
		m_ptMax = new Point3d(-1E20, -1E20, -1E20);				
	}
	
	/**
	 * Orders each axis so either corner may be passed first; e.g. (5,0,0) and (1,2,0) give min
	 * (1,0,0) and max (5,2,0).
	 */
	public GExtents(Point3d pt1, Point3d pt2)
	{
		m_ptMin = new Point3d(Math.min(pt1.x, pt2.x), Math.min(pt1.y, pt2.y), Math.min(pt1.z, pt2.z));		
		m_ptMax = new Point3d(Math.max(pt1.x, pt2.x), Math.max(pt1.y, pt2.y), Math.max(pt1.z, pt2.z));	
	}
	
	/**
	 * An empty list returns the inverted default box, which IsEmpty reports as empty.
	 */
	static GExtents getExtents(ArrayList<Point3d> lstPt)
    {
        GExtents ext = new GExtents();
        for(int i = 0; i < lstPt.size(); ++i)
        {
            ext.addPoint(lstPt.get(i));
        }
        return ext;
    }
	
	Point3d maxPoint()
	{
		return m_ptMax;
	}	
	Point3d minPoint()
	{
		return m_ptMin;
	}
	
	Point3d centerPoint()
	{
		return new Point3d( (m_ptMin.x + m_ptMax.x) / 2,
				(m_ptMin.y + m_ptMax.y) / 2,
				(m_ptMin.z + m_ptMax.z) / 2);
	}	
	
	boolean IsEmpty()
	{
		// A single point leaves min equal to max, so the box still counts as empty; z is not
		// checked.
		if(m_ptMin.x < m_ptMax.x || m_ptMin.y < m_ptMax.y)
		{
			return false;
		}
		
		return true;  
	}
	
	void addPoint(Point3d pt)
	{
		m_ptMin.set(Math.min(m_ptMin.x, pt.x), 
				Math.min(m_ptMin.y, pt.y), 
				Math.min(m_ptMin.z, pt.z));
		m_ptMax.set(Math.max(m_ptMax.x, pt.x), 
				Math.max(m_ptMax.y, pt.y), 
				Math.max(m_ptMax.z, pt.z));
	}
        
    public void addPoint(Point pt)
    {
        m_ptMin.set(Math.min(m_ptMin.x, pt.x), 
				Math.min(m_ptMin.y, pt.y), 
				Math.min(m_ptMin.z, 0));
		m_ptMax.set(Math.max(m_ptMax.x, pt.x), 
				Math.max(m_ptMax.y, pt.y), 
				Math.max(m_ptMax.z, 0));
    }
	
	/**
	 * Keeps the passed objects themselves, so later in-place changes made here also change the
	 * caller's points.
	 */
	void set(Point3d ptMin, Point3d ptMax)
	{
		m_ptMin = ptMin;
		m_ptMax = ptMax;
	}	
	
	/**
	 * Moves only the side the vector points toward: vec (-2,3,0) lowers min.x by 2 and raises
	 * max.y by 3.
	 */
	void expandBy(Vector3d vec)
	{
		m_ptMin.x += Math.min(vec.x, 0);
		m_ptMin.y += Math.min(vec.y, 0);
		m_ptMin.z += Math.min(vec.z, 0);
		m_ptMax.x += Math.max(vec.x, 0);
		m_ptMax.y += Math.max(vec.y, 0);
		m_ptMax.z += Math.max(vec.z, 0);
	}
		
	void offset(Vector3d vDir)
	{
		m_ptMin.set(m_ptMin.plus(vDir));
		m_ptMax.set(m_ptMax.plus(vDir));
	}
    
    public void enlarge(double x, double y, double z)
    {
        m_ptMin.x -= x;
		m_ptMin.y -= y;
		m_ptMin.z -= z;
		m_ptMax.x += x;
		m_ptMax.y += y;
		m_ptMax.z += z;
        
        // A negative amount larger than half the size would invert an axis, so that axis collapses
        // to its midpoint instead; e.g. x range 0..4 enlarged by -3 gives 3..1, then 2..2.
        if(m_ptMin.x > m_ptMax.x)
            m_ptMin.x = m_ptMax.x = (m_ptMin.x + m_ptMax.x) / 2;
        if(m_ptMin.y > m_ptMax.y)
            m_ptMin.y = m_ptMax.y = (m_ptMin.y + m_ptMax.y) / 2;
        if(m_ptMin.z > m_ptMax.z)
            m_ptMin.z = m_ptMax.z = (m_ptMin.z + m_ptMax.z) / 2;
    }
    
    public double XLen()
    {
        return m_ptMax.x - m_ptMin.x;
    }
    
    public double YLen()
    {
        return m_ptMax.y - m_ptMin.y;
    }
	
	boolean IsRectIn(GExtents ext, double dFuzz)
	{		
		// dFuzz widens this box on each side, so ext may overhang by up to dFuzz and still count
		// as inside.
		if(ext.m_ptMin.x >= m_ptMin.x - dFuzz && ext.m_ptMax.x <= m_ptMax.x + dFuzz && 
				ext.m_ptMin.y >= m_ptMin.y - dFuzz && ext.m_ptMax.y <= m_ptMax.y + dFuzz)
		{
			return true;
		}
		
		return false;
	}
	
	boolean IsIntersect(GExtents ext, double dFuzz)
	{		
		if(ext.m_ptMax.x < m_ptMin.x - dFuzz || ext.m_ptMin.x > m_ptMax.x + dFuzz || 
				ext.m_ptMax.y < m_ptMin.y - dFuzz || ext.m_ptMin.y > m_ptMax.y + dFuzz)
		{
			return false;
		}
		
		return true;
	}
	
	void Intersect(GExtents rect)
    {
		m_ptMin.x = Math.max(m_ptMin.x, rect.m_ptMin.x);
		m_ptMax.x = Math.min(m_ptMax.x, rect.m_ptMax.x);
		m_ptMin.y = Math.max(m_ptMin.y, rect.m_ptMin.y);
		m_ptMax.y = Math.min(m_ptMax.y, rect.m_ptMax.y);
	}
	
	void Union(GExtents rect)
    {
		m_ptMin.x = Math.min(m_ptMin.x, rect.m_ptMin.x);
		m_ptMax.x = Math.max(m_ptMax.x, rect.m_ptMax.x);
		m_ptMin.y = Math.min(m_ptMin.y, rect.m_ptMin.y);
		m_ptMax.y = Math.max(m_ptMax.y, rect.m_ptMax.y);
	}
        
        public Point3d getCenter()
	{
		return GGeFunc.MidPoint(m_ptMin, m_ptMax);
	}
	
	public boolean isPointIn(Point3d ptOn)
	{
		if(ptOn.x >= m_ptMin.x && ptOn.x <= m_ptMax.x && ptOn.y >= m_ptMin.y && ptOn.y <= m_ptMax.y)
			return true;
		else
			return false;
		
	}
}
