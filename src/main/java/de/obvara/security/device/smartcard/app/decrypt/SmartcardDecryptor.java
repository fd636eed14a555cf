/*
 * Decrypts data with a smartcard application that can decrypt, and ties that application's life
 * cycle to this decryptor's. Authentication, deauthentication, disposal and validity checks each
 * run the base-class step first and then act on the card application. PIN and password-provider
 * setters write to both this object and the card application, so the card's own authenticate call
 * sees the same credentials. Decryption reads all bytes of the encrypted data, has the card
 * decrypt them and wraps the result in an in-memory locator.
 */
package de.obvara.security.device.smartcard.app.decrypt;

import de.obvara.security.app.AuthenticationCanceled;
import de.obvara.security.app.AuthenticationFailed;
import de.obvara.security.app.AuthenticationTimeout;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.crypt.DecryptedData;
import de.obvara.security.app.crypt.IDecryptedData;
import de.obvara.security.app.crypt.IEncryptedData;
import de.obvara.security.app.decryption.CommonDecryptor;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.device.smartcard.device.SmartcardDevice;
import de.obvara.security.smartcard.app.common.IDecryptApplication;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.model.ICardHolderCertificate;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.model.app.CardAuthenticationCanceledException;
import de.obvara.security.smartcard.model.app.CardAuthenticationFailedException;
import de.obvara.security.smartcard.model.app.CardAuthenticationTimeout;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.exception.KnownReason;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.LocatorTools;

import java.io.IOException;

public class SmartcardDecryptor extends CommonDecryptor {
	private final IDecryptApplication cardApplication;

	/**
	 * Read from the card application once, in the constructor; later changes on the card are not
	 * picked up.
	 */
	private final ICardHolderCertificate certificate;

	public SmartcardDecryptor(SmartcardDevice device,
			IDecryptApplication cardApplication) {
		super(device);
		this.cardApplication = cardApplication;
		this.certificate = cardApplication.getCardHolderCertificate();
	}

	@Override
	protected void basicAuthenticate() throws SecurityApplicationException {
		super.basicAuthenticate();
		try {
			// The prompt is pushed to the card application right before authenticate so the
			// card-side prompt matches the decryptor's current one.
			getCardApplication().setAuthenticationPrompt(
					getAuthenticationPrompt());
			getCardApplication().authenticate();
		} catch (CardAuthenticationCanceledException e) {
			throw new AuthenticationCanceled(e.getLocalizedMessage(), e);
		} catch (CardAuthenticationFailedException e) {
			throw new AuthenticationFailed(e.getLocalizedMessage(), e);
		} catch (CardAuthenticationTimeout e) {
			throw new AuthenticationTimeout(e.getLocalizedMessage(), e);
		} catch (CardApplicationException e) {
			throw new SecurityApplicationException(e.getLocalizedMessage(), e);
		}
	}

	@Override
	protected void basicDeauthenticate() throws SecurityApplicationException {
		super.basicDeauthenticate();
		// Null check lets deauthentication run even without a card application; reset failures
		// become SecurityApplicationException.
		if (getCardApplication() != null) {
			try {
				getCardApplication().reset();
			} catch (CardApplicationException e) {
				throw new SecurityApplicationException(e);
			}
		}
	}

	protected IDecryptedData basicDecrypt(IEncryptedData data)
			throws SecurityApplicationException {
		byte[] bytes;
		try {
			// The whole encrypted payload is loaded into memory; read failures surface as
			// IOException and are wrapped below.
			bytes = LocatorTools.getBytes(data.getLocator());
			byte[] decrypt;
			decrypt = getCardApplication().decrypt(bytes);
			// The decrypted bytes are exposed under the name "decryptedData" with type "bin".
			ByteArrayLocator locator = new ByteArrayLocator(decrypt, "decryptedData",
					"bin");
			return new DecryptedData(locator);
		} catch (CardApplicationException e) {
			// Card decryption failures are rethrown as KnownReason with the card's localized
			// message.
			throw new KnownReason(e.getLocalizedMessage(), e);
		} catch (IOException e) {
			throw new SecurityApplicationException(e);
		}
	}

	@Override
	protected void basicDispose() {
		super.basicDispose();
		if (getCardApplication() != null) {
			try {
				// Closing the card connection ends this decryptor's use of the card; CardException
				// is swallowed so disposal always finishes.
				getCardApplication().getCardConnection().close(0);
			} catch (CardException e) {
				// ignore
			}
		}
	}

	public IDecryptApplication getCardApplication() {
		return cardApplication;
	}

	public IX509Certificate getCertificate() {
		return certificate;
	}

	@Override
	public boolean isValid() {
		// Valid only if the base class reports valid and a non-null card application reports valid
		// too.
		if (!super.isValid()) {
			return false;
		}
		if (getCardApplication() != null && getCardApplication().isValid()) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void setAuthenticationPin(Secret pin) {
		super.setAuthenticationPin(pin);
		getCardApplication().setAuthenticationPin(pin);
	}

	@Override
	public void setPasswordProvider(IPasswordProvider passwordProvider) {
		super.setPasswordProvider(passwordProvider);
		getCardApplication().setPasswordProvider(passwordProvider);
	}
}
