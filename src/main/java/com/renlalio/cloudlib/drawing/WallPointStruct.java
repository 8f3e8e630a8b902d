package com.renlalio.cloudlib.drawing;

/**
 * A wall segment being grown from a start point: m_vDir is both its direction and its length, so
 * the end is start plus m_vDir. m_bIsHorVerWall marks a direction with a component under 1 unit.
 * canAdd snaps a near-axis direction and accepts points lying roughly along the wall, forward or
 * backward; addPoint rescales the direction to a point's projection onto it.
 */
public class WallPointStruct
{
	public Point3d m_ptStart = null;
	public Vector3d m_vDir = null;
	public boolean m_bIsHorVerWall = false;
	public int m_nIndex;
	
	public WallPointStruct( Point3d pt, Vector3d vDir, int nIndex )
	{
		m_ptStart = new Point3d( pt );
		m_vDir = new Vector3d( vDir );
		m_nIndex = nIndex;

		if( Math.abs(m_vDir.x) < 1. || Math.abs(m_vDir.y) < 1. )
		{
			m_bIsHorVerWall = true;
		}
	}

	//判断是否能与该点组成新的线段
	public boolean canAdd( Point3d pt, int nFuzz )
	{
		Vector3d vDir = getFixedDir( m_ptStart, pt, nFuzz );
		if( ! m_bIsHorVerWall && (  Math.abs(vDir.x) < 1.
			|| Math.abs(vDir.y) < 1.) )
		{
			m_vDir = vDir;
			m_bIsHorVerWall = true;
			return true;
		}
		
		//判断是否与现有方向为同向线条
		double dA = vDir.angleTo( m_vDir, Vector3d.kZAxis );
		// angleTo with a reference axis returns [0, 2π), so 0, π and 2π within 0.2 rad all mean
		// collinear.
		if( Math.abs(dA) < .2 || Math.abs(dA-Math.PI) < .2
			|| Math.abs(dA-2*Math.PI) < .2 )
		{
			// Projection length over current length; it is negative for a point behind the start.
			double dScale = Math.cos(dA) * pt.distanceTo(m_ptStart) / m_vDir.length();
			m_vDir.scale( dScale );
		}
		else
			return false;

		return true;
	}

	public void addPoint( Point3d pt )
	{
		Vector3d vDir = pt.SubPoint( m_ptStart );
		double dA = vDir.angleTo( m_vDir, Vector3d.kZAxis );
		double dLen = vDir.length();

		//按在原方向上的投影长度伸缩
		double dScale = Math.cos(dA) * dLen / m_vDir.length();

		m_vDir = m_vDir.scale( dScale );
	}

	Vector3d getFixedDir( Point3d ptStart, Point3d ptEnd, int fuzz )
	{
		Vector3d v1 = ptEnd.SubPoint( ptStart );
		// Snaps to horizontal when x dominates more than 3:1 and y is within fuzz; (30,4) with
		// fuzz 5 becomes (30,0). A zero vector is returned unchanged.
		if (Math.abs(v1.x) / Math.abs(v1.y) > 3. && Math.abs(v1.y) < fuzz) {
			v1.y = 0;
		} else if (Math.abs(v1.y) / Math.abs(v1.x) > 3. && Math.abs(v1.x) < fuzz) {
			v1.x = 0;
		}

		return v1;
	}

	public Point3d getEndPoint()
	{
		return m_ptStart.plus(m_vDir);
	}
}
