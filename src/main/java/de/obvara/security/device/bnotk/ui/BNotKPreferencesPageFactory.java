package de.obvara.security.device.bnotk.ui;

import com.cabaret.claptz.common.preferences.IPreferencesPageFactory;

import java.util.List;

/**
 * The BNotK preferences page, for the program's preferences.
 */
public class BNotKPreferencesPageFactory implements IPreferencesPageFactory {

	@Override
	public List<?> createPages() {
		return List.of(new BNotKDigestSignerPreferencesPage());
	}

}
