package javax.robotics.vecmath;

import javax.vecmath.GVector;

/**
 * Real vector of any size, a {@link javax.vecmath.GVector GVector} that can be copied to and
 * from plain arrays.
 */
public class RVector extends GVector {
	private static final long serialVersionUID = 3257568390867988017L;

	/**
	 * Creates a vector of the given size, filled with zeros.
	 * 
	 * @param size the number of elements
	 */
	public RVector(int size) {
		// Size must not be negative.
		super(size);
	}

	/**
	 * Creates a vector holding a copy of the given values.
	 * 
	 * @param v the elements
	 */
	public RVector(double[] v) {
		super(v);
	}

	/**
	 * Creates a copy of the given vector.
	 * 
	 * @param v the vector to copy
	 */
	public RVector(RVector v) {
		super(v);
	}

	/**
	 * Copies the elements of this vector into the array.
	 * 
	 * @param v array of at least getSize() entries, output only
	 */
	public void get(double[] v) {
		// An array shorter than getSize() throws ArrayIndexOutOfBoundsException. Entries past
		// getSize() are left unchanged.
		for (int i = 0; i < getSize(); i++)
			v[i] = getElement(i);
	}
}
