package javax.robotics.vecmath.jama;

import Jama.Matrix;

/**
 * Adapter over Jama's EigenvalueDecomposition for arrays.
 */
public class EigenvalueDecomposition {
	private final Jama.EigenvalueDecomposition decomposition;

	/**
	 * Decomposes the n x n matrix A.
	 */
	public EigenvalueDecomposition(double[][] A, int n) {
		// For a symmetric A, D is diagonal and V orthogonal. Otherwise V may be ill-conditioned.
		decomposition = new Jama.EigenvalueDecomposition(new Matrix(A, n, n));
	}

	/** @return the block diagonal eigenvalue matrix */
	public double[][] getD() {
		// A complex pair lambda ± i mu shows as the 2 x 2 block [lambda, mu; -mu, lambda]. Real
		// eigenvalues sit on the diagonal.
		return decomposition.getD().getArray();
	}

	/** @return the eigenvector matrix */
	public double[][] getV() {
		return decomposition.getV().getArray();
	}

	/** @return the real parts of the eigenvalues */
	public double[] getRealEigenvalues() {
		return decomposition.getRealEigenvalues();
	}

	/** @return the imaginary parts of the eigenvalues */
	public double[] getImagEigenvalues() {
		return decomposition.getImagEigenvalues();
	}
}
