package de.obvara.security.app.credential;

import de.obvara.security.app.common.CommonSecurityApplication;
import de.obvara.security.device.IDevice;

/**
 * Base of the applications managing the credentials (PINs) of a device.
 */
public abstract class CommonCredentialManager extends CommonSecurityApplication {

	protected CommonCredentialManager(IDevice device) {
		super(device);
	}

}
