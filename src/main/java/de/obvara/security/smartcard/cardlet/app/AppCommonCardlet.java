package de.obvara.security.smartcard.cardlet.app;

import de.obvara.security.environment.SecurityEnvironment;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.cardlet.CardConnectionCardlet;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.tools.authenticate.IPasswordProvider;

/**
 * Base of the cardlets testing card applications: their result is the log of the test.
 */
public abstract class AppCommonCardlet extends CardConnectionCardlet<String> {

	private final StringBuilder log = new StringBuilder();

	protected AppCommonCardlet() {
		super();
	}

	protected AppCommonCardlet(ICardConnection connection) {
		super(connection);
	}

	/**
	 * Start the log with the card context.
	 */
	@Override
	protected void basicPerform() throws Exception {
		super.basicPerform();
		log.setLength(0);
		log(getLabel());
	}

	/**
	 * The provider asked for the PIN of <code>pinInfo</code>: the program's password provider.
	 */
	protected IPasswordProvider getPasswordProvider(IPinInfo pinInfo) {
		return SecurityEnvironment.get().getPasswordProvider();
	}

	/**
	 * Add a line to the log, the result.
	 */
	protected void log(String message) {
		log.append(message).append('\n');
		setResult(log.toString());
	}

}
