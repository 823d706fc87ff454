package javax.robotics.vecmath;

import javax.vecmath.MismatchedSizeException;

/**
 * Diagonal Matrix
 */
public class DMatrix extends RVector {
	private static final long serialVersionUID = 3258412850207537208L;

	/**
	 * Constructor for Matrix of a given dimension.
	 * 
	 * @param size the number of rows
	 */
	public DMatrix(int size) {
		super(size);
	}

	/**
	 * Creates a new matrix and initializes it to the contents of the passed vector elements.
	 * 
	 * @param diag diagonal values
	 */
	public DMatrix(double... diag) {
		super(diag);
	}

	/**
	 * Creates a new vector and initializes it to the contents of the passed vector.
	 * 
	 * @param diag diagonal
	 */
	public DMatrix(RVector diag) {
		super(diag);
	}

	/**
	 * Creates a new vector and initializes it to the contents of the passed vector.
	 * 
	 * @param diag diagonal
	 */
	public DMatrix(DMatrix diag) {
		super(diag);
	}

	/**
	 * Creates a new vector and initializes it to the diagonal of the passed Matrix.
	 * 
	 * @param diag matrix whose diagonal is taken
	 */
	public DMatrix(Matrix diag) {
		// For a non-square matrix only the min(rows, cols) diagonal entries are taken.
		super(diag.getDiagonal());
	}

	/** Copy the diagonal matrix in the full matrix M. The rest is filled with zeros.
	 * @param M a full matrix to receive the elements 
	 */
	public void get(Matrix M) {
		// setDiagonal leaves off-diagonal entries untouched, so the zero fill must come first.
		M.setZero();
		M.setDiagonal(this);
	}
	
	/**
	 * Calculate P = this*M and return P.
	 * @param M
	 * @return the product matrix P
	 */
	public Matrix mul(Matrix M) {
		int size = getSize();
		int NRow = M.getNumRow();
		int NCol = M.getNumCol();

		Matrix P = new Matrix(NRow, NCol);

		// Only the rows of M are checked against the size; row i of the result is row i of M
		// scaled by entry i.
		if (size != NRow)
			throw new MismatchedSizeException("The matrices dimension are not agree.");
		// Do P = this*M
		for (int i = 0; i < size; i++)
			for (int j = 0; j < NCol; j++)
				P.setElement(i, j, this.getElement(i) * M.getElement(i, j));

		return P;

	}

	/**
	 * Invert the matrix
	 */
	public void invert() {
		int n = getSize();
		// Works in place; a zero entry becomes Infinity.
		for (int i = 0; i < n; i++)
			setElement(i, 1.0 / getElement(i));
	}

}
