package de.obvara.security.app;

import de.obvara.security.device.IDevice;

/**
 * An application (signer, decryptor, principal reader, ...) working with the keys of a device.
 * <p>
 * The application authenticates at the device when it needs to (e.g. by a PIN) and is disposed
 * when it is no longer used.
 */
public interface ISecurityApplication {

	/**
	 * Authenticate at the device, if not yet authenticated.
	 */
	public void authenticate() throws SecurityApplicationException;

	/**
	 * Drop the authentication, if authenticated.
	 */
	public void deauthenticate() throws SecurityApplicationException;

	/**
	 * Release all resources; the application can't be used afterwards.
	 */
	public void dispose();

	public IDevice getDevice();

	public boolean isAuthenticated();

	/**
	 * True while the application can be used.
	 */
	public boolean isValid();

}
