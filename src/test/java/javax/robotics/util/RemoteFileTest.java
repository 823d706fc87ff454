/*
 * Copies a three-line XML file through RemoteFile from its file: URL and checks that the local
 * copy has the same lines, including a tag split across two lines.
 */
package javax.robotics.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RemoteFileTest {

	@Test
	void fileUrlIsCopiedLineByLine(@TempDir Path dir) throws Exception {
		Path source = Files.writeString(dir.resolve("in.xml"), "<a\nb='1'>\n<b/>\n</a>\n");
		RemoteFile copy = new RemoteFile(source.toUri().toURL().toString());
		// The copy is not written into the JUnit temporary directory, so it is marked for deletion
		// when the JVM exits.
		copy.getFile().deleteOnExit();
		assertEquals(Files.readAllLines(source), Files.readAllLines(copy.getFile().toPath()));
	}
}
