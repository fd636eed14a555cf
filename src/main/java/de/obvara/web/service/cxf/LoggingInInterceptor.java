/*
 * Logs each received SOAP message by reading its whole input stream into a cache. It then gives
 * later interceptors a fresh stream over the cached bytes. When there is no input stream, or
 * logging is off at the configured level, the message is left untouched.
 */
package de.obvara.web.service.cxf;

import java.io.IOException;
import java.io.InputStream;

import org.apache.cxf.helpers.IOUtils;
import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.io.CachedOutputStream;
import org.apache.cxf.message.Message;
import org.apache.cxf.phase.Phase;

/**
 * Logs each incoming SOAP message as it was received.
 */
public class LoggingInInterceptor extends CommonLoggingInterceptor {

	public LoggingInInterceptor(int maxLogEntrySize) {
		super(Phase.RECEIVE, maxLogEntrySize);
	}

	@Override
	public void handleMessage(Message message) throws Fault {
		InputStream in = message.getContent(InputStream.class);
		if (in == null || !isLoggable()) {
			return;
		}
		try (CachedOutputStream content = new CachedOutputStream()) {
			IOUtils.copy(in, content);
			content.flush();
			in.close();
			// The original stream is read to its end and closed, so later readers must get the
			// cached bytes.
			message.setContent(InputStream.class, content.getInputStream());
			log("inbound message", message, content); //$NON-NLS-1$
		} catch (IOException e) {
			throw new Fault(e);
		}
	}

}
