package de.obvara.web.service.cxf;

import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;
import de.obvara.tools.yalf.common.LogTools;

import java.io.IOException;

import org.apache.cxf.io.CachedOutputStream;
import org.apache.cxf.message.Message;
import org.apache.cxf.phase.AbstractPhaseInterceptor;

/**
 * The common part of the interceptors that log the SOAP messages: the log level and the size a
 * logged message is cut to.
 */
public abstract class CommonLoggingInterceptor extends AbstractPhaseInterceptor<Message> {

	protected static final ILogger Log = LogTools.getLogger(CommonLoggingInterceptor.class);

	private final int maxLogEntrySize;

	private Level logLevel = Level.DEBUG;

	protected CommonLoggingInterceptor(String phase, int maxLogEntrySize) {
		super(phase);
		this.maxLogEntrySize = maxLogEntrySize;
	}

	protected boolean isLoggable() {
		return Log.isLoggable(logLevel);
	}

	/**
	 * Log the message cached in <code>content</code> under <code>title</code>, cut to the
	 * maximum size.
	 */
	protected void log(String title, Message message, CachedOutputStream content) throws IOException {
		String encoding = (String) message.get(Message.ENCODING);
		StringBuilder sb = new StringBuilder();
		content.writeCacheTo(sb, encoding == null ? "UTF-8" : encoding, maxLogEntrySize); //$NON-NLS-1$
		if (content.size() > maxLogEntrySize) {
			sb.append("... (").append(content.size()).append(" bytes)"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		Log.log(logLevel, "{}: {}", title, sb); //$NON-NLS-1$
	}

	public void setLogLevel(Level logLevel) {
		this.logLevel = logLevel;
	}

}
