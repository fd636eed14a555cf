/*
 * Connects to one mailbox, walks every message in one folder, and hands each one that matches the
 * sender and subject patterns and is not yet in the message history to an IMessageHandler.
 * Settings are plain fields set before scan; each scan builds a fresh Session and Store, opens the
 * folder read-write and closes both in a finally block. The history is an in-memory
 * TransientMessageHistory unless one is set or a log file loads an XMLMessageHistory. Progress is
 * reported as 1000 units: 100 for connecting, 800 spread over the messages and 100 for
 * disconnecting.
 */
package de.obvara.tools.mail.scanner;

import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.locator.FileLocator;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.progress.IProgressMonitor;
import de.obvara.tools.progress.NullProgressMonitor;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import jakarta.mail.Address;
import jakarta.mail.Flags;
import jakarta.mail.Folder;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.Store;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Properties;

/**
 * A mail scanner for a single mail box. It processes all (new) messages by
 * calling an {@link IMessageHandler}.
 * 
 * 
 */
public class MailScanner {
	@SuppressWarnings("all")
	private final static IMessageBundle Msg = PACKAGE.Messages;
	@SuppressWarnings("all")
	private static ILogger Log = PACKAGE.Log;

	// mail account settings
	private String protocol;
	private String host;
	private int port;
	private String user;
	private Secret password;

	// mail monitoring settings
	private String monitorSender;
	private String monitorSubject;
	private String monitorFolder;
	private IMessageHistory messageHistory;
	private String messageLogFile;
	private long timeout;
	private boolean deleteMessage;

	/**
	 * Defaults are POP3 on port 110 reading INBOX; timeout stays 0 and deleteMessage false until
	 * set.
	 */
	public MailScanner() {
		super();
		protocol = "pop3"; //$NON-NLS-1$
		monitorFolder = "INBOX"; //$NON-NLS-1$
		port = 110;
	}

	/**
	 * Patterns are Java regular expressions checked with String.matches, which must match the
	 * whole text; a subject pattern "Report" rejects "Daily Report" while ".*Report" accepts it. A
	 * null pattern lets everything through.
	 */
	protected boolean accept(String sender, String subject)
			throws MessagingException {
		if (getMonitorSender() != null && !sender.matches(getMonitorSender())) {
			return false;
		}
		if (getMonitorSubject() != null
				&& !subject.matches(getMonitorSubject())) {
			return false;
		}
		return true;
	}

	public String getHost() {
		return host;
	}

	public IMessageHistory getMessageHistory() {
		// Without a history or log file, processed marks live only as long as this scanner
		// instance.
		if (messageHistory == null) {
			messageHistory = new TransientMessageHistory();
		}
		return messageHistory;
	}

	public String getMessageLogFile() {
		return messageLogFile;
	}

	public String getMonitorFolder() {
		return monitorFolder;
	}

	public String getMonitorSender() {
		return monitorSender;
	}

	public String getMonitorSubject() {
		return monitorSubject;
	}

	public Secret getPassword() {
		return password;
	}

	public int getPort() {
		return port;
	}

	public String getProtocol() {
		return protocol;
	}

	public long getTimeout() {
		return timeout;
	}

	public String getUser() {
		return user;
	}

	protected void handleMessage(Message message, IMessageHandler handler)
			throws MessagingException, IOException {
		// Sender and subject are normalized to non-null strings so the regex checks in accept
		// never see null.
		String sender = ""; //$NON-NLS-1$
		Address[] all = message.getFrom();
		if (all != null && all.length > 0) {
			sender = all[0].toString();
		}
		String subject = message.getSubject();
		if (subject == null) {
			subject = ""; //$NON-NLS-1$
		}
		if (!accept(sender, subject)) {
			return;
		}
		// skip messages that were already processed
		if (getMessageHistory().isProcessed(message)) {
			return;
		}
		// Only a true result marks the message processed; false or an exception leaves it to be
		// handled again on the next scan.
		if (handler.handleMessage(message)) {
			getMessageHistory().markProcessed(message);
			// deletion only on success
			if (isDeleteMessage()) {
				// This only sets the DELETED flag; the message is removed when scan closes the
				// folder with expunge.
				message.setFlag(Flags.Flag.DELETED, true);
			}
		}
	}

	public boolean isDeleteMessage() {
		return deleteMessage;
	}

	/**
	 * Scan the current mailbox.
	 * 
	 * @param handler
	 * @throws MessagingException
	 * @throws IOException
	 */
	public void scan(IMessageHandler handler) throws MessagingException,
			IOException {
		scan(handler, NullProgressMonitor.get());
	}

