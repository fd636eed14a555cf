/*
 * Static factories that wrap a caller's value in an Iso7816BerElement under a fixed tag. Each
 * method supplies one entry of a control reference data object.
 */
package de.obvara.security.smartcard.iso.dataobject;

import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.tools.tlv.common.TlvElement;

public class CrdoTools {

	public static TlvElement createAlgorithmId(byte[] oid) {
		return new Iso7816BerElement(0x89, oid);
	}

	public static TlvElement createAlgorithmRef(int algorithmRef) {
		// The int is cast to one byte, so only its low eight bits survive. For example, 0x181
		// becomes 0x81.
		return new Iso7816BerElement(0x80, new byte[] { (byte) algorithmRef });
	}

	public static TlvElement createInitialChainingValue(byte[] data) {
		return new Iso7816BerElement(0x87, data);
	}

	public static TlvElement createKeyRefPrivate(byte[] keyReference) {
		return new Iso7816BerElement(0x84, keyReference);
	}

	public static TlvElement createKeyRefPrivate(int keyReference) {
		// The int overload keeps only the low byte, like createAlgorithmRef.
		return new Iso7816BerElement(0x84, new byte[] { (byte) keyReference });
	}

	public static TlvElement createKeyRefPublic(byte[] keyReference) {
		return new Iso7816BerElement(0x83, keyReference);
	}

	public static TlvElement createKeyRefPublic(int keyReference) {
		// The int overload keeps only the low byte; the public key tag is 0x83, and 0x84 is used
		// for private keys.
		return new Iso7816BerElement(0x83, new byte[] { (byte) keyReference });
	}

	public static TlvElement createKeyVariationData(byte[] data) {
		return new Iso7816BerElement(0x94, data);
	}

	public static TlvElement createMacDeterminations(byte[] data) {
		return new Iso7816BerElement(0x8B, data);
	}

	public static TlvElement createMacLength(byte[] data) {
		return new Iso7816BerElement(0x8E, data);
	}

	public static TlvElement createPaddingIndicator(byte[] data) {
		return new Iso7816BerElement(0x8A, data);
	}

	public static TlvElement createUsageQualifier(byte[] data) {
		return new Iso7816BerElement(0x95, data);
	}
}
