package javax.robotics.vecmath;

import java.io.PrintStream;
import java.util.Locale;

import javax.robotics.vecmath.jama.EigenvalueDecomposition;
import javax.robotics.vecmath.jama.LUDecomposition;
import javax.robotics.vecmath.jama.QRDecomposition;
import javax.robotics.vecmath.jama.SingularValueDecomposition;
import javax.vecmath.GMatrix;
import javax.vecmath.GVector;
import javax.vecmath.MismatchedSizeException;

/**
 * The Matrix class represents a NRow x NCol real matrix.  It contains a suit of Matrix operations
 * extended from {@link javax.vecmath.GMatrix GMatrix} and a new jama matrix.
 * <p> Class {@link javax.robotics.vecmath.RVector RVector}
 * represents a vector in the format of a n x 1 matrix.
 * Also need not to transpose the Matrix if NRow < NCol. Since the 
 * SVD algorithm calculate the pseudoinverse matrix and,
 * in conventional robotic literature consider the pseudoinverse matrix
 * produced by the linear equation AJ = B to be the left pseudoinverse(0), such as (A*)(AJ) = J.</p>
 * 
 * <h1>Pseudoinverse formula</h1>
 * <ul>
 * <li><p><b>Formula 0a:</b> SVD Method 1: for square matrix(2) (A^t)  &#8776; s|svd(A,&#951;)|
 *  <br>*Moore-Penrose pseudoinverse (Left Pseudoinverse follows the Robotics notation)
 *  <br>*A is Rows &ge; Columns
 *  <br>&#951;: singular value threshold</p></li>
 * 
 * <li><p><b>Formula 0b:</b> SVD Method 2: for non square matrix(2) (A^t)  &#8776; (s|svd(A,&#951;)|^t)
 *  <br>*Moore-Penrose pseudoinverse (Left Pseudoinverse follows the Robotics notation)
 *  <br>*A is Rows &ge; Columns
 *  <br>&#951;: singular value threshold				  	  </p></li>
 * <li><p><b>Formula 1:</b> Sugihara's paper Sugihara (13) (A^t)  &#8776; (U*)(s|sin(&Phi;)/s|^2)
 *  <br>*singular value threshold (s_&#951;) is arbitrary and must be less than the smallest singular value 
 *  <br>*The greatest singular value is assigned from a given estimate (L)
 *  <br>&Phi;(i) = &pi;*s(i)/2L</p></li>
 * 
 * <li><p><b>Formula 2:</b> Sciavicco's book Siciliano (3.39) (A^t)  &#8776; (U*)(1/s)
 *  <br>*only use the non null singular values
 *  <br>small singular values leads to large numerical errors</p></li>
 *  
 * <li><p><b>Formula 3:</b> Standard Moore-Penrose pseudoinverse (Liegeois 1977) (A^t)  &#8776; (U*)(s/s)
 *  <br>*only use the non null singular values
 *  <br>sizable errors can arise</p></li>
 *  
 * <li><p><b>Formula 4:</b> Resistive hyberbolic tangent(4) Cauchy damping(5) Damped Least Squares (Maciejewski and Klein)
 *  <br>*Useful for poorly conditioned Jacobian(6)
 *  <br>s_0: less than the smallest nonzero singular value.
 *  <br>s_d and s_dl: greatest singular value of C
 *  <br>&mu;: constant</p></li>
 *  
 * Singular Robust Method (7).
 * <ul>
 * <li>Eq. 19, <b>Formula 5:</b> A = s|SVD(A)| <br>
 *  q_dot = A^t*(A*A^t+kI)^{-1}*x_t
 *   <br>&<b>Formula 6:</b><br>
 *   q_dot = (A^t*A+kI)^{-1}A*x_t
 *   <br>k: positive real scalar</li>
 *   
 * <li>Eq. 25: Small Singular Value r = s + 1, components smaller than r were discarded.
 *  <br>&<br>
 *  Singular value r = s + 2 and r = s + 3 behaved well.
 *  <br>Note: r correspond to formula 3 for s smaller than 2 and formula 5 (k=2) for s greater than 3.
 *  <br>Select s smaller than 2 gives about the same results than formula 3
 *  <br>Select s greater than 3 gives about the same results than formula 5 (k=2)
 *  <ul>
 *  <li><b>Formula 7:</b> r = s + 2 and r = s + 3 <br>
 *  q_dot = (P_{s+1})^t*(P_{s+1}*A*A^t*(P_{s+1})^t+kI)^{-1}*P_{s+1}*x_t<br>
 *  k: positive real scalar</li>
 *  <li><b>Formula 8:</b> r = s + 2 and r = s + 3 <br>
 *    q_dot = h*(A*A+kh*I)^{-1}*A*x_t<br>
 *    k: positive real scalar<br>
 *    h = 0 if s &le; k<br>
 *    h = s - k if s &gt; k<br>
 *    0 &le; s &le; 1</li>
 *  </ul>
 *</li>
 *<li><p>Inverse formulas</p></li>
 *<li><b>Formula 9:</b> Singular Values Damping(8)(5) <br>
 *       q_dot = A^t*s|(AA^t+(&lambda)^2I)^{-1}|*x_t</li>
 *<li><b>Formula 10:</b> Singular Values Damping(8)(5) <br>
 *       q_dot = s|V*s|(s|W|)^t*x_t|</li>
 *</ul><br> 
 *       
 * 
 *(0) Freumuth (1979), and Goldenberg (1985) use the right pseudoinverse.[Buss 2009]<br>
 *(1) Sugihara 2009, formula 13.<br>
 *(2) Moore-Penrose pseudoinverse<br>
 *(3) Siciliano, et al (2009)<br>
 *(4) Resistive Hyperbolic Tangent singular damping function<br>
 *(5) Cauchy damping function (pg. 121 Dynamics and Control of Redundant Robots), Hough 2010<br>
 *(6) A Jacobian at the hand is ill-conditioned when its columns become nearly coplanar [Buss 2009]<br>
 *(7) A interpreted singular value through rank  [Maciejewski and Klein 1985]<br>
 *(8) Maciejewski and Klein (1985), and Deo and Walker (1995)
 * 
 *In many cases, the biggest elements in the Jacobian matrix are in position or velocity rows, and the smallest elements are in the orientation rows. If rotation is performed in degrees, a one degree rotation of an end effector θ will produce a large increase in the manipulator rotation, but only a very small change in the position of a point on the end effector. If r is the distance from the end effector origin to the point, then the change in position only approaches 0 as r approaches 0, but the maximum change in rotation for one degree angle change is fixed at one degree. We can change the units of our rotation to make them more comparable to the positions by using radians instead of degrees.this method works as long as the direction cosines are calculated from Euler angles and not by normalizing quaternions
 * 
 * @see Matrix
 */

