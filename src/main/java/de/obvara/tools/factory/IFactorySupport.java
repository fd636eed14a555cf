package de.obvara.tools.factory;

/**
 * An object that knows the {@link IFactory} that created it.
 */
public interface IFactorySupport {

	public IFactory<?> getFactory();

}
