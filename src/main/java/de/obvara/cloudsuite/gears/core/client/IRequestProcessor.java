/*
 * Hook that may add to or replace the request builder before a call is sent.
 */
package de.obvara.cloudsuite.gears.core.client;

import jakarta.ws.rs.client.Invocation;
import jakarta.ws.rs.client.WebTarget;

public interface IRequestProcessor {

	Invocation.Builder process(WebTarget target, Invocation.Builder request) throws GearsServiceException;

}
