/*
 * Turns command-line arguments into typed parameter values. argsToMap splits each key=value pair,
 * each getter removes its key, parses the value and checks its range or permitted values, and
 * confirmEmptyMap reports whatever keys no getter took. Because getters remove keys, the order is
 * fixed: build the map, call each getter once, then confirm.
 */
package blbutil;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Static methods for reading and checking key=value command-line
 * arguments. Each {@code ...Arg} method removes its key from the map.
 * Errors are thrown as {@code IllegalArgumentException} with a message
 * that begins with "ERROR:".
 */
public final class Validate {

	private Validate() {
		// private constructor prevents instantiation
	}

	/**
	 * Returns a map from each argument's key to its value.
	 * @param args arguments of the form key=value
	 * @param delim the character between key and value
	 * @return a map from each argument's key to its value
	 * @throws IllegalArgumentException if an argument has no delimiter or
	 * a key is repeated
	 */
	public static Map<String, String> argsToMap(String[] args, char delim) {
		Map<String, String> map = new HashMap<>();
		for (String arg : args) {
			int index = arg.indexOf(delim);
			// An index of 0 means an empty key, so "=5" is rejected with the same message as an
			// argument with no delimiter.
			if (index<=0) {
				throw new IllegalArgumentException("ERROR: missing '" + delim
						+ "' in argument: " + arg);
			}
			// Only the first delimiter splits, so "a=b=c" gives key a and value "b=c".
			String key = arg.substring(0, index);
			// put returns the earlier value, so a non-null result means the key was already seen;
			// ng1=5 followed by ng1=6 fails here.
			if (map.put(key, arg.substring(index+1))!=null) {
				throw new IllegalArgumentException("ERROR: duplicate parameter: " + key);
			}
		}
		return map;
	}

	/**
	 * Returns the specified file, or {@code null} if the name is {@code null}.
	 * @param name a file name, or {@code null}
	 * @return the file, or {@code null}
	 * @throws IllegalArgumentException if the file does not exist
	 */
	public static File getFile(String name) {
		if (name==null) {
			return null;
		}
		File file = new File(name);
		// isFile is false for a missing path and for a directory, so either gives this error.
		if (!file.isFile()) {
			throw new IllegalArgumentException("ERROR: file does not exist: " + name);
		}
		return file;
	}

	/**
	 * Removes the key and returns its value.
	 * @param key the parameter name
	 * @param map the map of arguments
	 * @param isRequired whether the parameter is required
	 * @param defaultValue the value if the key is absent and not required
	 * @param possibleValues the permitted values, or {@code null} for any value
	 * @return the value of the parameter
	 * @throws IllegalArgumentException if a required key is absent or the
	 * value is not permitted
	 */
	public static String stringArg(String key, Map<String, String> map,
			boolean isRequired, String defaultValue, String[] possibleValues) {
		String value = arg(key, map, isRequired, defaultValue, s -> s);
		// A null value, such as an absent optional key with a null default, skips the
		// permitted-values check.
		if (value!=null && possibleValues!=null
				&& !Arrays.asList(possibleValues).contains(value)) {
			throw new IllegalArgumentException("ERROR: invalid value: " + key + "=" + value);
		}
		return value;
	}

	/**
	 * Removes the key and returns its value as an int.
	 * @param key the parameter name
	 * @param map the map of arguments
	 * @param isRequired whether the parameter is required
	 * @param defaultValue the value if the key is absent and not required
	 * @param min the minimum permitted value
	 * @param max the maximum permitted value
	 * @return the value of the parameter
	 * @throws IllegalArgumentException if a required key is absent, or the
	 * value does not parse or is outside {@code [min, max]}
	 */
	public static int intArg(String key, Map<String, String> map, boolean isRequired,
			int defaultValue, int min, int max) {
		return arg(key, map, isRequired, defaultValue, min, max, Integer::valueOf);
	}

	/**
	 * Removes the key and returns its value as a double.
	 * @param key the parameter name
	 * @param map the map of arguments
	 * @param isRequired whether the parameter is required
	 * @param defaultValue the value if the key is absent and not required
	 * @param min the minimum permitted value
	 * @param max the maximum permitted value
	 * @return the value of the parameter
	 * @throws IllegalArgumentException if a required key is absent, or the
	 * value does not parse or is outside {@code [min, max]}
	 */
	public static double doubleArg(String key, Map<String, String> map, boolean isRequired,
			double defaultValue, double min, double max) {
		return arg(key, map, isRequired, defaultValue, min, max, Double::valueOf);
	}

	private static <T extends Comparable<T>> T arg(String key, Map<String, String> map,
			boolean isRequired, T defaultValue, T min, T max, Function<String, T> parser) {
		T value = arg(key, map, isRequired, defaultValue, parser);
		// Bounds are inclusive, and a default used for an absent key is checked too; a double is
		// printed as parsed, so mu.step=0 appears as 0.0 in the message.
		if (value.compareTo(min)<0 || value.compareTo(max)>0) {
			throw new IllegalArgumentException("ERROR: " + key + "=" + value
					+ " is outside [" + min + ", " + max + "]");
		}
		return value;
	}

	private static <T> T arg(String key, Map<String, String> map, boolean isRequired,
			T defaultValue, Function<String, T> parser) {
		// Removing rather than reading is what lets confirmEmptyMap find leftovers; a second
		// lookup of the same key finds it absent and falls back to the default or the required-key
		// error.
		String value = map.remove(key);
		if (value==null) {
			if (isRequired) {
				throw new IllegalArgumentException("ERROR: missing required parameter: " + key);
			}
			return defaultValue;
		}
		try {
			return parser.apply(value);
		}
		catch (NumberFormatException e) {
			throw new IllegalArgumentException("ERROR: invalid value: " + key + "=" + value);
		}
	}

	/**
	 * Checks that no arguments are left in the map.
	 * @param map the map of arguments
	 * @throws IllegalArgumentException if the map is not empty
	 */
	public static void confirmEmptyMap(Map<String, String> map) {
		// The message lists every leftover key, for example [foo].
		if (!map.isEmpty()) {
			throw new IllegalArgumentException("ERROR: unrecognized parameter(s): "
					+ map.keySet());
		}
	}
}
