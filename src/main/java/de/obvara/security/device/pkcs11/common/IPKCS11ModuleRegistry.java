/*
 * A contract for a list of module descriptors that can be filled one by one and emptied.
 */
package de.obvara.security.device.pkcs11.common;

import java.util.List;

/**
 * The configured PKCS#11 modules.
 */
public interface IPKCS11ModuleRegistry {

	public void clear();

	public List<ModuleDescriptor> getModules();

	public void registerModule(ModuleDescriptor descriptor);

}
