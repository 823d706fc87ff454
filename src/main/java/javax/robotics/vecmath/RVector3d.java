package javax.robotics.vecmath;

import javax.vecmath.Vector3d;

/**
 * Three-dimensional real vector.
 */
public class RVector3d extends Vector3d {
	private static final long serialVersionUID = 3546356234562436913L;

	/** Creates the zero vector. */
	public RVector3d() {
		super();
	}

	/**
	 * Creates a vector from the first three values of the array.
	 * 
	 * @param v the x, y and z values
	 */
	public RVector3d(double[] v) {
		// An array with fewer than three entries throws ArrayIndexOutOfBoundsException. Extra
		// entries are ignored.
		super(v);
	}

	/**
	 * Creates the vector (x, y, z).
	 */
	public RVector3d(double x, double y, double z) {
		super(x, y, z);
	}
}
