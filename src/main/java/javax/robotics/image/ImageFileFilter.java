package javax.robotics.image;

import java.io.File;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

/**
 * File filter of the <code>ImageFileChooser</code>: shows folders and image files.
 */
public class ImageFileFilter extends FileFilter {

	/** Extensions of the image files accepted. */
	private static final String[] extensions = { "png", "jpg", "jpeg", "gif", "bmp" };

	/**
	 * Accepts folders and files whose extension names an image format.
	 */
	@Override
	public boolean accept(File f) {
		// Folders are accepted so the user can move through them in the chooser.
		if (f.isDirectory())
			return true;
		// Lowercased with the root locale, so "ARM.PNG" matches and the default locale cannot
		// change the comparison.
		String name = f.getName().toLowerCase(Locale.ROOT);
		for (String ext : extensions)
			if (name.endsWith("." + ext))
				return true;
		return false;
	}

	@Override
	public String getDescription() {
		return "Images (*.png, *.jpg, *.jpeg, *.gif, *.bmp)";
	}
}
