package de.obvara.security.device.smartcard.device;

import de.obvara.security.app.CommonSecurityApplicationDescriptor;
import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.app.decryption.IDecryptor;
import de.obvara.security.app.management.IPrincipalReader;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.DeviceProviderRegistry;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.tools.reflect.ObjectCreationException;

import jakarta.annotation.PostConstruct;

import java.util.List;

/**
 * The provider of the smartcard device "default", which dispatches to the card in whatever
 * reader offers the application asked for. Its devices decrypt, read principals and sign.
 */
public class DispatchSmartcardDeviceProvider extends CommonDeviceProvider<SmartcardDevice, String> {

	private static final String DEFAULT_DEVICE_ID = "default"; //$NON-NLS-1$

	/**
	 * Create the provider with its device "default" registered.
	 */
	public DispatchSmartcardDeviceProvider() {
		super();
		setId("smartcard"); //$NON-NLS-1$
		try {
			registerDevice(createDevice(DEFAULT_DEVICE_ID));
		} catch (ObjectCreationException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected SmartcardDevice basicCreateDevice(String id) {
		return new SmartcardDevice(this, id);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	protected void declareSecurityApplicationDescriptors(List<ISecurityApplicationDescriptor> descriptors) {
		super.declareSecurityApplicationDescriptors(descriptors);
		for (Class<?> type : new Class<?>[] { IDecryptor.class, IPrincipalReader.class, ISigner.class }) {
			CommonSecurityApplicationDescriptor descriptor = new CommonSecurityApplicationDescriptor();
			descriptor.setProvider(this);
			descriptor.setType(type);
			descriptors.add(descriptor);
		}
	}

	/**
	 * Register at the {@link DeviceProviderRegistry}.
	 */
	@PostConstruct
	public void init() {
		DeviceProviderRegistry.get().registerDeviceProvider(this);
	}

}