public class Matrix extends GMatrix {

	private static final long serialVersionUID = 3906364909473575728L;

	/** floating-point relative accuracy, same as Octave2.1.73*/
	private final static double eps = 2.0e-15;

	/** LineSeparator name **/
	private static final String strLineSeparator = "line.separator";

	/** NewLine String, cross-platform compatible */
	private static final String newLine = System.getProperty(strLineSeparator);

	/**
	 * The default format string is a chunk of 9 characters containing a
	 * floating-point number with four decimal places.
	 */
	private final static String formatString = "%9.4f ";
	
	/**
	 * Definiteness classes of a set of eigenvalues, as returned by
	 * {@link #checkEigenValue(RVector)}.
	 */
	public static final short SEMIDEFINITE_NEGATIVE = 0; //(eig(d_new) <= 0)
	public static final short DEFINITE_NEGATIVE = 1;// (eig(d_new) < 0)
	public static final short SEMIDEFINITE_POSITIVE = 2; //(eig(d_new) >= 0)
	public static final short DEFINITE_POSITIVE = 3; //(eig(d_new) > 0)
	
	/** 
	 * Create a Matrix from another GMatrix.
	 * 
	 * @param matrix
	 */
	public Matrix(GMatrix matrix) {
		super(matrix);
	}

	/** 
	 * Create a Matrix from another Matrix.
	 * 
	 * @param matrix
	 */
	public Matrix(Matrix matrix) {
		super(matrix);
	}

	/** 
	 * Create a square Matrix of a given size.
	 * 
	 * @param n Matrix size
	 */
	public Matrix(int n) {
		super(n, n);
	}

	/** 
	 * Create a Matrix of any size.
	 * 
	 * @param  nRow is the number of rows
	 * @param nCol is the number of columns
	 */
	public Matrix(int nRow, int nCol) {
		super(nRow, nCol);
	}

	/** 
	 * Create a square Matrix from a single n*n vector.
	 * 
	 * @param  n Matrix size
	 * @param  matrix (n*n matrix in a single vectorial form)
	 */
	public Matrix(int n, double[] matrix) {
		super(n, n, matrix);
	}

	/** 
	 * Create a MxN Matrix from a single M*N vector.
	 * 
	 * @param  nRow The number of rows in this matrix  
	 * @param  nCol The number of columns in this matrix
	 * @param  matrix (nRow*nCol matrix in a single vectorial form)
	 */
	public Matrix(int nRow, int nCol, double[] matrix) {
		super(nRow, nCol, matrix);
	}

	/**
	 * Print the matrix values in the normal console, standard output (System.out).
	 * Uses the default format.
	 */
	public void printf() {
		printf(System.out, formatString);
	}

	/**
	 * Print the matrix values in the normal console, standard output (System.out),
	 * default format: 9 character chunk with four decimal positions.
	 * @param format The format String. For example "%14.7e " is a 14 character chunk
	 * in scientific notation with 7 decimals positions.
	 */
	public void printf(String format) {
		printf(System.out, format);
	}

	/**
	 * Print the matrix values in the given print stream: terminal, file, socket...
	 * Uses the default format.
	 * @param out Print Stream
	 */
	public void printf(PrintStream out) {
		printf(out, formatString);
	}

	/**
	 * Print the matrix values in the given print stream.
	 * @param out Print Stream
	 * @param format The format String. For example "%14.7e" is a 14 character chunk
	 * in scientific notation with 7 decimal's positions.
	 */
	public void printf(PrintStream out, String format) {
		int nRow = getNumRow();
		int nCol = getNumCol();

		for (int i = 0; i < nRow; i++) {
			// Locale.US keeps the decimal separator a period whatever the default locale is.
			for (int j = 0; j < nCol; j++)
				out.printf(Locale.US, format, getElement(i, j));
			// println appends its own separator after newLine, so every row is followed by an
			// empty line.
			out.println(newLine);
		}
	}

	/** Convert the matrix values in a string using the default format.
	 * @return a String containing the printable numbers
	 */
	@Override
	public String toString() {
		return toString(formatString);
	}

	/** Convert the matrix values in a string using a given formatString format.
	 * @param format for example ("%1.12e") that generates 21 characters in scientific notation.
	 * @return a String containing the printable numbers
	 */
	public String toString(String format) {
		int nRow = getNumRow();
		int nCol = getNumCol();
		// The capacity is only a starting size; the buffer grows when wider formats are used.
		StringBuffer buffer = new StringBuffer(nRow * nCol * 8);

		for (int i = 0; i < nRow; i++) {
			for (int j = 0; j < nCol; j++)
				buffer.append(String.format(Locale.US, format, getElement(i, j)));

			// Unlike printf, only one separator is written per row.
			buffer.append(newLine);
		}

		return buffer.toString();
	}

