/*
 * The set methods overwrite the whole matrix instead of combining with it, so compound transforms
 * are built with postMultBy or setToProduct. Each setter returns this for chaining. inverse works
 * on a copy and leaves this matrix unchanged.
 */
package com.renlalio.cloudlib.drawing;

/**
 * 4x4 affine matrix, row-major: entry[row][col], column 3 holds the translation. Points and
 * vectors are column vectors, so a.postMultBy(b) gives a transform that applies b first.
 */
public class Matrix3d {
	public double[][] entry = new double[4][4];

	/**
	 * Java starts the array at zero, so setting the diagonal gives the identity.
	 */
	public Matrix3d() {
		for (int i = 0; i < 4; i++)
			entry[i][i] = 1.0;
	}

	public Matrix3d(Matrix3d mat) {
		set(mat);
	}

	public void set(Matrix3d mat) {
		for (int i = 0; i < 4; i++)
			for (int j = 0; j < 4; j++)
				entry[i][j] = mat.entry[i][j];
	}

	// this = this * right
	public Matrix3d postMultBy(Matrix3d right) {
		// The product goes into a fresh array, so the entries being read are never overwritten
		// mid-loop. This also makes m.postMultBy(m) correct.
		double[][] res = new double[4][4];
		for (int i = 0; i < 4; i++)
			for (int j = 0; j < 4; j++)
				for (int k = 0; k < 4; k++)
					res[i][j] += entry[i][k] * right.entry[k][j];
		// entry is replaced by the new array, so a reference to the old array taken earlier keeps
		// the old values.
		entry = res;
		return this;
	}

	// a * b as a new matrix
	public static Matrix3d setToProduct(Matrix3d a, Matrix3d b) {
		// a is copied first, so neither argument is changed.
		return new Matrix3d(a).postMultBy(b);
	}

	// Gauss-Jordan elimination with partial pivoting; a singular matrix gives the identity.
	public Matrix3d inverse() {
		// Builds the augmented matrix [A | I]; once the left half becomes I, the right half holds
		// the inverse.
		double[][] a = new double[4][8];
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++)
				a[i][j] = entry[i][j];
			a[i][4 + i] = 1.0;
		}
		for (int c = 0; c < 4; c++) {
			int p = c;
			// Takes the row with the largest absolute value in column c as the pivot, which limits
			// rounding error.
			for (int r = c + 1; r < 4; r++)
				if (Math.abs(a[r][c]) > Math.abs(a[p][c]))
					p = r;
			if (Math.abs(a[p][c]) < 1e-12)
				return new Matrix3d();
			// Swaps row references instead of copying values.
			double[] t = a[p];
			a[p] = a[c];
			a[c] = t;
			double d = a[c][c];
			// Scales the pivot row so the pivot becomes 1.
			for (int j = 0; j < 8; j++)
				a[c][j] /= d;
			// Clears column c in every other row, above and below the pivot. After four columns
			// the left half is I.
			for (int r = 0; r < 4; r++) {
				if (r != c && a[r][c] != 0.0) {
					double f = a[r][c];
					for (int j = 0; j < 8; j++)
						a[r][j] -= f * a[c][j];
				}
			}
		}
		Matrix3d res = new Matrix3d();
		for (int i = 0; i < 4; i++)
			for (int j = 0; j < 4; j++)
				res.entry[i][j] = a[i][4 + j];
		return res;
	}

	public Matrix3d setToRotation(double angle, Vector3d axis) {
		return setToRotation(angle, Point3d.kOrigin, axis);
	}

	// Counterclockwise rotation by angle (radians) about axis through origin.
	public Matrix3d setToRotation(double angle, Point3d origin, Vector3d axis) {
		// The axis is normalised, so its length does not change the angle.
		Vector3d u = axis.normalize();
		double c = Math.cos(angle), s = Math.sin(angle), t = 1.0 - c;
		// Rodrigues' rotation formula. Example: a quarter turn about z gives rows (0,-1,0),
		// (1,0,0), (0,0,1), which take (1,0,0) to (0,1,0), a counterclockwise turn.
		double[][] r = {
				{ t * u.x * u.x + c, t * u.x * u.y - s * u.z, t * u.x * u.z + s * u.y },
				{ t * u.x * u.y + s * u.z, t * u.y * u.y + c, t * u.y * u.z - s * u.x },
				{ t * u.x * u.z - s * u.y, t * u.y * u.z + s * u.x, t * u.z * u.z + c } };
		setLinear(r, origin);
		return this;
	}

	// Scaling about origin.
	public Matrix3d setToScaling(double sx, double sy, double sz, Point3d origin) {
		double[][] r = { { sx, 0, 0 }, { 0, sy, 0 }, { 0, 0, sz } };
		setLinear(r, origin);
		return this;
	}

	public Matrix3d setToTranslation(Vector3d v) {
		// The identity about the origin leaves no translation, so the three lines after this set
		// it outright.
		double[][] r = { { 1, 0, 0 }, { 0, 1, 0 }, { 0, 0, 1 } };
		setLinear(r, Point3d.kOrigin);
		entry[0][3] = v.x;
		entry[1][3] = v.y;
		entry[2][3] = v.z;
		return this;
	}

	// Mirror in the XY plane about the line through the origin along dir; z is kept.
	public Matrix3d setToReflection(Vector3d dir) {
		// Only the xy part of dir is used, and it is normalised. Example: dir (1,0) gives
		// diag(1,-1,1), mapping (x,y) to (x,-y).
		Vector3d d = new Vector3d(dir.x, dir.y, 0).normalize();
		double[][] r = { { 2 * d.x * d.x - 1, 2 * d.x * d.y, 0 }, { 2 * d.x * d.y, 2 * d.y * d.y - 1, 0 }, { 0, 0, 1 } };
		setLinear(r, Point3d.kOrigin);
		return this;
	}

	// Linear part r applied about the fixed point o: p' = r (p - o) + o.
	private void setLinear(double[][] r, Point3d o) {
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++)
				entry[i][j] = r[i][j];
			// The translation column is o - r·o, which keeps o fixed. Example: scaling by 2 about
			// (1,0,0) gives x translation 1 - 2 = -1, and (1,0,0) maps to 2 - 1 = 1.
			entry[i][3] = (i == 0 ? o.x : i == 1 ? o.y : o.z) - (r[i][0] * o.x + r[i][1] * o.y + r[i][2] * o.z);
		}
		// The bottom row is reset so the matrix stays affine even after a general product was
		// stored in it.
		entry[3][0] = entry[3][1] = entry[3][2] = 0.0;
		entry[3][3] = 1.0;
	}
}
