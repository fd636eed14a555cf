/*
 * Card application contract for getting the snapshot of a terminal's attributes and features.
 */
package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.model.ICardApplication;

public interface ICardTerminalStateApplication extends ICardApplication {

	CardTerminalState getCardTerminalState();

}