	public void scan(IMessageHandler handler, IProgressMonitor pm)
			throws MessagingException, IOException {
		Folder mailbox = null;
		Store store = null;
		pm.begin(
				Msg.getString("MailScanner.ActivityScanning"), 1000.0f); //$NON-NLS-1$
		try {
			pm.subTask(Msg
					.getString("MailScanner.SubtaskConnecting")); //$NON-NLS-1$
			Properties props = new Properties();
			// The timeout is kept in seconds and written in milliseconds under
			// "mail.<protocol>.timeout"; setTimeout(30) with POP3 yields "mail.pop3.timeout" =
			// "30000".
			props.put("mail." + getProtocol() + ".timeout", String.valueOf(getTimeout() * 1000)); //$NON-NLS-1$ //$NON-NLS-2$
			// A new Session with no authenticator is created per scan; credentials go straight to
			// connect.
			Session session = Session.getInstance(props, null);
			store = session.getStore(getProtocol());
			try {
				// The Secret is turned into the plain password here; its GeneralSecurityException
				// is rethrown as IOException so callers only face the declared exception types.
				store.connect(getHost(), getPort(), getUser(),
						CryptoTools.getString(getPassword()));
			} catch (GeneralSecurityException e) {
				throw new IOException(e);
			}
			mailbox = store.getFolder(getMonitorFolder());
			// Read-write mode is needed for setting the DELETED flag and expunging on close.
			mailbox.open(Folder.READ_WRITE);
			pm.worked(100.0f);

			pm
					.subTask(Msg
							.getString("MailScanner.SubtaskFetchingMessages")); //$NON-NLS-1$
			Message messages[] = mailbox.getMessages();
			if (messages.length > 0) {
				// Integer division: 3 messages give a step of 266, 798 units in all; more than 800
				// messages give 0, so that phase reports no progress.
				int step = 800 / messages.length;
				for (int msgNumber = 0; msgNumber < messages.length; msgNumber++) {
					pm
							.subTask(Msg
									.getString(
											"MailScanner.SubtaskProcessingMessage", msgNumber + 1, messages.length)); //$NON-NLS-1$
					// An exception from the handler or history ends the loop, but the finally
					// block still closes folder and store.
					handleMessage(messages[msgNumber], handler);
					pm.worked(step);
				}
			} else {
				pm.worked(800.0f);
			}
		} finally {
			pm
					.subTask(Msg
							.getString("MailScanner.Disconnecting")); //$NON-NLS-1$
			if (mailbox != null) {
				try {
					// Passing true expunges messages flagged DELETED; close failures are only
					// logged so they do not replace an exception already thrown in the try block.
					mailbox.close(true);
				} catch (MessagingException e) {
					Log.log(Level.WARN, e.getMessage(), e);
				}
			}
			if (store != null) {
				try {
					store.close();
				} catch (MessagingException e) {
					Log.log(Level.WARN, e.getMessage(), e);
				}
			}
			pm.worked(100.0f);
			pm.end();
		}
	}

	public void setDeleteMessage(boolean deleteMessage) {
		this.deleteMessage = deleteMessage;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setMessageHistory(IMessageHistory messageHistory) {
		this.messageHistory = messageHistory;
	}

	/**
	 * Set the xml log file. If the parameter is set, a
	 * {@link XMLMessageHistory} will be created in order to keep track on which
	 * messages have already been handled previously.
	 * 
	 * @param messageLogFile
	 */
	public void setMessageLogFile(String messageLogFile) throws IOException {
		// A non-null path loads the XML history at once and replaces any history set earlier; null
		// only clears the path and keeps the current history. A later setMessageHistory call
		// overrides the loaded one.
		this.messageLogFile = messageLogFile;
		if (messageLogFile != null) {
			FileLocator locator = new FileLocator(messageLogFile);
			XMLMessageHistory history = new XMLMessageHistory(locator);
			history.load();
			messageHistory = history;
		}
	}

	public void setMonitorFolder(String monitorFolder) {
		this.monitorFolder = monitorFolder;
	}

	public void setMonitorSender(String monitorSender) {
		this.monitorSender = monitorSender;
	}

	public void setMonitorSubject(String monitorSubject) {
		this.monitorSubject = monitorSubject;
	}

	public void setPassword(Secret password) {
		this.password = password;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	/**
	 * The timeout property determines idle timeouts for connections used in
	 * mail scanner. The timeout is set in seconds in the property.
	 * 
	 * @param timeout
	 */
	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	public void setUser(String user) {
		this.user = user;
	}

}
