/*
 * Swing file chooser that installs an ImageFileFilter as its active filter from every constructor.
 * Its two helpers show a modal open or save dialog and return the approved file's canonical path,
 * or null when the user does not approve.
 */
package javax.robotics.image;

import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;

public class ImageFileChooser extends JFileChooser {

private ImageFileFilter filter;

	private static final long serialVersionUID = 3762530101039739442L;

	public ImageFileChooser() {
		setFilter();
	}

	public ImageFileChooser(String currentDirectoryPath) {
		super(currentDirectoryPath);
		setFilter();
	}

	public ImageFileChooser(File currentDirectory) {
		super(currentDirectory);
		setFilter();
	}

	public ImageFileChooser(File currentDirectory, FileSystemView fsv) {
		super(currentDirectory, fsv);
		setFilter();
	}

	public ImageFileChooser(String currentDirectoryPath, FileSystemView fsv) {
		super(currentDirectoryPath, fsv);
		setFilter();
	}

	/**
	 * Blocks until the open dialog closes. Only APPROVE_OPTION yields a path, and resolving it
	 * canonically can throw the IOException declared here.
	 */
	public String getFileName() throws IOException {
		int returnVal;
		String fileName;
			
		returnVal = showOpenDialog(null);
		fileName = (returnVal == JFileChooser.APPROVE_OPTION)
							? getSelectedFile().getCanonicalPath()
							: null;
		return fileName;
	}

	public String setFileName(String name) throws IOException {
		int returnVal;
		String fileName;

		// The selection has to be set before showSaveDialog so the dialog opens with the suggested
		// name already in its name field.
		setSelectedFile(new File(name));
		returnVal = showSaveDialog(null);
		// A cancel, close or error leaves the result null, as in getFileName.
		fileName = (returnVal == JFileChooser.APPROVE_OPTION)
							? getSelectedFile().getCanonicalPath()
							: null;
		return fileName;
	}
	
//	Alla scelta del formato		
	private void setFilter () {
		filter = new ImageFileFilter();
		setFileFilter(filter);
	}
}
