/*
 * Logs each outgoing SOAP message by wrapping the message's output stream in one that writes
 * through and also keeps a copy. The cached copy is logged when that stream closes. A failure to
 * log only gives a warning, so the message is still sent.
 */
package de.obvara.web.service.cxf;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.io.CacheAndWriteOutputStream;
import org.apache.cxf.io.CachedOutputStream;
import org.apache.cxf.io.CachedOutputStreamCallback;
import org.apache.cxf.message.Message;
import org.apache.cxf.phase.Phase;

/**
 * Logs each outgoing SOAP message once it is written.
 */
public class LoggingOutInterceptor extends CommonLoggingInterceptor {

	public LoggingOutInterceptor(int maxLogEntrySize) {
		super(Phase.PRE_STREAM, maxLogEntrySize);
	}

	@Override
	public void handleMessage(Message message) throws Fault {
		OutputStream out = message.getContent(OutputStream.class);
		if (out == null || !isLoggable()) {
			return;
		}
		CacheAndWriteOutputStream logged = new CacheAndWriteOutputStream(out);
		// Replaces the message's stream, so every later writer of the message writes through the
		// cache.
		message.setContent(OutputStream.class, logged);
		logged.registerCallback(new CachedOutputStreamCallback() {

			@Override
			public void onClose(CachedOutputStream content) {
				try {
					log("outbound message", message, content); //$NON-NLS-1$
				} catch (IOException e) {
					Log.warn("can't log outbound message: {}", e.getMessage()); //$NON-NLS-1$
				}
			}

			@Override
			public void onFlush(CachedOutputStream content) {
			}
		});
	}

}
