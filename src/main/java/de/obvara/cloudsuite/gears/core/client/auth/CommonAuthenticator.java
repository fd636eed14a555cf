/*
 * Base for authenticators; its default process() passes the request on unchanged, so subclasses
 * override only what they need.
 */
package de.obvara.cloudsuite.gears.core.client.auth;

import de.obvara.cloudsuite.gears.core.client.GearsServiceException;
import de.obvara.cloudsuite.gears.core.client.IRequestProcessor;

import jakarta.ws.rs.client.Invocation;
import jakarta.ws.rs.client.WebTarget;

public abstract class CommonAuthenticator implements IRequestProcessor {

	@Override
	public Invocation.Builder process(WebTarget target, Invocation.Builder request) throws GearsServiceException {
		return request;
	}

}
