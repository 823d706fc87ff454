/*
 * Folders and file names with an image extension pass the chooser's filter, whatever their case,
 * while other names fail, including a bare "png" with no dot.
 */
package javax.robotics.image;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import org.junit.jupiter.api.Test;

class ImageFileChooserTest {

	@Test
	void filterShowsFoldersAndImagesOnly() {
		FileFilter filter = new ImageFileChooser().getFileFilter();
		assertTrue(filter.accept(new File(System.getProperty("java.io.tmpdir"))));
		assertTrue(filter.accept(new File("robot.PNG")));
		assertTrue(filter.accept(new File("shot.jpeg")));
		assertFalse(filter.accept(new File("robot.xml")));
		assertFalse(filter.accept(new File("png")));
	}
}
