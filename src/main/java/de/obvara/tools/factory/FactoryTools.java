package de.obvara.tools.factory;

import de.obvara.tools.bean.BeanContainer;

import java.util.List;

/**
 * Helper for finding factories.
 */
public class FactoryTools {

	/**
	 * The first {@link IFactory} bean registered under one of the roles <code>tags</code> (tried
	 * in order) whose instances are of <code>type</code>, or null.
	 */
	@SuppressWarnings("unchecked")
	public static <T> IFactory<T> lookupFactoryFor(Class<T> type, List<String> tags) {
		for (String tag : tags) {
			for (IFactory<?> factory : BeanContainer.get().lookupBeans(tag, IFactory.class)) {
				if (type.isAssignableFrom(factory.getResultType())) {
					return (IFactory<T>) factory;
				}
			}
		}
		return null;
	}

}
