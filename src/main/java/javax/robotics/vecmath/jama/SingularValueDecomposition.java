package javax.robotics.vecmath.jama;

import Jama.Matrix;

/**
 * Adapter over Jama's SingularValueDecomposition for arrays.
 */
public class SingularValueDecomposition {
	private final Jama.SingularValueDecomposition decomposition;

	/**
	 * Decomposes the m x n matrix A (m &ge; n).
	 */
	public SingularValueDecomposition(double[][] A, int m, int n) {
		// Jama's decomposition expects at least as many rows as columns.
		decomposition = new Jama.SingularValueDecomposition(new Matrix(A, m, n));
	}

	/** @return the diagonal matrix of the singular values */
	public double[][] getS() {
		// An n x n diagonal matrix, with the singular values in decreasing order.
		return decomposition.getS().getArray();
	}

	/** @return the left singular vectors */
	public double[][] getU() {
		return decomposition.getU().getArray();
	}

	/** @return the right singular vectors */
	public double[][] getV() {
		return decomposition.getV().getArray();
	}

	/** @return the effective numerical rank */
	public int rank() {
		// Counts the singular values above max(m, n) * largest singular value * machine epsilon.
		return decomposition.rank();
	}
}
