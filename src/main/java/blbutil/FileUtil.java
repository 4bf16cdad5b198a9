/*
 * Opens files for writing with buffering and turns the checked open failure into an unchecked one
 * carrying the file name.
 */
package blbutil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;

/**
 * Static methods for opening output files.
 */
public final class FileUtil {

	private FileUtil() {
		// private constructor prevents instantiation
	}

	/**
	 * Returns a buffered print writer that writes to the specified file,
	 * replacing any earlier contents.
	 * @param file the output file
	 * @return a print writer for the file
	 * @throws UncheckedIOException if the file cannot be opened
	 */
	public static PrintWriter printWriter(File file) {
		try {
			// The buffer may hold output until the writer is flushed or closed, so callers must
			// close it to get complete files.
			return new PrintWriter(new BufferedWriter(new FileWriter(file)));
		}
		catch (IOException e) {
			throw new UncheckedIOException("ERROR: cannot open file: " + file, e);
		}
	}
}
