/*
 * Keeps one list of device providers for the whole process, reached through get(). Reads and
 * writes lock the registry, and getDeviceProviders returns a copy, so later changes don't show in
 * it.
 */
package de.obvara.security.device;

import de.obvara.security.device.common.CommonDeviceProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The device providers of the program.
 */
public class DeviceProviderRegistry {

	private static final DeviceProviderRegistry ACTIVE = new DeviceProviderRegistry();

	public static DeviceProviderRegistry get() {
		return ACTIVE;
	}

	private final List<CommonDeviceProvider<?, ?>> deviceProviders = new ArrayList<>();

	protected DeviceProviderRegistry() {
		super();
	}

	public synchronized List<CommonDeviceProvider<?, ?>> getDeviceProviders() {
		return new ArrayList<>(deviceProviders);
	}

	/**
	 * Register <code>provider</code>; it replaces a registered provider of the same class.
	 */
	public synchronized void registerDeviceProvider(CommonDeviceProvider<?, ?> provider) {
		// Matching is by exact class, so a subclass instance does not replace its superclass's
		// provider; the new provider goes to the end of the list.
		deviceProviders.removeIf(registered -> registered.getClass() == provider.getClass());
		deviceProviders.add(provider);
	}

}
