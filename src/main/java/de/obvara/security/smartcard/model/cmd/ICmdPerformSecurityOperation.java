/*
 * Builds PERFORM SECURITY OPERATION request APDUs: one computes a digital signature over data, the
 * other deciphers data with a padding indicator and expected length.
 */
package de.obvara.security.smartcard.model.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.ICommand;

/**
 * PERFORM SECURITY OPERATION.
 */
public interface ICmdPerformSecurityOperation extends ICommand {

	RequestAPDU createComputeDigitalSignature(byte[] data);

	RequestAPDU createDecipher(byte[] data, int paddingIndicator, int le);

}
