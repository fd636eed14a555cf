/*
 * Represents one remote-signature device: it holds the IDP, key manager and SSA clients plus a
 * local authentication device, all injected through setters by the device provider. Authentication
 * builds a TLS client context from the authentication device's keys and hands it to the IDP
 * client. For ISigner descriptors it registers a signer factory bound to this device and to a sign
 * license account that resolves its base account in three steps. A static initializer caps the
 * product's default sign account at ten per minute when the class is loaded.
 */
package de.obvara.security.device.bnotk.device;

import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.ssl.DeviceKeyManager;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.bnotk.app.signature.BNotKSignerFactory;
import de.obvara.security.device.bnotk.client.IdpAuthenticationClient;
import de.obvara.security.device.bnotk.client.IdpClient;
import de.obvara.security.device.bnotk.client.KeyManagerClient;
import de.obvara.security.device.bnotk.client.SsaClient;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.tools.factory.FactoredBy;
import de.obvara.tools.license.DelegatingLicenseAccount;
import de.obvara.tools.license.ILicenseAccount;
import de.obvara.tools.license.LicenseEnvironment;
import de.obvara.tools.license.LicensePropertyUnit;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;

/**
 * A device for all operations related to BNotK-compatible HSMs.
 */
@FactoredBy(factory = BNotKDeviceProvider.class)
public class BNotKDevice extends CommonDevice<BNotKDeviceProvider> {

	public static final String LIC_PRODUCT = "de.obvara.security.device.bnotk";

	// the default sign account is restricted per minute
	static {
		LicenseEnvironment licensing = LicenseEnvironment.get();
		ILicenseAccount account = licensing.getLicenseAccountDefault( //
				LIC_PRODUCT, "de.obvara.security.app.sign.account");
		// Runs once when the class is loaded, before the first device is constructed.
		account.setValueUnit(10, LicensePropertyUnit.PER_MINUTE);
	}

	private IDevice authenticationDevice;

	private IdpClient idpClient;

	private KeyManagerClient keyManagerClient;

	private SsaClient ssaClient;

	protected BNotKDevice(BNotKDeviceProvider provider, String id) {
		super(provider, id);
	}

	/**
	 * Creates a {@link SSLContext} for client authentication with the keys of the
	 * authentication device. EC keys are not offered.
	 */
	protected SSLContext createAuthenticationSSLContext() throws GeneralSecurityException, IOException {
		DeviceKeyManager deviceKeyManager = DeviceKeyManager.create(getAuthenticationDevice());
		// Keys of type EC are excluded, so the TLS handshake can present only keys of other types
		// from the authentication device.
		deviceKeyManager.addUnsupportedKeyType("EC");

		KeyManager[] keyManagers = new KeyManager[] { deviceKeyManager };

		SSLContext sslContext = SSLContext.getInstance("TLS");
		// Null trust managers and a null random source make JSSE use its defaults for server
		// certificate checks and randomness.
		sslContext.init(keyManagers, null, null);
		return sslContext;
	}

	public IdpAuthenticationClient createIdpAuthenticationClient() throws GeneralSecurityException, IOException {
		// Called by AuthenticationContext.authenticate; each call builds a fresh SSL context from
		// the authentication device set at that moment.
		return getIdpClient().createAuthenticationClient(createAuthenticationSSLContext());
	}

	protected ILicenseAccount createLicenseAccountSign() {
		return new DelegatingLicenseAccount() {
			// Resolution order: this product's sign account if defined, else the common device
			// product's account, else CommonDevice's sign account.
			protected ILicenseAccount getBaseAccount() {
				ILicenseAccount account = LicenseEnvironment.get().getLicenseAccount(BNotKDevice.LIC_PRODUCT,
						"de.obvara.security.app.sign.account");
				if (account.isDefined()) {
					return account;
				}
				// fallback to the common device account
				account = LicenseEnvironment.get().getLicenseAccount("de.obvara.security.device.common",
						"de.obvara.security.app.sign.account");
				if (account.isDefined()) {
					return account;
				}
				// final fallback
				return CommonDevice.getLicenseAccountSign();
			}
		};
	}

	/**
	 * Set by the provider to the default smartcard device; null until set.
	 */
	public IDevice getAuthenticationDevice() {
		return this.authenticationDevice;
	}

	public IdpClient getIdpClient() {
		return this.idpClient;
	}

	public KeyManagerClient getKeyManagerClient() {
		return this.keyManagerClient;
	}

	public SsaClient getSsaClient() {
		return this.ssaClient;
	}

	/**
	 * Registers a {@link BNotKSignerFactory} for a descriptor of type
	 * {@link ISigner}.
	 * 
	 * @param descriptor
	 *            An application factory descriptor.
	 */
	protected void initSecurityApplication(ISecurityApplicationDescriptor<?> descriptor) {
		// Other descriptor types are ignored, so this device registers no factory for them here.
		if (descriptor.getType() == ISigner.class) {
			BNotKSignerFactory factory = new BNotKSignerFactory();
			factory.setDevice(this);
			factory.setLicenseAccount(createLicenseAccountSign());
			factory.setDescriptor(descriptor);
			registerFactory(ISigner.class, factory);
		}
	}

	public void setAuthenticationDevice(IDevice authenticationDevice) {
		this.authenticationDevice = authenticationDevice;
	}

	public void setIdpClient(IdpClient idpClient) {
		this.idpClient = idpClient;
	}

	public void setKeyManagerClient(KeyManagerClient keyManagerClient) {
		this.keyManagerClient = keyManagerClient;
	}

	public void setSsaClient(SsaClient ssaClient) {
		this.ssaClient = ssaClient;
	}

}
