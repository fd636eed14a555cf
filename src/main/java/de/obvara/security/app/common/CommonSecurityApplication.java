package de.obvara.security.app.common;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.device.IDevice;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.crypto.Secret;

/**
 * Base of the security applications: the authentication and dispose life cycle, with the hooks
 * basicAuthenticate, basicDeauthenticate and basicDispose for subclasses.
 * <p>
 * The authentication uses the PIN set by {@link #setAuthenticationPin(Secret)} if any, else asks
 * the password provider; the prompt tells the user what the PIN is for.
 */
public abstract class CommonSecurityApplication implements ISecurityApplication {

	private boolean authenticated;

	private Secret authenticationPin;

	private String authenticationPrompt;

	private final IDevice device;

	private boolean disposed;

	private IPasswordProvider passwordProvider;

	protected CommonSecurityApplication(IDevice device) {
		super();
		this.device = device;
	}

	@Override
	public synchronized void authenticate() throws SecurityApplicationException {
		if (authenticated) {
			return;
		}
		basicAuthenticate();
		authenticated = true;
	}

	protected void basicAuthenticate() throws SecurityApplicationException {
		// nothing to do here
	}

	protected void basicDeauthenticate() throws SecurityApplicationException {
		// nothing to do here
	}

	protected void basicDispose() {
		// nothing to do here
	}

	@Override
	public synchronized void deauthenticate() throws SecurityApplicationException {
		if (!authenticated) {
			return;
		}
		// counts as deauthenticated even if the device fails to forget the login
		authenticated = false;
		basicDeauthenticate();
	}

	@Override
	public synchronized void dispose() {
		if (disposed) {
			return;
		}
		disposed = true;
		basicDispose();
	}

	public Secret getAuthenticationPin() {
		return authenticationPin;
	}

	public String getAuthenticationPrompt() {
		return authenticationPrompt;
	}

	@Override
	public IDevice getDevice() {
		return device;
	}

	public IPasswordProvider getPasswordProvider() {
		return passwordProvider;
	}

	@Override
	public synchronized boolean isAuthenticated() {
		return authenticated;
	}

	@Override
	public synchronized boolean isValid() {
		return !disposed;
	}

	public void setAuthenticationPin(Secret pin) {
		this.authenticationPin = pin;
	}

	public void setAuthenticationPrompt(String authenticationPrompt) {
		this.authenticationPrompt = authenticationPrompt;
	}

	public void setPasswordProvider(IPasswordProvider passwordProvider) {
		this.passwordProvider = passwordProvider;
	}

}
