package blbutil;

import java.util.Iterator;

/**
 * An iterator over the elements, such as lines, of an input source.
 *
 * @param <E> the type of element returned by the iterator
 */
public interface FileIt<E> extends Iterator<E>, AutoCloseable {

	/**
	 * Closes the input source.
	 */
	@Override
	void close();
}
