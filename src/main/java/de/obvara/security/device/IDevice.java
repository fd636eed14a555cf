package de.obvara.security.device;

import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.Iterator;

/**
 * A device holding keys (a token, a smartcard, a remote signing service, ...) and offering
 * security applications (signers, decryptors, ...) working with them.
 */
public interface IDevice {

	/**
	 * Create an application of the type named <code>type</code> (the name of an application
	 * interface, e.g. ISigner).
	 *
	 * @throws ObjectCreationException
	 *             if the device offers no such application or it can't be created
	 */
	public <T> T createApplication(String type, IArgs args) throws ObjectCreationException;

	/**
	 * The id, unique within the device's provider.
	 */
	public String getId();

	/**
	 * The principals accepted by <code>filter</code> (all if it is null).
	 */
	public Iterator<IPrincipal> listPrincipals(IPrincipalFilter filter);

}
