/*
 * A mutable 3D point with public x, y and z fields, used together with Vector3d and Matrix3d.
 * Arithmetic comes in two forms: plus and subtract return a new point, while plusSelf,
 * subtractSelf, set, transformBy, ptmin and ptmax change this point in place. Points compare with
 * a per-axis tolerance, convert to and from comma-separated text, and measure squared, planar and
 * full distances.
 */
package com.renlalio.cloudlib.drawing;

public class Point3d {
	public static final Point3d kOrigin = new Point3d();
	public double x;
	public double y;
	public double z;
	
	public Point3d()
	{
		x = 0;
		y = 0;
		z = 0;
	}
	public Point3d(double _x, double _y, double _z)
	{
		x = _x;
		y = _y;
		z = _z;
	}
	public Point3d(Point3d ptS)
	{
		x = ptS.x;
		y = ptS.y;
		z = ptS.z;
	}
	
	//设置三个坐标值
		public void set(double _x,double _y,double _z)
		{
			x = _x;
			y = _y;
			z = _z;
		}
	
	public boolean equals(Point3d obj)
	{
		// Each axis must differ by less than 1e-6, so (0,0,0) equals (0.0000005,0,0) but not
		// (0.000002,0,0).
		if( (Math.abs(x-obj.x) < 1e-6) && (Math.abs(y-obj.y) < 1e-6) && (Math.abs(z - obj.z) <1e-6))
		return true;
		else
		return false;
	}  
	public Vector3d asVector3d()
	{
		return new Vector3d(x, y, z);
	}
	//ｘ，ｙ，ｚ轴坐标做对应用的相乘运算得到新的坐标
	public void transformBy(Matrix3d matrix)
	{
		// The old coordinates are copied first so that y and z are computed from the original x,
		// not the one just rewritten; only the top three matrix rows are read, and column 3 acts
		// as a translation.
		Point3d pt = new Point3d(x, y, z);
		x = matrix.entry[0][0] * pt.x + matrix.entry[0][1] * pt.y + matrix.entry[0][2] * pt.z + matrix.entry[0][3];
		y = matrix.entry[1][0] * pt.x + matrix.entry[1][1] * pt.y + matrix.entry[1][2] * pt.z + matrix.entry[1][3];
		z = matrix.entry[2][0] * pt.x + matrix.entry[2][1] * pt.y + matrix.entry[2][2] * pt.z + matrix.entry[2][3];
	}
	public Point3d subtract(Vector3d scale)
	{
		Point3d pt = new Point3d(x, y, z);
		pt.x -= scale.x;
		pt.y -= scale.y;
		pt.z -= scale.z;
		return pt;
	}
	public Point3d subtractSelf(Vector3d scale)
	{
		x -= scale.x;
		y -= scale.y;
		z -= scale.z;
		return this;
	}
	public Point3d plus(Vector3d scale)
	{
		Point3d pt = new Point3d(x, y, z);
		pt.x += scale.x;
		pt.y += scale.y;
		pt.z += scale.z;
		return pt;
	}
	public Point3d plusSelf(Vector3d scale)
	{
		x +=  scale.x;
		y +=  scale.y;
		z +=  scale.z;
		return this;
	}
	//ｘ，ｙ，ｚ相对
	public Vector3d SubPoint(Point3d pt)
	{
		return new Vector3d(x-pt.x, y-pt.y, z-pt.z);
	}
	
	public void set(Point3d pt)
	{
		x = pt.x;
		y = pt.y;
		z = pt.z;
	}
	//三个坐标值以逗号拼接
	@Override
	public String toString()
	{
		return String.format("%f,%f,%f", x, y, z);
	}
	
	//将一个带逗号的字符串转换成ｘ，ｙ，ｚ坐标并返回坐标
	static public Point3d parsePoint(String s)
	{
		String[] strs = s.split(",");
		Point3d pt = new Point3d();
		// Missing trailing parts keep their zero default, so "1,2" parses to (1,2,0) and "4" to
		// (4,0,0).
		pt.x = DrawUtil.getDoubleFromString(strs[0]);
		if(strs.length >= 2)
		{
			pt.y = DrawUtil.getDoubleFromString(strs[1]);
		}
		if(strs.length >= 3)
		{
			pt.z = DrawUtil.getDoubleFromString(strs[2]);
		}
		return pt;
	}
	//两点间距离平方
	public double sqrdistanceTo(Point3d Pt)
	{
		return (x-Pt.x)*(x-Pt.x) + (y-Pt.y)*(y-Pt.y) + (z-Pt.z)*(z-Pt.z);
	}
	//得到２个点在平面上的距离
	public double distanceTo2D(Point3d Pt)
	{
		// Ignores z: from (0,0,0) to (3,4,9) this gives 5.
		return Math.sqrt((x-Pt.x)*(x-Pt.x) + (y-Pt.y)*(y-Pt.y));
	}  
	public double distanceTo(Point3d Pt)
	{
		return Math.sqrt((x-Pt.x)*(x-Pt.x) + (y-Pt.y)*(y-Pt.y) + (z-Pt.z)*(z-Pt.z));
	}
	public double getX()
	{
		return x;
	}
	public double getY()
	{
		return y;
	}
	public double getZ()
	{
		return z;
	}
	//获取参数传过来的坐标点的中最小的
	public void ptmin(Point3d p)
	{
		// Works per axis, so the result can mix both points: (1,5,0) with (3,2,0) becomes (1,2,0).
		if(this.x > p.x)
		{
			this.x = p.x;
		}
		if(this.y > p.y)
		{
			this.y = p.y;
		}
		if(this.z > p.z)
		{
			this.z = p.z;
		}
	}
	//获取参数传过来的坐标点的中最大的
	public void ptmax(Point3d p)
	{
		if(this.x < p.x)
		{
			this.x = p.x;
		}
		if(this.y < p.y)
		{
			this.y = p.y;
		}
		if(this.z < p.z)
		{
			this.z = p.z;
		}
	}
}
