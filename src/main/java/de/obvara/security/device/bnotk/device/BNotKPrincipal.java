/*
 * Models one remote signature key as an X.509 principal, built from a key description whose id
 * becomes the principal id. The description is converted to a key object on first use and cached.
 * The certificate is derived from that key, and equality and hash code rest only on the
 * description.
 */
package de.obvara.security.device.bnotk.device;

import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.bnotk.client.dto.RemoteSignatureKey;
import de.obvara.security.device.bnotk.client.dto.RemoteSignatureKeyJson;
import de.obvara.security.device.common.CommonX509Principal;
import de.obvara.tools.lang.LangTools;
import de.obvara.tools.yalf.api.ILogger;

public class BNotKPrincipal extends CommonX509Principal {

	private static final String KEYATTR_SIGNATURE_ALGORITHM = "signature-algorithm";

	public static final String ALGORITHM_RSASSAPSS = "RSASSA-PSS";

	private static final ILogger Log = PACKAGE.Log;

	private RemoteSignatureKeyJson keyDesc;

	private RemoteSignatureKey key;

	public BNotKPrincipal(IDevice device, RemoteSignatureKeyJson keyDesc) {
		super(device, keyDesc.getId());
		this.keyDesc = keyDesc;
	}

	protected IX509PublicKeyCertificate createCertificate() {
		try {
			return CertificateTools.wrapJDKCert(getKey().getCertificate());
		} catch (Exception e) {
			Log.warn(e.getMessage(), e);
			// Any failure while reading or wrapping the certificate is logged and yields null
			// instead of an exception.
			return null;
		}
	}

	protected CommonX509Principal createIssuer() {
		return null;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof BNotKPrincipal)) {
			return false;
		}
		// Two principals with equal descriptions are equal even when they belong to different
		// devices.
		return LangTools.equals(getKeyDesc(), ((BNotKPrincipal) obj).getKeyDesc());
	}

	@Override
	public BNotKDevice getDevice() {
		return (BNotKDevice) super.getDevice();
	}

	public RemoteSignatureKey getKey() {
		if (this.key == null) {
			key = getKeyDesc().toRemoteSignatureKey();
		}
		return key;
	}

	public RemoteSignatureKeyJson getKeyDesc() {
		return keyDesc;
	}

	public String getKeyId() {
		return getKey().getKeyId();
	}

	public String getSignatureAlgorithm() {
		// Null when the description carries no signature-algorithm attribute.
		return getKeyDesc().getStringAttribute(KEYATTR_SIGNATURE_ALGORITHM, null);
	}

	@Override
	public int hashCode() {
		return keyDesc.hashCode();
	}

}
