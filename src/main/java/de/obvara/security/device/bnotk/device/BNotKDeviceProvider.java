/*
 * Creates and registers devices for the remote signature service. init(), run after dependency
 * injection, installs the JCA provider, registers this provider and creates a device with id
 * default from the URLs of the active environment. basicCreateInstance instead takes the URLs from
 * call arguments, with built-in fallbacks and a random id. Device objects are built in
 * basicCreateDevice, which wires the three service clients and the default smartcard device for
 * authentication. The declared ISigner descriptor carries the type that
 * BNotKDevice.initSecurityApplication matches on.
 */
package de.obvara.security.device.bnotk.device;

import de.obvara.security.app.CommonSecurityApplicationDescriptor;
import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.app.signature.CommonSignerPolicy;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.DeviceTools;
import de.obvara.security.device.bnotk.client.IdpClient;
import de.obvara.security.device.bnotk.client.KeyManagerClient;
import de.obvara.security.device.bnotk.client.SsaClient;
import de.obvara.security.device.bnotk.common.BNotKEnvironment;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.security.device.smartcard.device.DispatchSmartcardDeviceProvider;
import de.obvara.security.jca.device.DeviceBasedProvider;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.license.LicenseProduct;
import de.obvara.tools.reflect.ObjectCreationException;

import jakarta.annotation.PostConstruct;

import java.security.Security;
import java.util.List;
import java.util.UUID;

/**
 * Provider implementation for BNotK-compatible remote signature services.
 */
public class BNotKDeviceProvider extends CommonDeviceProvider<BNotKDevice, BNotKDeviceProvider.BNotKDeviceParams> {

	static {
		// register licensing information
		LicenseProduct p = new LicenseProduct();
		p.setId("de.obvara.security.device.bnotk"); //$NON-NLS-1$
		p.setVersion("7.1.12");
		// Runs once at class load, so the license product is known before any device of this
		// provider is created.
		p.install();
	}

	/**
	 * Argument keys read in basicCreateInstance; they equal the environment's preference keys but
	 * are declared separately.
	 */
	private static final String ARG_IDPURL = "idpUrl"; //$NON-NLS-1$

	private static final String ARG_KEYMANAGERURL = "keyManagerUrl"; //$NON-NLS-1$

	private static final String ARG_SSAURL = "ssaUrl"; //$NON-NLS-1$

	@Override
	protected BNotKDevice basicCreateDevice(BNotKDeviceParams params) throws ObjectCreationException {
		BNotKDevice device = new BNotKDevice(this, params.getId());
		device.setIdpClient(new IdpClient(params.getIdpUrl()));
		device.setKeyManagerClient(new KeyManagerClient(params.getKeyManagerUrl()));
		device.setSsaClient(new SsaClient(params.getSsaUrl()));
		// authentication uses the default smartcard device
		device.setAuthenticationDevice(DeviceTools.getDefaultDevice(DispatchSmartcardDeviceProvider.class));
		return device;
	}

	@Override
	protected BNotKDevice basicCreateInstance(IArgs args) throws ObjectCreationException {
		BNotKDeviceParams pps = new BNotKDeviceParams();
		// A random id keeps each instance apart from the one created with id default in init().
		pps.setId(UUID.randomUUID().toString());
		pps.setIdpUrl(ArgTools.getString(args, BNotKDeviceProvider.ARG_IDPURL,
				"https://login.bnotk.de/auth/realms/RemoteSignature"));
		pps.setKeyManagerUrl(
				ArgTools.getString(args, BNotKDeviceProvider.ARG_KEYMANAGERURL, "https://eid.bnotk.de/KeyManager"));
		pps.setSsaUrl(ArgTools.getString(args, BNotKDeviceProvider.ARG_SSAURL,
				"https://eid.bnotk.de/ServerSigningApplication"));
		return createDevice(pps);
	}

	@Override
	protected void declareSecurityApplicationDescriptors(List<ISecurityApplicationDescriptor> descriptors) {
		super.declareSecurityApplicationDescriptors(descriptors);
		CommonSecurityApplicationDescriptor descriptor = new CommonSecurityApplicationDescriptor();
		descriptor.setProvider(this);
		descriptor.setPolicy(new CommonSignerPolicy());
		descriptor.setType(ISigner.class);
		descriptors.add(descriptor);
	}

	/**
	 * A declarative initialization using dependency injection. The default
	 * implementation assumes that all construction information are available via
	 * the installed {@link BNotKEnvironment}.
	 * 
	 * @throws ObjectCreationException
	 *             If anything happens an {@link ObjectCreationException} is thrown.
	 */
	@PostConstruct
	public void init() throws ObjectCreationException {
		// Security.addProvider appends the provider and leaves the list unchanged when one with
		// the same name is already installed, so repeated init calls add it only once.
		Security.addProvider(new DeviceBasedProvider());
		DeviceProviderRegistry.get().registerDeviceProvider(this);
		BNotKDeviceParams pp = new BNotKDeviceParams();
		pp.setId("default"); //$NON-NLS-1$
		// Requires an environment to have been constructed earlier; otherwise get() returns null
		// and the next line throws. The environment's signature hash algorithm is not taken over
		// into the params.
		BNotKEnvironment active = BNotKEnvironment.get();
		pp.setIdpUrl(active.getIdpUrl());
		pp.setKeyManagerUrl(active.getKeyManagerUrl());
		pp.setSsaUrl(active.getSsaUrl());
		registerDevice(createDevice(pp));
	}

	/**
	 * Inner, non-static class, so instances are created from within a provider instance; carries
	 * the three service URLs in addition to the inherited id.
	 */
	protected class BNotKDeviceParams extends CommonDeviceProvider<BNotKDevice, BNotKDeviceProvider.BNotKDeviceParams>.DeviceParams {

		private String idpUrl;

		private String keyManagerUrl;

		private String ssaUrl;

		protected BNotKDeviceParams() {
			super();
		}

		public String getIdpUrl() {
			return this.idpUrl;
		}

		public String getKeyManagerUrl() {
			return this.keyManagerUrl;
		}

		public String getSsaUrl() {
			return this.ssaUrl;
		}

		public void setIdpUrl(String idpUrl) {
			this.idpUrl = idpUrl;
		}

		public void setKeyManagerUrl(String keyManagerUrl) {
			this.keyManagerUrl = keyManagerUrl;
		}

		public void setSsaUrl(String ssaUrl) {
			this.ssaUrl = ssaUrl;
		}

	}
}
