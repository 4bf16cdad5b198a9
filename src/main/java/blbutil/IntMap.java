/*
 * Stores keys and values in parallel arrays where slot j holds the j-th distinct key added and its
 * value. A key's slot never changes, which is what makes key(index) follow first-insertion order.
 * Lookups scan linearly, so get and put cost time proportional to size.
 */
package blbutil;

import java.util.Arrays;

/**
 * A map from int keys to int values whose keys can be read by index, in
 * the order in which they were first added.
 */
public final class IntMap {

	private int[] keys;
	private int[] values;
	private int size;

	/**
	 * Constructs an empty map.
	 * @param capacity the initial capacity
	 */
	public IntMap(int capacity) {
		// Raising a capacity of 0 to 1 makes the doubling in put always enlarge the arrays.
		this.keys = new int[Math.max(capacity, 1)];
		this.values = new int[keys.length];
	}

	private int index(int key) {
		for (int j=0; j<size; ++j) {
			if (keys[j]==key) {
				return j;
			}
		}
		return -1;
	}

	/**
	 * Returns the value of the key, or {@code valueIfAbsent} if the map has no such key.
	 * @param key a key
	 * @param valueIfAbsent the value returned if the key is absent
	 * @return the value of the key, or {@code valueIfAbsent}
	 */
	public int get(int key, int valueIfAbsent) {
		int index = index(key);
		return index<0 ? valueIfAbsent : values[index];
	}

	/**
	 * Sets the value of the key, adding the key if it is absent.
	 * @param key a key
	 * @param value the value
	 */
	public void put(int key, int value) {
		int index = index(key);
		if (index<0) {
			if (size==keys.length) {
				keys = Arrays.copyOf(keys, 2*size);
				values = Arrays.copyOf(values, 2*size);
			}
			// A new key takes the next free slot; an existing key keeps its slot and only its
			// value is replaced.
			index = size++;
			keys[index] = key;
		}
		values[index] = value;
	}

	/**
	 * Returns the number of keys.
	 * @return the number of keys
	 */
	public int size() {
		return size;
	}

	/**
	 * Returns the key with the specified index.
	 * @param index an index in {@code 0..size()-1}
	 * @return the key with the specified index
	 * @throws IndexOutOfBoundsException if the index is out of bounds
	 */
	public int key(int index) {
		if (index<0 || index>=size) {
			throw new IndexOutOfBoundsException(String.valueOf(index));
		}
		return keys[index];
	}
}
