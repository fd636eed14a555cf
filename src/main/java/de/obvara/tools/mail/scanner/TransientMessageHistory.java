package de.obvara.tools.mail.scanner;

import jakarta.mail.MessagingException;

import java.util.HashSet;
import java.util.Set;

/**
 * A transient (in memory) {@link IMessageHistory} only used as long as the
 * {@link IMessageHandler} is active. There is no persistent log stored.
 * 
 */
public class TransientMessageHistory extends CommonMessageHistory {
	/**
	 * Holds MessageData ids; lost when this object is discarded.
	 */
	private Set<String> processed;

	public TransientMessageHistory() {
		super();
		processed = new HashSet<String>();
	}

	@Override
	protected boolean isProcessed(MessageData message)
			throws MessagingException {
		// Equal ids count as the same message, even for distinct messages with identical date,
		// sender and subject.
		return processed.contains(message.getId());
	}

	@Override
	protected void markProcessed(MessageData message) throws MessagingException {
		processed.add(message.getId());
	}
}
