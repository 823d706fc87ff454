package javax.robotics.vecmath.jama;

import Jama.Matrix;

/**
 * Adapter over Jama's QRDecomposition for arrays.
 */
public class QRDecomposition {
	private final Jama.QRDecomposition decomposition;

	/**
	 * Decomposes the m x n matrix A.
	 */
	public QRDecomposition(double[][] A, int m, int n) {
		decomposition = new Jama.QRDecomposition(new Matrix(A, m, n));
	}

	/**
	 * Solves A X = B for the m x n right-hand side B.
	 * 
	 * @return X
	 */
	public double[][] solve(double[][] B, int m, int n) {
		// Gives the least-squares solution when m > n. Jama throws a RuntimeException when A is
		// rank deficient.
		return decomposition.solve(new Matrix(B, m, n)).getArray();
	}
}
