package de.obvara.tools.function;

/**
 * Functional interfaces whose method may throw any exception.
 */
public final class Throwing {

	/**
	 * A {@link java.util.function.Consumer} that may throw.
	 */
	@FunctionalInterface
	public interface Consumer<T> {

		public void accept(T t) throws Exception;

	}

	private Throwing() {
	}

}
