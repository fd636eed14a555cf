/*
 * Response type of the signer-create call; GearsSigner passes it as the expected response class.
 */
package de.obvara.cloudsuite.gears.core.service.signer.api;

import de.obvara.cloudsuite.gears.core.service.common.api.ConversationalResponse;
import de.obvara.tools.jaxrs.ServiceResponse;

@ServiceResponse
public class ResponseSignerCreate extends ConversationalResponse {

	public ResponseSignerCreate() {
		super();
	}

}