	/** Find the singular values of the matrix and return the rank (Sigma matrix diagonal), based on the
	 * Hermann Vogt Algorithm and Golub-Reinsch Method. A matrix with fewer rows than columns is decomposed 
	 * through its transpose.<br>
	 * For the threshold is used the minimum precision for the floating-point numbers in the
	 * IEEE-754 be on the order of 0x1p-52, that for the double precision is 2.2204460492503131E-16. Experimentally
	 * we discovered that the threshold of 1.0E-10 (one order greater) returns singular values with the same
	 * precision that the Octave 2.1.73 (Matlab). 
	 * Reference: ALGORITHM 358 SINGULAR VALUE DECOMPOSITION OF A 
	 * COMPLEX MATRIX [F4] by Hermann Vogt, Numerische Mathematik 15, 208-
	 * The triangular matrix, output here as Sigma is obtained from this original source. Modifications
	 * to the algorithm were necessary to improve the precision to the results being the same produced
	 * by the Octave software during this development faze. 40 decimal positions was obtained using the
	 * Octave language.
	 *
	 *<pre>
	 * x >> SensorJacobian=stletHeave(randn(6,6))
	 * x >> Q=eye(size(SensorJacobian)); 
	 * x >> [x y z]=svd(SensorJacobian)
	 * x >> printf("%1.40e\n", z);
	 * 1.0075273658047423539940790554900965094566345214844e+00 0.0000000000000000000000000000000000000000000000000e+00 0.0000000000000000000000000000000000000000000000000e+00 0.0000000000000000000000000000000000000000000000000e+00 0.0000000000000000000000000000000000000000000000000e+00 0.0000000000000000000000000000000000000000000000000e+00 
	 * 0.0000000000000000000000000000000000000000000000000e+00 1.5389982299992263481163473428450506925582885742188e+00 0.0000000000000000000000000000000000000000000000000e+00 0.0000000000000000000000000000000000000000000000000e+00 0.0000000000000000000000000000000000000000000000000e+00 0.0000000000000000000000000000000000000000000000000e+00 
	 * 0.0000000000000000000000000000000000000000000000000e+00 0.0000000000000000000000000000000000000000000000000e+00 1.9524873930963806658102578097313642501831054687500e+00 0.0000000000000000000000000000000000000000000000000e+00 0.0000000000000000000000000000000000000000000000000e+00 0.0000000000000000000000000000000000000000000000000e+00 
	 * 0.0000000000000000000000000000000000000000000000000e+00 0.0000000000000000000000000000000000000000000000000e+00 0.0000000000000000000000000000000000000000000000000e+00 2.0149040348397286285541509753465652465820312500000e+00 0.0000000000000000000000000000000000000000000000000e+00 0.0000000000000000000000000000000000000000000000000e+00 
	 * 0.0000000000000000000000000000000000000000000000000e+00 0.0000000000000000000000000000000000000000000000000e+00 0.0000000000000000000000000000000000000000000000000e+00 0.0000000000000000000000000000000000000000000000000e+00 7.0135042549613798486558956089615821838378906250000e-01 0.0000000000000000000000000000000000000000000000000e+00 
	 * 0.0000000000000000000000000000000000000000000000000e+00 0.0000000000000000000000000000000000000000000000000e+00 0.0000000000000000000000000000000000000000000000000e+00 0.0000000000000000000000000000000000000000000000000e+00 0.0000000000000000000000000000000000000000000000000e+00 1.3285295138249853902600817475514486432075500488281e-01 
	 * 
	 * The singular values are not reordered: each one stays at the index of its column.
	 * </pre>
	 * 
	 * @param s (singular values vector, output only)
	 * @return rank, or -1 if the iteration did not converge
	 * @see javax.robotics.vecmath.Matrix#pseudoInverse()
	 */
	public int svd(RVector s) {
		int i, j, k, m, n, count, iCount;
		double dEpsilon = 1.0E-10;// precision

		int sweep, sweepmax;
		double cosTheta, sinTheta;
		double a, b, aj, ak, bj, bk, q, r, p, v;
		m = getNumRow();
		n = getNumCol();

		// Works on a copy, so this matrix is left unmodified.
		Matrix A = new Matrix(this);

		if (m < n) {
			A.transpose();
			m = A.getNumRow();
			n = A.getNumCol();
		}

		Matrix Q = new Matrix(n, n);
		Q.setIdentity();
		// Each sweep starts from the number of column pairs and counts down the pairs found
		// orthogonal; a sweep ending at zero means convergence. For n = 6 there are 15 pairs.
		iCount = count = n * (n - 1) / 2;//number of column pairs, count down for orthogonal pairs
		// The loop condition allows sweepmax + 1 sweeps, for example 13 when n = 6.
		sweepmax = Math.max(n, 12);//max number of sweeps 

		GVector cj = new GVector(m);
		GVector ck = new GVector(m);
		for (sweep = 0; (count > 0) && (sweep <= sweepmax); sweep++) {
			count = iCount;
			for (j = 0; j < n - 1; j++) {
				for (k = j + 1; k < n; k++) {
					cosTheta = sinTheta = 0.0;
					// Column j changes with each rotation, so it is read again for every pair.
					A.getColumn(j, cj);
					a = cj.norm();//calculate the diagonal element a_j
					q = a * a;
					A.getColumn(k, ck);

					p = cj.dot(ck);//calculate p and q a_{jk}
					b = ck.norm();

					r = b * b;

					//compute the rotation angle A_ij
					if (b <= dEpsilon * a) {// _eps in 2.1.73 is the same than dEpsilon
						count--;
					} else if (Math.abs(p) <= dEpsilon * a * b) {
						count--;
					} else {
						//Compute the sines and cosines t and c
						if (q < r) {// _cos in 2.1.73 is the same than cosTheta
							// When column k is longer, this 90 degree rotation moves column k into
							// j and the negated column j into k.
							cosTheta = 0;
							sinTheta = 1;
						} else {
							q -= r;
							// Worked example: q - r = 3 and p = 2 give v = 5, cosTheta = sqrt(0.8)
							// ≈ 0.894 and sinTheta = 2/(5*0.894) ≈ 0.447, so cos² + sin² = 1.
							v = Math.sqrt(4 * p * p + q * q);
							cosTheta = Math.sqrt((v + q) / (2 * v));
							sinTheta = p / (v * cosTheta);
						}

						//Apply the rotation operators
						for (i = 0; i < m; i++) {
							// Both old entries are read before either is written, since each new
							// value needs the old pair.
							ak = A.getElement(i, k);
							aj = A.getElement(i, j);
							A.setElement(i, j, aj * cosTheta + ak * sinTheta);
							A.setElement(i, k, -aj * sinTheta + ak * cosTheta);
						}

						// The same rotation is accumulated into Q, so Q ends as the product of all
						// rotations applied to A.
						for (i = 0; i < n; i++) {
							bk = Q.getElement(i, k);
							bj = Q.getElement(i, j);
							Q.setElement(i, j, bj * cosTheta + bk * sinTheta);
							Q.setElement(i, k, -bj * sinTheta + bk * cosTheta);
						}
					}
				}
			}
		}//sweep = 1, 2, ...

		// After the sweeps the column norms of A are the singular values; k now counts the rank.
		k = 0;
		double prev_norm = -1.;//keeps track of the most recently kept singular value
		GVector col = new GVector(m);//initiate a column vector to store col of A
		for (j = 0; j < n; j++) {
			A.getColumn(j, col);//extract column j from A to col
			double norm = col.norm();

			// A zero norm, or one at most 1e-10 times the last kept norm, is stored as zero and
			// does not decide the later ones. Example: a kept value of 2.0 and a current norm of
			// 1e-11 give 0.
			if ((norm == 0) || (j > 0 && (norm <= dEpsilon * prev_norm))) {
				s.setElement(j, 0.0);// add zeros if the values are smaller than dEpsilon
			} else {
				k++;
				s.setElement(j, norm); // add values in the diagonal of sigmas
				prev_norm = norm;
			}
		}

		// s is filled even when the sweeps did not converge; -1 only signals that.
		if (count > 0) {
			return -1;
		} else
			return k;
	}

