/*
 * Holds the host line separator as a shared constant; the class has no instances.
 */
package blbutil;

/**
 * Constants shared by the program's classes.
 */
public final class Const {

	/** The line separator of the host system. */
	public static final String nl = System.lineSeparator();

	private Const() {
		// private constructor prevents instantiation
	}
}
