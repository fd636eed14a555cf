/*
 * Holds the process-wide password provider in a volatile static that get and set swap, starting
 * with an instance whose getPassword asks the user through a RequestPassword with no parent and
 * blocks in get until it completes. Each failing path returns null: a cancelled request, a failed
 * one (logged with its cause) or an interrupted wait.
 */
package de.obvara.tools.authenticate;

import de.obvara.tools.activity.RequestPassword;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

/**
 * The active password provider, and the default one: it asks the user with a
 * {@link RequestPassword} and waits for the answer.
 */
public class PasswordProvider implements IPasswordProvider {

	private static final ILogger Log = LogTools.getLogger(PasswordProvider.class);

	private static final IMessageBundle Msg = MessageTools.getMessageBundle(PasswordProvider.class);

	private static volatile IPasswordProvider ACTIVE = new PasswordProvider();

	public static IPasswordProvider get() {
		return ACTIVE;
	}

	/**
	 * Install <code>provider</code> as the active password provider.
	 */
	public static void set(IPasswordProvider provider) {
		ACTIVE = provider;
	}

	protected PasswordProvider() {
		super();
	}

	@Override
	public Secret getPassword() {
		RequestPassword request = new RequestPassword(null);
		request.setTitle(Msg.getMessage("PasswordProvider.title")); //$NON-NLS-1$
		request.setMessage(Msg.getMessage("PasswordProvider.message")); //$NON-NLS-1$
		request.enter();
		try {
			return request.get();
		} catch (CancellationException e) {
			return null;
		} catch (ExecutionException e) {
			Log.warn("password request failed", e.getCause()); //$NON-NLS-1$
			return null;
		} catch (InterruptedException e) {
			// Restore the interrupt flag so callers still see it, and cancel the request so it is
			// not left open once this thread stops waiting for it.
			Thread.currentThread().interrupt();
			request.cancel();
			return null;
		}
	}

}
