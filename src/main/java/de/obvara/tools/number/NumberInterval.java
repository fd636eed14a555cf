/*
 * Describes an inclusive range of ints that is iterated lazily without storing its members. Both
 * bounds start at 0, so a fresh interval holds just 0, and from greater than to gives an empty
 * set.
 */
package de.obvara.tools.number;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The integers from {@link #setFrom(int)} to {@link #setTo(int)}, both
 * included. Written as "from-to", for example "8-254".
 */
public class NumberInterval extends NumberWrapper {

	private int from;

	private int to;

	@Override
	public boolean isEmpty() {
		return from > to;
	}

	@Override
	public Iterator<Number> iterator() {
		return new Iterator<Number>() {

			// The counter is a long so that next++ past Integer.MAX_VALUE doesn't wrap; with to =
			// Integer.MAX_VALUE, an int counter would never exceed to and the iteration would
			// never end.
			private long next = from;

			@Override
			public boolean hasNext() {
				return next <= to;
			}

			@Override
			public Number next() {
				if (!hasNext()) {
					throw new NoSuchElementException();
				}
				return Integer.valueOf((int) next++);
			}
		};
	}

	public void setFrom(int from) {
		this.from = from;
	}

	public void setTo(int to) {
		this.to = to;
	}

	@Override
	public String toString() {
		return from + "-" + to; //$NON-NLS-1$
	}

}
