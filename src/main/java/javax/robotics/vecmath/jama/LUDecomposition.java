package javax.robotics.vecmath.jama;

import Jama.Matrix;

/**
 * Adapter over Jama's LUDecomposition for arrays.
 */
public class LUDecomposition {
	private final Jama.LUDecomposition decomposition;

	/**
	 * Decomposes the m x n matrix A.
	 */
	public LUDecomposition(double[][] A, int m, int n) {
		decomposition = new Jama.LUDecomposition(new Matrix(A, m, n));
	}

	/**
	 * Solves A X = B for the m x n right-hand side B.
	 * 
	 * @return X
	 */
	public double[][] solve(double[][] B, int m, int n) {
		// B must have as many rows as A. Jama throws a RuntimeException when A is singular.
		return decomposition.solve(new Matrix(B, m, n)).getArray();
	}
}
