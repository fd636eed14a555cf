package de.obvara.security.device.pkcs11.common;

import de.obvara.security.pkcs11.PKCS11Slot;

/**
 * Helpers for PKCS#11 devices.
 */
public class PKCS11Tools {

	/**
	 * The id the user PIN of <code>slot</code> is kept under in the
	 * {@link de.obvara.security.environment.SecurityEnvironment}: made of the module path and
	 * the slot id.
	 */
	public static String createUserPinStorageId(PKCS11Slot slot) {
		return "pkcs11.userpin." + slot.getModule().getModulePath() + "#" + slot.getId(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private PKCS11Tools() {
	}

}