	/** Find the singular values, U and V matrices. Based on the svd original function, 
	 * It takes the JAMA SVD formula and process the U and V matrices with the sign convention
	 * relative to the singular values taking into account its algebraic sign (-+). Both methods give
	 * right pseudoinverse results and the Q matrix is equivalent for the precision we are requiring. 
	 * Nevertheless the U and V matrices are different but equivalent in both methods. To have precise
	 * results is necessary to consider the algebraic sign of the singular values.<br><br>
	 * NOTE: We did not introduce any permutation in Q, U and V.
	 * 
	 * @param Q  number of columns of JAMA::SVD method
	 * @param U number of columns * rank of JAMA::SVD method
	 * @param V  number of columns * number of columns of JAMA::SVD method 
	 * @return k (SVD rank) the same as JAMA::SVD rank
	 * @see javax.robotics.vecmath.Matrix#svd(RVector s)
	 * @see javax.robotics.vecmath.jama.SingularValueDecomposition 
	 */
	public int svd(Matrix Q, Matrix U, Matrix V) {

		//Wrap the Jacobian in a JAMA::SVD SingularValueDecomposition Matrix
		int m, n;
		m = getNumRow();
		n = getNumCol();

		// the JAMA::SVD implementation doesnot work for NRow<NCol.
		if (n > m)
			throw new MismatchedSizeException("SVD works with NumRow >= NumCol");

		double[][] A;//NRow*NCol
		A = new double[m][n];
		// The entries go into a fresh array, so the decomposition never works on this matrix's
		// storage.
		this.get(A);

		SingularValueDecomposition SVD = new SingularValueDecomposition(A, m, n);
				
		// set(double[][]) copies as many entries as the receiving matrix holds, so the caller must
		// size Q, U and V as pseudoInverse does: n x n, m x n and n x n.
		Q.set(SVD.getS());//only the diagonal, without sign's interpretation
		U.set(SVD.getU());
		V.set(SVD.getV());
		return SVD.rank();
	}

	/** Find the eigenvalues real and imaginary values and decompose a 
	 * real symmetric matrix.
	 * The eigenvalues and eigenvectors are computed 
	 * using the JAMA(1)(2) package, Eigenvalue decomposition, based on 
	 * the CERN's CLHEP package. 
	 * <p>
	 * NOTE: this method does not order the eigenvalues in any manner. 
	 * Right now the matrix is in the same order as the output of JAMA and CLHEP.
	 * SVD decompositions methods can get complex conjugated eigenvalues. Eigendecompositions methods can be 
	 * more accurate than SVD methods in some cases. 
	 * For real eigenvalues this method return the diagonal D matrix form of the jacobian times the eigenvectors. 
	 * The inverse of eigenvector matrix is equivalent to its transpose in this type of decomposition, 
	 *  and the  Vector is ortogonal and normalized (V*V' = I).
	 * NOTE: The output is correct but not ordered. To order with imaginaries add the eigenvalue of 
	 * eig to the values of the imaginary eigenvalues matrix.:
	 * <pre>
	 * x >> A=randn(4,4)
	 * x >> [x y]=eig(A)
	 * x >> [x y]=eig(B)
	 * 
	 * x >> A=randn(4,4)
	 * A =
	 *
	 *   1.4384   0.3155   1.8107   0.4300
	 *   0.3252  -0.0825   0.4212  -0.9189
	 *  -1.0689  -2.9443  -0.4589   0.7215
	 *   0.8889  -1.3618   0.5023  -0.6638
	 *
	 * x >> [x y]=eig(A)
	 * x =
	 *
	 *  -0.7438 + 0.0000i    0.1233 - 0.1947i    0.1233 + 0.1947i    0.8200 + 0.0000i
	 *  -0.5859 + 0.0000i   -0.7160 + 0.0000i   -0.7160 + 0.0000i    0.3098 + 0.0000i
	 *   0.3105 + 0.0000i   -0.0080 + 0.4374i   -0.0080 - 0.4374i    0.2574 + 0.0000i
	 *   0.0398 + 0.0000i    0.4364 - 0.4429i    0.4364 + 0.4429i   -0.4208 + 0.0000i
	 *
	 *
	 *y =
	 *
	 *   1.2167 + 1.8418i   0.0000 + 0.0000i   0.0000 + 0.0000i   0.0000 + 0.0000i
	 *   0.0000 + 0.0000i   1.2167 - 1.8418i   0.0000 + 0.0000i   0.0000 + 0.0000i
	 *   0.0000 + 0.0000i   0.0000 + 0.0000i  -1.9503 + 0.0000i   0.0000 + 0.0000i
	 *   0.0000 + 0.0000i   0.0000 + 0.0000i   0.0000 + 0.0000i  -0.6931 + 0.0000i
	 *
	 * 
	 * x >> eig(A)
	 * ans =
	 *
	 *    1.2167 + 1.8418i
	 *    1.2167 - 1.8418i
	 *   -1.9503 + 0.0000i
	 *   -0.6931 + 0.0000i
	 * </pre>
	 * 
	 * (1) http://math.nist.gov/javanumerics/jama/ <br>
	 * (2) Y 552: Lecture Notes on Computer Vision,  2005<br>
	 * @param D1 Diagonal matrix form of eigenvalues, output only 
	 * NumRow*NumRow squared matrix
	 * @param V eigenvectors, output only
	 */
	public void eig(Matrix D1, Matrix V) {

		//Wrap the matrix in a JAMA EigenvalueDecomposition
		int m, n;
		m = getNumRow();
		n = getNumCol();

		if (n != m)
			throw new MismatchedSizeException("The matrix is not square");

		double[][] A;//NRow*NCol
		A = new double[m][n];
		this.get(A);

		EigenvalueDecomposition EIG = new EigenvalueDecomposition(A, n);

		// D1 and V must already be n x n, since set reads as many entries as the receiving matrix
		// holds.
		D1.set(EIG.getD());

		V.set(EIG.getV());

	}

