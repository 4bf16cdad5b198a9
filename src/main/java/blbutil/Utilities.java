/*
 * Gathers console helpers: exit prints and stops the JVM, timeStamp and elapsedNanos format times
 * for logs, and the duo methods send identical text to standard out and a log writer.
 */
package blbutil;

import java.io.PrintWriter;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Static methods for messages, time stamps and program exit.
 */
public final class Utilities {

	private static final DateTimeFormatter TIME_STAMP
			= DateTimeFormatter.ofPattern("hh:mm a z 'on' dd MMM yyyy");

	private Utilities() {
		// private constructor prevents instantiation
	}

	/**
	 * Prints the specified message to standard out and ends the program.
	 * @param message the message
	 */
	public static void exit(String message) {
		System.out.println(message);
		// System.exit does not return, so nothing after a call to exit runs, and the status passed
		// is always 0.
		System.exit(0);
	}

	/**
	 * Returns the current local time, for example "04:53 AM UTC on 15 Dec 2026".
	 * @return the current local time
	 */
	public static String timeStamp() {
		return ZonedDateTime.now().format(TIME_STAMP);
	}

	/**
	 * Returns the specified duration in seconds, for example "1.250 seconds".
	 * @param nanos a duration in nanoseconds
	 * @return the duration in seconds
	 */
	public static String elapsedNanos(long nanos) {
		// Dividing by 1e9 converts to seconds with three decimals; for example 42000000 ns gives
		// "0.042 seconds".
		return String.format("%.3f seconds", nanos/1e9);
	}

	/**
	 * Prints the specified text to standard out and to {@code out}.
	 * @param out a print writer
	 * @param s the text
	 */
	public static void duoPrint(PrintWriter out, CharSequence s) {
		System.out.print(s);
		// Standard out receives the text first; the writer's copy may stay buffered until it is
		// flushed.
		out.print(s);
	}

	/**
	 * Prints the specified text and a line separator to standard out and to
	 * {@code out}.
	 * @param out a print writer
	 * @param s the text
	 */
	public static void duoPrintln(PrintWriter out, CharSequence s) {
		System.out.println(s);
		out.println(s);
	}
}
