/*
 * Reads lines one ahead: the constructor fetches the first line into next, hasNext tests it, and
 * next() hands it out and fetches the following one. Reaching end of input closes the reader
 * itself, so a loop that runs to the end needs no close; close() covers early exits, and closing
 * an already closed BufferedReader has no effect. Input is decoded as UTF-8 whether or not it is
 * gzip-compressed.
 */
package blbutil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.NoSuchElementException;
import java.util.zip.GZIPInputStream;

/**
 * An iterator over the lines of standard input or of a file. The
 * underlying reader is closed when the last line has been read or
 * when {@code close()} is called.
 */
public final class InputIt implements FileIt<String> {

	private final BufferedReader in;
	/**
	 * The line that next() returns, or null once input is exhausted; null is the only end marker.
	 */
	private String next;

	private InputIt(InputStream is) {
		this.in = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
		this.next = readLine();
	}

	/**
	 * Returns an iterator over the lines of standard input.
	 * @return an iterator over the lines of standard input
	 */
	public static InputIt fromStdIn() {
		return new InputIt(System.in);
	}

	/**
	 * Returns an iterator over the lines of the specified file, which
	 * may be gzip-compressed or uncompressed.
	 * @param file a gzip-compressed or uncompressed file
	 * @return an iterator over the lines of the file
	 * @throws UncheckedIOException if the file cannot be read
	 */
	public static InputIt fromGzipFile(File file) {
		try {
			InputStream is = new BufferedInputStream(new FileInputStream(file));
			// The mark lets the two bytes that begin every gzip stream be read and then rewound,
			// so the chosen stream starts from the first byte; a file shorter than two bytes reads
			// -1 and is taken as plain text.
			is.mark(2);
			boolean isGzip = is.read()==0x1f && is.read()==0x8b;
			is.reset();
			return new InputIt(isGzip ? new GZIPInputStream(is) : is);
		}
		catch (IOException e) {
			throw new UncheckedIOException("ERROR: cannot read file: " + file, e);
		}
	}

	private String readLine() {
		try {
			String line = in.readLine();
			if (line==null) {
				in.close();
			}
			return line;
		}
		catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public boolean hasNext() {
		return next!=null;
	}

	@Override
	public String next() {
		if (next==null) {
			throw new NoSuchElementException();
		}
		String line = next;
		next = readLine();
		return line;
	}

	@Override
	public void close() {
		try {
			in.close();
		}
		catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
