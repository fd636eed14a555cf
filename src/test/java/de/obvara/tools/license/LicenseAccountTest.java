/*
 * Uses LicenseEnvironment with no licence loaded: a default allowance set on an account bounds its
 * withdrawals, and an account or property that was never set grants nothing.
 */
package de.obvara.tools.license;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Without a licence, the default allowances apply and nothing beyond them passes.
 */
class LicenseAccountTest {

	@Test
	void defaultAllowanceRefusesPastItsLimit() {
		LicenseEnvironment licensing = LicenseEnvironment.get();
		// A default of 2 per minute: two withdrawals of 1 within the same minute use it up, so the
		// third must throw. The account is fetched after the default is set.
		licensing.getLicenseAccountDefault("test.product", "sign").setValueUnit(2, LicensePropertyUnit.PER_MINUTE);
		ILicenseAccount account = licensing.getLicenseAccount("test.product", "sign");
		assertTrue(account.isDefined());
		account.withdraw(1);
		account.withdraw(1);
		assertThrows(LicenseException.class, () -> account.withdraw(1));
	}

	@Test
	void unsetAccountAndPropertiesGrantNothing() {
		ILicenseAccount account = LicenseEnvironment.get().getLicenseAccount("test.product", "unset");
		assertFalse(account.isDefined());
		assertThrows(LicenseException.class, () -> account.withdraw(1));
		// A global maximum that was never set reads as null, not as a number.
		assertNull(LicenseEnvironment.get().getLicensePropertyMaxGlobal("batchsize"));
	}

}
