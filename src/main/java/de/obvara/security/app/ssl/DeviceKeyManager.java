package de.obvara.security.app.ssl;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.jca.device.DeviceBasedProvider;
import de.obvara.security.jca.device.DevicePrivateKey;

import java.net.Socket;
import java.security.Principal;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.X509ExtendedKeyManager;

/**
 * A TLS key manager offering device keys for client authentication. The keys sign through the
 * {@link DeviceBasedProvider}, which must be installed. The aliases are made of subject and serial number of the certificates.
 */
public class DeviceKeyManager extends X509ExtendedKeyManager {

	/**
	 * A key manager for the keys (with certificate) of <code>device</code>.
	 */
	public static DeviceKeyManager create(IDevice device) {
		List<DevicePrivateKey> keys = new ArrayList<>();
		for (Iterator<IPrincipal> it = device.listPrincipals(null); it.hasNext();) {
			IPrincipal principal = it.next();
			if (principal.getX509PublicKeyCertificate() != null) {
				keys.add(DevicePrivateKey.create(principal, null));
			}
		}
		return new DeviceKeyManager(keys);
	}

	/**
	 * The keys by alias.
	 */
	private final Map<String, DevicePrivateKey> keys = new LinkedHashMap<>();

	private final Set<String> unsupportedKeyTypes = new HashSet<>();

	public DeviceKeyManager(List<DevicePrivateKey> keys) {
		super();
		for (DevicePrivateKey key : keys) {
			this.keys.put(key.getCertificate().getSubject().getName() + "#" //$NON-NLS-1$
					+ key.getCertificate().getSerialNumber().toString(16), key);
		}
	}

	/**
	 * Don't offer keys of the algorithm <code>keyType</code> (like "EC").
	 */
	public synchronized void addUnsupportedKeyType(String keyType) {
		unsupportedKeyTypes.add(keyType);
	}

	@Override
	public String chooseClientAlias(String[] keyTypes, Principal[] issuers, Socket socket) {
		String[] aliases = getAliases(keyTypes, issuers);
		return aliases == null ? null : aliases[0];
	}

	@Override
	public String chooseEngineClientAlias(String[] keyTypes, Principal[] issuers, SSLEngine engine) {
		return chooseClientAlias(keyTypes, issuers, null);
	}

	@Override
	public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
		return null;
	}

	/**
	 * The aliases of the supported keys of one of the types, issued by one of the issuers (any if
	 * none are given); null if there are none.
	 */
	private synchronized String[] getAliases(String[] keyTypes, Principal[] issuers) {
		List<String> result = new ArrayList<>();
		for (Map.Entry<String, DevicePrivateKey> entry : keys.entrySet()) {
			IX509PublicKeyCertificate certificate = entry.getValue().getCertificate();
			String algorithm = entry.getValue().getAlgorithm();
			if (unsupportedKeyTypes.contains(algorithm) || !Arrays.asList(keyTypes).contains(algorithm)) {
				continue;
			}
			if (issuers != null && issuers.length > 0 && !Arrays.asList(issuers).contains(certificate.getIssuer())) {
				continue;
			}
			result.add(entry.getKey());
		}
		return result.isEmpty() ? null : result.toArray(new String[result.size()]);
	}

	@Override
	public X509Certificate[] getCertificateChain(String alias) {
		DevicePrivateKey key = getPrivateKey(alias);
		return key == null ? null : new X509Certificate[] { key.getCertificate().getX509Certificate() };
	}

	@Override
	public String[] getClientAliases(String keyType, Principal[] issuers) {
		return getAliases(new String[] { keyType }, issuers);
	}

	@Override
	public synchronized DevicePrivateKey getPrivateKey(String alias) {
		return keys.get(alias);
	}

	@Override
	public String[] getServerAliases(String keyType, Principal[] issuers) {
		return null;
	}

}
