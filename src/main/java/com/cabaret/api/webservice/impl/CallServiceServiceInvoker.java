package com.cabaret.api.webservice.impl;

import de.obvara.service.api.ServiceException;
import de.obvara.service.cxf.common.ServiceInvoker;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebResult;
import jakarta.jws.WebService;
import jakarta.xml.ws.WebServiceException;

/**
 * The SOAP service "CallService": its operation "callService" calls an operation of the published
 * service with positional text arguments and answers the result as text. A failing call answers
 * a SOAP fault with the failure's message.
 */
@WebService(name = "CallService", serviceName = "CallService", targetNamespace = CallServiceServiceInvoker.NAMESPACE)
public class CallServiceServiceInvoker extends ServiceInvoker {

	public static final String NAMESPACE = "urn:obvara:service"; //$NON-NLS-1$

	public CallServiceServiceInvoker() {
		super();
	}

	@WebMethod(operationName = "callService")
	@WebResult(name = "result")
	public String callService(@WebParam(name = "operation") String operation,
			@WebParam(name = "argument") String[] arguments) {
		IArgs args = Args.create();
		if (arguments != null) {
			for (String argument : arguments) {
				args.add(argument);
			}
		}
		try {
			Object result = invoke(operation, args);
			return result == null ? null : String.valueOf(result);
		} catch (ServiceException e) {
			throw new WebServiceException(e.getMessage(), e);
		}
	}

}
