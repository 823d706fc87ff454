package javax.robotics.image;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * A frame that shows an image at its size, with a Save button that writes it to a file.
 */
public class ImageDisplayer extends JFrame {

	private static final long serialVersionUID = 3544391263853377846L;

	private final BufferedImage image;

	/**
	 * Opens the frame at once.
	 * 
	 * @param image the image to show
	 * @param title the title of the frame and the default file name
	 */
	public ImageDisplayer(BufferedImage image, String title) {
		super(title);
		this.image = image;
		add(new JLabel(new ImageIcon(image)), BorderLayout.CENTER);
		add(new JButton(new AbstractAction("Save") {
			private static final long serialVersionUID = 3257291314023447609L;

			public void actionPerformed(ActionEvent e) {
				save();
			}
		}), BorderLayout.SOUTH);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setVisible(true);
	}

	/**
	 * Asks for a file name and writes the image in the format of its extension.
	 */
	private void save() {
		try {
			// The title plus ".png" is offered as the default name. A null result writes nothing.
			String fileName = new ImageFileChooser().setFileName(getTitle() + ".png");
			if (fileName == null)
				return;
			// The format is the text after the last dot, so "arm.jpg" gives "jpg". With no dot,
			// lastIndexOf gives -1 and the whole name is taken as the format.
			String format = fileName.substring(fileName.lastIndexOf('.') + 1);
			// ImageIO.write returns false, and writes nothing, when no writer handles the format.
			if (!ImageIO.write(image, format, new File(fileName)))
				JOptionPane.showMessageDialog(this, "No writer for the format " + format, "Save",
						JOptionPane.ERROR_MESSAGE);
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, e.getMessage(), "Save", JOptionPane.ERROR_MESSAGE);
		}
	}
}
