/*
 * Checks a diagonal matrix: multiplying scales each row of a matrix by the matching diagonal
 * entry, a row count that differs from the diagonal length throws, and inverting replaces each
 * entry with its reciprocal.
 */
package javax.robotics.vecmath;

import static org.junit.jupiter.api.Assertions.*;

import javax.vecmath.MismatchedSizeException;

import org.junit.jupiter.api.Test;

class DMatrixTest {

	@Test
	void mulScalesRowsAndChecksSize() {
		DMatrix d = new DMatrix(2, -1);
		// Row one is scaled by 2 and row two by -1.
		Matrix p = d.mul(new Matrix(2, 3, new double[] { 1, 2, 3, 4, 5, 6 }));
		assertTrue(new Matrix(2, 3, new double[] { 2, 4, 6, -4, -5, -6 }).epsilonEquals(p, 0));
		assertThrows(MismatchedSizeException.class, () -> d.mul(new Matrix(3, 2)));
	}

	@Test
	void invertTakesReciprocals() {
		DMatrix d = new DMatrix(4, -0.5);
		d.invert();
		assertEquals(new DMatrix(0.25, -2), d);
	}
}
