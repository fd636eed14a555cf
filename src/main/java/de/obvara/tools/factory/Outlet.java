package de.obvara.tools.factory;

import de.obvara.tools.bean.BeanContainer;

/**
 * The access to the factories of the program. Factories are the {@link IFactory} beans of the
 * {@link BeanContainer}, looked up by their bean id.
 */
public class Outlet {

	private static final Outlet ACTIVE = new Outlet();

	public static Outlet get() {
		return ACTIVE;
	}

	protected Outlet() {
		super();
	}

	/**
	 * The factory registered under <code>id</code> (by convention the factory's class name), or
	 * null.
	 */
	public IFactory<?> lookupFactory(String id) {
		return BeanContainer.get().lookupBean(id, IFactory.class);
	}

}
