package de.obvara.stage.security.device.pkcs11.common;

import com.cabaret.claptz.common.preferences.IPreferencesPageFactory;

import java.util.List;

/**
 * The preferences topic of the PKCS#11 modules: the {@link PKCS11DigestSignerPreferencesPage}.
 */
public class PKCS11PreferencesPageFactory implements IPreferencesPageFactory {

	@Override
	public List<?> createPages() {
		return List.of(new PKCS11DigestSignerPreferencesPage());
	}

}
