/*
 * Checks the Matrix linear-algebra routines (pseudo-inverse, damped and LU/QR inverse, SVD rank,
 * eigen decomposition with definiteness, Lyapunov solve) mostly against their defining identities
 * rather than stored results. The helpers build matrices from row-major values, multiply into a
 * new matrix of the right size, and compare within 1e-9, printing both matrices when a comparison
 * fails.
 */
package javax.robotics.vecmath;

import static org.junit.jupiter.api.Assertions.*;

import javax.vecmath.GMatrix;
import javax.vecmath.MismatchedSizeException;

import org.junit.jupiter.api.Test;

class MatrixTest {

	private static final double TOL = 1e-9;

	private static Matrix m(int rows, int cols, double... v) {
		return new Matrix(rows, cols, v);
	}

	private static Matrix mul(GMatrix a, GMatrix b) {
		// The product is sized rows of a by columns of b, the shape GMatrix.mul needs for its
		// result.
		Matrix p = new Matrix(a.getNumRow(), b.getNumCol());
		p.mul(a, b);
		return p;
	}

	private static void assertMatrix(GMatrix expected, GMatrix actual) {
		assertTrue(expected.epsilonEquals(actual, TOL), () -> "expected\n" + expected + "got\n" + actual);
	}

	@Test
	void pseudoInverseOfTallAndWideMatrices() {
		Matrix tall = m(3, 2, 1, 2, 3, 4, 5, 6);
		Matrix wide = m(2, 3, 1, 0, 2, -1, 3, 1);
		for (Matrix a : new Matrix[] { tall, wide }) {
			Matrix p = a.pseudoInverse();
			assertEquals(a.getNumCol(), p.getNumRow());
			// These are two of the Moore–Penrose conditions, A·P·A = A and P·A·P = P, checked for
			// both shapes.
			assertMatrix(a, mul(mul(a, p), a));
			assertMatrix(p, mul(mul(p, a), p));
		}
	}

	@Test
	void inverseDampsOnlySingularValuesBelowEps() {
		Matrix a = m(3, 2, 2, 0, 0, 0.05, 0, 0);
		// The singular values are 2 and 0.05, both above eps = 0.01, so no damping applies and the
		// result equals the plain pseudo-inverse.
		assertMatrix(a.pseudoInverse(), a.inverse(0.01, 0.5));
		// lambda = (1 - (0.05 / 0.1)^2) * 0.5^2 = 0.1875, each s becomes s / (s^2 + lambda)
		assertMatrix(m(2, 3, 2 / 4.1875, 0, 0, 0, 0.05 / 0.19, 0), a.inverse(0.1, 0.5));
		// Transposing the input is expected to transpose the damped inverse, which checks that
		// wide matrices follow the same damping.
		Matrix wide = new Matrix(a);
		wide.transpose();
		Matrix expected = a.inverse(0.1, 0.5);
		expected.transpose();
		assertMatrix(expected, wide.inverse(0.1, 0.5));
	}

	@Test
	void inverseThroughLuAndQr() {
		Matrix square = m(3, 3, 4, 1, 2, 0, 3, 1, 1, 0, 2);
		Matrix id = new Matrix(3);
		id.setIdentity();
		// The nonsingular square matrix is expected to go through LU; the tall full-rank one
		// through QR, which should match its pseudo-inverse.
		assertMatrix(id, mul(square, square.inverse()));
		Matrix tall = m(3, 2, 1, 2, 3, 4, 5, 7);
		assertMatrix(tall.pseudoInverse(), tall.inverse());
	}

