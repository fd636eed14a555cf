package de.obvara.tools.factory;

/**
 * An {@link IFactory} that keeps track of the instances it created that are still in use.
 *
 * @param <T>
 *            The type of the instances
 */
public interface IBookkeepingFactory<T> extends IFactory<T> {

	/**
	 * The number of instances in use.
	 */
	public int size();

}
