package de.obvara.security.device.gears.ui;

import com.cabaret.claptz.common.preferences.IPreferencesPageFactory;
import com.cabaret.claptz.common.properties.IPropertiesPageFactory;

import de.obvara.security.device.gears.app.signature.GearsSignerPresets;
import de.obvara.security.service.gears.GearsSignatureService;
import de.obvara.security.service.gears.ui.GearsServiceBasicPropertiesPage;

import java.util.List;

/**
 * The Gears pages: the preferences page, and the properties pages of signer presets and of the
 * Gears signature service.
 */
public class GearsPagesFactory implements IPreferencesPageFactory, IPropertiesPageFactory {

	@Override
	public List<?> createPages() {
		return List.of(new GearsDigestSignerPreferencesPage());
	}

	@Override
	public List<?> createPages(Object object) {
		if (object instanceof GearsSignerPresets) {
			return List.of(new GearsPresetsBasicPropertiesPage());
		}
		if (object instanceof GearsSignatureService) {
			return List.of(new GearsServiceBasicPropertiesPage());
		}
		return List.of();
	}

}
