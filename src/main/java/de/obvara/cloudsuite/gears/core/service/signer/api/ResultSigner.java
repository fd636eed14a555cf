package de.obvara.cloudsuite.gears.core.service.signer.api;

import de.obvara.cloudsuite.gears.core.service.common.api.TransportDocument;
import de.obvara.tools.jaxrs.ServiceParam;

import java.util.List;

/**
 * The result of a signer conversation: one signature document per signed document.
 */
@ServiceParam
public class ResultSigner {

	private List<TransportDocument> signatures;

	public List<TransportDocument> getSignatures() {
		return signatures;
	}

	public void setSignatures(List<TransportDocument> signatures) {
		this.signatures = signatures;
	}

}
