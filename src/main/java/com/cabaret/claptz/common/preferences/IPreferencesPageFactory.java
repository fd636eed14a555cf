package com.cabaret.claptz.common.preferences;

import java.util.List;

/**
 * Creates the pages of a preferences topic. Factories are beans, see
 * {@link PreferencesPageOutlet}.
 */
public interface IPreferencesPageFactory {

	/**
	 * New pages of the user interface toolkit in use (for SWT
	 * <code>com.cabaret.claptz.common.preferences.swt.CommonPreferencesPage</code>), in the order
	 * they are listed.
	 */
	public List<?> createPages();

}
