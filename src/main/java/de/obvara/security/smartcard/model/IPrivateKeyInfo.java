package de.obvara.security.smartcard.model;

import java.util.List;

/**
 * A private key of a card.
 */
public interface IPrivateKeyInfo {

	String getId();

	/**
	 * The ways the key can be used.
	 */
	List<IMechanism> getMechanisms();

	/**
	 * The key reference.
	 */
	int getReference();

}
