/*
 * Represents a signing device backed by a remote signing service. Loading the class installs its
 * license product and gives the product's sign account a default rate of 10 per minute. When a
 * descriptor of signer type is initialized, the device registers an AisSignerFactory that is wired
 * to this device, a license account and that descriptor. The license account delegates to a base
 * account that is chosen each time it is looked up.
 */
package de.obvara.security.device.ais.device;

import de.obvara.security.app.ISecurityApplicationDescriptor;
import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.device.ais.signer.AisSignerFactory;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.tools.factory.FactoredBy;
import de.obvara.tools.license.DelegatingLicenseAccount;
import de.obvara.tools.license.ILicenseAccount;
import de.obvara.tools.license.LicenseEnvironment;
import de.obvara.tools.license.LicenseProduct;
import de.obvara.tools.license.LicensePropertyUnit;

@FactoredBy(factory = AisDeviceProvider.class)
public class AisDevice extends CommonDevice<AisDeviceProvider> {

	public static final String LIC_PRODUCT = "de.obvara.security.device.ais";

	static {
		// The static block runs once, when the class loads, so the product and its defaults exist
		// before any device or signer is created.
		LicenseProduct product = new LicenseProduct();
		product.setId(AisDevice.LIC_PRODUCT);
		product.setVersion("7.1.12");
		product.install();

		LicenseEnvironment.get()
			.getLicenseAccountDefault(
					AisDevice.LIC_PRODUCT,
					"de.obvara.security.app.sign.account")
			.setValueUnit(10, LicensePropertyUnit.PER_MINUTE);
	}

	protected AisDevice(AisDeviceProvider provider, String id) {
		super(provider, id);
	}

	protected ILicenseAccount createLicenseAccountSign() {
		// A new delegating wrapper is made per call; which account actually backs it is decided
		// inside getBaseAccount, not here.
		return new DelegatingLicenseAccount() {

			@Override
			protected ILicenseAccount getBaseAccount() {
				ILicenseAccount licenseAccount = LicenseEnvironment
						.get()
						.getLicenseAccount(
								AisDevice.LIC_PRODUCT,
								"de.obvara.security.app.sign.account");
				// The fallback order is the product's own account, then the common device
				// product's account, then the common default sign account.
				if (licenseAccount.isDefined()) {
					return licenseAccount;
				}
				licenseAccount = LicenseEnvironment
						.get()
						.getLicenseAccount(
								"de.obvara.security.device.common",
								"de.obvara.security.app.sign.account");
				if (licenseAccount.isDefined()) {
					return licenseAccount;
				}
				return CommonDevice.getLicenseAccountSign();
			}
		};
	}

	@Override
	protected void initSecurityApplication(
			ISecurityApplicationDescriptor descriptor) {
		super.initSecurityApplication(descriptor);
		// Only signer descriptors get the extra factory; any other descriptor type is handled by
		// the superclass alone.
		if (descriptor.getType() == ISigner.class) {
			CommonSecurityApplicationFactory factory = new AisSignerFactory();
			factory.setDevice(this);
			factory.setLicenseAccount(createLicenseAccountSign());
			factory.setDescriptor(descriptor);
			registerFactory(ISigner.class, factory);
		}
	}

}
