/*
 * Three-component double vector. It provides dot and cross products, angles, normalization, a
 * perpendicular, a 3x3 matrix transform and comma-text parsing. plusSelf, subtractSelf, set and
 * transformBy change the vector itself; plus, subtract, scale, negate and normalize return new
 * vectors. Near-zero checks use a squared length under 1e-8, that is a length under 1e-4.
 */
package com.renlalio.cloudlib.drawing;

public class Vector3d {
	public double x,y,z;
	
	public static final Vector3d kXAxis = new Vector3d(1,0,0);
	static final Vector3d kYAxis = new Vector3d(0,1,0);
	public static final Vector3d kZAxis = new Vector3d(0,0,1);
	
	public Vector3d()
	{
		x=0;
		y=0;
		z=0;
	}
	
	public Vector3d( double _x, double _y, double _z ){
		x=_x;
		y=_y;
		z=_z;
	}
	
	/**
	 * Compares each component within 1e-6.
	 */
	public boolean equals( Vector3d obj ) {
		return
		(Math.abs(x-obj.x)<1e-6) &&
		(Math.abs(y-obj.y)<1e-6) &&
		(Math.abs(z-obj.z)<1e-6);
	}
	
	public boolean Equal( Vector3d vDir, double dFuzz)
	{
		return ((Math.abs(x-vDir.x) < dFuzz ) &&
				 (Math.abs(y-vDir.y) < dFuzz ) &&
				 (Math.abs(z-vDir.z) < dFuzz ) );
	}

	public Vector3d( Vector3d vec ) {
		x = vec.x;
		y = vec.y;
		z = vec.z;
	}
	
	public double angleTo( Vector3d vector ) {
		double lengthsProduct = length();
		lengthsProduct *= vector.length();
		// Returns an angle in [0, π], or 0 when either vector is nearly zero.
		return (lengthsProduct < 0.001) ? 0.0 : arcCos(dotProduct(vector)/lengthsProduct);
	}
	
	double arcCos( double value ) {
		double ret = 0.0;
      
	    // Values just past ±1 from rounding are clamped to 0 or π; values further out fall through
	    // and return 0.0.
	    if ((value >= 1.0) && (value < 1.00000001)) {
            ret = 0.0;
        }
        else if ((value <= -1.0) && (value > -1.00000001)) {
            ret = Math.PI;
        }
        else if ((value > -1.0) && (value < 1.0)) {
            ret = Math.acos(value);
        }
 
        return ret;
	}
	
	public double dotProduct( Vector3d vector ) {
		return x*vector.x + y*vector.y + z*vector.z;
	}
	
	public double length() {
		double val =  x*x + y*y + z*z;
		
		if (val < 1e-8)
			return 0.0;
		
		val = Math.sqrt( val );
		
		return val;
	}
	
	public double sqrLength() {
		return x*x + y*y + z*z;
	}
	
	public double angleTo( Vector3d vector, Vector3d refVector ) {
		
		double angle = angleTo(vector);
		
		// Gives the angle from this to vector, turning counterclockwise about refVector, in [0,
		// 2π): X to Y about Z is π/2, and Y to X is 3π/2.
		if (refVector.dotProduct(crossProduct(vector)) < 0.0) {
	        return 2.0*Math.PI - angle;
	    }
	    else
	        return angle;
	}
	
	public Vector3d crossProduct( Vector3d vector ) {
		return new Vector3d( y*vector.z-z*vector.y, 
				             z*vector.x-x*vector.z, 
				             x*vector.y-y*vector.x );
	}
	
	public Vector3d normalize() {
		
		double dVal = length();
		
		// Vectors of near-zero length come back as unchanged copies.
		if( dVal > 1e-8 )
			return new Vector3d( x/dVal, y/dVal, z/dVal );
		else
			return new Vector3d(this);
	}
	
	public Vector3d perpVector() {
		
		double value = 1.0 / 64.0;
		
		Vector3d vResult = new Vector3d();
		
		// Both choices have zero dot product with this; when x and y are both under 1/64, (-y,x,0)
		// could be near zero, so (z,0,-x) is used. The result is not normalized.
		if ( Math.abs(x) < value && Math.abs(y) < value) {
	        vResult.x = z;
	        vResult.y = 0.0;
	        vResult.z = -x;
		}
		else {
			vResult.x = -y;
	        vResult.y = x;
	        vResult.z = 0.0;
		}
		
		return vResult;
	}
	
	public boolean isZeroLength() {
	    return (length() < 1e-8);
	}

	Vector3d transformBy( Matrix3d matrix ) {
		
		// The copy holds the old components, so every row is computed from the input; this vector
		// is then overwritten and a copy of the result returned.
		Vector3d vector = new Vector3d(x,y,z);
		
		double xValue = matrix.entry[0][0]*vector.x + matrix.entry[0][1]*vector.y + 
		                matrix.entry[0][2]*vector.z;
		double yValue = matrix.entry[1][0]*vector.x + matrix.entry[1][1]*vector.y +
		                matrix.entry[1][2]*vector.z;
		z = matrix.entry[2][0]*vector.x + matrix.entry[2][1]*vector.y + matrix.entry[2][2]*vector.z;
		x = xValue;
		y = yValue;
				
		vector.set( this.x, this.y, this.z );
		return vector;
	}
	
	public void set( double newX, double newY, double newZ )
	{
		x = newX;
		y = newY;
		z = newZ;
	}
	
	public Vector3d scale( double d )
	{
		Vector3d vec = new Vector3d(x,y,z);
		vec.x *= d;
		vec.y *= d;
		vec.z *= d;
		return vec;
	}

	public void set( Vector3d direct ) {
		x = direct.x;
		y = direct.y;
		z = direct.z;
	}
	
	public Vector3d negate()
	{
		return new Vector3d( -x, -y, -z );
	}

	@Override
	public String toString()
	{
		return String.format("%f,%f,%f", x,y,z );
	}
	
	public static Vector3d parseVector(String s)
	{
		// Missing y or z parts stay 0.
		String[] strs = s.split(",");
		Vector3d pt = new Vector3d();
		pt.x = DrawUtil.getDoubleFromString(strs[0]);
		if( strs.length >= 2 )
			pt.y = DrawUtil.getDoubleFromString(strs[1]);
		if( strs.length >= 3 )
			pt.z = DrawUtil.getDoubleFromString(strs[2]);
		return pt;	
	}
	
	public Vector3d plusSelf( Vector3d vDir ) {
		x += vDir.x;
		y += vDir.y;
		z += vDir.z;
		return this;
	}
	
	public Vector3d plus( Vector3d vDir ) {
		Vector3d v = new Vector3d( this );
		v.x += vDir.x;
		v.y += vDir.y;
		v.z += vDir.z;
		return v;
	}
	
	public Vector3d subtractSelf( Vector3d vDir ) {
		x -= vDir.x;
		y -= vDir.y;
		z -= vDir.z;
		return this;
	}
	
	public Vector3d subtract( Vector3d vDir ) {
		Vector3d v = new Vector3d( this );
		v.x -= vDir.x;
		v.y -= vDir.y;
		v.z -= vDir.z;
		return v;
	}
}
