package javax.robotics.vecmath;

import javax.vecmath.Matrix3d;

/**
 * 3 x 3 real matrix, as used for rotations.
 */
public class RMatrix3d extends Matrix3d {
	private static final long serialVersionUID = 3689070562382001970L;

	/** Creates the zero matrix. */
	public RMatrix3d() {
		// The Matrix3d default constructor sets all nine elements to zero.
		super();
	}
}
