package de.obvara.tools.license;

/**
 * A product that licences and accounts refer to by its id.
 */
public class LicenseProduct {

	private String id;

	private String version;

	public LicenseProduct() {
		super();
	}

	/**
	 * Make the product known to the {@link LicenseEnvironment}.
	 */
	public void install() {
		LicenseEnvironment.get().install(this);
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	@Override
	public String toString() {
		return id + " " + version; //$NON-NLS-1$
	}

}
