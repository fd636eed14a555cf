/*
 * Builds RESET RETRY COUNTER request APDUs for a reference key, either with a resetting code plus
 * new reference data or with the resetting code alone.
 */
package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.ICommand;

/**
 * RESET RETRY COUNTER, e.g. with the PUK.
 */
public interface ICmdResetRetryCounter extends ICommand {

	RequestAPDU create(int referenceKey, byte[] resettingCode, byte[] newReferenceData);

	RequestAPDU createWithResettingCode(int referenceKey, byte[] resettingCode);

}