	@Test
	void svdRankOfRankDeficientMatrix() {
		RVector s = new RVector(3);
		// The last row is a combination of the others, so the rank is 2 and exactly one singular
		// value comes out as exactly zero.
		assertEquals(2, m(4, 3, 1, 2, 3, 4, 5, 6, 7, 8, 9, 1, 0, -1).svd(s));
		assertEquals(1, java.util.stream.IntStream.range(0, 3).filter(i -> s.getElement(i) == 0).count());
		// The second row is twice the first, giving rank 1.
		assertEquals(1, m(2, 2, 1, 2, 2, 4).svd(s));
		// a wide matrix is decomposed through its transpose
		assertEquals(1, m(2, 3, 1, 2, 3, 2, 4, 6).svd(new RVector(2)));
		// a zero column does not decide the values after it
		RVector s2 = new RVector(2);
		// With the first column zero, the second column's value is its norm, √(1+4+9) = √14, and
		// it stays at index 1.
		assertEquals(1, m(3, 2, 0, 1, 0, 2, 0, 3).svd(s2));
		assertEquals(Math.sqrt(14), s2.getElement(1), TOL);
		assertEquals(2, m(3, 3, 3, 0, 0, 0, 0, 0, 0, 0, 1).svd(s));
		// Singular values keep their column order, so the value 1 from the third column stays at
		// index 2.
		assertEquals(1, s.getElement(2), TOL);
		// each pair of columns is rotated with column j as it stands after the previous pair
		assertEquals(3, m(4, 3, -2, -3, 3, 3, -3, -2, 0, 3, 2, 2, 2, 2).svd(s));
		// The values are sorted before comparison because svd leaves them in column order.
		double[] sorted = { s.getElement(0), s.getElement(1), s.getElement(2) };
		java.util.Arrays.sort(sorted);
		assertArrayEquals(new double[] { 3.0768422100306, 4.9411177547058, 5.9260777373154 }, sorted, 1e-9);
	}

	@Test
	void eigenDecompositionAndDefiniteness() {
		Matrix a = m(2, 2, 2, 1, 1, 2);
		Matrix d = new Matrix(2), v = new Matrix(2);
		a.eig(d, v);
		// A·V = V·D checks every eigenpair at once.
		assertMatrix(mul(a, v), mul(v, d));
		RVector e = a.eig();
		// The trace 4 equals the sum of the eigenvalues 1 and 3.
		assertEquals(4, e.getElement(0) + e.getElement(1), TOL);
		assertEquals(Matrix.DEFINITE_POSITIVE, Matrix.checkEigenValue(e));
		assertEquals(Matrix.SEMIDEFINITE_POSITIVE, Matrix.checkEigenValue(new RVector(new double[] { 0, 3 })));
		assertEquals(Matrix.DEFINITE_NEGATIVE, Matrix.checkEigenValue(new RVector(new double[] { -1, -3 })));
		assertEquals(Matrix.SEMIDEFINITE_NEGATIVE, Matrix.checkEigenValue(new RVector(new double[] { -1, 0 })));
		// Mixed signs match no definiteness class, and -1 is returned.
		assertEquals(-1, Matrix.checkEigenValue(new RVector(new double[] { 1, -3 })));
		// a near-zero value counts as zero only
		assertEquals(Matrix.SEMIDEFINITE_POSITIVE, Matrix.checkEigenValue(new RVector(new double[] { 4, -1e-17, 2 })));
		Matrix j = m(2, 3, 1, 2, 3, 4, 5, 6), jt = new Matrix(j);
		jt.transpose();
		// JᵀJ is 3×3 with rank 2, so one eigenvalue is zero or near zero and the result is
		// semidefinite.
		assertEquals(Matrix.SEMIDEFINITE_POSITIVE, Matrix.checkEigenValue(mul(jt, j).eig()));
	}

	@Test
	void lyapunovSolutionSatisfiesEquation() {
		// A is upper triangular with eigenvalues -1, -3 and -2, all negative, so the equation has
		// a single solution.
		Matrix a = m(3, 3, -1, 2, 0, 0, -3, 1, 0, 0, -2);
		Matrix c = m(3, 3, 2, 1, 0, 1, 3, 1, 0, 1, 1);
		Matrix x = a.lyap(c);
		Matrix at = new Matrix(a);
		at.transpose();
		// Builds A·X + X·Aᵀ + C, which must be the zero matrix.
		Matrix sum = mul(a, x);
		sum.add(mul(x, at));
		sum.add(c);
		assertMatrix(new Matrix(3, 3, new double[9]), sum);
		assertThrows(MismatchedSizeException.class, () -> a.lyap(new Matrix(2)));
		// complex eigenvalues -1 ± i√3, C = I
		assertMatrix(m(2, 2, 1.5, 0.125, 0.125, 0.3125), m(2, 2, 0, -4, 1, -2).lyap(new Matrix(2)));
	}
}
