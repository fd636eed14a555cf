package de.obvara.security.smartcard.iso.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.model.cmd.AbstractCmd;
import de.obvara.security.smartcard.model.cmd.ICmdChangeReferenceData;
import de.obvara.tools.collection.ByteArrayTools;

/**
 * The CHANGE REFERENCE DATA command.
 * 
 * It can be used to modify the value of reference data held internally by the
 * card OS for a specific application.
 */
public class ISOCmdChangeReferenceData extends AbstractCmd implements
		ICmdChangeReferenceData {

	private boolean explicitModeSupported = true;

	public ISOCmdChangeReferenceData() {
		super();
	}

	/**
	 * P1 0x01 means the data field holds only the new reference data, with no old value to check
	 * against.
	 */
	public RequestAPDU create(int referenceKey, byte[] newReferenceData) {
		RequestAPDU apdu = new RequestAPDU(getCla(), 0x24, 0x01,
				referenceKey, newReferenceData, false);
		// Both variants mark the APDU as sensitive because its data field carries reference data.
		apdu.setSensitiveContent(true);
		return apdu;
	}

	public RequestAPDU create(int referenceKey, byte[] oldReferenceData,
			byte[] newReferenceData) {
		// The old data comes first and the new data second, with no separator; P1 0x00 marks this
		// combined form.
		byte[] data = ByteArrayTools.concat(oldReferenceData, newReferenceData);
		RequestAPDU apdu = new RequestAPDU(getCla(), 0x24, 0x00,
				referenceKey, data, false);
		apdu.setSensitiveContent(true);
		return apdu;
	}

	public Class getCommandType() {
		return ICmdChangeReferenceData.class;
	}

	public int getIns() {
		return 0x24;
	}

	/**
	 * Whether explicit mode is supported.
	 * 
	 * @return {@code true} if explicit mode is supported.
	 */
	public boolean isExplicitModeSupported() {
		return explicitModeSupported;
	}

	/**
	 * Set the support for explicit mode.
	 * 
	 * @param explicitModeSupported
	 */
	public void setExplicitModeSupported(boolean explicitModeSupported) {
		this.explicitModeSupported = explicitModeSupported;
	}
}
