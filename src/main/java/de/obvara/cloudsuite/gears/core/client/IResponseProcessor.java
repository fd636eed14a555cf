package de.obvara.cloudsuite.gears.core.client;

import jakarta.ws.rs.core.Response;

/**
 * Hook run on each response before its status is checked. It returns the response to continue
 * with, and throwing aborts the call.
 */
public interface IResponseProcessor {

	Response process(Response response) throws GearsServiceException;

}
