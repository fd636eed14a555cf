package de.obvara.service.servlet.cxf;

import java.util.HashSet;
import java.util.Set;

import javax.xml.namespace.QName;

import org.apache.cxf.binding.soap.SoapMessage;
import org.apache.cxf.binding.soap.interceptor.AbstractSoapInterceptor;
import org.apache.cxf.phase.Phase;

/**
 * Declares the headers added with {@link #addHeader(QName)} as understood, so that a
 * "mustUnderstand" on them does not fail the call.
 */
public class MarkUnderstoodInterceptor extends AbstractSoapInterceptor {

	private final Set<QName> headers = new HashSet<>();

	public MarkUnderstoodInterceptor() {
		super(Phase.PRE_PROTOCOL);
	}

	public void addHeader(QName header) {
		headers.add(header);
	}

	@Override
	public Set<QName> getUnderstoodHeaders() {
		return headers;
	}

	/**
	 * Nothing to do: the headers are understood through {@link #getUnderstoodHeaders()}.
	 */
	@Override
	public void handleMessage(SoapMessage message) {
	}

}
