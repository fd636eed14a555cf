package de.obvara.security.device.common;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IPrincipal;

/**
 * A principal whose certificate is created on first use.
 */
public abstract class CommonX509Principal implements IPrincipal {

	private IX509PublicKeyCertificate certificate;

	private boolean certificateCreated;

	private final IDevice device;

	private final String id;

	protected CommonX509Principal(IDevice device, String id) {
		super();
		this.device = device;
		this.id = id;
	}

	/**
	 * The certificate of the key, or null if there is none.
	 */
	protected abstract IX509PublicKeyCertificate createCertificate();

	@Override
	public IDevice getDevice() {
		return device;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public synchronized IX509PublicKeyCertificate getX509PublicKeyCertificate() {
		if (!certificateCreated) {
			certificate = createCertificate();
			certificateCreated = true;
		}
		return certificate;
	}

}
