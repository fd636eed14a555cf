package com.cabaret.claptz.common.widget;

import de.obvara.tools.bean.BeanContainer;

/**
 * The widget definitions of the program: the {@link IWidgetDefinition} beans of the
 * {@link BeanContainer}, looked up by their bean id.
 */
public class WidgetDefinitionRegistry {

	private static final WidgetDefinitionRegistry ACTIVE = new WidgetDefinitionRegistry();

	public static WidgetDefinitionRegistry get() {
		return ACTIVE;
	}

	protected WidgetDefinitionRegistry() {
		super();
	}

	/**
	 * The definition registered under <code>id</code>, or null.
	 */
	public IWidgetDefinition getWidgetDefinition(String id) {
		return BeanContainer.get().lookupBean(id, IWidgetDefinition.class);
	}

}
