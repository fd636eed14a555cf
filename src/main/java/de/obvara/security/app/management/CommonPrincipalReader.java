/*
 * Adds nothing to the shared authentication and dispose life cycle; subclasses supply
 * loadPrincipals from the reader interface.
 */
package de.obvara.security.app.management;

import de.obvara.security.app.common.CommonSecurityApplication;
import de.obvara.security.device.IDevice;

/**
 * Base of the principal readers.
 */
public abstract class CommonPrincipalReader extends CommonSecurityApplication implements IPrincipalReader {

	protected CommonPrincipalReader(IDevice device) {
		super(device);
	}

}
