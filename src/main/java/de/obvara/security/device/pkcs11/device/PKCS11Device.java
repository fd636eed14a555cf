package de.obvara.security.device.pkcs11.device;

import de.obvara.security.app.AuthenticationCanceled;
import de.obvara.security.app.AuthenticationFailed;
import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.app.RetryException;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.IPrincipalFilter;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.pkcs11.common.PKCS11Tools;
import de.obvara.security.environment.SecurityEnvironment;
import de.obvara.security.pkcs11.PKCS11Slot;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.factory.FactoredBy;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.common.LogTools;

import java.io.IOException;
import java.security.AuthProvider;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.security.auth.login.LoginException;

/**
 * The token in a slot of a PKCS#11 module. Its key store is opened at the first login with the
 * user PIN: the PIN given, else the one kept for the slot in the {@link SecurityEnvironment},
 * else the one the password provider asks for.
 */
@FactoredBy(factory = PKCS11DeviceProvider.class)
public class PKCS11Device extends CommonDevice<PKCS11DeviceProvider> {

	private static final ILogger Log = LogTools.getLogger(PKCS11Device.class);

	private KeyStore keyStore;

	private final PKCS11Slot slot;

	protected PKCS11Device(PKCS11DeviceProvider provider, String id, PKCS11Slot slot) {
		super(provider, id);
		this.slot = slot;
	}

	/**
	 * The private key of the certificate <code>alias</code>; needs the login.
	 */
	protected synchronized PrivateKey getPrivateKey(String alias) throws SecurityApplicationException {
		if (keyStore == null) {
			throw new SecurityApplicationException("not logged in to " + getId()); //$NON-NLS-1$
		}
		try {
			return (PrivateKey) keyStore.getKey(alias, null);
		} catch (GeneralSecurityException e) {
			throw new SecurityApplicationException(e.getMessage(), e);
		}
	}

	public PKCS11Slot getSlot() {
		return slot;
	}

	@Override
	protected void initSecurityApplication(ISecurityApplicationDescriptor<?> descriptor) {
		if (descriptor.getType() == ISigner.class) {
			PKCS11SignerFactory factory = new PKCS11SignerFactory();
			factory.setDevice(this);
			factory.setLicenseAccount(CommonDevice.getLicenseAccountSign());
			factory.setDescriptor(descriptor);
			registerFactory(ISigner.class, factory);
		}
	}

	/**
	 * The principals with a private key on the token; none if the login fails.
	 */
	@Override
	public Iterator<IPrincipal> listPrincipals(IPrincipalFilter filter) {
		List<IPrincipal> result = new ArrayList<>();
		for (PKCS11Principal principal : loadPrincipals()) {
			if (principal.hasPrivateKey() && (filter == null || filter.accept(principal))) {
				result.add(principal);
			}
		}
		return result.iterator();
	}

	/**
	 * All certificates of the token, with and without private key; logs in if needed. None if the
	 * login fails.
	 */
	public synchronized List<PKCS11Principal> loadPrincipals() {
		try {
			login(null, null);
			List<PKCS11Principal> result = new ArrayList<>();
			for (String alias : Collections.list(keyStore.aliases())) {
				Certificate certificate = keyStore.getCertificate(alias);
				if (certificate instanceof X509Certificate) {
					result.add(new PKCS11Principal(this, alias, (X509Certificate) certificate,
							keyStore.isKeyEntry(alias)));
				}
			}
			return result;
		} catch (GeneralSecurityException e) {
			Log.log(Level.WARN, "can't read the certificates of {}: {}", getId(), e.getMessage()); //$NON-NLS-1$
			return Collections.emptyList();
		}
	}

	/**
	 * Open the token's key store with the user PIN, if not yet open.
	 *
	 * @param pin
	 *            the PIN, or null to use the one kept or ask for it
	 * @param passwordProvider
	 *            the provider to ask for the PIN, or null for the one of the
	 *            {@link SecurityEnvironment}
	 */
	public synchronized void login(Secret pin, IPasswordProvider passwordProvider)
			throws SecurityApplicationException {
		if (keyStore != null) {
			return;
		}
		if (!slot.isTokenPresent()) {
			throw new RetryException("no token in " + getId()); //$NON-NLS-1$
		}
		if (pin == null) {
			pin = SecurityEnvironment.get().getSecret(PKCS11Tools.createUserPinStorageId(slot));
		}
		if (pin == null) {
			pin = (passwordProvider == null ? SecurityEnvironment.get().getPasswordProvider() : passwordProvider)
					.getPassword();
		}
		if (pin == null) {
			throw new AuthenticationCanceled();
		}
		try {
			KeyStore opened = KeyStore.getInstance("PKCS11", slot.getProvider()); //$NON-NLS-1$
			opened.load(null, pin.getChars());
			keyStore = opened;
		} catch (IOException e) {
			// SunPKCS11 tells a wrong PIN by an UnrecoverableKeyException as cause
			if (ExceptionTools.isInChain(e, UnrecoverableKeyException.class)
					|| ExceptionTools.isInChain(e, LoginException.class)) {
				throw new AuthenticationFailed(e.getMessage(), e);
			}
			throw new SecurityApplicationException(e.getMessage(), e);
		} catch (GeneralSecurityException e) {
			throw new SecurityApplicationException(e.getMessage(), e);
		}
	}

	/**
	 * Log out of the token; the next use needs a login again.
	 */
	public synchronized void logout() throws SecurityApplicationException {
		keyStore = null;
		try {
			((AuthProvider) slot.getProvider()).logout();
		} catch (LoginException e) {
			throw new SecurityApplicationException(e.getMessage(), e);
		}
	}

}
