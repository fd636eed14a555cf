/*
 * Card application contract that exposes a terminal's parsed feature list.
 */
package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.model.ICardApplication;

public interface IFeatureListApplication extends ICardApplication {

	FeatureList getFeatureList();

}
