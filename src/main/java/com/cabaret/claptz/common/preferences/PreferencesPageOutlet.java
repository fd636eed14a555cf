package com.cabaret.claptz.common.preferences;

import de.obvara.tools.bean.BeanContainer;

/**
 * The access to the preferences page factories of the program. Factories are the
 * {@link IPreferencesPageFactory} beans of the {@link BeanContainer}, looked up by their bean id.
 */
public class PreferencesPageOutlet {

	private static final PreferencesPageOutlet ACTIVE = new PreferencesPageOutlet();

	public static PreferencesPageOutlet get() {
		return ACTIVE;
	}

	protected PreferencesPageOutlet() {
		super();
	}

	/**
	 * The factory registered under <code>id</code>, or null.
	 */
	public IPreferencesPageFactory lookupPreferencesPageFactory(String id) {
		return BeanContainer.get().lookupBean(id, IPreferencesPageFactory.class);
	}

	/**
	 * All registered factories, in the order of their registration.
	 */
	public IPreferencesPageFactory[] lookupPreferencesPageFactories() {
		return BeanContainer.get().lookupBeans(null, IPreferencesPageFactory.class).toArray(new IPreferencesPageFactory[0]);
	}

}
