package com.cabaret.api.webservice.impl;

import de.obvara.service.api.ServiceException;
import de.obvara.service.cxf.common.ServiceInvoker;
import de.obvara.tools.converter.ConversionException;
import de.obvara.tools.converter.ConverterRegistry;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.web.service.common.Map;
import de.obvara.web.service.server.converter.SoapResult;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebResult;
import jakarta.jws.WebService;
import jakarta.xml.ws.WebServiceException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;

/**
 * The SOAP service "CallService": its operation "callService" calls an operation of the published
 * service with positional text arguments and answers the result as text; a result the result
 * converters take (a list or a map) answers its entries, each as an element "entry" with the
 * attribute "key", nested alike. A failing call answers a SOAP fault with the failure's message.
 */
@WebService(name = "CallService", serviceName = "CallService", targetNamespace = CallServiceServiceInvoker.NAMESPACE)
public class CallServiceServiceInvoker extends ServiceInvoker {

	public static final String NAMESPACE = "urn:obvara:service"; //$NON-NLS-1$

	public CallServiceServiceInvoker() {
		super();
	}

	@WebMethod(operationName = "callService")
	@WebResult(name = "result")
	public Object callService(@WebParam(name = "operation") String operation,
			@WebParam(name = "argument") String[] arguments) {
		IArgs args = Args.create();
		if (arguments != null) {
			for (String argument : arguments) {
				args.add(argument);
			}
		}
		try {
			Object result = ConverterRegistry.get().convert(invoke(operation, args), SoapResult.class);
			if (result == null) {
				return null;
			}
			Element element = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument()
					.createElement("result"); //$NON-NLS-1$
			append(element, result);
			return element;
		} catch (ServiceException | ConversionException | ParserConfigurationException e) {
			throw new WebServiceException(e.getMessage(), e);
		}
	}

	/**
	 * Append <code>value</code> to <code>parent</code>: the entries of a SOAP result map as elements,
	 * any other value as text.
	 */
	private static void append(Element parent, Object value) {
		if (value instanceof Map map) {
			for (java.util.Map.Entry<String, Object> entry : map.entrySet()) {
				Element child = (Element) parent
						.appendChild(parent.getOwnerDocument().createElement("entry")); //$NON-NLS-1$
				child.setAttribute("key", entry.getKey()); //$NON-NLS-1$
				append(child, entry.getValue());
			}
		} else if (value != null) {
			parent.setTextContent(String.valueOf(value));
		}
	}

}
