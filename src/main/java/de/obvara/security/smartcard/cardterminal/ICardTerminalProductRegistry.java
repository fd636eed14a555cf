/*
 * Contract for a changeable set of card terminal products that can be listed, added and removed.
 */
package de.obvara.security.smartcard.cardterminal;

public interface ICardTerminalProductRegistry {

	ICardTerminalProduct[] getCardTerminalProducts();
	
	void registerCardTerminalProduct(ICardTerminalProduct product);
	
	void unregisterCardTerminalProduct(ICardTerminalProduct product);
	
}
