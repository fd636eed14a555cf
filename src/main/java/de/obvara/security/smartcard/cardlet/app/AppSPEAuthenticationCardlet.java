/*
 * Runs the card's authentication application as a test, after the inherited cardlet checks. For
 * each cardholder certificate that the application reports, it sets a password provider built from
 * that certificate's PIN info, selects the certificate, signs a 32-byte block of 0xFF and checks
 * the signature against the certificate's public key. If no such application exists, the test
 * returns quietly. The application is reset at the end, whether the test passes or fails.
 */
package de.obvara.security.smartcard.cardlet.app;

import de.obvara.security.algorithm.common.PpkTools;
import de.obvara.security.smartcard.app.common.IAuthenticateApplication;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.model.ICardHolderCertificate;

import java.util.Arrays;
import java.util.Collection;

/**
 * Authentication test using SPE.
 */
public class AppSPEAuthenticationCardlet extends AppCommonCardlet {

	public AppSPEAuthenticationCardlet() {
		super();
	}

	public AppSPEAuthenticationCardlet(ICardConnection connection) {
		super(connection);
	}

	@Override
	protected void basicPerform() throws Exception {
		// The inherited checks run first, and the authentication test runs only if they do not
		// throw.
		super.basicPerform();
		testAuthentication();
		log("authentication application tests finished successfully.");
	}

	protected void testAuthentication() throws Exception {
		IAuthenticateApplication application = createCardApplication(IAuthenticateApplication.class);
		if (application == null) {
			// no such application, exit here
			return;
		}
		try {
			for (ICardHolderCertificate certificate : (Collection<ICardHolderCertificate>) (Collection) application
					.getSupportedCardHolderCertificates()) {
				// Each certificate gets its own PIN-based password provider before it is selected
				// for signing.
				application.setPasswordProvider(getPasswordProvider(certificate
						.getPinInfo()));
				application.setCardHolderCertificate(certificate);
				testAuthentication(application, certificate, 32, 0xff);
			}
		} finally {
			// This runs whether the loop completes or stops on a failed check.
			application.reset();
		}
	}

	protected void testAuthentication(IAuthenticateApplication application,
			ICardHolderCertificate certificate, int length, int value)
			throws Exception {
		log("test " + certificate + " length " + length);
		// For example, length 32 and value 0xff give 32 bytes, each 0xFF; the byte cast keeps only
		// the low 8 bits of value.
		byte[] data = new byte[length];
		Arrays.fill(data, (byte) value);
		if (!PpkTools.validate(application.sign(data),
				certificate.getPublicKey(), null, data)) {
			// The first signature that fails verification stops the loop, so any remaining
			// certificates are not tested.
			throw new CardException("authentication application test failed");
		}
	}
}
