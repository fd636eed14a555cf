package de.obvara.security.app;

import de.obvara.security.device.common.CommonDeviceProvider;

/**
 * Declares a kind of security application a device provider's devices offer.
 *
 * @param <T>
 *            The application type
 */
public interface ISecurityApplicationDescriptor<T> {

	/**
	 * The policy the applications are checked with, or null.
	 */
	public ISecurityApplicationPolicy getPolicy();

	public CommonDeviceProvider<?, ?> getProvider();

	/**
	 * The application interface, e.g. {@link de.obvara.security.app.signature.ISigner}.
	 */
	public Class<T> getType();

}