	/** Find the eigenvalues real and imaginary values and decompose a real symmetric matrix. The eigenvalues 
	 * and eigenvectors are computed using the JAMA(1)(2) package, Eigenvalue decomposition. 
	 * JAMA package is base on the CERN's CLHEP package. <br>
	 * NOTE: this method does not order the eigenvalues in any manner. 
	 * Right now the matrix is in the same order as the output of JAMA and CLHEP.
	 * Eigenvalue decompositions methods can be more accurate than SVD methods in some cases. 
	 * The inverse of eigenvector matrix is equivalent to its transpose in this type of decomposition, 
	 * the Vector is ortogonal and normalized (V*V' = I). For a direct eigenvalue calculation use 
	 * eig(RVector d) or eig().
	 * 
	 * @param D1 Diagonal matrix form of eigenvalues, output only 
	 * NumRow*NumRow squared matrix
	 * @param V eigenvectors, output only
	 * @param d Real part of eigenvalues, output only
	 * @param e Imaginary part of eigenvalues, output only
	 */
	public void eig(Matrix D1, Matrix V, RVector d, RVector e) {

		//Wrap the matrix in a JAMA EigenvalueDecomposition
		int m, n;
		m = getNumRow();
		n = getNumCol();

		if (n != m)
			throw new MismatchedSizeException("The matrix is not square");

		double[][] A;//NRow*NCol
		A = new double[m][n];
		this.get(A);

		EigenvalueDecomposition EIG = new EigenvalueDecomposition(A, n);

		// Same sizing rule as eig(Matrix, Matrix) applies to D1 and V.
		D1.set(EIG.getD());

		V.set(EIG.getV());
		// d and e are indexed alike, so entry i of each belongs to the same eigenvalue.
		d.set(EIG.getRealEigenvalues());

		e.set(EIG.getImagEigenvalues());

	}

	/**
	 * Store in d the real part of the eigenvalues of the matrix.
	 * This method is optimized to eigenvalues and is more fast than eig(Matrix, Matrix). <br>
	 * NOTE: this method does not order the eigenvalues in any manner. Right
	 * now the matrix is in the same order as the output of JAMA and CLHEP.
	 * For eigenvalues only with SVD decomposition use svd()method.
	 * 
	 * @param d real part of the eigenvalues, output only
	 */
	public void eig(RVector d) {

		int m, n;
		m = getNumRow();
		n = getNumCol();

		if (n != m)
			throw new MismatchedSizeException("The matrix is not square");

		double[][] A;//NRow*NCol
		A = new double[m][n];
		this.get(A);

		EigenvalueDecomposition EIG = new EigenvalueDecomposition(A, n);
		d.set(EIG.getRealEigenvalues());

	}

	/**
	 * Return a real vector with the eigenvalues from the jacobian matrix.
	 * This method is optimized to eigenvalues and is more fast than eig(Matrix, Matrix). <br>
	 * NOTE: this method does not order the eigenvalues in any manner. Right
	 * now the matrix is in the same order as the output of JAMA and CLHEP.
	 * For eigenvalues only with SVD decomposition use svd()method.
	 * 
	 * @return RVector 
	 */
	public RVector eig() {

		int m, n;
		m = getNumRow();
		n = getNumCol();

		if (n != m)
			throw new MismatchedSizeException("The matrix is not square");

		double[][] A;//NRow*NCol
		A = new double[m][n];
		this.get(A);

		EigenvalueDecomposition EIG = new EigenvalueDecomposition(A, n);

		// A new vector is built on each call, sized to the matrix order.
		RVector d = new RVector(n);
		d.set(EIG.getRealEigenvalues());
		return d;
	}

	/** Check the eigenvalues positive-definite criterion.
	 * NOTE: an eigenvalue is considered zero if its magnitude is smaller
	 * than |d| * eps * size of d.
	 * 
	 * @param d Real part of eigenvalues
	 * @return cond Short value with four possible states, positive-definite, negative-definite, semi-positive-definite, 
	 * semi-negative-definite or -1 when there are mixed eigenvalues.
	 */
	public static short checkEigenValue(RVector d) {
		int i;
		int n = d.getSize();
		int pos = 0, neg = 0, zero = 0;

		// The zero tolerance scales with the vector norm and length. For d = {5, 1e-20, 3}, tol ≈
		// 5.83 * 2e-15 * 3 ≈ 3.5e-14.
		double tol = d.norm() * eps * n;

		//count zero, positive and negative eigenvalues
		for (i = 0; i < n; i++) {
			// A near-zero value counts as zero only, so {5, 1e-20, 3} and {5, -1e-20} are both
			// SEMIDEFINITE_POSITIVE.
			if (d.getElement(i) == 0 || Math.abs(d.getElement(i)) < tol)
				zero++;

			else if (d.getElement(i) > 0)
				pos++;

			else
				neg++;

		}

		// An empty or all-zero vector has no positive and no negative value and returns -1.
		if ((pos > 0) && (neg == 0)) {
			if (zero == 0)
				return Matrix.DEFINITE_POSITIVE;// eig(d_new) > 0
			else
				return Matrix.SEMIDEFINITE_POSITIVE; //eig(d_new) >= 0

		} else if ((pos == 0) && (neg > 0)) {
			if (zero == 0)
				return Matrix.DEFINITE_NEGATIVE; // (eig(d_new) < 0)
			else
				return Matrix.SEMIDEFINITE_NEGATIVE;//(eig(d_new) <= 0)

		} else
			return -1;
	}

