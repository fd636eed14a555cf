/*
 * Describes a card's layout: its applications, certificates, PINs, private keys, file system and
 * named properties, each with a lookup by id, type or name. lookupFileSelector maps a path to a
 * card selector, and supportsExtendedApdu reports whether extended-length APDUs may be used.
 */
package de.obvara.security.smartcard.model;

import de.obvara.security.smartcard.app.filesystem.CardFileSelector;

import java.util.Collection;
import java.util.Set;

public interface ICardInfo {

	Collection<ICardApplicationInfo> getCardApplicationInfos();

	Collection<ICardCertificateInfo> getCardCertificateInfos();

	Collection<ICardHolderCertificateInfo> getCardHolderCertificateInfos();

	ICardFileSystem getFileSystem();

	String getLabel();

	Collection<IPinInfo> getPinInfos();

	Collection<IPrivateKeyInfo> getPrivateKeyInfos();

	Set<String> getPropertyNames();

	ICardApplicationInfo lookupCardApplicationInfo(
			Class<? extends ICardApplication> applicationType);

	ICardCertificateInfo lookupCardCertificateInfo(String id);

	CardFileSelector lookupFileSelector(String path);

	IPinInfo lookupPinInfo(String id);

	IPrivateKeyInfo lookupPrivateKeyInfo(String id);

	String lookupProperty(String name);

	boolean supportsExtendedApdu();

}
