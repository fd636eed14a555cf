package com.cabaret.claptz.common.properties;

import java.util.List;

/**
 * Creates the pages that show and edit the properties of objects. Factories are the beans of this
 * type in the <code>de.obvara.tools.bean.BeanContainer</code>, see {@link PropertiesTools}.
 */
public interface IPropertiesPageFactory {

	/**
	 * New pages of the user interface toolkit in use (for SWT
	 * <code>com.cabaret.claptz.common.properties.swt.CommonPropertiesPage</code>) for
	 * <code>object</code>; empty if this factory has none for it.
	 */
	public List<?> createPages(Object object);

}