	/**
	 * Calculate the Moore-Penrose Pseudoinverse (left in robotic notation) based on the SVD method.
	 * The method works for any size and type of matrix. The alternative is to use the inverse method that
	 * works better for some conditions, for example to prevent high velocity in singularity positions.
	 * @return the calculated pseudoinverse matrix
	 * @see javax.robotics.vecmath.Matrix#svd(RVector s)
	 * @see javax.robotics.vecmath.Matrix#svd(Matrix Q, Matrix U, Matrix V)
	 */
	public Matrix pseudoInverse() {
		int m = getNumRow();
		int n = getNumCol();
		Matrix X;
		Matrix Q, U, V;

		// The transpose has more rows than columns, so the recursion stops after one level.
		if (n > m) {
			// In the case of being NumRow < NCol, the pseudoinverse is
			// computed on the transpose and transposed back
			Matrix M = new Matrix(this);
			M.transpose();
			X = M.pseudoInverse();
			X.transpose();
			return X;
		}
		Q = new Matrix(n, n);
		U = new Matrix(m, n);
		V = new Matrix(n, n);
		X = new Matrix(n, m);

		// r counts the singular values treated as nonzero; only the first r diagonal entries of Q
		// and the first r columns of U and V are used.
		int r = this.svd(Q, U, V);

		// A rank of zero yields the zero matrix instead of inverting anything.
		if (r != 0) {
			Matrix Q0 = new Matrix(r, r);
			for (int i = 0; i < r; i++)
				Q0.setElement(i, i, 1 / Q.getElement(i, i));
			Matrix V0 = new Matrix(V.getNumRow(), r);
			Matrix U0 = new Matrix(U.getNumRow(), r);
			V.getSubMatrix(0, V.getNumRow() - 1, 0, r - 1, V0);
			U.getSubMatrix(0, U.getNumRow() - 1, 0, r - 1, U0);
			Matrix XX = new Matrix(r, U0.getNumRow());
			// XX = inv(S_r) * U_r', and then X = V_r * XX gives the n x m result.
			XX.mulTransposeRight(Q0, U0);
			X.mul(V0, XX);
		} else /*singular*/
			X.setZero();

		return X;
	}

	/**
	 * Calculate the matrix inverse (left in robotic notation) based on the SVD method.
	 * The method works better for singular points, but the right pseudo-inverse does not have more
	 * a strictly correspondence with the singular values of the jacobian and the 
	 * column space of the V matrix does not encode any more the rotational directions 
	 * that result in no movement of the handle. More c.f. (1) and (2).
	 * 
	 * eps and lambdaMax parameters were introduced to preventing high velocity in
	 * singularity points, c.f. formula 4 at the top of  Matrix class and (1) 6.7.3 
	 * 
	 * (1) Buss 2005
	 * (2) Modern Robotics: Mechanics, Planning, and Control Frank Park, Kevin Lynch 2009
	 * (3) United States Patent 20060241919 Method for avoiding abnormality of robot
	 * 
	 * @param eps the singular values under this threshold get damping (1)
	 * @param lambdaMax the maximium amount of damping added to the singular values (1)
	 * @return the calculated inverse (left) pseudoinverse matrix
	 * @see #pseudoInverse()
	 */
	public Matrix inverse(double eps, double lambdaMax) {
		// Inside this method eps is the parameter, not the class constant 2e-15.
		int m = getNumRow();
		int n = getNumCol();
		Matrix X;
		Matrix Q, U, V;

		// The transpose has more rows than columns, so the recursion stops after one level.
		if (n > m) {
			// In the case of being NumRow < NCol, the inverse is
			// computed on the transpose and transposed back
			Matrix M = new Matrix(this);
			M.transpose();
			X = M.inverse(eps, lambdaMax);
			X.transpose();
			return X;
		}

		Q = new Matrix(n, n);
		U = new Matrix(m, n);
		V = new Matrix(n, n);
		X = new Matrix(n, m);

		int r = this.svd(Q, U, V);

		if (r != 0) {
			
			// The damping depends only on the smallest retained singular value, at index r - 1.
			double smallestSingValue = Q.getElement(r - 1, r - 1);
			double lambda = 0;

			// Damping is zero at or above eps and grows toward lambdaMax² as that value tends to
			// zero. Example: eps = 0.1, lambdaMax = 0.5 and a smallest value of 0.05 give lambda =
			// (1 - 0.25) * 0.25 = 0.1875.
			if (smallestSingValue < eps) {
				// Squares only the local copy; the caller's argument is unchanged.
				lambdaMax = lambdaMax * lambdaMax;
				lambda = ((1 - Math.pow(smallestSingValue / eps, 2)) * lambdaMax);
			}

			//provides more robustness for near singularity positions
			Matrix Q0 = new Matrix(r, r);
			// Each s becomes s/(s² + lambda), which equals 1/s when lambda is 0. With lambda =
			// 0.1875, s = 0.05 maps to about 0.263 instead of 20.
			for (int i = 0; i < r; i++)
				Q0.setElement(i, i, Q.getElement(i, i) / (Q.getElement(i, i) * Q.getElement(i, i) + lambda));
			Matrix V0 = new Matrix(V.getNumRow(), r);
			Matrix U0 = new Matrix(U.getNumRow(), r);
			V.getSubMatrix(0, V.getNumRow() - 1, 0, r - 1, V0);
			U.getSubMatrix(0, U.getNumRow() - 1, 0, r - 1, U0);
			
			Matrix XX = new Matrix(r, U0.getNumRow());
			XX.mulTransposeRight(Q0, U0);
			X.mul(V0, XX);
		} else /*singular*/
			X.setZero();

		return X;
	}

	/**
	 * Calculate the inverse (left in robotic notation) based on the LU method, for square, 
	 * and QR method, for non-square. The method works 
	 * better for singular points but as side effect the the right pseudo-inverse does not have more
	 * a strictly correspondence with the singular values of the Jacobian.
	 * This rule can not be applied if the measurement are not exact, in such case the right pseudo-inverse limits the 
	 * erroneous information to the column space of V.
	 */
	public Matrix inverse() {
		int n = getNumCol();
		int m = getNumRow();
		Matrix inverse = new Matrix(n, m);
		// The identity of order m is the right-hand side, so the solution has one column per row
		// of this matrix.
		double[][] B = new double[m][m];

		for (int i = 0; i < m; i++)
			B[i][i] = 1.;

		// Square matrices go through LU and all others through QR; the result is n x m in both
		// cases.
		if (n == m) {
			double[][] matrix = new double[m][n];
			this.get(matrix);
			LUDecomposition LU = new LUDecomposition(matrix, m, n);
			inverse.set(LU.solve(B, m, m));
		} else {
			double[][] matrix = new double[m][n];
			this.get(matrix);
			QRDecomposition QR = new QRDecomposition(matrix, m, n);
			inverse.set(QR.solve(B, m, m));
		}

		return inverse;
	}

