package de.obvara.security.pkcs11;

import java.security.Provider;

/**
 * A slot of a PKCS#11 module, reached through a SunPKCS11 provider for the slot.
 */
public class PKCS11Slot {

	private final long id;

	private final PKCS11Module module;

	private final Provider provider;

	PKCS11Slot(PKCS11Module module, long id, Provider provider) {
		super();
		this.module = module;
		this.id = id;
		this.provider = provider;
	}

	/**
	 * The id: the index of the slot in the module's slot list (SunPKCS11 addresses slots by it).
	 */
	public long getId() {
		return id;
	}

	public PKCS11Module getModule() {
		return module;
	}

	/**
	 * The SunPKCS11 provider of the slot, or null if its token is not usable (e.g. not
	 * initialized).
	 */
	public Provider getProvider() {
		return provider;
	}

	/**
	 * True if a usable token is in the slot.
	 */
	public boolean isTokenPresent() {
		return provider != null && provider.getService("KeyStore", "PKCS11") != null; //$NON-NLS-1$ //$NON-NLS-2$
	}

}
