package de.obvara.service.api;

import de.obvara.tools.functor.IArgs;

/**
 * A service that a service container publishes through its protocol (a servlet, a SOAP endpoint,
 * a scheduled job).
 */
public interface IService {

	/**
	 * Perform the operation <code>operation</code> with <code>args</code>; the empty operation is
	 * the default operation of the service (the one a scheduler runs).
	 * 
	 * @return The result, may be null
	 */
	public Object call(String operation, IArgs args) throws ServiceException;

}
