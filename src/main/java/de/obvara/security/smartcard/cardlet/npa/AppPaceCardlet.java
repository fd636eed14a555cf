package de.obvara.security.smartcard.cardlet.npa;

import de.obvara.security.environment.SecurityEnvironment;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.cardlet.CardConnectionCardlet;
import de.obvara.tr3110.pace.IPaceApplication;
import de.obvara.tr3110.pace.NativePaceApplication;

/**
 * An example for the execution of a sample PACE authentication/secure channel
 * establishment.
 */
public class AppPaceCardlet extends
		CardConnectionCardlet<String> {

	public AppPaceCardlet() {
		super();
	}

	public AppPaceCardlet(ICardConnection connection) {
		super(connection);
	}

	@Override
	protected void basicPerform() throws Exception {
		super.basicPerform();
		testPace();
	}

	protected void testPace() throws Exception {
		// Any non-null result that is not a NativePaceApplication throws ClassCastException here.
		NativePaceApplication application = (NativePaceApplication) createCardApplication(IPaceApplication.class);
		if (application == null) {
			// no such application, exit here
			return;
		}
		try {
			application.setPasswordProvider(SecurityEnvironment.get().getPasswordProvider());
			// The PIN info comes from the card product's "PIN.CAN" entry and is set before
			// perform().
			application
					.setPinInfo(getCardProduct().getCardInfo().lookupPinInfo("PIN.CAN"));
			application.perform();
		} finally {
			// Reset runs even when perform() throws.
			application.reset();
		}
	}
}
