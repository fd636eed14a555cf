package de.obvara.tools.mail.scanner;

import jakarta.mail.Message;
import jakarta.mail.MessagingException;

import java.io.IOException;

/**
 * Simple handler for mail messages.
 * 
 * 
 */
public interface IMessageHandler {

	/**
	 * Handle a given message.
	 * 
	 * @param message
	 * @return <code>true</code> if the message was successfully handled - the
	 *         scanner will prevent the message from being rescanned / rehandled
	 *         later.
	 */
	public boolean handleMessage(Message message) throws MessagingException,
			IOException;
}
