/*
 * Keeps the descriptors in registration order in one process-wide instance, and every method is
 * synchronized on it.
 */
package de.obvara.security.device.pkcs11.common;

import java.util.ArrayList;
import java.util.List;

/**
 * The registry of the configured PKCS#11 modules.
 */
public class PKCS11ModuleRegistry implements IPKCS11ModuleRegistry {

	private static final PKCS11ModuleRegistry ACTIVE = new PKCS11ModuleRegistry();

	public static IPKCS11ModuleRegistry get() {
		return ACTIVE;
	}

	/**
	 * Duplicates are kept, so registering the same descriptor twice lists it twice.
	 */
	private final List<ModuleDescriptor> modules = new ArrayList<>();

	protected PKCS11ModuleRegistry() {
		super();
	}

	@Override
	public synchronized void clear() {
		modules.clear();
	}

	/**
	 * A copy of the list of modules.
	 */
	@Override
	public synchronized List<ModuleDescriptor> getModules() {
		// Callers can iterate the returned copy without holding the lock while other threads
		// register modules.
		return new ArrayList<>(modules);
	}

	@Override
	public synchronized void registerModule(ModuleDescriptor descriptor) {
		modules.add(descriptor);
	}

}
