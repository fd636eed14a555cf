package de.obvara.tools.activity;

import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.MessageTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.common.LogTools;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

/**
 * Asks the user to confirm a message by choosing one of some options. The result is the chosen
 * option; closing without a choice cancels the request. An optional toggle (a checkbox with its
 * own message) is shown with the options.
 * <p>
 * The severity selects the look: 30 and up error, 20 and up warning, 10 and up information.
 * 
 * @param <R>
 *            The result type, the type of the options ({@link IMessage})
 */
public class RequestConfirmation<R> extends Activity<R> {

	private static final ILogger Log = LogTools.getLogger(RequestConfirmation.class);

	private static final IMessageBundle Msg = MessageTools.getMessageBundle(RequestConfirmation.class);

	public static final IMessage OPTION_CANCEL = Msg.getMessage("RequestConfirmation.OptionCancel"); //$NON-NLS-1$

	public static final IMessage OPTION_NO = Msg.getMessage("RequestConfirmation.OptionNo"); //$NON-NLS-1$

	public static final IMessage OPTION_OK = Msg.getMessage("RequestConfirmation.OptionOk"); //$NON-NLS-1$

	public static final IMessage OPTION_YES = Msg.getMessage("RequestConfirmation.OptionYes"); //$NON-NLS-1$

	private static RequestConfirmation<IMessage> create(IActivity<?> parent, IMessage title, IMessage message,
			int severity, IMessage[] options, IMessage defaultOption) {
		RequestConfirmation<IMessage> confirmation = new RequestConfirmation<>(parent);
		confirmation.setTitle(title);
		confirmation.setMessage(message);
		confirmation.severity = severity;
		confirmation.options = options;
		for (int i = 0; i < options.length; i++) {
			if (options[i] == defaultOption) {
				confirmation.defaultOptionIndex = i;
			}
		}
		return confirmation;
	}

	/**
	 * Show <code>message</code> with a single OK option and return at once, without waiting for the
	 * user.
	 */
	public static void prompt(IActivity<?> parent, IMessage title, IMessage message, int severity) {
		RequestConfirmation<IMessage> confirmation = create(parent, title, message, severity,
				new IMessage[] { OPTION_OK }, OPTION_OK);
		confirmation.block = false;
		confirmation.enter();
	}

	private static IMessage request(RequestConfirmation<IMessage> confirmation) {
		confirmation.enter();
		try {
			return confirmation.get();
		} catch (CancellationException e) {
			return null;
		} catch (ExecutionException e) {
			Log.warn("{} failed", confirmation, e.getCause()); //$NON-NLS-1$
			return null;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			confirmation.cancel();
			return null;
		}
	}

	/**
	 * Show <code>message</code> with a single OK option and wait until the user acknowledged it.
	 */
	public static void requestAcknowledge(IActivity<?> parent, IMessage title, IMessage message, int severity) {
		request(create(parent, title, message, severity, new IMessage[] { OPTION_OK }, OPTION_OK));
	}

	/**
	 * Ask a question with the options yes and no.
	 * 
	 * @return {@link #OPTION_YES}, {@link #OPTION_NO} or null if the user made no choice.
	 */
	public static IMessage requestYesNo(IActivity<?> parent, IMessage title, IMessage message,
			IMessage defaultOption) {
		return request(create(parent, title, message, 10, new IMessage[] { OPTION_YES, OPTION_NO },
				defaultOption));
	}

	/**
	 * Ask a question with the options yes, no and cancel.
	 * 
	 * @return {@link #OPTION_YES}, {@link #OPTION_NO}, {@link #OPTION_CANCEL} or null if the user
	 *         made no choice.
	 */
	public static IMessage requestYesNoCancel(IActivity<?> parent, IMessage title, IMessage message,
			IMessage defaultOption) {
		return request(create(parent, title, message, 10,
				new IMessage[] { OPTION_YES, OPTION_NO, OPTION_CANCEL }, defaultOption));
	}

	private IMessage[] options = new IMessage[] { OPTION_OK };

	private int defaultOptionIndex;

	private int severity;

	private IMessage toggleMessage;

	private boolean toggleValue;

	private boolean block = true;

	public RequestConfirmation(IActivity<?> parent) {
		super(parent);
	}

	public int getDefaultOptionIndex() {
		return defaultOptionIndex;
	}

	public IMessage[] getOptions() {
		return options;
	}

	public int getSeverity() {
		return severity;
	}

	/**
	 * The message of the toggle, or null for no toggle.
	 */
	public IMessage getToggleMessage() {
		return toggleMessage;
	}

	/**
	 * <code>true</code> if the handler waits until the user answered; false for a prompt.
	 */
	public boolean isBlock() {
		return block;
	}

	/**
	 * Always <code>true</code>: the confirmation blocks the other windows of the application.
	 */
	public boolean isModal() {
		return true;
	}

	/**
	 * Always <code>true</code>: the confirmation stays in front, as it may come from background
	 * work.
	 */
	public boolean isOnTop() {
		return true;
	}

	public boolean isToggleValue() {
		return toggleValue;
	}

	/**
	 * Complete with the option at <code>index</code>; an index outside the options (the dialog was
	 * closed without a choice) cancels.
	 */
	@SuppressWarnings("unchecked")
	public void setSelectionIndex(int index) {
		if (index >= 0 && index < options.length) {
			finish((R) options[index]);
		} else {
			cancel(false);
		}
	}

	/**
	 * Show a toggle with <code>toggleMessage</code>; null shows none.
	 */
	public void setToggleMessage(IMessage toggleMessage) {
		this.toggleMessage = toggleMessage;
	}

	public void setToggleValue(boolean toggleValue) {
		this.toggleValue = toggleValue;
	}

}
