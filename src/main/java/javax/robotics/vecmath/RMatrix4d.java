package javax.robotics.vecmath;

import javax.vecmath.Matrix3d;
import javax.vecmath.Matrix4d;
import javax.vecmath.Vector3d;

/**
 * 4 x 4 real matrix, as used for homogeneous transforms.
 */
public class RMatrix4d extends Matrix4d {
	private static final long serialVersionUID = 3617292346571469878L;

	/** Creates the zero matrix. */
	public RMatrix4d() {
		super();
	}

	/**
	 * Creates a copy of the given matrix.
	 * 
	 * @param m the matrix to copy
	 */
	public RMatrix4d(Matrix4d m) {
		// The elements are copied, so later changes to m do not reach this matrix.
		super(m);
	}

	/**
	 * Creates the transform of rotation (scaled by s) R and translation t.
	 * 
	 * @param R rotation
	 * @param t translation
	 * @param s scale
	 */
	public RMatrix4d(Matrix3d R, Vector3d t, double s) {
		// The scale multiplies only the 3 x 3 rotation block. t fills the last column as given,
		// and the bottom row is 0 0 0 1.
		super(R, t, s);
	}
}
