/*
 * Assigns each distinct chromosome name a stable int index, shared program-wide through one
 * instance, so every caller gets the same index for the same name.
 */
package beagleutil;

import java.util.HashMap;
import java.util.Map;

/**
 * A thread-safe singleton that gives each chromosome name its own index.
 * Indices are assigned in order, starting at 0, when a name is first seen.
 */
public final class ChromIds {

	private static final ChromIds INSTANCE = new ChromIds();

	private final Map<String, Integer> indices = new HashMap<>();

	private ChromIds() {
		// private constructor restricts instantiation
	}

	/**
	 * Returns the singleton instance.
	 * @return the singleton instance
	 */
	public static ChromIds instance() {
		return INSTANCE;
	}

	/**
	 * Returns the index of the chromosome name, assigning a new index if the
	 * name has not been seen before.
	 * @param id a chromosome name
	 * @return the index of the chromosome name
	 */
	public synchronized int getIndex(String id) {
		// The lambda reads size() before the new entry is stored, so the first name gets 0, the
		// second 1, and so on; synchronization keeps that read and the insert atomic across
		// threads.
		return indices.computeIfAbsent(id, k -> indices.size());
	}
}