	/**
	 * Solve the Lyapunov equation A*X + X*A' + C = 0, where A is this matrix, as the
	 * linear system (I⊗A + A⊗I) vec(X) = -vec(C); it has one solution when no two
	 * eigenvalues of A sum to zero.
	 * 
	 * @param C M * M square matrix
	 * @return M * M square matrix X
	 */
	public Matrix lyap(Matrix C) {
		int na = getNumCol();
		int ma = getNumRow();
		int nc = C.getNumCol();
		int mc = C.getNumRow();

		if (na != ma || nc != mc)
			throw new MismatchedSizeException("The matrices must be square.");

		if (mc != ma || nc != na)
			throw new MismatchedSizeException("The matrices dimension are not agree.");

		// K holds I⊗A + A⊗I for X taken row by row: (A*X)(i,j) = sum_k A(i,k)*X(k,j) and
		// (X*A')(i,j) = sum_k A(j,k)*X(i,k).
		int n2 = na * na;
		Matrix K = new Matrix(n2, n2);
		Matrix c = new Matrix(n2, 1);
		Matrix x = new Matrix(n2, 1);
		K.setZero();
		for (int i = 0; i < na; i++)
			for (int j = 0; j < na; j++) {
				c.setElement(i * na + j, 0, -C.getElement(i, j));
				for (int k = 0; k < na; k++) {
					K.setElement(i * na + j, k * na + j, K.getElement(i * na + j, k * na + j) + getElement(i, k));
					K.setElement(i * na + j, i * na + k, K.getElement(i * na + j, i * na + k) + getElement(j, k));
				}
			}
		x.mul(K.inverse(), c);

		Matrix X = new Matrix(na);
		for (int i = 0; i < n2; i++)
			X.setElement(i / na, i % na, x.getElement(i, 0));
		return X;
	}

	/** Fill the matrix with unitary values. */
	public void setOnes() {

		int n = getNumCol();
		int m = getNumRow();

		for (int i = 0; i < m; i++)
			for (int j = 0; j < n; j++)
				this.setElement(i, j, 1.);

	}

	/** Get the diagonal elements of the matrix. */
	public RVector getDiagonal() {

		int n = getNumCol();
		int m = getNumRow();
		// A rectangular matrix has only min(rows, cols) diagonal entries.
		int size = Math.min(m, n);
		RVector diag = new RVector(size);

		for (int i = 0; i < size; i++)
			diag.setElement(i, this.getElement(i, i));

		return diag;
	}

	/** Set the diagonal of the matrix. */
	public void setDiagonal(RVector diag) {

		int n = getNumCol();
		int m = getNumRow();
		// Extra vector entries are ignored, and off-diagonal entries keep their values.
		int size = Math.min(diag.getSize(), Math.min(m, n));

		for (int i = 0; i < size; i++)
			this.setElement(i, i, diag.getElement(i));

	}

	/** Fill a matrix with the GMatrix data, using a single matrix 
	 * dimension with NRow*NCol elements.
	 * 
	 * @param matrix 
	 */
	public void get(double[] matrix) {
		// Row-major order: element (i, j) goes to index i*NCol + j, so the array needs at least
		// NRow*NCol entries.
		int k = 0;
		int n = getNumCol();
		int m = getNumRow();

		for (int i = 0; i < m; i++) {
			for (int j = 0; j < n; j++) {
				matrix[k] = getElement(i, j);
				k++;
			}
		}
	}

	/** Fill a matrix with the GMatrix data, using a two vectorial 
	 * matrix dimension.
	 * [NRow][NCol]
	 * @param matrix (M[NRow][NCol] bidimensional array)
	 */
	public void get(double[][] matrix) {
		int n = getNumCol();
		int m = getNumRow();

		// The array must be at least NRow x NCol; any extra entries are left as they were.
		for (int i = 0; i < m; i++) {
			for (int j = 0; j < n; j++) {
				matrix[i][j] = getElement(i, j);
			}
		}
	}

	/** Fill a matrix with a bidimensional array, with dimension
	 * [NRow][NCol]
	 * @param matrix NRow*Ncol bidimensional vector to be inserted in the Matrix
	 */
	public void set(double[][] matrix) {
		// The dimensions come from this matrix, so the array may be larger but not smaller.
		int n = getNumCol();
		int m = getNumRow();

		for (int i = 0; i < m; i++) {
			for (int j = 0; j < n; j++) {
				setElement(i, j, matrix[i][j]);
			}
		}
	}

	/** Copy the block of rows startRow..endRow and columns startCol..endCol
	 * (inclusive) of this matrix into M, starting at M(0,0).
	 * @param M matrix receiving the block
	 */
	public void getSubMatrix(int startRow, int endRow, int startCol, int endCol, Matrix M) {
		int k = 0;//NRow
		int l = 0;//NCol

		// Bounds are inclusive; M needs at least (endRow - startRow + 1) x (endCol - startCol + 1)
		// entries.
		for (int i = startRow; i <= endRow; i++) {
			for (int j = startCol; j <= endCol; j++, l++) {
				M.setElement(k, l, getElement(i, j));
			}
			k++;
			// The column index restarts for every copied row.
			l = 0;
		}
	}

	/** Right array division. Computes the element by element quotient of this
	 * matrix and the matrix argument.
	 * @param B matrix with the divisor matrix arguments
	 * C = A./B where A is the current matrix B have the same dimension as A.
	 */
	public Matrix arrayRightDivide(Matrix B) {
		int m = getNumRow();
		int n = getNumCol();

		if (n != B.getNumCol() || m != B.getNumRow())
			throw new MismatchedSizeException();

		Matrix C = new Matrix(m, n);

		for (int i = 0; i < m; i++) {
			for (int j = 0; j < n; j++) {
				// A zero divisor gives Infinity, or NaN for 0/0, rather than an exception.
				C.setElement(i, j, (this.getElement(i, j) / B.getElement(i, j)));
			}
		}
		return C;
	}

