/*
 * Builds MANAGE SECURITY ENVIRONMENT requests with instruction 0x22, either restoring a stored
 * environment or setting components of the current one. The component builders encode a key
 * reference, an algorithm reference or an algorithm id through CrdoTools and concatenate the
 * encodings. They pass the bytes to createSet, which takes P1 from getSetCode.
 */
package de.obvara.security.smartcard.iso.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.iso.dataobject.CrdoTools;
import de.obvara.security.smartcard.model.cmd.AbstractCmd;
import de.obvara.security.smartcard.model.cmd.ICmdManageSecurityEnvironment;
import de.obvara.tools.collection.ByteArrayTools;
import de.obvara.tools.tlv.common.TlvElement;

public class ISOCmdManageSecurityEnvironment extends AbstractCmd implements
		ICmdManageSecurityEnvironment {

	public ISOCmdManageSecurityEnvironment() {
		super();
	}

	public RequestAPDU createRestore(int cseId) {
		// P1 comes from getRestoreCode so a subclass can change it; P2 is the environment id and
		// no data is sent.
		return new RequestAPDU(getCla(), 0x22, getRestoreCode(), cseId);
	}

	public RequestAPDU createSet(boolean isIntern, int cseLength, byte[] key) {
		int p1 = getSetCode(isIntern);
		// The cseLength argument goes straight into P2; the component builders pass their usage
		// value here.
		return new RequestAPDU(getCla(), 0x22, p1, cseLength, key, false);
	}

	public RequestAPDU createSetComponentAlgoRef(int usage, int algoRef) {
		TlvElement algoId = CrdoTools.createAlgorithmRef(algoRef);
		// Every component builder passes isIntern false, so P1 is always 0x41.
		return createSet(false, usage, algoId.getEncoded());
	}

	public RequestAPDU createSetComponentKey(int usage, byte[] keyRef) {
		TlvElement encoded = CrdoTools.createKeyRefPrivate(keyRef);
		return createSet(false, usage, encoded.getEncoded());
	}

	public RequestAPDU createSetComponentKeyAlgo(int usage, byte[] keyRef,
			byte[] algoId) {
		TlvElement encodedKeyRef = CrdoTools.createKeyRefPrivate(keyRef);
		TlvElement encodedAlgoId = CrdoTools.createAlgorithmId(algoId);
		// The key reference comes first, followed by the algorithm id.
		return createSet(false, usage, ByteArrayTools.concat(
				encodedKeyRef.getEncoded(), encodedAlgoId.getEncoded()));
	}

	public RequestAPDU createSetComponentKeyAlgoRef(int usage, byte[] keyRef,
			int algoRef) {
		TlvElement encodedKeyRef = CrdoTools.createKeyRefPrivate(keyRef);
		TlvElement encodedAlgoRef = CrdoTools.createAlgorithmRef(algoRef);
		return createSet(false, usage, ByteArrayTools.concat(
				encodedKeyRef.getEncoded(), encodedAlgoRef.getEncoded()));
	}

	public Class getCommandType() {
		return ICmdManageSecurityEnvironment.class;
	}

	public int getIns() {
		return 0x22;
	}

	protected int getRestoreCode() {
		return 0xF3;
	}

	public int getSetCode(boolean isIntern) {
		int p1 = 0x01;
		// Intern sets bit 0x80, giving 0x81; otherwise bit 0x40 gives 0x41.
		if (isIntern)
			p1 = p1 | 0x80;
		else
			p1 = p1 | 0x40;
		return p1;
	}

}
