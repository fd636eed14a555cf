/*
 * Creates GearsDevice instances and declares the security applications they offer. A static block
 * installs this module's license product when the class loads. basicCreateInstance takes the
 * device id from the arguments and hands off to createDevice. The provider declares an ISigner
 * descriptor, which is the type GearsDevice.initSecurityApplication handles by registering a
 * signer factory. After construction, init adds the provider to the global DeviceProviderRegistry.
 */
package de.obvara.security.device.gears.device;

import de.obvara.security.app.CommonSecurityApplicationDescriptor;
import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.app.signature.CommonSignerPolicy;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.license.LicenseProduct;
import de.obvara.tools.reflect.ObjectCreationException;

import jakarta.annotation.PostConstruct;

import java.util.List;
import java.util.UUID;

/**
 * A provider for {@link GearsDevice}.
 */
public class GearsDeviceProvider extends
		CommonDeviceProvider<GearsDevice, GearsDeviceProvider.GearsDeviceParams> {

	/**
	 * A parameter holder bound to the enclosing provider instance, adding nothing beyond
	 * DeviceParams.
	 */
	protected class GearsDeviceParams extends DeviceParams {

		protected GearsDeviceParams() {
			super(GearsDeviceProvider.this);
		}
	}

	static {
		{
			final LicenseProduct product = new LicenseProduct();
			product.setId("de.obvara.security.device.gears");
			product.setVersion("7.1.12");
			product.install();
		}
	}

	public GearsDeviceProvider() {
		super();
		// The provider id is always set to gears.
		setId("gears");
	}

	@Override
	protected GearsDevice basicCreateDevice(GearsDeviceParams deviceParams) throws ObjectCreationException {
		// basicCreateDevice only constructs the device; configuration is not done here.
		return new GearsDevice(this, deviceParams.getId());
	}

	@Override
	protected GearsDevice basicCreateInstance(IArgs args) throws ObjectCreationException {
		GearsDeviceParams deviceParams = new GearsDeviceParams();
		// Without an id argument, each instance gets a random UUID, so two unnamed devices end up
		// with distinct ids.
		deviceParams.setId(ArgTools.getString(args, "id", UUID.randomUUID().toString()));
		return createDevice(deviceParams);
	}

	@Override
	protected void declareSecurityApplicationDescriptors(List<ISecurityApplicationDescriptor> result) {
		// The superclass descriptors are kept, and a signer descriptor with this provider and a
		// CommonSignerPolicy is appended to them.
		super.declareSecurityApplicationDescriptors(result);
		CommonSecurityApplicationDescriptor descriptor;
		descriptor = new CommonSecurityApplicationDescriptor();
		descriptor.setProvider(this);
		descriptor.setPolicy(new CommonSignerPolicy());
		descriptor.setType(ISigner.class);
		result.add(descriptor);
	}

	@PostConstruct
	public void init() throws ObjectCreationException {
		DeviceProviderRegistry.get().registerDeviceProvider(this);
	}

}
