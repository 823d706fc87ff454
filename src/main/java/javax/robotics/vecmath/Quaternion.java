package javax.robotics.vecmath;

import java.io.PrintStream;
import java.util.Locale;

import javax.vecmath.Quat4d;

/**
 * Unit Quaternion or orientation quaternion
 * <p> Stored as [x y z w]. </p>
 * <p><b>w = cos (θ  /2)<br>
 * x = (rx * sin(θ/2))<br>
 * y = (ry * sin(θ/2))<br>
 * z = (rz * sin(θ/2))<br>
 * </b></p>
 * 
 * @see RPY
 */
public class Quaternion extends Quat4d {

	private static final long serialVersionUID = 3906925690417853237L;

	/** LineSeparator name **/
	private static final String strLineSeparator = "line.separator";

	/** NewLine String, cross-platform compatible */
	private static final String newLine = System.getProperty(strLineSeparator);

	/**
	 * The default format string is a chunk of 9 characters containing a
	 * floating-point number with four decimal places, followed by a new line.
	 */
	private final static String formatString = "%1$9.4f" + newLine;

	/**
	 * constructor to create a quaternion with the default Quat4d values
	 */
	public Quaternion() {
		super();
	}

	/**
	 * constructor to create an initialized quaternion [x y z w]
	 */
	public Quaternion(double[] q) {
		super(q);
	}

	/**
	 * constructor to create an initialized quaternion [x y z w]
	 */
	public Quaternion(double x, double y, double z, double w) {
		super(x, y, z, w);
	}

	/**
	 * constructor to create an initialized quaternion from a Quat4d
	 */
	public Quaternion(Quat4d q) {
		super(q);
	}

	/**
	 * constructor to create an initialized quaternion from a quaternion
	 */
	public Quaternion(Quaternion q) {
		super(q);
	}

	/** return a RVector3d with the x y z values. */
	public RVector3d getVector() {
		// Returns a new vector built from the components, so changing it leaves the quaternion
		// unchanged.
		return new RVector3d(x, y, z);
	}

	/** return the w value of the quaternion. */
	public final double getScalar() {
		return this.w;
	}

	/** dot product between two quaternions */
	public double dot(Quaternion q) {
		// For unit quaternions, q and -q are the same rotation but give dot products of opposite
		// sign.
		return (this.w * q.w + this.x * q.x + this.y * q.y + this.z * q.z);
	}

	/**
	 * Print the quaternion values in the normal console, standard output (System.out).
	 * Uses the default format.
	 */
	public void printf() {
		printf(System.out, formatString);
	}

	/**
	 * Print the quaternion values in the normal console, standard output (System.out).
	 * @param format The format String. For example "%14.7e " is a 14 character chunk
	 * in scientific notation with 7 decimals positions.
	 */
	public void printf(String format) {
		printf(System.out, format);
	}

	/**
	 * Print the quaternion values in the given print stream: terminal, file, socket...
	 * Uses the default format.
	 * @param out Print Stream
	 */
	public void printf(PrintStream out) {
		printf(out, formatString);
	}

	/**
	 * Print the quaternion values in the given print stream.
	 * @param out Print Stream
	 * @param format The format String. For example "%14.7e" is a 14 character chunk
	 * in scientific notation with 7 decimal's positions.
	 */
	public void printf(PrintStream out, String format) {
		// The label is prefixed to the format. The default format ends with newLine and gives one
		// line per component, while a format without a line break puts all four values on one
		// line.
		out.printf(Locale.US, "[x] " + format, x);
		out.printf(Locale.US, "[y] " + format, y);
		out.printf(Locale.US, "[z] " + format, z);
		out.printf(Locale.US, "[w] " + format, w);
	}

	/** Convert the quaternion values in a string using the default format.
	 * @return a String containing the printable numbers
	 */
	@Override
	public String toString() {
		return toString(formatString);
	}

	/** Convert the quaternion values in a string using a given formatString format.
	 * @param format for example ("%1.12e") that generates 21 characters in scientific notation.
	 * @return a String containing the printable numbers
	 */
	public String toString(String format) {

		// The capacity is only a starting size; the buffer grows as needed.
		StringBuffer buffer = new StringBuffer(32);

		// Locale.US keeps the decimal separator a period whatever the default locale is.
		buffer.append(String.format(Locale.US, "[x] " + format, x));
		buffer.append(String.format(Locale.US, "[y] " + format, y));
		buffer.append(String.format(Locale.US, "[z] " + format, z));
		buffer.append(String.format(Locale.US, "[w] " + format, w));
		return buffer.toString();
	}
}
