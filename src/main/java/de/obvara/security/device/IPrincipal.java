package de.obvara.security.device;

import de.obvara.security.certificate.IX509PublicKeyCertificate;

/**
 * A key of a device together with its certificate.
 */
public interface IPrincipal {

	public IDevice getDevice();

	/**
	 * The id, unique within the device.
	 */
	public String getId();

	/**
	 * The certificate of the key, or null if there is none.
	 */
	public IX509PublicKeyCertificate getX509PublicKeyCertificate();

}
