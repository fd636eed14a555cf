/*
 * Starts the StandIn hosts once and configures their URLs, then creates signers with
 * BNotKDigestSignerFactory and checks each signature over StandIn.DATA with StandIn.verifies. The
 * cases are the default key with a token refresh, a key chosen by a certificate filter that signs
 * with PSS, and the refusal when unique selection meets two matching keys. Each signer is disposed
 * in finally.
 */
package de.obvara.security.device.bnotk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.device.bnotk.app.signature.BNotKSigner;
import de.obvara.security.device.bnotk.device.AuthenticationContext;
import de.obvara.security.device.bnotk.device.BNotKDevice;
import de.obvara.security.device.bnotk.processor.BNotKDigestSignerFactory;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import java.io.IOException;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The program's BNotK signer at the stand-in hosts: login by TLS client authentication with
 * the smartcard device on the stand-in card, the key list, the SAD token, the signing of digests
 * and the token refresh.
 */
class BNotKSignerTest {

	@BeforeAll
	static void start() throws Exception {
		StandIn.start();
		StandIn.configure(StandIn.hosts.getIdpUrl(), StandIn.hosts.getKeyManagerUrl(), StandIn.hosts.getSsaUrl());
	}

	@AfterAll
	static void stop() throws Exception {
		StandIn.stop();
	}

	@Test
	void signsDigestsAndRefreshesTheToken() throws Exception {
		// Default arguments end up with the key whose certificate is StandIn.one, as the
		// assertions show.
		ISigner signer = new BNotKDigestSignerFactory().createInstance(Args.create());
		try {
			assertTrue(StandIn.verifies(signer.sign(StandIn.digestInfo("SHA-256")), StandIn.one, "SHA-256", null));
			assertEquals(StandIn.one, signer.getCertificatePath()[0].getX509Certificate());
			AuthenticationContext context = ((BNotKSigner) signer).getAuthenticationContext();
			BNotKDevice device = context.getDevice();
			byte[] token = context.getToken();
			// The token from login lists both keys of the holder.
			assertEquals(2, device.getKeyManagerClient().listKeys(token).size());
			context.refresh();
			// the refreshed token replaces the old one
			assertFalse(Arrays.equals(token, context.getToken()));
			// After refresh the key manager refuses the old token with IOException, while the
			// signer still signs, now over a SHA-384 digest.
			assertThrows(IOException.class, () -> device.getKeyManagerClient().listKeys(token));
			assertTrue(StandIn.verifies(signer.sign(StandIn.digestInfo("SHA-384")), StandIn.one, "SHA-384", null));
		} finally {
			signer.dispose();
		}
	}

	/**
	 * The signer identifier chooses the key; a RSASSA-PSS key signs with the PSS parameters of the
	 * hash, which the signer tells.
	 */
	@Test
	void pssKeyChosenByIdentifier() throws Exception {
		IArgs args = Args.create();
		// The filter matches only the certificate of key two.
		args.put("signerIdentifier", (IX509CertificateFilter) certificate -> StandIn.two
				.equals(((IX509PublicKeyCertificate) certificate).getX509Certificate()));
		ISigner signer = new BNotKDigestSignerFactory().createInstance(args);
		try {
			byte[] signature = signer.sign(StandIn.digestInfo("SHA-512"));
			// The PSS parameters come from the signer and are needed to verify; once disposed, the
			// signer returns null for them.
			assertTrue(StandIn.verifies(signature, StandIn.two, "SHA-512", signer.getAlgorithmParameterSpec()));
		} finally {
			signer.dispose();
		}
		assertNull(signer.getAlgorithmParameterSpec());
	}

	@Test
	void uniqueSelectionRefusesTwoMatchingKeys() throws Exception {
		IArgs args = Args.create();
		// Both keys match without a filter, so unique selection fails at sign; the reason is
		// carried as the cause of the SecurityApplicationException.
		args.put("signerSelectionUnique", true);
		ISigner signer = new BNotKDigestSignerFactory().createInstance(args);
		try {
			SecurityApplicationException e = assertThrows(SecurityApplicationException.class,
					() -> signer.sign(StandIn.digestInfo("SHA-256")));
			assertEquals("Ambiguous signer certificate selection.", e.getCause().getMessage());
		} finally {
			signer.dispose();
		}
	}

}
