/*
 * Builds pathML documents from a template and reads them with XmlTrapezoidal, either from a file
 * path or from a UTF-8 stream. The valid two-dimensional path is checked field by field. Paths
 * with extra entries, an unsupported type or a non-numeric dimension must be rejected with
 * XmlException.
 */
package javax.robotics.xml;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.robotics.vecmath.RVector;

import org.apache.xmlbeans.XmlException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XmlTrapezoidalTest {

	/**
	 * One entry per dimension, so the initial point is (1, 2) with maximum velocities (0.5, 0.25).
	 */
	private static final String START = "<p:trapezoidalPath><p:initialPosition point='1' maxVelocity='0.5'/>"
			+ "<p:initialPosition point='2' maxVelocity='0.25'/></p:trapezoidalPath>";
	/**
	 * The final point is (3, -1), reached at times 4 and 5 for the two coordinates.
	 */
	private static final String END = "<p:trapezoidalPath><p:finalPosition point='3' time='4'/>"
			+ "<p:finalPosition point='-1' time='5'/></p:trapezoidalPath>";

	/**
	 * The path type, the dimension text and the raw trapezoidalPath blocks are placed into the
	 * template in that order.
	 */
	private static String path(String type, String dim, String entries) {
		return """
				<p:pathConfiguration xmlns:p="pathML"><p:description>d</p:description><p:name>line</p:name>
				<p:type>%s</p:type><p:spaceDimension>%s</p:spaceDimension><p:orientation>true</p:orientation>%s
				</p:pathConfiguration>""".formatted(type, dim, entries);
	}

	private static XmlTrapezoidal read(String xml) throws Exception {
		return new XmlTrapezoidal(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	void twoEntryPathFileIsRead(@TempDir Path dir) throws Exception {
		Path file = Files.writeString(dir.resolve("line.xml"), path("trapezoidal", "2", START + END));
		// This constructor takes a file path instead of a stream.
		XmlTrapezoidal t = new XmlTrapezoidal(file.toString());
		assertEquals("line", t.getName());
		assertTrue(t.isOrientationSet());
		// The entries are gathered into vectors in document order, one element per dimension.
		assertEquals(new RVector(new double[] { 1, 2 }), t.getInitialPosition());
		assertEquals(new RVector(new double[] { 0.5, 0.25 }), t.getMaximumVelocity());
		assertEquals(new RVector(new double[] { 3, -1 }), t.getFinalPosition());
		assertEquals(new RVector(new double[] { 4, 5 }), t.getFinalTime());
	}

	@Test
	void unsupportedOrInvalidPathsAreRejected() {
		// A second initial block makes the path have intermediate points, and the error message
		// must say so.
		XmlException e = assertThrows(XmlException.class, () -> read(path("trapezoidal", "2", START + START + END)));
		assertTrue(e.getMessage().contains("intermediate points"));
		// Only the trapezoidal type is accepted.
		assertThrows(XmlException.class, () -> read(path("spline", "2", START + END)));
		// A dimension that is not a number is rejected.
		assertThrows(XmlException.class, () -> read(path("trapezoidal", "two", START + END)));
	}
}
