package de.obvara.tools.servicelocator;

import de.obvara.tools.bean.BeanContainer;

import java.util.List;

/**
 * Finds the service of a type among the beans of the {@link BeanContainer}.
 */
public class ServiceLocator {

	private static final ServiceLocator ACTIVE = new ServiceLocator();

	public static ServiceLocator get() {
		return ACTIVE;
	}

	protected ServiceLocator() {
		super();
	}

	/**
	 * The first registered bean of <code>type</code>, or null.
	 */
	public <T> T get(Class<T> type) {
		List<T> beans = BeanContainer.get().lookupBeans(null, type);
		return beans.isEmpty() ? null : beans.get(0);
	}

}