	/** Right array division. Computes the element by element quotient of this
	 * matrix and the matrix argument.
	 * this matrix is updated to contain the result. 
	 * @param B the divisor matrix arguments
	 * A = A./B where A is the current matrix B have the same dimension as A.
	 */
	public Matrix arrayRightDivideEquals(Matrix B) {
		int m = getNumRow();
		int n = getNumCol();

		if (n != B.getNumCol() || m != B.getNumRow())
			throw new MismatchedSizeException();

		for (int i = 0; i < m; i++) {
			for (int j = 0; j < n; j++) {
				this.setElement(i, j, (this.getElement(i, j) / B.getElement(i, j)));
			}
		}
		// Returns this so that calls can be chained.
		return this; 
	}

	/** Left array division. Computes the element by element quotient of the
	 * matrix argument and this matrix.
	 * @param B matrix with the dividend matrix arguments
	 * C = B./A where A is the current matrix B have the same dimension as A.
	 */
	public Matrix arrayLeftDivide(Matrix B) {
		int m = getNumRow();
		int n = getNumCol();

		if (n != B.getNumCol() || m != B.getNumRow())
			throw new MismatchedSizeException();

		Matrix C = new Matrix(m, n);

		for (int i = 0; i < m; i++) {
			for (int j = 0; j < n; j++) {
				// Zero entries of this matrix give Infinity, or NaN for 0/0.
				C.setElement(i, j, (B.getElement(i, j) / this.getElement(i, j)));
			}
		}
		return C;
	}

	/** Left array division. Computes the element by element quotient of the
	 * matrix argument and this matrix.
	 * this matrix is updated to contain the result. 
	 * @param B the dividend matrix arguments
	 * A = B./A where A is the current matrix B have the same dimension as A.
	 */
	public Matrix arrayLeftDivideEquals(Matrix B) {
		int m = getNumRow();
		int n = getNumCol();

		if (n != B.getNumCol() || m != B.getNumRow())
			throw new MismatchedSizeException();

		for (int i = 0; i < m; i++) {
			for (int j = 0; j < n; j++) {
				this.setElement(i, j, (B.getElement(i, j) / this.getElement(i, j)));
			}
		}
		return this;
	}

	/** Check if the matrix is symmetric, tested with the tolerance eps * size * 100.
	 */
	public boolean isSymmetric() {

		boolean issym = true;
		int m = getNumRow();
		int n = getNumCol();

		// A non-square matrix is never symmetric.
		if (n != m) {
			issym = false;
		} else {
			// Example: a 6 x 6 matrix tolerates differences up to 2e-15 * 6 * 100 = 1.2e-12.
			double tol = eps * Math.max(n, m) * 100;
			for (int i = 0; i < m; i++)
				for (int j = i + 1; j < n; j++) {
					if (i != j) {
						double diff = getElement(i, j) - getElement(j, i);
						if (Math.abs(diff) > tol) {
							issym = false;
							// break leaves only the inner loop; the flag stays false, so the
							// result is the same.
							break;
						}

					}
				}
		}

		return issym;
	}

	/**
	 * Calculate this = this*D
	 * @param D
	 */
	public void mul(DMatrix D) {
		int size = D.getSize();
		int NRow = getNumRow();
		int NCol = getNumCol();

		// Scales column j by D(j) in place; each element is read before it is written, so no copy
		// is needed.
		if (size != NCol)
			throw new MismatchedSizeException("The matrices dimension are not agree.");
		// Do this = this*D
		for (int i = 0; i < NRow; i++)
			for (int j = 0; j < NCol; j++)
				this.setElement(i, j, D.getElement(j) * this.getElement(i, j));

	}

	/**
	 * Split the matrix into a quantity of columns matching the max columns of this matrix, into RVector's.
	 * v.length &le; NumCol
	 * v[i].length = NumRow
	 * @param v
	 */
	public void splitColumns(RVector... v) {
		// test the dimensions. 
		int numCol = v.length;
		int numRow = this.getNumRow();
		// With fewer vectors than columns only the leading columns are copied; each vector needs
		// at least NumRow entries.
		if (numCol > this.getNumCol())
			throw new MismatchedSizeException("The number of vectors must be <= the numbers of matrix columns.");

		for (int j = 0; j < numCol; j++)
			for (int i = 0; i < numRow; i++)
				v[j].setElement(i, this.getElement(i, j));

	}

	/**
	 * Split the matrix into a quantity of columns matching the max columns of this matrix, into arrays.
	 * v.length &le; NumCol
	 * v[i].length = NumRow
	 * @param v
	 */
	public void splitColumns(double[]... v) {
		// test the dimensions. 
		int numCol = v.length;
		int numRow = this.getNumRow();
		// Same rule for arrays: only the leading columns are copied, and each array needs at least
		// NumRow entries.
		if (numCol > this.getNumCol())
			throw new MismatchedSizeException("The number of vectors must be <= the numbers of matrix columns.");

		for (int j = 0; j < numCol; j++)
			for (int i = 0; i < numRow; i++)
				v[j][i] = this.getElement(i, j);

	}

	/**
	 * Split the matrix into a quantity of rows matching the max rows of this matrix, into RVector's.
	 * v.length &le; NumRow
	 * v[i].length = NumCol
	 * @param v
	 */
	public void splitRows(RVector... v) {
		// test the dimensions. 
		int numRow = v.length;
		int numCol = this.getNumCol();
		// With fewer vectors than rows only the leading rows are copied; each vector needs at
		// least NumCol entries.
		if (numRow > this.getNumRow())
			throw new MismatchedSizeException("The number of vectors must be <= the numbers of matrix rows.");

		for (int i = 0; i < numRow; i++)
			for (int j = 0; j < numCol; j++)
				v[i].setElement(j, this.getElement(i, j));

	}

	/**
	 * Split the matrix into a quantity of rows matching the max rows of this matrix, into arrays.
	 * v.length &le; NumRow
	 * v[i].length = NumCol
	 * @param v
	 */
	public void splitRows(double[]... v) {
		// test the dimensions. 
		int numRow = v.length;
		int numCol = this.getNumCol();
		// Same rule for arrays: only the leading rows are copied, and each array needs at least
		// NumCol entries.
		if (numRow > this.getNumRow())
			throw new MismatchedSizeException("The number of vectors must be <= the numbers of matrix rows.");

		for (int i = 0; i < numRow; i++)
			for (int j = 0; j < numCol; j++)
				v[i][j] = this.getElement(i, j);

	}
}
