/*
 * Renders a 40 by 30 image off screen and opens an ImageDisplayer on it. It then presses the
 * displayer's save button, finds the file chooser dialog that appears, approves a .jpg file in a
 * temporary folder and reads the file back to check its size. This needs a display and Java 3D.
 */
package javax.robotics.image;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.robotics.j3d.RobotCanvas3D;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.j3d.utils.universe.SimpleUniverse;

class ImageDisplayerTest {

	@Test
	void saveWritesTheExportAsJpeg(@TempDir Path dir) throws Exception {
		RobotCanvas3D canvas = new RobotCanvas3D();
		// The off-screen canvas is attached to a view before doRender uses it.
		new SimpleUniverse(canvas).getViewer().getView().addCanvas3D(canvas.getOffScreenCanvas3D());
		ImageDisplayer displayer = new ImageDisplayer(canvas.getOffScreenCanvas3D().doRender(40, 30), "shot");
		// Queued with invokeLater so the test thread can go on to look for the dialog while the
		// click runs on the event thread.
		SwingUtilities.invokeLater(((JButton) displayer.getContentPane().getComponent(1))::doClick);
		JDialog dialog = null;
		// Polls for a showing JDialog up to 100 times, 100 ms apart.
		for (int t = 0; t < 100 && dialog == null; t++, Thread.sleep(100))
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					dialog = (JDialog) w;
		ImageFileChooser chooser = (ImageFileChooser) dialog.getContentPane().getComponent(0);
		File file = dir.resolve("x.jpg").toFile();
		// Selection and approval run on the event thread, as Swing requires.
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		SwingUtilities.invokeAndWait(() -> {}); // the save ends
		BufferedImage saved = ImageIO.read(file);
		assertEquals(40, saved.getWidth());
		assertEquals(30, saved.getHeight());
		displayer.dispose();
	}
}
