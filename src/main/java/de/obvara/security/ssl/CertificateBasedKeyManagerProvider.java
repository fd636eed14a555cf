package de.obvara.security.ssl;

import de.obvara.security.app.ssl.DeviceKeyManager;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.provider.CertificateProviderTools;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.certificate.provider.standard.IdCertificateProvider;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.jca.device.DeviceBasedProvider;
import de.obvara.security.jca.device.DevicePrivateKey;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.ssl.IKeyManagerProvider;

import java.security.GeneralSecurityException;
import java.security.Security;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;

import javax.net.ssl.KeyManager;

/**
 * Provides the key manager for TLS client authentication with one certificate: the certificate
 * the selector (a certificate identifier, see {@link CertificateProviderTools}) finds at the
 * certificate provider. The key is the device key of the certificate's principal (see
 * {@link IdCertificateProvider}), unlocked with the password the key password provider gives
 * for the certificate.
 */
public class CertificateBasedKeyManagerProvider implements IKeyManagerProvider {

	private ICertificateProvider certificateProvider;

	private Function<IX509PublicKeyCertificate, Secret> keyPasswordProvider;

	private String selector;

	@Override
	public KeyManager[] getKeyManagers() throws GeneralSecurityException {
		Iterator<IX509Certificate> it;
		try {
			it = CertificateProviderTools.lookupCertificates(certificateProvider, selector);
		} catch (ObjectCreationException e) {
			throw new GeneralSecurityException(e.getMessage(), e);
		}
		if (!it.hasNext()) {
			throw new GeneralSecurityException("client certificate " + selector + " not found"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		IX509PublicKeyCertificate certificate = (IX509PublicKeyCertificate) it.next();
		IPrincipal principal = IdCertificateProvider.getPrincipal(certificate);
		if (principal == null) {
			throw new GeneralSecurityException("no key for client certificate " + selector); //$NON-NLS-1$
		}
		// the device key signs through the device based JCA provider
		if (Security.getProvider("DeviceBased") == null) { //$NON-NLS-1$
			Security.addProvider(new DeviceBasedProvider());
		}
		Secret password = keyPasswordProvider == null ? null : keyPasswordProvider.apply(certificate);
		return new KeyManager[] { new DeviceKeyManager(List.of(DevicePrivateKey.create(principal, password))) };
	}

	public void setCertificateProvider(ICertificateProvider certificateProvider) {
		this.certificateProvider = certificateProvider;
	}

	public void setKeyPasswordProvider(Function<IX509PublicKeyCertificate, Secret> keyPasswordProvider) {
		this.keyPasswordProvider = keyPasswordProvider;
	}

	public void setSelector(String selector) {
		this.selector = selector;
	}

}
