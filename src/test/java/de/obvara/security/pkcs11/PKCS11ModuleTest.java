/*
 * PKCS11Module is tried on a missing path, on a file that is no library, and on the SoftHSM
 * library prepared by SoftHsmToken. Only a missing file fails in create; a broken file fails
 * later, at initialize and getSlotList.
 */
package de.obvara.security.pkcs11;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.device.pkcs11.device.SoftHsmToken;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Loading PKCS#11 modules and finding their slots.
 */
class PKCS11ModuleTest {

	@Test
	void missingOrBrokenLibraryIsRefused(@TempDir Path dir) throws Exception {
		assertThrows(IOException.class, () -> PKCS11Module.create(dir.resolve("missing.so").toString()));
		Path broken = Files.writeString(dir.resolve("broken.so"), "no library");
		PKCS11Module module = PKCS11Module.create(broken.toString());
		assertThrows(PKCS11Exception.class, module::initialize);
		assertThrows(PKCS11Exception.class, module::getSlotList);
	}

	@Test
	void slotsWithAndWithoutUsableTokenAreListed() throws Exception {
		// Called only to make sure the token "test" exists; skips the test without SoftHSM.
		SoftHsmToken.getCertificate();
		PKCS11Module module = PKCS11Module.create(SoftHsmToken.LIBRARY);
		module.initialize();
		try {
			PKCS11Slot[] slots = module.getSlotList();
			// the token "test" and SoftHSM's free slot with an uninitialized token
			assertEquals(2, slots.length);
			assertEquals(0, slots[0].getId());
			assertTrue(slots[0].isTokenPresent());
			assertEquals(1, slots[1].getId());
			// A slot without a usable token has no provider.
			assertNull(slots[1].getProvider());
			assertFalse(slots[1].isTokenPresent());
		} finally {
			// Unloads the module even when an assertion fails.
			module.finalise();
		}
	}

}
