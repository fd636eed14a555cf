/*
 * Root node plus slash-path lookup of card files, as implemented by CiFileSystem.
 */
package de.obvara.security.smartcard.model;

public interface ICardFileSystem {

	ICardFile getRoot();

	ICardFile lookupFile(String path);

}
