package de.obvara.tools.mail.scanner;

import jakarta.mail.Message;
import jakarta.mail.MessagingException;

/**
 * Interface for handling the state of e-mail-messages.
 * 
 * 
 */
public interface IMessageHistory {

	/**
	 * Check whether the given message was already processed.
	 * 
	 * @param message
	 * @return
	 */
	public boolean isProcessed(Message message) throws MessagingException;

	/**
	 * Mark the given message as being already processed (by a {@link MailScanner}).
	 * 
	 * @param message
	 * @throws MessagingException
	 */
	public void markProcessed(Message message) throws MessagingException;
}
