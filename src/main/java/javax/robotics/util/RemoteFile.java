package javax.robotics.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Create a local file from a remote Internet resource. It downloads the file to
 * a local temporary file. Must be treated as temporary file.
 */
public class RemoteFile {
	/**
	 * The downloaded temporary file.
	 */
	private final File outputFile;

	/**
	 * Create the temporary local file from a remote resource.
	 * @param xmlURL string containing the remote Internet resource.
	 * @throws MalformedURLException
	 * @throws IOException
	 */
	public RemoteFile(String xmlURL) throws MalformedURLException, IOException {
		// Throws MalformedURLException before any connection is opened when the string is not a
		// valid URL.
		this(new URL(xmlURL));
	}

	/**
	 * Create the temporary local file from a remote resource.
	 * @param xmlURL remote Internet resource.
	 * @throws IOException
	 */
	public RemoteFile(URL xmlURL) throws IOException {
		URLConnection connection = xmlURL.openConnection();
		// The reader decodes with the platform default charset, and the FileWriter below encodes
		// with it as well.
		// Both streams are closed on leaving their blocks, also when a read or write fails.
		try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
			// The empty suffix gives a name with no extension; nothing in this class ever deletes the
			// file.
			outputFile = File.createTempFile("tmp", "");
			try (FileWriter out = new FileWriter(outputFile)) {
				String inputLine;
				// readLine strips line terminators, so a line separator is written back after each line.
				while ((inputLine = in.readLine()) != null)
					out.write(inputLine + System.lineSeparator());
			}
		}

	}

	/**
	 * Return the temporary file, a File according to the File API.
	 * @return the temporary file.
	 */
	public final File getFile() {
		return outputFile;
	}

}
