package com.dorvovex.ais.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebResult;
import jakarta.jws.WebService;
import jakarta.jws.soap.SOAPBinding;

import oasis.names.tc.dss._1_0.core.schema.PendingRequest;
import oasis.names.tc.dss._1_0.core.schema.SignRequest;
import oasis.names.tc.dss._1_0.core.schema.SignResponse;

/**
 * The SOAP interface of the remote signing service (document/literal, bare): sign, and the
 * asynchronous processing profile's poll for a pending result.
 */
@WebService(name = "DigitalSignatureService", targetNamespace = "http://service.ais.dorvovex.com")
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
public interface IDigitalSignatureService {

	static final String DSS = "urn:oasis:names:tc:dss:1.0:core:schema"; //$NON-NLS-1$

	/**
	 * Answer a request whose response was pending: again pending, or the final result.
	 */
	@WebMethod(operationName = "pending")
	@WebResult(name = "SignResponse", targetNamespace = DSS, partName = "SignResponse")
	SignResponse pending(
			@WebParam(name = "PendingRequest", targetNamespace = "urn:oasis:names:tc:dss:1.0:profiles:asynchronousprocessing:1.0", partName = "PendingRequest") PendingRequest request);

	@WebMethod(operationName = "sign")
	@WebResult(name = "SignResponse", targetNamespace = DSS, partName = "SignResponse")
	SignResponse sign(@WebParam(name = "SignRequest", targetNamespace = DSS, partName = "SignRequest") SignRequest request);

}
