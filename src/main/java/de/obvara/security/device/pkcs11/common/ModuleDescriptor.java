package de.obvara.security.device.pkcs11.common;

import de.obvara.security.pkcs11.PKCS11Module;

/**
 * A configured PKCS#11 module: its name, the path of its library, and the module once loaded.
 */
public class ModuleDescriptor {

	private boolean autoRefresh;

	private PKCS11Module module;

	private String modulePath;

	private String name;

	public ModuleDescriptor() {
		super();
	}

	public ModuleDescriptor(String name, String modulePath) {
		super();
		this.name = name;
		this.modulePath = modulePath;
	}

	/**
	 * The loaded and initialized module, or null if it isn't loaded.
	 */
	public PKCS11Module getModule() {
		return module;
	}

	public String getModulePath() {
		return modulePath;
	}

	public String getName() {
		return name;
	}

	/**
	 * True if the module's tokens are looked up again on each refresh of the PKCS#11 devices.
	 */
	public boolean isAutoRefresh() {
		return autoRefresh;
	}

	public void setAutoRefresh(boolean autoRefresh) {
		this.autoRefresh = autoRefresh;
	}

	public void setModule(PKCS11Module module) {
		this.module = module;
	}

	public void setModulePath(String modulePath) {
		this.modulePath = modulePath;
	}

	public void setName(String name) {
		this.name = name;
	}

}
