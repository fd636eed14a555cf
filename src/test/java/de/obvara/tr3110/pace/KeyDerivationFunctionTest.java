/*
 * Feeds a fixed ECDH shared secret into the AES key derivation functions and compares the keys
 * with fixed vectors. One check covers the encryption and MAC keys for AES-128. Another shows that
 * the 192-bit key is the 256-bit key cut to 24 bytes. The BouncyCastle provider is registered once
 * before any test runs.
 */
package de.obvara.tr3110.pace;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The key derivation of TR-03110 / ICAO 9303 for the AES key lengths.
 */
class KeyDerivationFunctionTest {

	/**
	 * The shared secret of the PACE worked example (ECDH, generic mapping) of
	 * ICAO Doc 9303 part 11.
	 */
	private static final byte[] SECRET = Hex
			.decode("28768D20701247DAE81804C9E780EDE582A9996DB4A315020B2733197DB84925");

	@BeforeAll
	static void registerProvider() {
		// Adding the provider again in the same JVM does nothing, since Security.addProvider
		// returns -1 for an already installed name.
		Security.addProvider(new BouncyCastleProvider());
	}

	@Test
	void derivesAes128SessionKeys() throws Exception {
		KeyDerivationFunction kdf = new KeyDerivationFunctionAES128();
		assertArrayEquals(Hex.decode("F5F0E35C0D7161EE6724EE513A0D9A7F"),
				kdf.deriveKey(SECRET, null, KeyDerivationFunction.KDF_ENC));
		assertArrayEquals(Hex.decode("FE251C7858B356B24514B3BD5F4297D1"),
				kdf.deriveKey(SECRET, null, KeyDerivationFunction.KDF_MAC));
	}

	@Test
	void derivesLongerKeysFromSha256() throws Exception {
		byte[] key192 = new KeyDerivationFunctionAES192().deriveKey(SECRET, null, KeyDerivationFunction.KDF_ENC);
		byte[] key256 = new KeyDerivationFunctionAES256().deriveKey(SECRET, null, KeyDerivationFunction.KDF_ENC);
		// 24 bytes gives a 192-bit AES key.
		assertEquals(24, key192.length);
		// SHA-256(secret || 00000001)
		assertArrayEquals(Hex.decode("8419651A9932A555FE20D96406746A82F750F4CCB3D6BE786D4630BCC681BF0E"), key256);
		// Both keys use the KDF_ENC counter, so AES-192 is the first 24 of the 32 SHA-256 bytes.
		assertArrayEquals(java.util.Arrays.copyOf(key256, 24), key192);
	}
}
