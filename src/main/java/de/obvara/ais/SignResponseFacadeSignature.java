package de.obvara.ais;

import oasis.names.tc.dss._1_0.core.schema.Result;
import oasis.names.tc.dss._1_0.core.schema.SignResponse;

/**
 * Reads the signature from a SignResponse of the remote signing service.
 */
public class SignResponseFacadeSignature {

	public static final String RESULT_MAJOR_PENDING = "urn:oasis:names:tc:dss:1.0:profiles:asynchronousprocessing:resultmajor:Pending"; //$NON-NLS-1$

	public static final String RESULT_MAJOR_SUCCESS = "urn:oasis:names:tc:dss:1.0:resultmajor:Success"; //$NON-NLS-1$

	private final SignResponse response;

	public SignResponseFacadeSignature(SignResponse response) {
		super();
		this.response = response;
	}

	/**
	 * The signature (a CMS).
	 *
	 * @throws AisClientException
	 *             if the response is no success or holds no signature
	 */
	public byte[] getSignature() {
		Result result = response.getResult();
		if (result == null || !RESULT_MAJOR_SUCCESS.equals(result.getResultMajor())) {
			throw new AisClientException(result == null ? "no result" //$NON-NLS-1$
					: result.getResultMajor() + " " + result.getResultMinor() + ": " + result.getResultMessage()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (response.getSignatureObject() == null || response.getSignatureObject().getBase64Signature() == null) {
			throw new AisClientException("no signature in the response"); //$NON-NLS-1$
		}
		return response.getSignatureObject().getBase64Signature().getValue();
	}

}
