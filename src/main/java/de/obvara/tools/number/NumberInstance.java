/*
 * Wraps one number, possibly null, as a set of zero or one elements; null counts as empty for
 * isEmpty and for iteration, and prints as "null".
 */
package de.obvara.tools.number;

import java.util.Collections;
import java.util.Iterator;

/**
 * A single number.
 */
public class NumberInstance extends NumberWrapper {

	private final Number number;

	public NumberInstance(Number number) {
		this.number = number;
	}

	@Override
	public boolean isEmpty() {
		return number == null;
	}

	@Override
	public Iterator<Number> iterator() {
		if (number == null) {
			return Collections.emptyIterator();
		}
		return Collections.singletonList(number).iterator();
	}

	@Override
	public String toString() {
		return String.valueOf(number);
	}

}
