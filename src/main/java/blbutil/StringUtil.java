/*
 * Splits text on runs of white space after trimming, returning one shared empty array for blank
 * input.
 */
package blbutil;

/**
 * Static methods for splitting strings into fields.
 */
public final class StringUtil {

	private static final String[] EMPTY = new String[0];

	private StringUtil() {
		// private constructor prevents instantiation
	}

	/**
	 * Returns the white-space-delimited fields of the specified string.
	 * Leading and trailing white space is ignored.
	 * @param s a string
	 * @return the fields of the string
	 */
	public static String[] getFields(String s) {
		return getFields(s, 0);
	}

	/**
	 * Returns at most {@code limit} white-space-delimited fields of the
	 * specified string. If there are more, the last field holds the rest of
	 * the string. Leading and trailing white space is ignored.
	 * @param s a string
	 * @param limit the maximum number of fields, or a non-positive value
	 * for no maximum
	 * @return the fields of the string
	 */
	public static String[] getFields(String s, int limit) {
		String trimmed = s.trim();
		// Trimming first keeps split from producing an empty leading field, and blank input
		// returns EMPTY instead of the single empty string split would give. For example, " a b  c
		// " with limit 2 gives "a" and "b  c".
		return trimmed.isEmpty() ? EMPTY : trimmed.split("\\s+", limit);
	}
}
