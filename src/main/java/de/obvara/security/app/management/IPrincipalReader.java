package de.obvara.security.app.management;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.device.IPrincipal;

import java.util.Iterator;

/**
 * Reads the principals (the keys with their certificates) of a device.
 */
public interface IPrincipalReader extends ISecurityApplication {

	public Iterator<IPrincipal> loadPrincipals() throws SecurityApplicationException;

}
