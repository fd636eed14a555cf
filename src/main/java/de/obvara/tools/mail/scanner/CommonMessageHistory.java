/*
 * Turns a mail message into a short key built from its sent date, first From address and subject,
 * and leaves storing and looking up that key to subclasses. The public isProcessed and
 * markProcessed build a MessageData from the message and pass it to abstract overloads, so a
 * subclass only deals with the id string. Missing headers become empty strings, so messages with
 * the same date, first sender and subject share one key.
 */
package de.obvara.tools.mail.scanner;

import de.obvara.tools.exception.TunnelingException;
import de.obvara.tools.hex.HexTools;

import jakarta.mail.Address;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A general superclass for MessageHistory objects.
 */
public abstract class CommonMessageHistory implements IMessageHistory {

	/**
	 * Carries the three header strings; the id is derived from them lazily.
	 */
	protected static class MessageData {
		private String id;
		private String sentDate;
		private String sender;
		private String subject;

		/**
		 * Joins date, sender and subject with "/" before hashing; with no sent date, sender "S"
		 * and subject "T" the hashed text is "/S/T".
		 */
		protected String createIdentifier() {
			StringBuilder buffer = new StringBuilder();
			buffer.append(getSentDate());
			buffer.append("/"); //$NON-NLS-1$
			buffer.append(getSender());
			buffer.append("/"); //$NON-NLS-1$
			buffer.append(getSubject());
			try {
				// The checked GeneralSecurityException is wrapped in TunnelingException, which
				// must be unchecked because this method declares no throws, so getId stays free of
				// checked exceptions.
				return digest(buffer.toString());
			} catch (GeneralSecurityException e) {
				throw new TunnelingException(e);
			}
		}

		protected String digest(String plain) throws GeneralSecurityException {
			MessageDigest algorithm = MessageDigest.getInstance("MD5"); //$NON-NLS-1$
			// getBytes without a charset uses the platform default encoding, so non-ASCII headers
			// can hash differently on JVMs with different defaults.
			byte[] plainText = plain.getBytes();
			byte[] digest = algorithm.digest(plainText);
			return HexTools.bytesToHexString(digest);
		}

		public String getId() {
			// The id is computed on the first call and cached, so setters called afterwards no
			// longer change it; all setters must run before getId.
			if (id == null) {
				id = createIdentifier();
			}
			return id;
		}

		public String getSender() {
			return sender;
		}

		public String getSentDate() {
			return sentDate;
		}

		public String getSubject() {
			return subject;
		}

		public void setSender(String sender) {
			this.sender = sender;
		}

		public void setSentDate(String sentDate) {
			this.sentDate = sentDate;
		}

		public void setSubject(String subject) {
			this.subject = subject;
		}
	}

	/**
	 * Fourteen digits in the JVM default time zone; one formatter per history instance.
	 */
	private DateFormat DATEFORMAT = new SimpleDateFormat("yyyyMMddHHmmss"); //$NON-NLS-1$

	/**
	 * Creates a new instance of CommonMessageHistory
	 */
	protected CommonMessageHistory() {
	}

	protected MessageData createMessageData(Message message)
			throws MessagingException {
		MessageData messageData = new MessageData();
		messageData.setSentDate(getSentDate(message));
		messageData.setSender(getSender(message));
		messageData.setSubject(getSubject(message));
		return messageData;
	}

	protected String getSender(Message message) throws MessagingException {
		// Only the first From address is used; a null or empty From array leaves the empty string.
		String sender = ""; //$NON-NLS-1$
		Address[] all = message.getFrom();
		if (all != null && all.length > 0) {
			sender = all[0].toString();
		}
		return sender;
	}

	protected String getSentDate(Message message) throws MessagingException {
		String sentDateText = ""; //$NON-NLS-1$
		// Without a sent date the part is empty, so such messages are told apart only by sender
		// and subject.
		Date sentDate = message.getSentDate();
		if (sentDate != null) {
			sentDateText = DATEFORMAT.format(sentDate);
		}
		return sentDateText;
	}

	protected String getSubject(Message message) throws MessagingException {
		String subject = message.getSubject();
		if (subject == null) {
			subject = ""; //$NON-NLS-1$
		}
		return subject;
	}

	@Override
	public boolean isProcessed(Message message) throws MessagingException {
		return isProcessed(createMessageData(message));
	}

	protected abstract boolean isProcessed(MessageData message)
			throws MessagingException;

	@Override
	public void markProcessed(Message message) throws MessagingException {
		markProcessed(createMessageData(message));
	}

	protected abstract void markProcessed(MessageData message)
			throws MessagingException;

}
