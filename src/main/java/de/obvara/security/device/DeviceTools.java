package de.obvara.security.device;

import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.device.common.CommonDeviceProvider;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.List;

/**
 * Finds device providers and devices.
 * <p>
 * A device is named "&lt;device id&gt;@&lt;provider id&gt;". The default device of a provider is
 * its device "default", else the first one registered.
 */
public class DeviceTools {

	private static final String DEFAULT_DEVICE_ID = "default"; //$NON-NLS-1$

	/**
	 * The default device of the provider of class <code>providerClass</code>, which is created if
	 * none is registered.
	 *
	 * @throws ObjectCreationException
	 *             if the provider can't be created or has no device
	 */
	public static IDevice getDefaultDevice(Class<?> providerClass) throws ObjectCreationException {
		return getDefaultDevice(toDeviceProvider(providerClass));
	}

	/**
	 * The default device of <code>provider</code>.
	 *
	 * @throws ObjectCreationException
	 *             if the provider has no device
	 */
	public static <D extends CommonDevice<?>> D getDefaultDevice(CommonDeviceProvider<D, ?> provider)
			throws ObjectCreationException {
		D device = provider.lookupDevice(DEFAULT_DEVICE_ID);
		if (device != null) {
			return device;
		}
		List<D> devices = provider.getDevices();
		if (devices.isEmpty()) {
			throw new ObjectCreationException("no device at provider " + provider.getId()); //$NON-NLS-1$
		}
		return devices.get(0);
	}

	/**
	 * The device given by the argument <code>name</code>: a device, or the name
	 * "&lt;device id&gt;@&lt;provider id&gt;" of a registered device of a provider of class
	 * <code>providerClass</code>.
	 *
	 * @throws ObjectCreationException
	 *             if the argument names no such device
	 */
	public static IDevice getDevice(IArgs args, String name, Class<?> providerClass) throws ObjectCreationException {
		Object value = ArgTools.getObject(args, name, null);
		if (value instanceof IDevice) {
			return (IDevice) value;
		}
		if (!(value instanceof String)) {
			throw new ObjectCreationException("argument '" + name + "' names no device"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		String deviceName = (String) value;
		int at = deviceName.lastIndexOf('@');
		if (at >= 0) {
			String providerId = deviceName.substring(at + 1);
			for (CommonDeviceProvider<?, ?> provider : DeviceProviderRegistry.get().getDeviceProviders()) {
				if (providerClass.isInstance(provider) && providerId.equals(provider.getId())) {
					IDevice device = provider.lookupDevice(deviceName.substring(0, at));
					if (device != null) {
						return device;
					}
				}
			}
		}
		throw new ObjectCreationException("no device '" + deviceName + "'"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The registered device <code>id</code> of <code>provider</code>, or null.
	 */
	public static <D extends CommonDevice<?>> D lookupDevice(CommonDeviceProvider<D, ?> provider, String id) {
		return provider.lookupDevice(id);
	}

	/**
	 * The registered provider of class <code>providerClass</code>, or null.
	 */
	public static <T> T lookupDeviceProvider(Class<T> providerClass) {
		for (CommonDeviceProvider<?, ?> provider : DeviceProviderRegistry.get().getDeviceProviders()) {
			if (providerClass.isInstance(provider)) {
				return providerClass.cast(provider);
			}
		}
		return null;
	}

	/**
	 * The registered provider of class <code>providerClass</code>; if there is none, one is created
	 * and registered.
	 *
	 * @throws ObjectCreationException
	 *             if the provider can't be created
	 */
	public static CommonDeviceProvider<?, ?> toDeviceProvider(Class<?> providerClass) throws ObjectCreationException {
		synchronized (DeviceProviderRegistry.get()) {
			Object provider = lookupDeviceProvider(providerClass);
			if (provider == null) {
				try {
					provider = providerClass.getDeclaredConstructor().newInstance();
				} catch (ReflectiveOperationException | RuntimeException e) {
					throw new ObjectCreationException("can't create device provider " + providerClass.getName(), e); //$NON-NLS-1$
				}
				if (!(provider instanceof CommonDeviceProvider)) {
					throw new ObjectCreationException(providerClass.getName() + " is no device provider"); //$NON-NLS-1$
				}
				DeviceProviderRegistry.get().registerDeviceProvider((CommonDeviceProvider<?, ?>) provider);
			}
			return (CommonDeviceProvider<?, ?>) provider;
		}
	}

	private DeviceTools() {
	}

}
