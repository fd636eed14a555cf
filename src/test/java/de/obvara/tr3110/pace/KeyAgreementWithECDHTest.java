package de.obvara.tr3110.pace;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.obvara.security.algorithm.ec.EcTools;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tr3110.asn1.PublicKeyECDH;

import java.security.SecureRandom;

import org.junit.jupiter.api.Test;

/**
 * The generic mapping of PACE: both sides reach the same secret.
 */
class KeyAgreementWithECDHTest {

	@Test
	void bothSidesReachTheSameSecret() throws Exception {
		DomainParameters parameters = DomainParameters.create(13);
		KeyAgreementWithECDH a = (KeyAgreementWithECDH) parameters.createKeyAgreementFunction();
		KeyAgreementWithECDH b = (KeyAgreementWithECDH) parameters.createKeyAgreementFunction();
		byte[] nonce = new byte[16];
		new SecureRandom().nextBytes(nonce);
		a.setNonce(nonce);
		b.setNonce(nonce);

		// mapping: each side takes the other's mapping key, so both map the generator alike
		byte[] mappingA = a.getIfdMappingPublicKeyData();
		byte[] mappingB = b.getIfdMappingPublicKeyData();
		a.setIccMappingPublicKey(mappingB);
		b.setIccMappingPublicKey(mappingA);

		// key agreement over the mapped generator
		byte[] ephemeralA = a.getIfdEphemeralPublicKeyData();
		byte[] ephemeralB = b.getIfdEphemeralPublicKeyData();
		a.setIccEphemeralPublicKey(ephemeralB);
		b.setIccEphemeralPublicKey(ephemeralA);

		assertArrayEquals(a.getSharedSecret(), b.getSharedSecret());
		// the peer's key as the TR-03110 public key object of the authentication token
		assertEquals(EcTools.decodeECPointX9Uncompressed(ephemeralB),
				((PublicKeyECDH) a.getIccEphemeralPublicKeyASN1()).getPublic());
	}

	@Test
	void everyStandardizedCurveHasParameters() throws Exception {
		for (int id = 8; id <= 18; id++) {
			DomainParametersECDH parameters = (DomainParametersECDH) DomainParameters.create(id);
			assertNotNull(parameters.createECParameterSpec(), parameters.getName());
		}
		assertThrows(CardApplicationException.class, () -> DomainParameters.create(7));
	}
}
