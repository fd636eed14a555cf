package de.obvara.security.device.pkcs11.device;

import de.obvara.security.app.CommonSecurityApplicationDescriptor;
import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.app.signature.CommonSignerPolicy;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.security.device.pkcs11.common.ModuleDescriptor;
import de.obvara.security.device.pkcs11.common.PKCS11ModuleRegistry;
import de.obvara.security.pkcs11.PKCS11Exception;
import de.obvara.security.pkcs11.PKCS11Module;
import de.obvara.security.pkcs11.PKCS11Slot;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.common.LogTools;

import jakarta.annotation.PostConstruct;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The provider of the PKCS#11 devices: one device per token in a slot of the modules registered in
 * the {@link PKCS11ModuleRegistry}, named "&lt;module name&gt;/&lt;slot id&gt;".
 */
public class PKCS11DeviceProvider
		extends CommonDeviceProvider<PKCS11Device, PKCS11DeviceProvider.PKCS11DeviceParams> {

	/**
	 * The slot a device is created for.
	 */
	protected class PKCS11DeviceParams extends DeviceParams {

		private PKCS11Slot slot;

		protected PKCS11DeviceParams() {
			super();
		}

		public PKCS11Slot getSlot() {
			return slot;
		}

		public void setSlot(PKCS11Slot slot) {
			this.slot = slot;
		}

	}

	private static final ILogger Log = LogTools.getLogger(PKCS11DeviceProvider.class);

	public PKCS11DeviceProvider() {
		super();
		setId("pkcs11"); //$NON-NLS-1$
	}

	@Override
	protected PKCS11Device basicCreateDevice(PKCS11DeviceParams params) {
		return new PKCS11Device(this, params.getId(), params.getSlot());
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected void declareSecurityApplicationDescriptors(List<ISecurityApplicationDescriptor> descriptors) {
		super.declareSecurityApplicationDescriptors(descriptors);
		CommonSecurityApplicationDescriptor<ISigner> descriptor = new CommonSecurityApplicationDescriptor<>();
		descriptor.setProvider(this);
		descriptor.setPolicy(new CommonSignerPolicy());
		descriptor.setType(ISigner.class);
		descriptors.add(descriptor);
	}

	/**
	 * Register at the {@link DeviceProviderRegistry} and create the devices.
	 */
	@PostConstruct
	public void init() {
		DeviceProviderRegistry.get().registerDeviceProvider(this);
		refresh();
	}

	/**
	 * Load the modules not yet loaded (and look up the slots of the modules to auto refresh again),
	 * then register a device for each token found and drop the devices of tokens gone. A module
	 * that fails is logged and skipped.
	 */
	public synchronized void refresh() {
		Set<String> found = new HashSet<>();
		for (ModuleDescriptor descriptor : PKCS11ModuleRegistry.get().getModules()) {
			try {
				PKCS11Module module = descriptor.getModule();
				if (module == null) {
					module = PKCS11Module.create(descriptor.getModulePath());
					module.initialize();
					descriptor.setModule(module);
				} else if (descriptor.isAutoRefresh()) {
					module.finalise();
					module.initialize();
				}
				for (PKCS11Slot slot : module.getSlotList()) {
					if (!slot.isTokenPresent()) {
						continue;
					}
					String deviceId = descriptor.getName() + "/" + slot.getId(); //$NON-NLS-1$
					found.add(deviceId);
					PKCS11Device device = lookupDevice(deviceId);
					if (device == null || device.getSlot() != slot) {
						PKCS11DeviceParams params = new PKCS11DeviceParams();
						params.setId(deviceId);
						params.setSlot(slot);
						registerDevice(createDevice(params));
					}
				}
			} catch (IOException | PKCS11Exception | ObjectCreationException e) {
				Log.log(Level.WARN, "PKCS#11 module {} failed: {}", descriptor.getName(), e.getMessage()); //$NON-NLS-1$
			}
		}
		for (PKCS11Device device : getDevices()) {
			if (!found.contains(device.getId())) {
				unregisterDevice(device);
			}
		}
	}

}
