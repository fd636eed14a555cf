/*
 * Creates AisDevice instances and declares the signer application they offer. After construction,
 * the container calls init, which adds the provider to the global registry and then creates and
 * registers one default device from fresh parameters. The descriptor added in
 * declareSecurityApplicationDescriptors has type ISigner, which is the type AisDevice checks in
 * order to install its signer factory.
 */
package de.obvara.security.device.ais.device;

import de.obvara.security.app.CommonSecurityApplicationDescriptor;
import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.app.signature.CommonSignerPolicy;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.tools.reflect.ObjectCreationException;

import jakarta.annotation.PostConstruct;

import java.util.List;

/**
 * Factory to create instances of {@link AisDevice}.
 * 
 */
public class AisDeviceProvider extends
		CommonDeviceProvider<AisDevice, AisDeviceProvider.AisDeviceParams> {

	/**
	 * It is an inner class so it can hand the enclosing provider to DeviceParams.
	 */
	protected class AisDeviceParams extends DeviceParams {

		protected AisDeviceParams() {
			super(AisDeviceProvider.this);
		}
	}

	public AisDeviceProvider() throws ObjectCreationException {
		super();
	}

	@Override
	protected AisDevice basicCreateDevice(final AisDeviceParams params) {
		// The device id comes from the params; the default device in init uses parameters with
		// nothing set explicitly.
		return new AisDevice(this, params.getId());
	}

	@Override
	protected void declareSecurityApplicationDescriptors(
			List<ISecurityApplicationDescriptor> descriptors) {
		// The superclass descriptors are added first, and the signer descriptor is appended after
		// them.
		super.declareSecurityApplicationDescriptors(descriptors);

		CommonSecurityApplicationDescriptor descriptor;
		descriptor = new CommonSecurityApplicationDescriptor();
		descriptor.setProvider(this);
		descriptor.setPolicy(new CommonSignerPolicy());
		descriptor.setType(ISigner.class);
		descriptors.add(descriptor);
	}

	/**
	 * Initialize me and register me at the
	 * {@link DeviceProviderRegistry device provider registry}.
	 * 
	 * @throws ObjectCreationException
	 */
	@PostConstruct
	public void init() throws ObjectCreationException {
		// add ourself to the provider registry
		DeviceProviderRegistry.get().registerDeviceProvider(this);
		// register a default device
		registerDevice(createDevice(new AisDeviceParams()));
	}

}
