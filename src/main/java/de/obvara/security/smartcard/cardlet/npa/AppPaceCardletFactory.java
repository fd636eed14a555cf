package de.obvara.security.smartcard.cardlet.npa;

import de.obvara.security.smartcard.cardlet.CardSystemCardlet;
import de.obvara.security.smartcard.cardlet.CommonCardletFactory;

/**
 * Creates the cardlet establishing a PACE channel with the CAN.
 */
public class AppPaceCardletFactory extends CommonCardletFactory {

	@Override
	public CardSystemCardlet createFunctor(Object... args) {
		return new AppPaceCardlet();
	}

	@Override
	public String getDescription() {
		return "Establish a PACE channel with the card (native PACE, the CAN asked for)."; //$NON-NLS-1$
	}

	@Override
	public String getLabel() {
		return "PACE with the CAN"; //$NON-NLS-1$
	}

}
