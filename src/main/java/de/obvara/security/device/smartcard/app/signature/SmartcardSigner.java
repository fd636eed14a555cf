/*
 * Wraps a card sign application. Authentication passes the prompt to the card, authenticates
 * there, and then takes the card holder certificate as a one-element certificate path. Signing
 * hands the digest bytes to the card unchanged. The PIN and password provider setters also forward
 * to the card application, card exceptions become security application exceptions, and disposal
 * closes the card connection.
 */
package de.obvara.security.device.smartcard.app.signature;

import de.obvara.security.app.AuthenticationCanceled;
import de.obvara.security.app.AuthenticationFailed;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.CommonSigner;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.smartcard.device.SmartcardDevice;
import de.obvara.security.smartcard.app.common.ISignApplication;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.model.ICardPublicKeyCertificate;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardAuthenticationCanceledException;
import de.obvara.security.smartcard.model.app.CardAuthenticationFailedException;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.crypto.Secret;

import java.security.spec.AlgorithmParameterSpec;
import java.util.Collection;
import java.util.List;

/**
 * Signs digests (DigestInfo or hash) with the key of the card holder certificate of a sign or
 * authenticate application of a card; the authentication verifies the card holder's PIN.
 */
public class SmartcardSigner extends CommonSigner {

	/**
	 * getSupportedHashAlgorithmNames returns this list as it is, and List.of keeps it immutable.
	 */
	private static final Collection<String> HASH_ALGORITHMS = List.of("SHA1", "SHA224", "SHA256", "SHA384", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			"SHA512"); //$NON-NLS-1$

	private final ISignApplication cardApplication;

	public SmartcardSigner(SmartcardDevice device, ISignApplication cardApplication) {
		super(device);
		this.cardApplication = cardApplication;
	}

	@Override
	protected void basicAuthenticate() throws SecurityApplicationException {
		super.basicAuthenticate();
		try {
			// The prompt is set before each authentication, so the card application uses the
			// current one.
			cardApplication.setAuthenticationPrompt(getAuthenticationPrompt());
			cardApplication.authenticate();
		} catch (CardAuthenticationCanceledException e) {
			throw new AuthenticationCanceled(e.getLocalizedMessage(), e);
		} catch (CardAuthenticationFailedException e) {
			throw new AuthenticationFailed(e.getLocalizedMessage(), e);
		} catch (CardApplicationException e) {
			throw new SecurityApplicationException(e.getLocalizedMessage(), e);
		}
		setCertificatePath(new IX509PublicKeyCertificate[] { cardApplication.getCardHolderCertificate() });
	}

	/**
	 * Reset the card, so the PIN counts as not verified.
	 */
	@Override
	protected void basicDeauthenticate() throws SecurityApplicationException {
		super.basicDeauthenticate();
		// The path is cleared before the reset, so it is gone even when the reset throws.
		setCertificatePath(null);
		try {
			cardApplication.reset();
		} catch (CardApplicationException e) {
			throw new SecurityApplicationException(e);
		}
	}

	@Override
	protected void basicDispose() {
		super.basicDispose();
		try {
			// Close failures are swallowed, so disposal never ends in a CardException.
			cardApplication.getCardConnection().close(0);
		} catch (CardException e) {
			// the card is gone already
		}
	}

	@Override
	protected byte[] basicSign(byte[] digest) throws SecurityApplicationException {
		try {
			// No length check or parsing is done here, unlike in PKCS11Signer.
			return cardApplication.sign(digest);
		} catch (CardApplicationException e) {
			throw new SecurityApplicationException(e.getLocalizedMessage(), e);
		}
	}

	@Override
	protected IPrincipal createPrincipal(IX509PublicKeyCertificate certificate) {
		// This relies on the certificate being an ICardPublicKeyCertificate and the device a
		// SmartcardDevice; any other type fails the cast.
		return ((SmartcardDevice) getDevice()).createPrincipal((ICardPublicKeyCertificate) certificate);
	}

	@Override
	public AlgorithmParameterSpec getAlgorithmParameterSpec() {
		return null;
	}

	@Override
	public int getApproximatedContainerSize() {
		return 8192;
	}

	/**
	 * The algorithm of the card holder's key, like "RSA" or "EC".
	 */
	@Override
	public String getEncryptionAlgorithmName() {
		// Reads the certificate from the card application, not from the certificate path.
		return cardApplication.getCardHolderCertificate().getPublicKey().getAlgorithm();
	}

	@Override
	public String getPreferredHashAlgorithmName() {
		return "SHA256"; //$NON-NLS-1$
	}

	@Override
	public Collection<String> getSupportedHashAlgorithmNames() {
		return HASH_ALGORITHMS;
	}

	@Override
	public boolean isBasic() {
		return true;
	}

	@Override
	public boolean isValid() {
		// The signer is valid only while both it and the card application report valid.
		return super.isValid() && cardApplication.isValid();
	}

	@Override
	public void setAuthenticationPin(Secret pin) {
		// Forwarded so that the card application authenticates with the same PIN the signer was
		// given.
		super.setAuthenticationPin(pin);
		cardApplication.setAuthenticationPin(pin);
	}

	@Override
	public void setPasswordProvider(IPasswordProvider passwordProvider) {
		super.setPasswordProvider(passwordProvider);
		cardApplication.setPasswordProvider(passwordProvider);
	}

}
